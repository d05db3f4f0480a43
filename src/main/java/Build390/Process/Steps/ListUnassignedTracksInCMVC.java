/*
 * Asks the library for the unassigned tracks of the given types in one release and keeps the set
 * for the caller. The step is hidden from the user and is not undone before a rerun.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.util.Set;

public class ListUnassignedTracksInCMVC extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private String releaseName = null;

	private MBLibraryInfo libInfo = null;

	private Set tracksFound = null;

	/**
	 * Passed to QueryUnassigned as true unless setAllowOpenFixRecords(false) is called before
	 * execute.
	 */
	private boolean allowOpenFixRecords = true;

	private Set types = null;

	public ListUnassignedTracksInCMVC(final MBLibraryInfo tempInfo,
			final Set types,
			final String tempRelease,
			final AbstractProcess tempProc) {
		super(tempProc, "List Unassigned Tracks In CMVC");
		setVisibleToUser(false);
		setUndoBeforeRerun(false);
		releaseName = tempRelease;
		this.types = types;

		libInfo = tempInfo;
	}

	public void setAllowOpenFixRecords(final boolean allowSetting) {
		allowOpenFixRecords = allowSetting;
	}

	/**
	 * Returns null until execute has run.
	 */
	public Set getTracksFound() {
		return tracksFound;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");

		getStatusHandler().updateStatus("Getting unassigned tracks for " + releaseName + " release  in CMVC", false);
		// Each run overwrites the result of any earlier run.
		tracksFound = libInfo.getLibrary(getLEP()).QueryUnassigned(types, releaseName, allowOpenFixRecords);
	}

}
