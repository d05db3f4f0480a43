package Build390.Process.Management;

import Build390.MBBuildException;

/**
 * Callers check isRestartable first, then choose between a full rerun and restartFromMiddle.
 */
public interface Restartable {

 //IF A PROCESS CAN BE RESTARTED, IMPLEMENT THIS INTERFACE

 //is the process restartable?
 public boolean isRestartable();
 
 /**
  * When true, a rerun must start over and restartFromMiddle is not the path to use.
  */
 public boolean isOnlyRestartableFromBeginning();

 //the things that need to be done to make re-running possible, ie: change a status, purge from db, etc
 public void restartFromMiddle() throws MBBuildException;
 
}//END
