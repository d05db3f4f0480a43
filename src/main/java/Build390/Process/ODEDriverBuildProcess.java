/*
 * Runs a seven-step driver build: a hidden driver report, a driver lock (a no-op when the report
 * shows this build already holds it), creating and sending the ODE build verb, a nested mainframe
 * build-phase process, mod/mac and shipped parts data (optionally skipped), sending the build to
 * the server, and freeing the driver. getProcessStep creates each step by index, and postStep
 * keeps the cleanup list in step with the lock after steps 1 and 6. The DriverReport created at
 * step 0 is held in a field and read again by steps 1 and 3 and by prepareRestart, so step 0 has
 * to be built before them.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.MBStatus;
import Build390.Process.Steps.CreateAndSendToMainframeODEBuildVerb;
import Build390.Process.Steps.DriverControl;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.SendBuildToServer;
import Build390.Process.Steps.SetModMacAndShippedPartsDataODE;

import java.io.File;

public class ODEDriverBuildProcess extends MVSDRVRBLDVerbCaller {
	static final long serialVersionUID = 1111111111111111L;
	
	private MBDBuild build = null;
	private Build390.Process.Steps.DriverReport driverReportStep = null;
	
	private boolean isSkipModMacStep = false;
	
	
	
	private static final String AUTHORIZATIONNAME = "S390DriverBuild";

	public ODEDriverBuildProcess(MBDBuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		// The step count of 7 matches the indices 0 through 6 that getProcessStep answers; any
		// other index returns null.
		super("ODE Driver Build Process",7,  tempLep, tempStatus);
		build = tempBuild;
		// Links the build back to this process, so the build object can reach the process driving
		// it.
		build.setProcessForThisBuild(this);
		
	}

/*
	 * @see Build390.Process.MVSDRVRBLDVerbCaller#prepareRestart(int, int, Build390.LogProcess.LogEventProcessor, Build390.MBStatus)
	 */

	public void prepareRestart(int tempStepNumberToStartWith, int tempIterationToStartWith, LogEventProcessor tempLep, MBStatus tempStatus) {
		super.prepareRestart(tempStepNumberToStartWith,tempIterationToStartWith, tempLep, tempStatus);
		// The report step exists only once step 0 has been created in this object; before that
		// there is no parser to hand the new log processor and status to.
		if (driverReportStep != null) {
			driverReportStep.getDriverReportParser().setLogEventProcessorAndStatus(tempLep, tempStatus);
		}
	}

	/**
	 * @param skipModMac The isSkipModMacStep to set.
	 */
	public void setSkipModMacStep(boolean skipModMac) {
		// When true, step 4 returns a NoOp instead of sending mod/mac and shipped parts data;
		// ODEPTFBuildSingle sets this for its PTF driver builds.
		isSkipModMacStep = skipModMac;
	}
	

	/*
	 * @see Build390.Process.MVSDRVRBLDVerbCaller#preExecution()
	 */
	public void preExecution() {
		// setup rollback information in case of failure
		//   must occur BEFORE any driver lock THEN the driver lock removal code will release it
		//   automatically as long as the process is run under an AbstractProcess
		getCleanableEntity().addMVSBuildID(build.get_buildid(), build.getDriverInformation());
		// The local build directory is also registered with the cleanable entity, next to the MVS
		// build id above.
		getCleanableEntity().addLocalFileOrDirectory(new File(build.getBuildPath()));
	}

	/* (non-Javadoc)
	 * @see Build390.Process.AbstractProcess#childSave()
	 */

	public void childSave() throws MBBuildException {
		// Persists the MBDBuild that this process runs.
		build.save();

	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		 
		switch (stepToGet) {
			case 0 :
				// Kept in driverReportStep because step 1 asks it who holds the driver lock and
				// step 3 passes it to the build-phase process.
				driverReportStep = new Build390.Process.Steps.DriverReport(build, this);
				driverReportStep.setAlwaysRun(true);
				driverReportStep.setCheckForDriverLock(true);
				driverReportStep.setCheckForHLQAndDriver(true);
				driverReportStep.setForceNewReport(true);
				driverReportStep.setSummaryType("ONLY");
				driverReportStep.setVisibleToUser(false);
				return driverReportStep;
			case 1 : { // lock the driver
				getStatusHandler().updateStatus(new StringBuffer().append("Running build ").append(build.get_buildid()).toString(),false);
				// If the report shows the driver already locked by this build id, locking again is
				// skipped and a NoOp stands in for the lock step.
				if (driverReportStep.isDriverLockedByBuild(build.get_buildid())) { // check if this is a restart or it is using this driver
					return new NoOp(this);
				}
				else {
					// "INUSE" takes the driver lock; the matching "FREE" request is issued at step
					// 6.
					DriverControl driverLockStep = new DriverControl(build.get_buildid(), build.getDriverInformation(), getCleanableEntity(), build.getBuildPath(), "INUSE", this);
					driverLockStep.setVisibleToUser(false);
					return driverLockStep;					 
				}
			}
			case 2: {
				CreateAndSendToMainframeODEBuildVerb createAndSendBuildVerbStep = new CreateAndSendToMainframeODEBuildVerb(build.get_buildid(), build.getDriverInformation(), build.getSetup(), build.getBuildPath(), this);
				return createAndSendBuildVerbStep;
			}
			case 3: {
				CallDRVRBLD runMVSBuildPhaseProcess = new CallDRVRBLD(this,build, driverReportStep,  build.get_hostBuildPhase(), true, this);
				// The nested CallDRVRBLD process is wrapped in a FullProcess so the whole build
				// phase runs as one step of this process.
				FullProcess mvsBuildPhaseStep = new FullProcess(runMVSBuildPhaseProcess,this);
				// Source levels and tracks are set after wrapping but before the step is returned,
				// so they are in place before the nested process runs.
				runMVSBuildPhaseProcess.setBuildSourceLevel(build.getCLevels());
				runMVSBuildPhaseProcess.setBuildSourceTrack(build.getUTracks());
				return mvsBuildPhaseStep;
			}
			case 4: {
				if (!isSkipModMacStep) {
					SetModMacAndShippedPartsDataODE sendModMacStep = new SetModMacAndShippedPartsDataODE(build, build.get_driver(),this);
					return sendModMacStep;
				}
				else {
					return new NoOp(this);
				}				
			}
			case 5: {
				SendBuildToServer sendBuildStep = new SendBuildToServer(build, this);
				return sendBuildStep;
			}			
			case 6: { // free the driver
				DriverControl driverUnlockStep = new DriverControl(build.get_buildid(), build.getDriverInformation(), getCleanableEntity(), build.getBuildPath(), "FREE", this);
				return driverUnlockStep;
			}			
			default :
				return null;

		}
	}

	/* (non-Javadoc)
	 * @see Build390.Process.AbstractProcess#postStep(int, int)
	 */
	protected void postStep(int stepRun, int stepIteration) {
		switch(stepRun){
			case 1:{ // lock the driver
				// Recorded after step 1 whether it locked the driver or was a NoOp, so the cleanup
				// list always holds the lock until step 6 completes.
				thingsToClean.addDriverLock(build.get_buildid(), build.getDriverInformation());
				break;
			}
			case 6:{ // unlock the driver
				// Once step 6 has freed the driver, the lock is dropped from cleanup so a later
				// undo does not try to release it again.
				thingsToClean.removeDriverLock(build.get_buildid());
				break;				
			}
		}
	}

}
