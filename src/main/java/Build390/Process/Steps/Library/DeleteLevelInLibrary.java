/*
 * Deletes one level of a release from a library, using the stored authorization type. The step
 * reports itself as not undoable: isUndoable is final and returns false, and no undoProcess is
 * defined. The constructor passes true to setUndoBeforeRerun.
 */
package Build390.Process.Steps.Library;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

public class DeleteLevelInLibrary extends ProcessStep {
	
	static final long serialVersionUID = 1111111111111111L;
	
	private MBLibraryInfo libInfo = null;
	private String release = null;
	private String level = null;
	private String authorizationType = null;
	
	public DeleteLevelInLibrary(MBLibraryInfo tempInfo, String tempRelease, String tempLevel, String tempAuthorizationTypeToUse, AbstractProcess tempProc) {
		super(tempProc, "Delete level in library");
		
		setVisibleToUser(false);
		setUndoBeforeRerun(true);
		
		libInfo = tempInfo;
		release = tempRelease;
		level = tempLevel;
		authorizationType = tempAuthorizationTypeToUse;
	}
	
	/**
	 * Declared final, so no subclass can report this delete as reversible.
	 */
	public final boolean isUndoable() {
		return false;
	}
	
	/**
	 * The library is looked up through libInfo on each run rather than kept in a field.
	 */
	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		
		getStatusHandler().updateStatus("Delete level " + level + " in " + release + ", in library ", false);
		libInfo.getLibrary(getLEP()).deleteLevel(level, release, authorizationType);
	}
	
}
