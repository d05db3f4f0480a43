/*
 * Builds a PDTRPT host command from the report kind and option picked through the setters, runs it
 * as a mainframe call, and names the output file after the release and the report subject. One of
 * setAparName, setPTFName, setPartInfo or setUnPTFedReport must be called before execute, since
 * execute calls type.equals. Option setters must come after those, because setAparName, the
 * one-argument setPTFName and setPartInfo reset option. On return code 8, error lines from the
 * output are shown to the user instead of raising a host error.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBMsgBox;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PDTReport extends MainframeCommunication
{
	static final long serialVersionUID=1111111111111111L;

	private MBSetup setup = null;

	private String type = null;
	private String option = null;
	private String aparName = null;
	private String ptfName = null;
	private String partModuleName = null;
	private String partClass = null;
	private String partFMID = null;
	private String cmvcRelease = null;

	/**
	 * A part class or FMID given as exactly this wildcard is sent to the host quoted, as '*'.
	 */
	private static final String SETTINGTOQUOTE = "*";

	private static final String ALLPTFSETTING = "DAP";
	private static final String LASTPTFSETTING = "DLP";

	public PDTReport(MBSetup tempSetup, String tempCmvcRelease, AbstractProcess tempProc)
	{
		super(null,"PDT report",tempProc);
		setVisibleToUser(true);
		setUndoBeforeRerun(false);
		setup=tempSetup;
		cmvcRelease = tempCmvcRelease;
	}

	/**
	* Set APAR report type
	*/
	public void setAparName(String tempAparName)
	{
		type="APAR";
		aparName=tempAparName;
		option = "DA";
	}

	public void setPTFName( String tempPtfName )
	{
		type="PTF";
		ptfName = tempPtfName;
		option = "DP";
	}

	public void setPTFName( String tempPtfName, String tempOption )
	{
		type="PTF";
		ptfName = tempPtfName;
		// Allow the option to be passed in.
		option = tempOption;
	}

	public void setPartInfo( String tempModule, String tempClass, String tempFMID )
	{
		type = "PART";
		partModuleName = tempModule;
		partClass = tempClass;
		partFMID = tempFMID;
		if(SETTINGTOQUOTE.equals(partClass))
		{
			partClass = "\'*\'";
		}
		if(SETTINGTOQUOTE.equals(partFMID))
		{
			partFMID = "\'*\'";
		}
		option = "DP"; 
	}

	/**
	 * Leaves option as it was, and execute adds no subject or OP keys for this type, so the output
	 * header ends with the release and a dash.
	 */
	public void setUnPTFedReport()
	{
		type = "UNPTFED";
	}

	/**
	 * Setting this option will change it to "DLP" which will return only
	 * the last PTFs
	 */
	public void setAPARorPartOnlyLastPTF()
	{
		option = LASTPTFSETTING;
	}

	/**
	 * Setting this option will change it to "DAP" which includes all PTFs.
	 */
	public void setAPARorPartIncludeAllPTFs()
	{
		option = ALLPTFSETTING; 
	}

	/**
	 * Sets the option to "DS", reporting all PTFs in the set of the given PTF.
	 */
	public void setPTFReportAllPTFsInSet()
	{
		option = "DS";
	}

	public void execute() throws MBBuildException 
	{
		getLEP().LogSecondaryInfo(getFullName(),"Entry");
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();

		// A suffix is added per type. For release R1, APAR AB123 and option DA, the header becomes
		// misc/PDTRPT-R1-AB123-DA under the Build390 path.
		String pdtOutputHeader = MBGlobals.Build390_path+"misc"+File.separator+"PDTRPT-" + cmvcRelease + "-";

		// Build the REPORT command.
		String cmd = "PDTRPT FAMILY=\'" + libInfo.getLibraryName() + "\', FAMADR=\'" + libInfo.getLibraryAddressMVSFormat() +"\'"+ ", CMVCREL=\'" + cmvcRelease + "\'" + ", DELTSO=YES";
	
		// Retrieve the RPT option request.
		cmd += ", RPT=" + type;
	
		if (type.equals("APAR")) {
			cmd += ", APAR=" + aparName + ", OP=" + option;
			
			pdtOutputHeader = pdtOutputHeader + aparName + "-" +option;
		}
		else if (type.equals("PTF")) {
			cmd += ", PTF=" + ptfName + ", OP=" + option;	

			pdtOutputHeader = pdtOutputHeader + ptfName + "-" +option;
		}
		else if (type.equals("PART")) {
			cmd += ", MOD=" + partModuleName + ", CLASS=" + partClass + ", FMID=" + partFMID + ", OP="+option;
			pdtOutputHeader = pdtOutputHeader+partModuleName+".";
	    		// The quoted wildcard from setPartInfo becomes ALLPARTCLASS or ALLFMID in the file
	    		// name. For example, module MOD with both wildcards gives
	    		// PDTRPT-R1-MOD.ALLPARTCLASS-ALLFMID.
	    		if(new String("\'*\'").equals(partClass.trim())) pdtOutputHeader += "ALLPARTCLASS";
			else pdtOutputHeader += partClass;
			pdtOutputHeader += "-";	
			if(new String("\'*\'").equals(partFMID.trim())) pdtOutputHeader += "ALLFMID";
			else pdtOutputHeader += partFMID;				
		}
		setOutputHeaderLocation(pdtOutputHeader);
	
		// Run the REPORT command.
		createMainframeCall(cmd,"Getting PDT "+type+" Report",true,setup);
		runMainframeCall();

		// Check the REPORT return code.
		if ((getReturnCode() != 0) && (getReturnCode() == 8))
		{
			boolean notinsvc = false;
			if (getOutputFile().exists()) 
			{ 
				BufferedReader din = null;
				try {
					din = new BufferedReader (new FileReader(getOutputFile()));
					String cin = new String();
					int pos = -1;
					while ((cin = din.readLine()) != null) {
						if (cin != null) {
							pos = cin.indexOf("is not in service - no PDT defined");
							// A line that starts with the not-in-service text is shown whole, but
							// only if it also contains *ERROR*. Any other line containing *ERROR*
							// is shown from the marker onward.
							if (pos == 0) {
								if (cin.indexOf("*ERROR*") >= 0) {
									notinsvc = true;
									new MBMsgBox("Error",cin.substring(pos));
								}
							} else if ((pos = cin.indexOf("*ERROR*")) != -1) {
								notinsvc = true;
								new MBMsgBox("Error",cin.substring(pos));
							}
						}
					}
					din.close();
				} catch (IOException ioe) {
					throw new GeneralError("Error reading "+getOutputFile().getAbsolutePath(),ioe);
				}
			}
			// The HostError is raised if the output file is missing or contains no error line.
			if (!notinsvc)
			throw (HostError)new HostError(
				"Bad return code from host: Received RC="+getReturnCode()+" from the server",
				this);		
		}
	}
}
