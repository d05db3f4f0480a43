package Build390.Process;

import Build390.FtpError;
import Build390.GeneralError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBDBuild;
import Build390.MBDrReport;
import Build390.MBFtp;
import Build390.MBInternalFrame;
import Build390.MBPartInfo;
import Build390.MBStatus;
import Build390.Process.Steps.CheckPartlistAgainstShadow;
import Build390.Process.Steps.DriverControl;
import Build390.Process.Steps.DriverReport;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.SendBuildToServer;
import Build390.Process.Steps.SetModMacAndShippedPartsData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds a driver from a library level or track: report, lock, send the library part list as the
 * build's orders, check it against the driver (unless the driver check is skipped), run the host
 * build phases unless the driver already holds every part, set mod/mac data, send to server, free
 * the lock. It is not undoable; a usermod build that backs out its driver overrides that.
 */
public class DriverBuildProcess extends MVSDRVRBLDVerbCaller {

	static final long serialVersionUID = 1111111111111111L;

	private MBDBuild build = null;
	private DriverReport driverReportStep = null;
	private CheckPartlistAgainstShadow driverCheckStep = null;
	private boolean partsInDriverUpToDate = false;
	/**
	 * Transient, so the frame is not saved with the process.
	 */
	private transient MBInternalFrame parentFrame = null;

	public DriverBuildProcess(MBDBuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		// the step count 8 matches the cases 0 to 7 in getProcessStep
		super("Driver Build Process", 8, tempLep, tempStatus);
		build = tempBuild;
		// The build is tied to this process before any step runs.
		build.setProcessForThisBuild(this);
	}

	/** the build to run, e.g. the one reloaded for a restart */
	public void setBuild(MBDBuild tempBuild) {
		build = tempBuild;
	}

	public void setParentInternalFrame(MBInternalFrame tempFrame) {
		parentFrame = tempFrame;
	}

	/** true when the last run found the driver already holding every part, so nothing was built */
	public boolean isPartsInDriverUpToDate() {
		return partsInDriverUpToDate;
	}

	/** the part list sent as the build's orders; a built status check compares it with the driver */
	public String getBuiltStatusCheckFile() {
		return getGeneralShadowCheckFile();
	}

	/** the part list sent as the build's orders, in the orders format the host reads */
	public String getGeneralShadowCheckFile() {
		return build.getBuildPath() + build.get_buildid();
	}

	public boolean isUndoable() {
		return false;
	}

	public void prepareRestart(int tempStepNumberToStartWith, int tempIterationToStartWith, LogEventProcessor tempLep, MBStatus tempStatus) {
		super.prepareRestart(tempStepNumberToStartWith, tempIterationToStartWith, tempLep, tempStatus);
		// The report step is null until step 0 has run. On restart, its parser is moved to the new
		// log and status.
		if (driverReportStep != null) {
			driverReportStep.getDriverReportParser().setLogEventProcessorAndStatus(tempLep, tempStatus);
		}
	}

	/** the host build id and the local build folder are cleaned up when the run fails */
	protected void preExecution() {
		// Reset so that a check from an earlier run cannot skip the host phases of this one.
		partsInDriverUpToDate = false;
		getCleanableEntity().addMVSBuildID(build.get_buildid(), build.getDriverInformation());
		getCleanableEntity().addLocalFileOrDirectory(new File(build.getBuildPath()));
	}

