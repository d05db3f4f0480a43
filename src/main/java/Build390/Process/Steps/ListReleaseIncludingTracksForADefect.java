/*
 * Asks the library for the releases that include tracks for one defect, optionally only service
 * releases, and keeps them as a set. The step is hidden from the user and is not undone before a
 * rerun.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.util.HashSet;
import java.util.Set;

public class ListReleaseIncludingTracksForADefect extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private String defectName = null;

	private MBLibraryInfo libInfo = null;

	private Set releasesFound = null;

	/**
	 * False by default, so all releases are requested unless the setter is called before execute.
	 */
	private boolean onlyIncludeServiceReleases = false;

	public ListReleaseIncludingTracksForADefect(final MBLibraryInfo tempInfo,
			final String tempDefect,
			final AbstractProcess tempProc) {
		super(tempProc, "List Releases for a defect In CMVC");
		setVisibleToUser(false);
		setUndoBeforeRerun(false);
		defectName = tempDefect;
		libInfo = tempInfo;
	}

	/**
	 * Returns null until execute has run.
	 */
	public Set getReleasesFound() {
		return releasesFound;
	}

	public void setOnlyIncludeServiceReleases(final boolean tempInclude) {
		onlyIncludeServiceReleases = tempInclude;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");

		getStatusHandler().updateStatus("Listing releases for defect " + defectName + " in CMVC.", false);
		// Copying the query result into a new HashSet drops duplicates and keeps this set apart
		// from the collection the library returned.
		releasesFound = new HashSet(libInfo.getLibrary(getLEP()).ReleaseQuery(defectName, onlyIncludeServiceReleases));
	}

}
