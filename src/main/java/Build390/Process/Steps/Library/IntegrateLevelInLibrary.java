/*
 * Integrates one level of a release in a library using the stored authorization type. This is the
 * same call that BuildLevelInLibrary uses as its undo. This step reports through a final
 * isUndoable that it cannot be undone, and it defines no undoProcess.
 */
package Build390.Process.Steps.Library;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

public class IntegrateLevelInLibrary extends ProcessStep {
	
	static final long serialVersionUID = 1111111111111111L;
	
	private MBLibraryInfo libInfo = null;
	private String release = null;
	private String level = null;
	private String authorizationType = null;
	
	public IntegrateLevelInLibrary(MBLibraryInfo tempInfo, String tempRelease, String tempLevel, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Integrate level in library");
		
		setVisibleToUser(false);
		setUndoBeforeRerun(true);
		
		libInfo = tempInfo;
		release = tempRelease;
		level = tempLevel;
		authorizationType = tempAuthorizationTypeToUse;
	}
	
	public final boolean isUndoable() {
		return false;
	}

	/**
	 * If integrateLevel fails, the step's fields stay unchanged and the failure reaches the caller
	 * as an MBBuildException.
	 */
	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		
		getStatusHandler().updateStatus("Integrate level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).integrateLevel(level, release, authorizationType);
	}
	
}
