package Build390.Process;

import Build390.FtpError;
import Build390.GeneralError;
import Build390.HostError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBDrReport;
import Build390.MBFtp;
import Build390.MBLibraryInfo;
import Build390.MBPartInfo;
import Build390.MBStatus;
import Build390.MBUBuild;
import Build390.Process.Steps.DriverReport;
import Build390.Process.Steps.MainframeCommunication;
import Build390.Process.Steps.ProcessStep;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A user build: the build's parts (its part info table: MVS member and class per part, the local
 * folder and file or the PDS they come from) are built by the host against a driver, which they do
 * not change. Steps: driver report; send the parts (local files are uploaded to
 * HLQ.MVSREL.BUILDID.CLASS(MEMBER), parts in a PDS stay there) and their orders (&amp;ORDER lines,
 * PHB = the source dataset) as HLQ.MVSREL.DRIVER.ORDERS(BUILDID); the host user build
 * (USERBLD ..., BUILDID, BLDTYPE unless fast track), which fails above the build's allowed return
 * code with the listing's *ERROR* lines.
 */
public class UserBuildProcess extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	private MBUBuild build = null;
	private DriverReport driverReportStep = null;

	public UserBuildProcess(MBUBuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		super("User Build Process", 3, tempLep, tempStatus);
		build = tempBuild;
		build.setProcessForThisBuild(this);
	}

	public void childSave() throws MBBuildException {
		build.save();
	}

	/**
	 * Steps 0 to 2 are created anew on each call. null marks the end of the process.
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
		case 0:
			driverReportStep = new DriverReport(build, this);
			// SendParts reads driverReportStep. The report must therefore run, and be new, even
			// when a restart begins after it, or SendParts would find a stale or null step.
			driverReportStep.setAlwaysRun(true);
			driverReportStep.setCheckForHLQAndDriver(true);
			driverReportStep.setForceNewReport(true);
			driverReportStep.setSummaryType("ONLY");
			return driverReportStep;
		case 1:
			return new SendParts(this);
		case 2:
			return new HostUserBuild(this);
		default:
			return null;
		}
	}

	/** The parts by member name, so the orders list them in a fixed order. */
	private TreeMap parts() {
		// The copy sorts by key and leaves the build's own table unchanged.
		return new TreeMap(build.getPartInfoHash());
	}

	private class SendParts extends ProcessStep {

		static final long serialVersionUID = 1111111111111111L;

		SendParts(AbstractProcess proc) {
			super(proc, "Send the parts to the host");
			setVisibleToUser(true);
		}

		public void execute() throws MBBuildException {
			getLEP().LogSecondaryInfo(getFullName(), "Entry");
			MBDrReport report = driverReportStep.getDriverReportParser();
			// HLQ and MVS release come from the fresh driver report and are stored in the build,
			// so they match the dataset names used below.
			build.set_hlq(report.getHlq());
			build.set_MVSRelease(report.getRel());
			String prefix = report.getHlq() + "." + report.getRel() + ".";
			String ordersFile = build.getBuildPath() + build.get_buildid();
			MBFtp ftp = new MBFtp(build.getSetup(), getLEP());
			try {
				BufferedWriter orders = new BufferedWriter(new FileWriter(ordersFile));
				for (Iterator partIterator = parts().values().iterator(); partIterator.hasNext();) {
					MBPartInfo onePart = (MBPartInfo) partIterator.next();
					// For a PDS source, PHB is the part's directory taken as the dataset. For
					// local files it becomes the uploaded dataset, e.g. H.R.B1.C for HLQ H,
					// release R, build id B1, class C.
					String source = onePart.getDirectory();
					if (build.getSourceType() == MBUBuild.LOCALSOURCE) {
						source = prefix + build.get_buildid() + "." + onePart.getMVSPartClass();
						String dsn = source + "(" + onePart.getMVSPartName() + ")";
						getStatusHandler().updateStatus("Uploading " + onePart.getName() + " to " + dsn, false);
						if (!ftp.put(new File(onePart.getDirectory(), onePart.getName()).getAbsolutePath(), dsn, true)) {
							throw new FtpError("Could not upload " + onePart.getName() + " to " + dsn);
						}
					}
					// Each part takes three CRLF lines, e.g. "&  &ORDER PHA='M1'," then "&
					// PHB='H.R.B1.C'," then "&  TYP=C".
					orders.write("&  &ORDER PHA='" + onePart.getMVSPartName() + "',\r\n&  PHB='" + source + "',\r\n&  TYP="
							+ onePart.getMVSPartClass() + "\r\n");
				}
				// The orders are closed before the upload, so the whole file is on disk when it is
				// sent.
				orders.close();
			} catch (IOException ioe) {
				throw new GeneralError("Error writing the orders " + ordersFile, ioe);
			}
			// The orders go under the driver's dataset, in the member named by the build id that
			// USERBLD is given.
			String dsn = prefix + build.get_driver() + ".ORDERS(" + build.get_buildid() + ")";
			if (!ftp.put(ordersFile, dsn, true)) {
				throw new FtpError("Could not upload " + ordersFile + " to " + dsn);
			}
		}
	}

	private class HostUserBuild extends MainframeCommunication {

		static final long serialVersionUID = 1111111111111111L;

		HostUserBuild(AbstractProcess proc) {
			super(build.getBuildPath() + "USERBLD", "Host user build", proc);
		}

		public void execute() throws MBBuildException {
			getLEP().LogSecondaryInfo(getFullName(), "Entry");
			MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
			String cmd = "USERBLD FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
					+ "', CMVCREL='" + build.get_release() + "', DRIVER='" + build.get_driver() + "', BUILDID=" + build.get_buildid();
			// A fast-track build sends no BLDTYPE.
			if (!build.getFastTrack()) {
				cmd += ", BLDTYPE=" + build.get_buildtype();
			}
			createMainframeCall(cmd, "User build " + build.get_buildid(), true, build.getSetup());
			runMainframeCall();
			// An RC equal to the allowed value passes.
			if (getReturnCode() > build.get_buildcc()) {
				throw new HostError("Bad return code from host: Received RC=" + getReturnCode() + " for user build " + build.get_buildid()
						+ ", allowed " + build.get_buildcc() + ", see " + getPrintFile().getAbsolutePath() + ":"
						+ String.join(";", new MBChkFileParser(getPrintFile(), getLEP()).getTableEntriesContaining("*ERROR*")), this);
			}
		}
	}
}
