package Build390.Process.Steps;

import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBDrReport;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;

import java.util.List;

/**
 * This class contains all logic to get the list of build types from the
 * driver information, and to initialize the driver report for the build.
 */
public class GetBuildTypeList extends ProcessStep
{
	static final long serialVersionUID = 1111111111111111L;
	private MBBuild build = null;
	private MBDrReport driverReportHandler = null;
	private DriverInformation driverInfo = null;
	
	public GetBuildTypeList(MBBuild tempBuild, DriverInformation tempDriverInfo, AbstractProcess tempProc)
	{
		super(tempProc, "Get Build Type List");
		this.setVisibleToUser(true);
		this.setUndoBeforeRerun(false);
		build = tempBuild;
		driverInfo = tempDriverInfo;
	}
	
	/**
	 * Returns the list of build types known to the driver.
	 * @return the build types of the driver
	 */
	public List getListOfBuildTypes()
	{
		return driverInfo.getBuildTypes();
	}
	
	public void execute() throws MBBuildException
	{
		getLEP().LogSecondaryInfo(this.getFullName(), "Entry");
		//Retrieve currently logged on mainframe and active library for organization
		build.getSetup().getCurrentMainframeInfo();
		build.getSetup().getCurrentLibraryInfo();
		
		// Both checks are always evaluated because of the non-short-circuit &; the report starts
		// only when release and driver are both set.
		boolean goNoGo = ((build.get_release()!=null) & (build.get_driver()!=null));
		
		/**
		 * If my prerequisites are obtained, then process the build.
		 */
		if(goNoGo)
		{
			// The report handler is only created when the prerequisites hold, so it stays null if
			// release or driver is missing.
			driverReportHandler = new MBDrReport(build, getStatusHandler(), getLEP());
			driverReportHandler.initializeReport(true);
		}
	}
	
}
