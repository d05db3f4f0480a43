package Build390.Process.Steps;

import Build390.HostError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBDrReport;
import Build390.Process.AbstractProcess;

/**
 * Gets and parses the report of the build's driver (MBDrReport, DRVRRPT) and checks the
 * driver's state as asked: in use by another build (CONTROL on, BUILDID another build), locked
 * (LOCK on), merge only, or without an MVS high level qualifier or driver name.
 */
public class DriverReport extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBBuild build = null;
	private MBDrReport driverReport = null;
	private boolean forceNewReport = false;
	private boolean checkForDriverLock = false;
	private boolean checkForHLQAndDriver = false;
	private boolean checkForLockFlag = false;
	private boolean checkForMergeOnlyFlag = false;

	public DriverReport(MBBuild tempBuild, AbstractProcess tempProc) {
		super(tempProc, "Driver report");
		setVisibleToUser(true);
		build = tempBuild;
		// The parser takes the step's handler and log processor as they are at construction;
		// execute gives it the current ones again.
		driverReport = new MBDrReport(build, getStatusHandler(), getLEP());
	}

	/** get a new report even when one from an earlier run is there */
	public void setForceNewReport(boolean temp) {
		forceNewReport = temp;
	}

	/** the SUMMARY value of the report, e.g. ONLY */
	public void setSummaryType(String tempSummary) {
		driverReport.setSummaryString(tempSummary);
	}

	/** fail when another build uses the driver */
	public void setCheckForDriverLock(boolean temp) {
		checkForDriverLock = temp;
	}

	/** fail when the report names no MVS high level qualifier or driver */
	public void setCheckForHLQAndDriver(boolean temp) {
		checkForHLQAndDriver = temp;
	}

	/** ask the host to check that the base is not a thin delta (USMDVR=YES) */
	public void setCheckBaseNotThinDelta(boolean temp) {
		driverReport.setCheckBaseNotThinDelta(temp);
	}

	/** fail when the driver is locked */
	public void setCheckForLockFlag(boolean temp) {
		checkForLockFlag = temp;
	}

	/** fail when the driver is merge only */
	public void setCheckForMergeOnlyFlag(boolean temp) {
		checkForMergeOnlyFlag = temp;
	}

	/** have the host reserve the next usermod name (HLDUSRMD=YES) */
	public void setHoldNextUsermod(boolean temp) {
		driverReport.setGetNextUsermodNumber(temp);
	}

	public MBDrReport getDriverReportParser() {
		return driverReport;
	}

	/** true when the driver is in use by the build of that id */
	public boolean isDriverLockedByBuild(String buildId) {
		// False when CONTROL is off or buildId is null, so a null id never matches a report that
		// names no build.
		return driverReport.getControl() && buildId != null && buildId.equals(driverReport.getBuildid());
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		// A parent may have replaced the log processor or status handler since construction, for
		// example through FullProcess, so the parser gets the current ones before each run.
		driverReport.setLogEventProcessorAndStatus(getLEP(), getStatusHandler());
		driverReport.initializeReport(forceNewReport);
		String driverName = build.get_release() + "/" + build.get_driver();
		// The checks run in this order and only the first one that fails is reported. A report
		// without HLQ or driver fails before any flag is looked at.
		if (checkForHLQAndDriver && ((driverReport.getHlq() == null) || (driverReport.getDriver() == null))) {
			throw new HostError("The driver report of " + driverName + " names no MVS high level qualifier or driver.");
		}
		// A driver in use by this very build passes.
		if (checkForDriverLock && driverReport.getControl() && !isDriverLockedByBuild(build.get_buildid())) {
			throw new HostError("Driver " + driverName + " is in use by build " + driverReport.getBuildid() + ".");
		}
		if (checkForLockFlag && driverReport.getLock()) {
			throw new HostError("Driver " + driverName + " is locked.");
		}
		if (checkForMergeOnlyFlag && driverReport.getMergeOnly()) {
			throw new HostError("Driver " + driverName + " is merge only.");
		}
	}

	public void haltProcess() throws MBBuildException {
		super.haltProcess();
		// Stops a report fetch that may still be running.
		driverReport.stop();
	}
}
