package Build390.Process.Steps.Library;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

/**
 * Hidden process step that marks one level of a release ready in the library. Undo builds the
 * level again, the state it had before.
 */
public class ReadyLevelInLibrary extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBLibraryInfo libInfo = null;
	private String release = null;
	private String level = null;
	private String authorizationType = null;
	/** set once the library did the change, so a failed run undoes nothing */
	private boolean done = false;

	public ReadyLevelInLibrary(MBLibraryInfo tempInfo, String tempRelease, String tempLevel, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Ready level in library");
		setVisibleToUser(false);
		// A rerun first builds the level again, so the ready in execute starts from the state the
		// level had before.
		setUndoBeforeRerun(true);
		libInfo = tempInfo;
		release = tempRelease;
		level = tempLevel;
		authorizationType = tempAuthorizationTypeToUse;
	}

	public void undoProcess() throws MBBuildException {
		// There is nothing to undo unless the library call in execute returned.
		if (!done)
			return;
		getStatusHandler().updateStatus("Build level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).buildLevel(level, release, authorizationType);
		// Cleared so that a second undo does not build the level again.
		done = false;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		getStatusHandler().updateStatus("Ready level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).readyLevel(level, release, authorizationType);
		done = true;
	}
}
