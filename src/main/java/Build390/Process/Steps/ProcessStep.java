package Build390.Process.Steps;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.AbstractProcess;
import Build390.Process.Management.ConditionalExecution;
import Build390.Process.Management.Haltable;
import Build390.Process.Management.Undoable;

import java.io.Serializable;

/**
 * One step of a process. Logging and status go through the process the step belongs to.
 * A step is ready to run by default, does nothing on undo, and may be halted.
 */
public abstract class ProcessStep implements Serializable, ConditionalExecution, Undoable, Haltable {

	static final long serialVersionUID = 1111111111111111L;

	/** the process this step runs in; may be null for a step run on its own */
	protected AbstractProcess mainProcess = null;

	/** set by haltProcess */
	protected volatile boolean stopped = false;

	private String name = null;
	private boolean visibleToUser = true;
	private boolean undoBeforeRerun = false;
	private boolean alwaysRun = false;

	public ProcessStep(AbstractProcess proc, String tempName) {
		mainProcess = proc;
		name = tempName;
	}

	/** Does the work of the step. */
	public abstract void execute() throws MBBuildException;

	/**
	 * Runs the step outside the run loop of a process.
	 */
	public void externalExecute() throws MBBuildException {
		// This checks mainProcess because getFullName reads it.
		if (mainProcess != null) {
			getLEP().LogSecondaryInfo(getFullName(), "Running step outside its process");
		}
		// The step runs even when this log line is skipped. A step that logs or reports status
		// itself still needs a process.
		execute();
	}

	public String getName() {
		return name;
	}

	/** The process name and the step name, used as the log source. */
	public String getFullName() {
		// Needs mainProcess. Without one, this, getLEP and getStatusHandler throw
		// NullPointerException.
		return mainProcess.getName() + "." + name;
	}

	public LogEventProcessor getLEP() {
		return mainProcess.getLEP();
	}

	public MBStatus getStatusHandler() {
		return mainProcess.getStatusHandler();
	}

	/** whether the step shows in the user's list of steps */
	public void setVisibleToUser(boolean temp) {
		visibleToUser = temp;
	}

	/** whether a rerun of the step undoes its earlier run first */
	public void setUndoBeforeRerun(boolean temp) {
		undoBeforeRerun = temp;
	}

	public boolean isUndoBeforeRerun() {
		return undoBeforeRerun;
	}

	/** whether the step runs even when a restart begins after it */
	public void setAlwaysRun(boolean temp) {
		alwaysRun = temp;
	}

	public boolean isAlwaysRun() {
		return alwaysRun;
	}

	/**
	 * By default a step is always ready. Subclasses override this to wait on other steps.
	 */
	public boolean isReadyForExecution() {
		return true;
	}

	public boolean canEverBeReadyForExecution() {
		return true;
	}

	public boolean isUndoable() {
		return true;
	}

	/** Nothing to undo by default. */
	public void undoProcess() throws MBBuildException {
	}

	public boolean isHaltable() {
		return true;
	}

	public void haltProcess() throws MBBuildException {
		stopped = true;
	}
}
