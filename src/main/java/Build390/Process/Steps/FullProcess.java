package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.Process.AbstractProcess;

/**
 * Runs a whole process as one step of a parent process. The child gets the parent's log
 * processor and status handler; callers may set their own afterwards.
 */
public class FullProcess extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private AbstractProcess processToRun = null;

	public FullProcess(AbstractProcess tempProcessToRun, AbstractProcess parentProcess) {
		super(parentProcess, tempProcessToRun.getName());
		processToRun = tempProcessToRun;
		// These are set at construction, so a log processor or status handler set on the child
		// later replaces the parent's.
		processToRun.setLEPAndStatusHandler(parentProcess.getLEP(), parentProcess.getStatusHandler());
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		processToRun.externalRun();
	}

	public AbstractProcess getProcessRun() {
		return processToRun;
	}

	/**
	 * Undo and halt go to the child process, so this step undoes exactly what the child did.
	 */
	public boolean isUndoable() {
		return processToRun.isUndoable();
	}

	public void undoProcess() throws MBBuildException {
		processToRun.undoProcess();
	}

	public void haltProcess() throws MBBuildException {
		super.haltProcess();
		// The step is marked halted first, then the child is halted.
		processToRun.haltProcess();
	}
}
