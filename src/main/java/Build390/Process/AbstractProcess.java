package Build390.Process;

import Build390.GeneralError;
import Build390.Info.Saveable;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.Management.Cleanable;
import Build390.Process.Management.CleanableEntity;
import Build390.Process.Management.Haltable;
import Build390.Process.Management.Undoable;
import Build390.Process.Steps.ProcessStep;
import Build390.StopError;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A process is a numbered list of steps, built lazily by getProcessStep and run in order from 0.
 * A null step ends the process. A failure stops the run; listeners hear the outcome before
 * externalRun returns. The process is saved after every step, so a saved build carries its
 * process and can be restarted from a chosen step.
 */
public abstract class AbstractProcess implements Runnable, Serializable, Haltable, Undoable, Cleanable {

	static final long serialVersionUID = 1111111111111111L;

	private String name = null;
	/**
	 * volatile because setNumberOfSteps may change the count while the loop runs and re-reads it.
	 */
	private volatile int numberOfSteps = 0;
	/**
	 * The transient fields are not saved. After loading, lep and status must be set again with
	 * prepareRestart or setLEPAndStatusHandler before a run, and listeners start empty.
	 */
	private transient LogEventProcessor lep = null;
	private transient MBStatus status = null;
	private transient Vector listeners = null;
	private transient ProcessStep currentStep = null;
	private Vector stepsThatHaveRun = new Vector();
	private boolean completedSuccessfully = false;
	private Date timeOfLastRun = null;
	private int restartStep = 0;
	private int restartIteration = 0;
	private Saveable saveableToUse = new ChildSaver();

	/** what to roll back when a run fails or is halted */
	protected CleanableEntity thingsToClean = new CleanableEntity();

	/** set by haltProcess */
	protected volatile boolean stopped = false;

	/**
	 * @param tempName name of the process
	 * @param tempNumberOfSteps number of steps; -1 for processes that run no steps
	 */
	public AbstractProcess(String tempName, int tempNumberOfSteps, LogEventProcessor tempLep, MBStatus tempStatus) {
		name = tempName;
		numberOfSteps = tempNumberOfSteps;
		lep = tempLep;
		status = tempStatus;
	}

	/**
	 * Returns step stepToGet, or null when the process has no more steps.
	 */
	protected abstract ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException;

	/** Runs once before the first step. */
	protected void preExecution() throws MBBuildException {
	}

	/** Runs before getProcessStep for each step. */
	protected void preStep(int stepRun, int stepIteration) throws MBBuildException {
	}

