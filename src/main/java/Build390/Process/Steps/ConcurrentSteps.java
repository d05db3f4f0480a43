package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.Process.AbstractProcess;

import java.util.Vector;

/**
 * Runs its steps in parallel, each in its own thread as soon as it is ready for execution
 * (or one after another when forced). Steps that can never become ready are dropped.
 * The first failure is thrown once every started step has finished, or kept for
 * getException when setSwallowException was called.
 */
public class ConcurrentSteps extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private Vector stepsToRun = new Vector();
	private Vector stepsStarted = new Vector();
	private boolean swallowException = false;
	private boolean runSerially = false;
	private MBBuildException exception = null;
	/**
	 * The lock and the count are not serialized. execute builds them anew on each run.
	 */
	private transient Object lock = null;
	private transient int running = 0;

	public ConcurrentSteps(String name, AbstractProcess proc) {
		super(proc, name);
	}

	public void addStepToRun(ProcessStep step) {
		stepsToRun.add(step);
	}

	/** keep the first failure for getException instead of throwing it */
	public void setSwallowException() {
		swallowException = true;
	}

	/** the first failure of the steps, null if none failed */
	public MBBuildException getException() {
		return exception;
	}

	/** run the steps one after another */
	public void forceStepsToExecuteSerially() {
		runSerially = true;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		lock = new Object();
		exception = null;
		stepsStarted = new Vector();
		// The copy is worked down, so stepsToRun stays whole for a rerun.
		Vector waiting = new Vector(stepsToRun);
		// This thread holds the lock all through. The step threads can only record their end while
		// it is inside lock.wait.
		synchronized (lock) {
			running = 0;
			while (!waiting.isEmpty() && !stopped) {
				boolean started = false;
				for (int i = 0; i < waiting.size() && !stopped; i++) {
					ProcessStep oneStep = (ProcessStep) waiting.get(i);
					if (oneStep.isReadyForExecution()) {
						// Stepping i back keeps the loop on the step that moved into the freed
						// slot.
						waiting.remove(i--);
						start(oneStep);
						started = true;
						if (runSerially) {
							// When forced serial, each step ends before the next one is looked at.
							// A step made ready by it is found in the same pass.
							waitForRunningSteps(0);
						}
					} else if (!oneStep.canEverBeReadyForExecution()) {
						waiting.remove(i--);
						getLEP().LogSecondaryInfo(getFullName(), oneStep.getName() + " can never run, it is dropped");
					}
				}
				// A pass that started nothing can only make progress through a step that is still
				// running.
				if (!started && !waiting.isEmpty()) {
					if (running == 0) {
						// nothing runs that could make the rest ready
						for (int i = 0; i < waiting.size(); i++) {
							getLEP().LogSecondaryInfo(getFullName(), ((ProcessStep) waiting.get(i)).getName() + " never became ready, it is dropped");
						}
						waiting.clear();
					} else {
						// This waits for one running step to end, since its end may make a waiting
						// step ready.
						waitForRunningSteps(running - 1);
					}
				}
			}
			// Every started step must end before a failure is thrown. An interrupt leaves this
			// wait early.
			waitForRunningSteps(0);
		}
		if ((exception != null) && !swallowException) {
			throw exception;
		}
	}

	private void start(final ProcessStep oneStep) {
		stepsStarted.add(oneStep);
		running++;
		Thread stepThread = new Thread(new Runnable() {
			public void run() {
				MBBuildException failure = null;
				try {
					oneStep.execute();
				} catch (MBBuildException mbe) {
					failure = mbe;
				} catch (RuntimeException re) {
					// An unchecked exception is wrapped so that it is reported like a step failure
					// and the count still goes down.
					failure = new GeneralError("Unexpected error in " + oneStep.getName() + ": " + re.toString(), re);
				}
				synchronized (lock) {
					// Only the first failure is kept. Later ones are dropped.
					if ((failure != null) && (exception == null)) {
						exception = failure;
					}
					running--;
					// This wakes the execute thread waiting for the count to fall.
					lock.notifyAll();
				}
			}
		}, oneStep.getName());
		stepThread.start();
	}

	/** waits, holding the lock, until at most maximumRunning steps still run */
	private void waitForRunningSteps(int maximumRunning) {
		while (running > maximumRunning) {
			try {
				lock.wait();
			} catch (InterruptedException ie) {
				// an interrupt is taken as a halt
				stopped = true;
				return;
			}
		}
	}

	/** Undoes the steps that were started, last first, where undoable. */
	public void undoProcess() throws MBBuildException {
		// Undo runs in the reverse of start order.
		for (int i = stepsStarted.size() - 1; i >= 0; i--) {
			ProcessStep oneStep = (ProcessStep) stepsStarted.get(i);
			if (oneStep.isUndoable()) {
				oneStep.undoProcess();
			}
		}
	}

	/** Starts no more steps and halts the ones started. */
	public void haltProcess() throws MBBuildException {
		super.haltProcess();
		// The steps are copied so the halts walk a fixed list.
		Vector started = new Vector(stepsStarted);
		for (int i = 0; i < started.size(); i++) {
			((ProcessStep) started.get(i)).haltProcess();
		}
	}
}
