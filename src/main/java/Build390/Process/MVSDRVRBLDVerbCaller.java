package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBStatus;

/**
 * A process that runs a driver build's host phases (DRVRBLD) through a nested CallDRVRBLD. A
 * restart picks a step and an iteration; for the step that runs the phases, the iteration is the
 * number of the host phase to start with. CallDRVRBLD takes that phase once.
 */
public abstract class MVSDRVRBLDVerbCaller extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	/**
	 * 0 means no restart phase: the phases start with the first.
	 */
	private int phaseToStartWith = 0;

	public MVSDRVRBLDVerbCaller(String tempName, int tempNumberOfSteps, LogEventProcessor tempLep, MBStatus tempStatus) {
		super(tempName, tempNumberOfSteps, tempLep, tempStatus);
	}

	/**
	 * @param tempIterationToStartWith the host phase to start with when the restart step is the one
	 *            that runs the phases; 0 runs them all
	 */
	public void prepareRestart(int tempStepNumberToStartWith, int tempIterationToStartWith, LogEventProcessor tempLep, MBStatus tempStatus) {
		super.prepareRestart(tempStepNumberToStartWith, tempIterationToStartWith, tempLep, tempStatus);
		// This is kept whatever step the restart picks. The first CallDRVRBLD run after it takes
		// the value.
		phaseToStartWith = tempIterationToStartWith;
	}

	/** The host phase the next run starts with (0 for the first); later runs start with the first. */
	int takePhaseToStartWith() {
		int phase = phaseToStartWith;
		// Reset so that only the first run after a restart skips the earlier phases.
		phaseToStartWith = 0;
		return phase;
	}
}
