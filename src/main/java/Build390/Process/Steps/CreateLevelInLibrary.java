package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

/**
 * Hidden process step that creates a level of a release in the library. Undo deletes the level.
 */
public class CreateLevelInLibrary extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBLibraryInfo libInfo = null;
	private String level = null;
	private String release = null;
	private String authorizationType = null;
	/** set once the library did the change, so a failed run undoes nothing */
	private boolean done = false;

	public CreateLevelInLibrary(MBLibraryInfo tempInfo, String tempLevel, String tempRelease, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Create level in library");
		// The step is hidden from the user.
		setVisibleToUser(false);
		// a rerun would find the level made by the first run
		setUndoBeforeRerun(true);
		libInfo = tempInfo;
		level = tempLevel;
		release = tempRelease;
		authorizationType = tempAuthorizationTypeToUse;
	}

	public void undoProcess() throws MBBuildException {
		// Nothing was created, so nothing is deleted.
		if (!done)
			return;
		getStatusHandler().updateStatus("Delete level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).deleteLevel(level, release, authorizationType);
		// This is reset so that a second undo does not delete the level again.
		done = false;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		getStatusHandler().updateStatus("Create level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).createLevel(level, release, authorizationType);
		// This is set only after createLevel returns. If it throws, a later undo deletes nothing.
		done = true;
	}
}
