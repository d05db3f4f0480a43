package Build390.Process;

import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBDBuild;
import Build390.MBDrReport;
import Build390.MBLibraryInfo;
import Build390.Mainframe.PhaseInformation;
import Build390.Process.Steps.DriverReport;
import Build390.Process.Steps.MainframeCommunication;
import Build390.Process.Steps.ProcessStep;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Runs the host phases of a driver build (DRVRBLD ..., PHASE=n), one step per phase of the build
 * type as the driver report lists them, starting with the phase a restart asked for. Only the
 * phase named by the build's host build phase runs when one is set; when the report lists no
 * phases, one call builds them all. A phase fails the build when its return code is above the
 * allowed one (the phase's override, else the build's), once the phase where its errors are
 * checked has run; the error names the phase's *ERROR* lines.
 */
public class CallDRVRBLD extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	private MVSDRVRBLDVerbCaller caller = null;
	private MBDBuild build = null;
	private DriverReport driverReportStep = null;
	private String hostBuildPhase = null;
	private boolean hostExtractsSource = false;
	private String sourceLevel = null;
	private String sourceTrack = null;
	private Vector phasesToRun = new Vector();
	private Vector phasesFailed = new Vector();

	/**
	 * @param tempHostExtractsSource the host takes the source from the library level or track
	 *            (ODE) rather than from the part list sent as orders
	 */
	public CallDRVRBLD(MVSDRVRBLDVerbCaller tempCaller, MBDBuild tempBuild, DriverReport tempDriverReportStep, String tempHostBuildPhase,
			boolean tempHostExtractsSource, AbstractProcess parent) {
		super("Host build phases", 1, parent.getLEP(), parent.getStatusHandler());
		caller = tempCaller;
		build = tempBuild;
		driverReportStep = tempDriverReportStep;
		hostBuildPhase = tempHostBuildPhase;
		hostExtractsSource = tempHostExtractsSource;
	}

	public void setBuildSourceLevel(String tempLevel) {
		sourceLevel = tempLevel;
	}

	public void setBuildSourceTrack(String tempTrack) {
		sourceTrack = tempTrack;
	}

	protected void preExecution() throws MBBuildException {
		// The restart phase is taken here and reset, so a later run of this process starts again
		// with the first phase. Call it once per run.
		int firstPhase = caller.takePhaseToStartWith();
		MBDrReport report = driverReportStep.getDriverReportParser();
		List phases = report.getPhaseInforamtion(build.get_buildtype());
		report.setPhaseOverrides(build);
		// The phase lists are fields that outlive a run, so they are cleared before a rerun or
		// restart fills them again.
		phasesToRun.clear();
		phasesFailed.clear();
		for (Iterator phaseIterator = phases.iterator(); phaseIterator.hasNext();) {
			PhaseInformation onePhase = (PhaseInformation) phaseIterator.next();
			// A null or ALL host build phase selects every phase. Otherwise a phase is picked by
			// its number as a decimal string ("3" matches phase 3, "03" does not) or by its name
			// in any case.
			boolean named = (hostBuildPhase == null) || hostBuildPhase.equalsIgnoreCase("ALL")
					|| hostBuildPhase.equals(String.valueOf(onePhase.getPhaseNumber())) || hostBuildPhase.equalsIgnoreCase(onePhase.getName());
			// Phases before the restart phase are skipped. For example, firstPhase 3 with phases 1
			// to 5 runs 3, 4 and 5.
			if (named && (onePhase.getPhaseNumber() >= firstPhase)) {
				phasesToRun.add(onePhase);
			}
		}
		if (phases.isEmpty()) {
			// The null entry becomes one PhaseBuild without PHASE=, and postStep then checks every
			// failure after it.
			phasesToRun.add(null);
		} else if (phasesToRun.isEmpty()) {
			throw new HostError("Build type " + build.get_buildtype() + " of driver " + build.get_driver() + " has no phase "
					+ (firstPhase > 0 ? firstPhase + " or later" : hostBuildPhase) + " to build.");
		}
		// The step count equals the number of selected phases, so step n builds phasesToRun[n].
		setNumberOfSteps(phasesToRun.size());
	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		return stepToGet < phasesToRun.size() ? new PhaseBuild((PhaseInformation) phasesToRun.get(stepToGet), this) : null;
	}

	/** Fails with the phases whose errors are due to be checked once phase phaseRun has run. */
	protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
		PhaseInformation phaseRun = (PhaseInformation) phasesToRun.get(stepRun);
		// On the last step, every recorded failure fails the build, whatever phase its errors are
		// checked in.
		boolean last = stepRun == phasesToRun.size() - 1;
		for (Iterator failed = phasesFailed.iterator(); failed.hasNext();) {
			PhaseBuild oneFailure = (PhaseBuild) failed.next();
			// A failure is held until the phase that checks its errors has run. For example, phase
			// 2 failing with halt phase 4 throws after phase 4. Only the first due failure is
			// thrown.
			if (last || (phaseRun == null) || (oneFailure.phase.getPhaseNumberToHaltOnIfErrorsFound() <= phaseRun.getPhaseNumber())) {
				throw new HostError("Bad return code from host: Received RC=" + oneFailure.getReturnCode() + " for "
						+ oneFailure.getName() + " of build " + build.get_buildid() + ", allowed " + oneFailure.allowedReturnCode()
						+ ", see " + oneFailure.getPrintFile().getAbsolutePath()
						+ ":" + String.join(";", new MBChkFileParser(oneFailure.getPrintFile(), getLEP()).getTableEntriesContaining("*ERROR*")), oneFailure);
			}
		}
	}

	/** One DRVRBLD call: a phase, or all phases when the phase is null. */
	private class PhaseBuild extends MainframeCommunication {

		static final long serialVersionUID = 1111111111111111L;

		private PhaseInformation phase = null;

		PhaseBuild(PhaseInformation tempPhase, AbstractProcess proc) {
			// The call is named by phase, e.g. DRVRBLD-3 for phase 3, or plain DRVRBLD for the
			// all-phases call.
			super(build.getBuildPath() + "DRVRBLD" + (tempPhase != null ? "-" + tempPhase.getPhaseNumber() : ""),
					tempPhase != null ? "Phase " + tempPhase.getPhaseNumber() + " " + tempPhase.getName() : "All phases", proc);
			phase = tempPhase;
		}

		int allowedReturnCode() {
			int[] overrides = build.buildccOverrides;
			// Overrides are indexed by phase number, and a negative entry means none. For example,
			// overrides[3] = 8 lets phase 3 end with RC 8, while phases past the array's end use
			// the build's return code.
			if ((phase != null) && (overrides != null) && (phase.getPhaseNumber() < overrides.length) && (overrides[phase.getPhaseNumber()] >= 0)) {
				return overrides[phase.getPhaseNumber()];
			}
			return build.get_buildcc();
		}

		public void execute() throws MBBuildException {
			getLEP().LogSecondaryInfo(getFullName(), "Entry");
			MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
			String cmd = "DRVRBLD FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
					+ "', CMVCREL='" + build.get_release() + "', DRIVER='" + build.get_driver() + "', BUILDID=" + build.get_buildid()
					+ ", BLDTYPE=" + build.get_buildtype();
			if (phase != null) {
				cmd += ", PHASE=" + phase.getPhaseNumber();
			}
			// LEVEL and TRACK go to the host only when it extracts the source itself.
			if (hostExtractsSource) {
				cmd += keyword("LEVEL", sourceLevel) + keyword("TRACK", sourceTrack);
			}
			cmd += keyword("FORCE", build.get_force()) + keyword("LISTGEN", build.get_listgen()) + keyword("AUTOBLD", build.get_autobuild())
					+ keyword("PURGE", build.get_purgeJobs()) + keyword("XMITTO", build.get_xmitTo()) + keyword("XMITTYPE", build.get_xmitType())
					+ (build.get_deltaBuild() ? ", DELTA=YES" : "");
			createMainframeCall(cmd, getName() + " of build " + build.get_buildid(), true, build.getSetup());
			runMainframeCall();
			// A return code equal to the allowed one passes. A failure is only recorded here;
			// postStep decides when it stops the build.
			if (getReturnCode() > allowedReturnCode()) {
				phasesFailed.add(this);
			}
		}
	}

	/** ", KEY='value'" for a value that is set, else nothing */
	private static String keyword(String key, String value) {
		// The value is trimmed, e.g. key FORCE with " Y " gives ", FORCE='Y'". A null or blank
		// value adds nothing.
		return ((value == null) || (value.trim().length() == 0)) ? "" : ", " + key + "='" + value.trim() + "'";
	}
}