	public void childSave() throws MBBuildException {
		build.save();
	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
		case 0:
			driverReportStep = new DriverReport(build, this);
			driverReportStep.setAlwaysRun(true);
			driverReportStep.setCheckForDriverLock(true);
			driverReportStep.setCheckForHLQAndDriver(true);
			// A new report is fetched on every run, because later steps read its lock state, HLQ
			// and release.
			driverReportStep.setForceNewReport(true);
			driverReportStep.setSummaryType("ONLY");
			driverReportStep.setVisibleToUser(false);
			return driverReportStep;
		case 1:
			getStatusHandler().updateStatus("Running build " + build.get_buildid(), false);
			// A driver already locked by this build, e.g. on a restart, is not locked a second
			// time.
			if (driverReportStep.isDriverLockedByBuild(build.get_buildid())) {
				return new NoOp(this);
			}
			DriverControl lockStep = new DriverControl(build.get_buildid(), build.getDriverInformation(), getCleanableEntity(), build.getBuildPath(), "INUSE", this);
			lockStep.setVisibleToUser(false);
			return lockStep;
		case 2:
			return new SendPartlistAsOrders(this);
		case 3:
			// With the check skipped, partsInDriverUpToDate stays false, so the host phases always
			// run.
			if (build.get_skipdcheck()) {
				return new NoOp(this);
			}
			driverCheckStep = new CheckPartlistAgainstShadow(build, null, "DRIVER", this);
			return driverCheckStep;
		case 4:
			if (partsInDriverUpToDate) {
				return new NoOp(this);
			}
			// The host does not extract source here; the orders sent in step 2 list the parts.
			CallDRVRBLD phases = new CallDRVRBLD(this, build, driverReportStep, build.get_hostBuildPhase(), false, this);
			return new FullProcess(phases, this);
		case 5:
			return new SetModMacAndShippedPartsData(build, build.get_driver(), this);
		case 6:
			return new SendBuildToServer(build, this);
		case 7:
			return new DriverControl(build.get_buildid(), build.getDriverInformation(), getCleanableEntity(), build.getBuildPath(), "FREE", this);
		default:
			return null;
		}
	}

	protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
		switch (stepRun) {
		case 1:
			// The lock is registered for cleanup even when step 1 was the NoOp, so a failed run
			// still frees the lock this build holds.
			thingsToClean.addDriverLock(build.get_buildid(), build.getDriverInformation());
			break;
		case 3:
			if (driverCheckStep != null) {
				// The driver is up to date only when the check reports no missing parts.
				partsInDriverUpToDate = new MBChkFileParser(driverCheckStep.getOutputFile(), getLEP()).getMissingFiles().isEmpty();
			}
			break;
		case 7:
			// The lock is dropped from cleanup once step 7 has freed it, so it is not freed twice.
			thingsToClean.removeDriverLock(build.get_buildid());
			break;
		}
	}

	/**
	 * Writes the library part list of the build's level or track as orders ("&amp;ORDER PHA=" lines)
	 * and puts it into the driver's orders dataset as the build id's member.
	 */
	private class SendPartlistAsOrders extends ProcessStep {

		static final long serialVersionUID = 1111111111111111L;

		SendPartlistAsOrders(AbstractProcess proc) {
			super(proc, "Send the part list to the host");
			setVisibleToUser(true);
		}

		public void execute() throws MBBuildException {
			getLEP().LogSecondaryInfo(getFullName(), "Entry");
			String ordersFile = getGeneralShadowCheckFile();
			try {
				BufferedWriter trace = new BufferedWriter(new FileWriter(build.getBuildPath() + "partlist.trc"));
				Vector parts = build.getSetup().GetLibrary(getLEP()).makeListOfParts(build, trace);
				// The trace is written while the library part list is made, and closed before the
				// orders are written.
				trace.close();
				BufferedWriter orders = new BufferedWriter(new FileWriter(ordersFile));
				for (int i = 0; i < parts.size(); i++) {
					MBPartInfo onePart = (MBPartInfo) parts.elementAt(i);
					// A root directory "/" is written as an empty PHB.
					String dir = onePart.getDirectory().trim().equals("/") ? "" : onePart.getDirectory();
					// Each part takes three CRLF-ended lines. DAT keeps only the digits of the
					// date's text, so separators such as '/' or '-' are dropped, and TYP is
					// upper-cased.
					orders.write("&  &ORDER PHA='" + onePart.getName() + "',\r\n&  PHB='" + dir + "',\r\n&  VER='" + onePart.getVersion()
							+ "',DAT=" + String.valueOf(onePart.getDate()).replaceAll("[^0-9]", "") + ",TYP=" + onePart.getType().toUpperCase() + "\r\n");
				}
				orders.close();
			} catch (IOException ioe) {
				throw new GeneralError("Error writing the part list " + ordersFile, ioe);
			}
			MBDrReport report = driverReportStep.getDriverReportParser();
			// The build takes its HLQ and MVS release from the report made in step 0.
			build.set_hlq(report.getHlq());
			build.set_MVSRelease(report.getRel());
			// The member is named by the build id, e.g. HLQ.REL.DRIVER.ORDERS(BUILDID).
			String dsn = report.getHlq() + "." + report.getRel() + "." + build.get_driver() + ".ORDERS(" + build.get_buildid() + ")";
			getStatusHandler().updateStatus("Uploading the part list to " + dsn, false);
			if (!new MBFtp(build.getSetup(), getLEP()).put(ordersFile, dsn, true)) {
				throw new FtpError("Could not upload " + ordersFile + " to " + dsn);
			}
		}
	}
}
