/*
 * Asks the library for the members of the levels in one release, limited to the given level types,
 * and keeps the set for the caller. The step is hidden from the user and is not undone before a
 * rerun.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.util.Set;

public class ListLevelsInCMVC extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private Set levelTypesToRetrieve = null;

	private String releaseName = null;

	private MBLibraryInfo libInfo = null;

	private Set levelsFound = null;

	public ListLevelsInCMVC(final MBLibraryInfo tempInfo,
			final String tempRelease,
			final Set tempLevelTypes,
			final AbstractProcess tempProc) {
		super(tempProc, "List Levels In CMVC");
		setVisibleToUser(false);
		setUndoBeforeRerun(false);
		libInfo = tempInfo;
		releaseName = tempRelease;
		levelTypesToRetrieve = tempLevelTypes;
	}

	/**
	 * Returns null until execute has run.
	 */
	public Set getLevelsFound() {
		return levelsFound;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");

		getStatusHandler().updateStatus("Getting levels in release " + releaseName + " from CMVC", false);

		// Each run overwrites the result of any earlier run.
		levelsFound = libInfo.getLibrary(getLEP()).QueryLevelMembers(levelTypesToRetrieve, releaseName);
	}

}
