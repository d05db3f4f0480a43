/*
 * Certifies one level of a release in a library, and undoing it calls readyLevel on that same
 * level. The constructor hides the step from the user and passes true to setUndoBeforeRerun. Both
 * methods look up the library through libInfo and use the stored level, release and authorization
 * type.
 */
package Build390.Process.Steps.Library;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

public class CertifyLevelInLibrary extends ProcessStep {
	
	static final long serialVersionUID = 1111111111111111L;
	
	private MBLibraryInfo libInfo = null;
	private String release = null;
	private String level = null;
	private String authorizationType = null;
	
	public CertifyLevelInLibrary(MBLibraryInfo tempInfo, String tempRelease, String tempLevel, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Certify level in library");
		
		setVisibleToUser(false);
		setUndoBeforeRerun(true);
		
		libInfo = tempInfo;
		release = tempRelease;
		level = tempLevel;
		authorizationType = tempAuthorizationTypeToUse;
	}
	
	/**
	 * Rolls the level back by readying it. The status text reads Ready rather than Certify, so the
	 * log shows which direction ran.
	 */
	public void undoProcess() throws MBBuildException{
		getStatusHandler().updateStatus("Ready level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).readyLevel(level, release, authorizationType);
	}
	
	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		
		getStatusHandler().updateStatus("Certify level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).certifyLevel(level, release, authorizationType);
	}
	
}
