/*
 * Asks the library whether a track exists in a release and records the answer for the caller.
 * Nothing in the library is changed, so the step defines no undo and passes false to
 * setUndoBeforeRerun.
 */
package Build390.Process.Steps.Library;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

public class CheckTrackExistance extends ProcessStep {
	
	static final long serialVersionUID = 1111111111111111L;
	
	private String releaseName = null;
	private String track = null;
	private MBLibraryInfo libInfo = null;
	/**
	 * Stays false until execute runs. A false value can therefore mean either that the track was
	 * not found or that the check has not run yet.
	 */
	private boolean trackFound = false;
	
	public CheckTrackExistance(MBLibraryInfo tempInfo, String tempRelease, String tempTrack, AbstractProcess tempProc) {
		super(tempProc, "Check track existence in library");
		
		setVisibleToUser(false);
		setUndoBeforeRerun(false);
		
		libInfo = tempInfo;
		releaseName = tempRelease;
		track = tempTrack;
	}
	
	public boolean isTrackFound() {
		return trackFound;
	}
	
	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		
		getStatusHandler().updateStatus("Check track " + track + " in " + releaseName + ", existence in library ", false);
		trackFound = libInfo.getLibrary(getLEP()).viewTrack(track, releaseName);
	}
	
}
