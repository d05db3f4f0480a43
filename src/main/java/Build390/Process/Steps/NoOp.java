package Build390.Process.Steps;

import Build390.Process.AbstractProcess;

/**
 * A step that does nothing; it keeps the step numbering of a process stable.
 */
public class NoOp extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	public NoOp(AbstractProcess proc) {
		super(proc, "No operation");
		setVisibleToUser(false);
	}

	public void execute() {
	}

	/**
	 * The step has nothing to undo, so it reports itself as not undoable.
	 */
	public boolean isUndoable() {
		return false;
	}
}
