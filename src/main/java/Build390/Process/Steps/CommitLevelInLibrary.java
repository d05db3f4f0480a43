/*
 * Process step that logs entry, posts a status message naming the level and release, then has the
 * library obtained from the stored library info commit that level in that release with the given
 * authorization type.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

public class CommitLevelInLibrary
extends ProcessStep
{
	
	static final long serialVersionUID = 1111111111111111L;
	
	private MBLibraryInfo libInfo = null;
	private String release = null;
	private String level = null;
	private String authorizationType = null;
	
	
	public CommitLevelInLibrary(MBLibraryInfo libInfo, String release, String level, String authorizationType, AbstractProcess proc)
	{
		
		super(proc, "Create level in library");
		this.setVisibleToUser(false);
		this.setUndoBeforeRerun(true);
		this.libInfo = libInfo;
		this.release = release;
		this.level = level;
		this.authorizationType = authorizationType;
	}
	
	
	
	
	
	/**
	 * Declared final and always false, so neither this step nor any subclass reports itself as
	 * undoable.
	 */
	public final boolean isUndoable()
	{
		return false;
	}//end public final boolean isUndoable()
	
	
	
	public void execute() throws MBBuildException
	{
		this.getLEP().LogSecondaryInfo(this.getFullName(), "Entry");
		
		this.getStatusHandler().updateStatus("Committing level " + this.level + " in release " + this.release, false);
					
		// Nothing is caught here, so any exception from the commit propagates out of execute.
		this.libInfo.getLibrary(this.getLEP()).commitLevel(this.level, this.release, this.authorizationType);
		
	}//end public void execute()
	

}//end public class CommitLevelInLibrary
