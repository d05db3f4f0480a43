/*
 * Builds one level of a release in a library, and its undo integrates that same level. Execute and
 * undoProcess both fetch the library from libInfo through the step's log handler. They pass the
 * same level, release and authorization type, so the two calls always address one level.
 */
package Build390.Process.Steps.Library;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

public class BuildLevelInLibrary extends ProcessStep {
	
	static final long serialVersionUID = 1111111111111111L;
	
	private MBLibraryInfo libInfo = null;
	private String release = null;
	private String level = null;
	private String authorizationType = null;
	
	public BuildLevelInLibrary(MBLibraryInfo tempInfo, String tempRelease, String tempLevel, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Build level in library");
		
		setVisibleToUser(false);
		setUndoBeforeRerun(true);
		
		libInfo = tempInfo;
		release = tempRelease;
		level = tempLevel;
		authorizationType = tempAuthorizationTypeToUse;
	}
	
	/**
	 * Undoing a build calls integrateLevel, not a delete. Any failure propagates as
	 * MBBuildException.
	 */
	public void undoProcess() throws MBBuildException{
		getStatusHandler().updateStatus("Integrate level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).integrateLevel(level, release, authorizationType);
	}
	
	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		
		getStatusHandler().updateStatus("Build level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).buildLevel(level, release, authorizationType);
	}
	
}
