package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.util.HashSet;
import java.util.Set;

/**
 * Hidden process step that runs the library's level check: the tracks that members of the level
 * require (prereqs and coreqs) and that are not in it.
 */
public class LibraryLevelRequisiteCheck extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBLibraryInfo libInfo = null;
	private String level = null;
	private String release = null;
	private String authorizationType = null;
	private Set missingTracks = null;

	public LibraryLevelRequisiteCheck(MBLibraryInfo tempInfo, String tempLevel, String tempRelease, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Check level requisites in library");
		setVisibleToUser(false);
		libInfo = tempInfo;
		level = tempLevel;
		release = tempRelease;
		authorizationType = tempAuthorizationTypeToUse;
	}

	/** the tracks the level needs and lacks; null before the check ran */
	public Set getRequisiteTracksMissingFromLevel() {
		return missingTracks;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		getStatusHandler().updateStatus("Check requisites of level " + level + " in " + release + ", in library ", false);
		// Copied into a HashSet, so a track named twice appears once and order is lost. The set is
		// replaced on each run, not added to, and an empty set means nothing is missing.
		missingTracks = new HashSet(libInfo.getLibrary(getLEP()).checkLevel(level, release, authorizationType));
	}
}
