/*
 * Adds or removes a set of tracks on one level of a release through the library, one track at a
 * time. Execute applies the current mode to every given track, while undo applies the opposite
 * mode only to the tracks the last run recorded. Undo reads the mode at undo time, so a mode
 * switch between run and undo changes its direction.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Hidden process step that adds tracks to a level of a release in the library, or removes them
 * (setAddMode / setRemoveMode). Undo does the opposite for the tracks it changed.
 */
public class ManipulateTracksInCMVC extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBLibraryInfo libInfo = null;
	private Set tracks = null;
	private String release = null;
	private String level = null;
	private String authorizationType = null;
	private boolean addMode = true;
	/** the tracks the last run changed */
	private Set changed = new HashSet();

	public ManipulateTracksInCMVC(MBLibraryInfo tempInfo, Set tempTracks, String tempRelease, String tempLevel, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Change tracks of level in library");
		setVisibleToUser(false);
		setUndoBeforeRerun(true);
		libInfo = tempInfo;
		tracks = tempTracks;
		release = tempRelease;
		level = tempLevel;
		authorizationType = tempAuthorizationTypeToUse;
	}

	public void setAddMode() {
		addMode = true;
	}

	public void setRemoveMode() {
		addMode = false;
	}

	public void undoProcess() throws MBBuildException {
		Set toUndo = changed;
		// Cleared before the loop; since the undo loop records nothing, a second undo does
		// nothing.
		changed = new HashSet();
		change(!addMode, toUndo);
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		changed = new HashSet();
		change(addMode, tracks);
	}

	private void change(boolean add, Set tracksToChange) throws MBBuildException {
		for (Iterator trackIterator = tracksToChange.iterator(); trackIterator.hasNext();) {
			String track = (String) trackIterator.next();
			getStatusHandler().updateStatus((add ? "Add track " : "Remove track ") + track + (add ? " to level " : " from level ") + level + " in " + release, false);
			if (add)
				libInfo.getLibrary(getLEP()).addTrackToLevel(track, level, release, authorizationType);
			else
				libInfo.getLibrary(getLEP()).removeTrackFromLevel(track, level, release, authorizationType);
			// A track is recorded only after its library call returns, so a failure midway leaves
			// just the earlier tracks for undo.
			if (add == addMode)
				changed.add(track);
		}
	}
}
