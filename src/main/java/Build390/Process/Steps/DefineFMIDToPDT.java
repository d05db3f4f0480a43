/*
 * Defines a version record for an FMID in the PDT by building a DEFVER host command and running
 * it, then records success in a flag. The constructor takes the required identifiers, and the
 * setters override defaults or supply requisite sets; they must be called before execute to affect
 * the command. execute uppercases most values and appends switches that are always present. It
 * adds other keywords only when their value is non-null, plus numbered keyword lists built from
 * each set by createArgumentString. wasSuccessful turns true only when the result file holds the
 * "definition is complete" message. An "Already Exists" message in a failing call's output is
 * reported as its own HostError.
 */
package Build390.Process.Steps;

import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;
import Build390.Utilities.ParsingFunctions;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public class DefineFMIDToPDT extends MainframeCommunication
{
	static final long serialVersionUID = 1111111111111111L;

	// Utility classes
	private MBSetup setup = null;

	private String cmvcRelease = null;
	private String componentID = null;
	private String familyName = null;
	private String familyAddress = null;
	private String retainRelease = null;
	private String changeTeamId = null;
	private String FMID = null;
	/**
	 * Defaults to the current calendar year at the moment the object is built, not when execute
	 * runs.
	 */
	private String copyrightYear = String.valueOf(Calendar.getInstance().get(
			Calendar.YEAR));
	private boolean forceSupercedesAllowed = false;
	private String APARPrefixCharacter = "A";
	private boolean addSupercededAPARProblemDescriptionsToPTF = false;
	private boolean priced = true;
	/**
	 * Left null, no SITE keyword is sent.
	 */
	private String sitePTFSetting = null;
	/**
	 * Sent as SMPV=E unless replaced; setting it to null drops the keyword.
	 */
	private String smpvPTFSetting = "E";
	/**
	 * Must be non-null, because execute uppercases it unconditionally; the same holds for
	 * systemNamePTFSetting.
	 */
	private String systemReleaseName = "Z038";
	/**
	 * Left null, no SUPPTF keyword is sent.
	 */
	private String PTFSupercedeLogic = null;
	private String systemNamePTFSetting = "AS2";

	private String baseFMID = null;
	/**
	 * Each requisite set below may stay null, which adds no keywords for its header.
	 */
	private Set FMIDsRequired = null;
	private Set FMIDsIFReqed = null;
	private Set FMIDsCoReqed = null;
	private Set FMIDsPreReqed = null;
	private Set FMIDsSuperceded = null;
	private Set FMIDsNegativePreReqed = null;
	private Set PTFsPrereqedByAllPTFsInThisFMID = null;
	private Set PTFsPrereqedForThisFMIDToInstall = null;
	/**
	 * Stays false if execute finds no completion message, even when no exception was thrown.
	 */
	private boolean successful = false;

	// Constants
	private static final String DEFVERFILE = "defver";
	private static final String DEFINITIONCOMPLETE = " definition is complete.";
	private static final String ALREADYEXISTS = "Already Exists";

	public DefineFMIDToPDT(MBSetup tempSetup, String tempFMID,
			String tempCompID, String tempRetainRelease, String tempTeam,
			String tempCMVCRelease, String tempLibraryName,
			String tempLibraryAddress, AbstractProcess tempProc)
	{

		// The print output goes to the fixed defver file under the misc directory of
		// Build390_path.
		super(MBGlobals.Build390_path + "misc" + File.separator + DEFVERFILE,
				"Define FMID to PDT", tempProc);

		setVisibleToUser(true);
		setUndoBeforeRerun(false);

		setup = tempSetup;
		FMID = tempFMID;
		componentID = tempCompID;
		retainRelease = tempRetainRelease;
		changeTeamId = tempTeam;
		cmvcRelease = tempCMVCRelease;
		familyName = tempLibraryName;
		familyAddress = tempLibraryAddress;

	}

	public void setCopyrightYear(String newYear)
	{
		this.copyrightYear = newYear;

	}

	public void setAllowForceSupercedes(boolean tempAllow)
	{
		this.forceSupercedesAllowed = tempAllow;
	}

	public void setAPARPrefix(String tempPrefix)
	{
		this.APARPrefixCharacter = tempPrefix;
	}

	public void setAddSupercededAPARProblemDescriptionsToPTF(
			boolean addProblemDescription)
	{
		addSupercededAPARProblemDescriptionsToPTF = addProblemDescription;
	}

	public void setPriced(boolean tempPriced)
	{
		this.priced = tempPriced;
	}

	public void setSite(String tempSite)
	{
		this.sitePTFSetting = tempSite;
	}

	public void setSMPV(String temp)
	{
		this.smpvPTFSetting = temp;
	}

	public void setSystemReleaseName(String temp)
	{
		this.systemReleaseName = temp;
	}

	public void setSystemName(String temp)
	{
		this.systemNamePTFSetting = temp;
	}

	public void setPTFSupercedeLogicCalculationMethod(String temp)
	{
		PTFSupercedeLogic = temp;

	}

	public void setFMIDofBase(String temp)
	{
		this.baseFMID = temp;
	}

	public void setForceReqedBaseFMIDs(Set temp)
	{
		this.FMIDsRequired = temp;
	}

	public void setIFReqedFMIDs(Set temp)
	{
		this.FMIDsIFReqed = temp;
	}

	public void setCoReqedFMIDs(Set temp)
	{
		this.FMIDsCoReqed = temp;
	}

	public void setPreReqedFMIDs(Set temp)
	{
		this.FMIDsPreReqed = temp;
	}

	public void setSupercededFMIDs(Set temp)
	{
		this.FMIDsSuperceded = temp;
	}

	public void setNegativePreReqedFMIDs(Set temp)
	{
		this.FMIDsNegativePreReqed = temp;
	}

	public void setPTFsPreReqedByAllPTFsInThisFMID(Set temp)
	{
		PTFsPrereqedByAllPTFsInThisFMID = temp;
	}

	public void setPTFsPreReqedForThisFMIDToInstall(Set temp)
	{
		PTFsPrereqedForThisFMIDToInstall = temp;
	}

	public boolean wasSuccessful()
	{
		return successful;

	}

	public void execute() throws MBBuildException
	{
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		// All identifiers here must be non-null; familyName and familyAddress go in as given while
		// the rest are uppercased, and DRIVER=COPYSENT is added only for ODE builds.
		String cmd = "DEFVER CMVCREL=" + cmvcRelease.toUpperCase() + ", "
				+ "COMPID=" + componentID.toUpperCase() + ", " + "FAMILY="
				+ familyName + ", " + "FAMADR=" + familyAddress + ", "
				+ "RETREL=" + retainRelease.toUpperCase() + ", " + "TEAM="
				+ changeTeamId.toUpperCase() + ", " + "VERSION="
				+ FMID.toUpperCase() + ", " + "COPYRT="
				+ copyrightYear.toUpperCase() + ", " + "PREFIX="
				+ APARPrefixCharacter.toUpperCase() + ", SREL="
				+ systemReleaseName.toUpperCase() + ", SYS="
				+ systemNamePTFSetting.toUpperCase() + (MBClient.getODEBUILD() ? ", DRIVER=COPYSENT" : "");
		// FSUPER, PRICED and ADDSUP are always sent, each with one of its two values.
		if (forceSupercedesAllowed)
		{
			cmd += ", FSUPER=Y";
		}
		else
		{
			cmd += ", FSUPER=N";
		}
		if (priced)
		{
			cmd += ", PRICED=ON";
		}
		else
		{
			cmd += ", PRICED=OFF";
		}

		if (addSupercededAPARProblemDescriptionsToPTF)
		{
			cmd += ", ADDSUP=ON";
		}
		else
		{
			cmd += ", ADDSUP=OFF";
		}
		if (sitePTFSetting != null)
		{
			cmd += ", SITE=" + sitePTFSetting.toUpperCase();
		}
		if (baseFMID != null)
		{
			cmd += ", BASE=" + baseFMID.toUpperCase();
		}
		if (smpvPTFSetting != null)
		{
			cmd += ", SMPV=" + smpvPTFSetting.toUpperCase();
		}

		if (PTFSupercedeLogic != null)
		{
			cmd += ", SUPPTF=" + PTFSupercedeLogic.toUpperCase();
		}

		// Each set becomes numbered keywords in its iteration order, e.g. co-reqs {F1, F2} add ",
		// VCO1=F1, VCO2=F2".
		cmd += createArgumentString("VFB", FMIDsRequired);
		cmd += createArgumentString("FPI", FMIDsIFReqed);
		cmd += createArgumentString("VCO", FMIDsCoReqed);
		cmd += createArgumentString("VPR", FMIDsPreReqed);
		cmd += createArgumentString("SUV", FMIDsSuperceded);
		cmd += createArgumentString("VNB", FMIDsNegativePreReqed);
		cmd += createArgumentString("PPA", PTFsPrereqedByAllPTFsInThisFMID);
		cmd += createArgumentString("PPI", PTFsPrereqedForThisFMIDToInstall);

		try
		{
			createMainframeCall(cmd, "Defining fmid " + FMID + " to PDT ", setup);
			// Called after the call is created and before it runs, so this host call cannot be
			// cancelled while it runs.
			dontAllowHostCallCancel();
			runMainframeCall();
			// The expected text is "*INFO* Version " + the uppercased FMID + " definition is
			// complete."
			if (ParsingFunctions.checkResultFile(this, "*INFO* Version " + FMID.toUpperCase()
					+ DEFINITIONCOMPLETE, false))
			{
				getStatusHandler().updateStatus(
						"Defining fmid " + FMID + " to PDT " + "successful ",
						false);
				this.successful = true;
			}
		}
		catch (HostError e)
		{
			// Only the output of the failing call is searched for "Already Exists"; any other
			// HostError is rethrown unchanged.
			if (ParsingFunctions.checkResultFile(e.getOutputSource(),
					ALREADYEXISTS, stopped))
			{
				throw new HostError("A Version Record For FMID " + FMID + " "
						+ ALREADYEXISTS + " in PDT");
			}
			else
			{
				throw e;
			}
		}

	}

	/**
	 * Returns an empty string for both a null set and an empty set; each element is cast to String
	 * and numbered from 1.
	 */
	private String createArgumentString(String keyHeader, Set valueSet)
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
