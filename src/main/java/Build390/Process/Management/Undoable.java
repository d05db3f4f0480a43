package Build390.Process.Management;

import Build390.MBBuildException;

/**
 * Undo is optional per process; callers should check isUndoable before calling undoProcess.
 */
public interface Undoable {

 //IF A PROCESS IS UNDOABLE, IMPLEMENT THIS  

 //can the process be undone?
 public boolean isUndoable();
 
 //the things that need to be done to undo this process
 public void undoProcess() throws MBBuildException;
 
 
}//END
