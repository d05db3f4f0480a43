package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBMainframeInfo;
import Build390.MBSetup;
import Build390.Mainframe.DriverContentsReportParser;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;

import java.io.File;

/**
 * This class contains all logic to issue a 'get driver report' 
 * utility call.  And to manage the input and output to that
 * utility.
 */
public class GetDriverContentsReport  extends MainframeCommunication
{

	static final long serialVersionUID = 1111111111111111L;

	//Used to cause the step to always get a new version of the report
	//It won't re-use an old version if this is set.
	private boolean forceNewReport = false;
	
	//Used to only get the data, and let the caller figure out
	//if its used or not.
	private boolean justGetReport = false;
	
	//What summary type to use in the report call.
	private String summaryType = null;
	
	//This is a boolean indicating if the Summary Report
	//on the Module/Macro list is to be used.
	private boolean moduleMacrosOnly = false;
	
	//This is a boolean indicating if the pathname is to be
	//included in the report.
	private boolean includePathname = false;
	
	//This is a boolean indicating if only library parts are
	//shown in the driver contents.
	private boolean includeLibraryParts = false;
	
	//Library info taken from the setup class.
	private MBLibraryInfo libInfo = null;
	
	//Mainframe info taken from the setup class.
	private MBMainframeInfo mainInfo = null;
	
	//Setup used for the mainframe call.
	private MBSetup setup;
	
	//Used to identify which driver to get info on
	private DriverInformation driverInfo = null;
	
	//Parser to handle the output of the driver report
	private DriverContentsReportParser dr = null;
	
	//Used to replace what message to put in status monitor.
	private String statusMessageToShow = null;


	private StringBuffer outputFileName = new StringBuffer();
	
	public GetDriverContentsReport(MBSetup setup, DriverInformation tempDriver, File saveLocation, AbstractProcess tempProc)
	{
		// This name has no option suffixes; execute later points the output header at the name
		// built up in outputFileName.
		super(saveLocation.getAbsolutePath()+File.separator+"GetDriverContents-"+tempDriver.getRelease().getCmvcName()+"-"+tempDriver.getName(),
				"Get Driver Report", tempProc);
		mainInfo = setup.getCurrentMainframeInfo();
		libInfo = setup.getCurrentLibraryInfo();
		this.setup = setup;
		driverInfo = tempDriver;
		this.setVisibleToUser(true);
		this.setUndoBeforeRerun(false);
		// Setters append option suffixes here before execute adds the release and driver, so
		// options must be set before execute runs.
		outputFileName.append(saveLocation.getAbsolutePath()+File.separator+"GetDriverContents");
	}
	
	/**
	 * This tells the step to always perform the driver report without checking for 
	 * any reports already received.
	 * 
	 * @param tempForceNewReport
	 */
	public void setForceNewReport(boolean tempForceNewReport)
	{
		forceNewReport = tempForceNewReport;
	}
	
	public void setIncludePathname(boolean tempInclude)
	{
		includePathname = tempInclude;
		// The suffix is appended only when the pathname is included, so a report without it is
		// saved under a name of its own.
		if (tempInclude)
			outputFileName.append("-PATHNAME");
	}
	
	/**
	 * This tells the step to get only the library parts
	 * in the report.
	 */
	public void setIncludeOnlyLibraryParts(boolean tempLibParts)
	{
		includeLibraryParts = tempLibParts;
	}
	
	public void setModMac(boolean tempModuleMacrosOnly)
	{
		moduleMacrosOnly = tempModuleMacrosOnly;
		// The suffix is added only for a module/macro report, and each call appends again, so
		// repeated calls lengthen the file name.
		if (tempModuleMacrosOnly)
			outputFileName.append("-MODMAC");
	}
	
	public void setJustGetReport(boolean tempGet)
	{
		justGetReport = tempGet;
	}
	
	/**
	 * This tell the step how to perform the summary report when
	 * it does the DRVRRPT call.
	 * 
	 * @param tempSummary
	 */
	public void setSummaryType(String tempSummary)
	{
		summaryType = tempSummary;
		// A null summary appends "-null"; the suffix order follows the setter call order, so the
		// same options set in a different order give a different cached file.
		outputFileName.append("-"+summaryType);
	}
	
	/**
	 * If this is set, then it will replace the default status message shown
	 * in the status monitor.
	 * 
	 * @param tempMessage
	 */
	public void setStatusMessage(String tempMessage)
	{
		statusMessageToShow = tempMessage;
	}
	
	public void execute() throws MBBuildException
	{
		getLEP().LogSecondaryInfo(this.getFullName(), "Entry");
		
		//The output file name ends with the release and driver names.
		outputFileName.append("-"+driverInfo.getRelease().getCmvcName()+"-"+driverInfo.getName());
		
		this.setOutputHeaderLocation(outputFileName.toString());
		
		// Both operands are evaluated because of the non-short-circuit |; an existing output file
		// is reused unless a new report is forced.
		if((forceNewReport) | (!this.getOutputFile().exists()))
		{
			String driverReportCommand = "DRVRRPT ";
			String message = " driver report for "+driverInfo.getName();
			
			//If status message replacement is set, then use that replacement message.
			if(statusMessageToShow != null)
			{
				message = statusMessageToShow;
			}
			driverReportCommand = driverReportCommand + "FAMILY='"+libInfo.getLibraryName()+"', FAMADR='"+libInfo.getLibraryAddressMVSFormat()+"', " +
			"CMVCREL='"+driverInfo.getRelease().getCmvcName()+"', DRIVER='"+driverInfo.getName()+"'";
			
			if(summaryType != null)
			{
				// The summary value goes into the command unquoted and upper-cased, for example
				// "full" becomes SUMMARY=FULL.
				driverReportCommand = driverReportCommand + ", SUMMARY="+summaryType.toUpperCase();
			}
			
			if(moduleMacrosOnly)
			{
				driverReportCommand = driverReportCommand + ", MODMAC";
				// The module/macro message replaces any custom status message set earlier.
				message = " driver report for Mod/Mac list ";
			}
			
			if(this.includePathname)
			{
				driverReportCommand = driverReportCommand+", PATHNAME='YES'";
			}
			
			if(this.includeLibraryParts)
			{
				driverReportCommand = driverReportCommand + ", LIBPART='ONLY'";
			}
			
			//These parameters get passed to this mainframe call routine in the
			//parent class so that messages, their actual execution, and framework
			//for getting the report are handled in a common place.
			this.createMainframeCall(driverReportCommand, "Obtain"+message , setup);
			this.runMainframeCall();
		}
		//By default, load this reports parser, but allow the user to set it
		//to skip parsing the output (i.e. they use it for different report types)
		if(!justGetReport)
		{
			//Parse the output file so its contents are available to the caller.
			dr = new DriverContentsReportParser(this.getOutputFile());
			dr.parseReport();
		}	
	}

	/**
	 * Returns the parser of the report; null if the report was not parsed.
	 * @return the report parser
	 */
	public DriverContentsReportParser getParser()
	{
		return dr;
	}
}
