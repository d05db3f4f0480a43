package Build390.Process.Steps.Library;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

/**
 * Hidden process step that renames a level of a release in the library. Undo gives the level its
 * old name back.
 */
public class RenameLevelInLibrary extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBLibraryInfo libInfo = null;
	private String oldLevel = null;
	private String newLevel = null;
	private String release = null;
	private String authorizationType = null;
	/** set once the library did the change, so a failed run undoes nothing */
	private boolean done = false;

	public RenameLevelInLibrary(MBLibraryInfo tempInfo, String tempOldLevel, String tempNewLevel, String tempRelease, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Rename level in library");
		setVisibleToUser(false);
		// A rerun first renames newLevel back to oldLevel, so the rename in execute finds oldLevel
		// again.
		setUndoBeforeRerun(true);
		libInfo = tempInfo;
		oldLevel = tempOldLevel;
		newLevel = tempNewLevel;
		release = tempRelease;
		authorizationType = tempAuthorizationTypeToUse;
	}

	public void undoProcess() throws MBBuildException {
		// There is nothing to undo unless the library rename in execute returned.
		if (!done)
			return;
		getStatusHandler().updateStatus("Rename level " + newLevel + " to " + oldLevel + " in " + release + ", in library ", false);
		// The arguments are swapped against execute: from newLevel back to oldLevel.
		libInfo.getLibrary(getLEP()).renameLevel(newLevel, oldLevel, release, authorizationType);
		// Cleared so that a second undo does not try the reverse rename again.
		done = false;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		getStatusHandler().updateStatus("Rename level " + oldLevel + " to " + newLevel + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).renameLevel(oldLevel, newLevel, release, authorizationType);
		done = true;
	}
}