	/** Runs after each step that executed successfully. */
	protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
	}

	/** Saves the build holding this process; called after each step through the saveable. */
	public void childSave() throws MBBuildException {
	}

	/**
	 * Runs the process and logs a failure instead of throwing it.
	 */
	public void run() {
		try {
			externalRun();
		} catch (MBBuildException mbe) {
			getLEP().LogException(mbe);
		}
	}

	/**
	 * Runs the process and rethrows a failure after the listeners have been told and the
	 * registered entities have been cleaned up.
	 */
	public void externalRun() throws MBBuildException {
		MBBuildException failure = null;
		// The earlier run's list is kept to carry over skipped steps and to undo completed steps
		// before they rerun.
		Vector previousSteps = stepsThatHaveRun;
		stepsThatHaveRun = new Vector();
		completedSuccessfully = false;
		stopped = false;
		timeOfLastRun = new Date();
		try {
			preExecution();
			// A count of 0 or -1 runs no step, but the process is still saved and listeners are
			// still told.
			for (int step = 0; step < numberOfSteps; step++) {
				// Checked before each step, so a halt between steps takes effect.
				if (stopped) {
					throw new StopError();
				}
				RepeatedProcessStep previous = findStep(previousSteps, step);
				if ((step < restartStep) && (previous != null) && !previous.getStep().isAlwaysRun()) {
					// skipped on restart: the earlier result stays in the list, and the step is not
					// made again, so fields set when it was made keep what it produced
					stepsThatHaveRun.add(previous);
					continue;
				}
				// Only the restart step resumes at the saved iteration; every other step starts at
				// 0.
				int iteration = (step == restartStep) ? restartIteration : 0;
				preStep(step, iteration);
				ProcessStep stepToRun = getProcessStep(step, iteration);
				// A null step ends the loop normally, and the run counts as successful.
				if (stepToRun == null) {
					break;
				}
				// An earlier step with no record from the last run is made but not run, and
				// nothing is added for it.
				if ((step < restartStep) && !stepToRun.isAlwaysRun()) {
					continue;
				}
				// Only steps the last run completed, and that ask to be undone before a rerun, are
				// undone.
				if ((previous != null) && previous.completed
						&& previous.getStep().isUndoBeforeRerun() && previous.getStep().isUndoable()) {
					getLEP().LogSecondaryInfo(getName(), "Undoing " + previous.getStep().getName() + " before it is rerun");
					previous.getStep().undoProcess();
				}
				RepeatedProcessStep ranStep = new RepeatedProcessStep(stepToRun, step);
				// Added before execute, so a failing step stays listed with completed false and
				// undoProcess still reaches it.
				stepsThatHaveRun.add(ranStep);
				// Lets haltProcess reach the step that is running.
				currentStep = stepToRun;
				stepToRun.execute();
				currentStep = null;
				// A halt during execute is a failure even if the step returned normally, and
				// completed stays false.
				if (stopped) {
					throw new StopError();
				}
				ranStep.completed = true;
				postStep(step, iteration);
				// Saved after every completed step, so a restart can resume after it.
				save();
			}
			completedSuccessfully = true;
		} catch (MBBuildException mbe) {
			failure = mbe;
		} catch (RuntimeException re) {
			// Runtime exceptions are wrapped so they take the same save, notify and cleanup path.
			failure = new GeneralError("Unexpected error in " + getName() + ": " + re.toString(), re);
		}
		currentStep = null;
		// The restart point is cleared whatever the outcome, so the next run starts at step 0
		// unless prepareRestart is called again.
		restartStep = 0;
		restartIteration = 0;
		try {
			save();
		} catch (MBBuildException mbe) {
			// A save failure becomes the failure only when the run succeeded; otherwise it is
			// logged and the first failure is rethrown.
			if (failure == null) {
				failure = mbe;
				completedSuccessfully = false;
			} else {
				getLEP().LogException(mbe);
			}
		}
		try {
			// Listeners hear before cleanup, and cleanup runs even if a listener throws.
			notifyListeners();
		} finally {
			if (failure != null) {
				thingsToClean.cleanUp(getLEP(), getStatusHandler());
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Returns the first entry with that step number, or null.
	 */
	private static RepeatedProcessStep findStep(List steps, int stepNumber) {
		for (int i = 0; i < steps.size(); i++) {
			RepeatedProcessStep oneStep = (RepeatedProcessStep) steps.get(i);
			if (oneStep.stepNumber == stepNumber) {
				return oneStep;
			}
		}
		return null;
	}

	private void save() throws MBBuildException {
		if (saveableToUse != null) {
			saveableToUse.save();
		}
	}

	private void notifyListeners() {
		if (listeners == null) {
			return;
		}
		// Copied so a listener may add listeners while being notified.
		Vector copy = new Vector(listeners);
		for (int i = 0; i < copy.size(); i++) {
			((ProcessActionListener) copy.get(i)).handleProcessCompletion(this);
		}
	}

	public boolean hasCompletedSuccessfully() {
		return completedSuccessfully;
	}

	/** Whether a process that completed may be run again; false by default. */
	public boolean isRestartableAfterCompletion() {
		return false;
	}

	/** The time the last run started, null if never run. */
	public Date getTimeOfLastRun() {
		return timeOfLastRun;
	}

	/**
	 * One RepeatedProcessStep per step executed in the last run (NoOps included), in step order.
	 * On a restart the entries of skipped steps are kept from the earlier run.
	 */
	public List getStepsThatHaveRun() {
		return stepsThatHaveRun;
	}

	/**
	 * Makes the next run start at the given step; earlier steps are skipped unless set to always run.
	 */
	public void prepareRestart(int tempStepNumberToStartWith, int tempIterationToStartWith, LogEventProcessor tempLep, MBStatus tempStatus) {
		restartStep = tempStepNumberToStartWith;
		restartIteration = tempIterationToStartWith;
		setLEPAndStatusHandler(tempLep, tempStatus);
	}

	/** May be called while the process runs; the run loop re-reads the count on each pass. */
	protected void setNumberOfSteps(int tempNumberOfSteps) {
		numberOfSteps = tempNumberOfSteps;
	}

	public void addProcessActionListener(ProcessActionListener listener) {
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.add(listener);
	}

	/** null turns saving off, e.g. for a nested child whose parent saves. */
	public void setSaveableToUse(Saveable tempSaveable) {
		saveableToUse = tempSaveable;
	}

	public CleanableEntity getCleanableEntity() {
		return thingsToClean;
	}

	public String getName() {
		return name;
	}

	public void setName(String tempName) {
		name = tempName;
	}

	public LogEventProcessor getLEP() {
		return lep;
	}

	public MBStatus getStatusHandler() {
		return status;
	}

	public void setLEPAndStatusHandler(LogEventProcessor tempLep, MBStatus tempStatus) {
		lep = tempLep;
		status = tempStatus;
	}

	public boolean isUndoable() {
		return true;
	}

	/**
	 * Undoes the steps that have run, last first, where the step is undoable.
	 */
	public void undoProcess() throws MBBuildException {
		// Last step first, so later steps are undone before the ones they followed.
		for (int i = stepsThatHaveRun.size() - 1; i >= 0; i--) {
			ProcessStep oneStep = ((RepeatedProcessStep) stepsThatHaveRun.get(i)).getStep();
			if (oneStep.isUndoable()) {
				getLEP().LogSecondaryInfo(getName(), "Undoing " + oneStep.getName());
				oneStep.undoProcess();
			}
		}
	}

	public boolean isHaltable() {
		return true;
	}

	/**
	 * Stops the run after the current step and halts that step.
	 */
	public void haltProcess() throws MBBuildException {
		// The flag is set first, so the loop stops even if halting the step returns early.
		stopped = true;
		// Read once, because the run thread may clear currentStep in between.
		ProcessStep running = currentStep;
		if (running != null) {
			running.haltProcess();
		}
	}

	/**
	 * A step that has run, with the step number it ran as.
	 */
	public static class RepeatedProcessStep implements Serializable {

		static final long serialVersionUID = 1111111111111111L;

		private ProcessStep step = null;
		private int stepNumber = 0;
		/** true once the step executed without error */
		private boolean completed = false;

		RepeatedProcessStep(ProcessStep tempStep, int tempStepNumber) {
			step = tempStep;
			stepNumber = tempStepNumber;
		}

		public ProcessStep getStep() {
			return step;
		}
	}

	/** The default saveable: saves through childSave. */
	private class ChildSaver implements Saveable, Serializable {

		static final long serialVersionUID = 1111111111111111L;

		public void save() throws MBBuildException {
			// Calls the enclosing process's childSave, so a subclass that overrides it decides
			// what is saved.
			childSave();
		}
	}
}
