/*
 * Defines the requisites of one PTF and CMVC release by sending a DEFREQ command. The command is
 * built from the current library info plus numbered REQ, PRE and IFR keywords taken from three
 * optional vectors, which must be set before execute. A return code above 4 raises a HostError
 * naming the print file, otherwise success is only logged.
 */
package Build390.Process.Steps;

import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class DefinePTFRequisites extends MainframeCommunication
{
	static final long serialVersionUID = 1111111111111111L;
	/**
	 * Each of the three vectors may stay null, in which case no keywords of that kind are sent.
	 */
	private Vector requistites = null;
	private Vector preRequisites = null;
	private Vector ifRequisites = null;
	private MBSetup setup = null;
	private String ptfName = null;
	private String cmvcRelease = null;
	private static final String DEFREQFILE = "defreq";

	public DefinePTFRequisites(MBSetup tempSetup, String tempCMVCRelease, String tempPTFName,
			AbstractProcess tempProc)
	{

		// The PTF name is part of the output file name, so each PTF gets its own defreq file.
		super(MBGlobals.Build390_path + "misc" + File.separator + DEFREQFILE
				+ "-" +tempPTFName, "Define PTF Requisites for " +tempPTFName + " and " + tempCMVCRelease, tempProc);

		setVisibleToUser(true);
		setUndoBeforeRerun(false);
		setup = tempSetup;
		ptfName = tempPTFName;
		cmvcRelease =tempCMVCRelease;

	}

	public void setRequisites(Vector tempReqs)
	{
		this.requistites = tempReqs;
	}

	public void setPrerequisites(Vector tempReqs)
	{
		this.preRequisites = tempReqs;
	}

	public void setIfRequisites(Vector tempReqs)
	{
		this.ifRequisites = tempReqs;
	}

	/**
	 * DEFREQ
	 * 
	 * creates or updates requisites for a PTF in the Library.
	 * 
	 * DEFREQ FAMILY, FAMADR, PTF, REQ1, REQ2,...,PRE1, PRE2,...,IFR1,
	 * IFR2,...,CMVCREL
	 */

	public void execute() throws MBBuildException
	{
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		// Unlike DEFAPAR, family name and address are not quoted here.
		String definePTFRequisitesCommand = "DEFREQ  FAMILY="
				+ setup.getCurrentLibraryInfo().getLibraryName() + ", FAMADR="
				+ setup.getCurrentLibraryInfo().getLibraryAddressMVSFormat()
				+ ", CMVCREL="
				+ cmvcRelease + ", PTF=" + ptfName;

		definePTFRequisitesCommand += createArgumentString("REQ", requistites);
		definePTFRequisitesCommand += createArgumentString("PRE",
				preRequisites);
		definePTFRequisitesCommand += createArgumentString("IFR", ifRequisites);
		createMainframeCall(definePTFRequisitesCommand,
				"Defining Requisites - ", true, setup);
		unset_clrout();
		runMainframeCall();
		// Return codes up to 4 count as success.
		if (getReturnCode() > 4)
		{
			throw new HostError(
					"Error in defining requisites to PDT see the following file for details: "
							+ getPrintFile());
		}
		else
		{
			getLEP().LogSecondaryInfo(getFullName(),
					"Successfully defined requisites to PDT");
		}

	}

	/**
	 * Keeps the vector's order, e.g. prerequisites [P1, P2] give ", PRE1=P1, PRE2=P2"; a null
	 * vector yields an empty string.
	 */
	private String createArgumentString(String keyHeader, Vector valueSet)
	{

		if (valueSet != null)
		{
			String returnString = new String();
			int index = 1;
			Iterator valueIterator = valueSet.iterator();
			while (valueIterator.hasNext())
			{

				returnString += ", " + keyHeader + index + "="
						+ (String) valueIterator.next();
				index++;
			}
			return returnString;
		}
		else
		{
			return new String();
		}
	}

}
