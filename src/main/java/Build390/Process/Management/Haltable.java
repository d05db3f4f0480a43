package Build390.Process.Management;

import Build390.MBBuildException;

/**
 * Halting is optional per process; callers should check isHaltable before calling haltProcess.
 */
public interface Haltable {
 // IF A PROCESS CAN BE HALTED, IMPLEMENT THIS INTERFACE
	
 //is the process haltable?
 public boolean isHaltable();
 
 //the thing to do to halt the process
 public void haltProcess() throws MBBuildException;
 

}//end interface
