package Build390.LibraryRMI;

import Build390.MBBuildException;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class for performing service operations which  monitor an 
 * operation at regular intervals and perform a service operation
 * once its condition has been satisfied.   
 */

public abstract class PollingServiceOperation extends TimerTask implements
      Serializable {

   // The serviceOperations server that we get some of our information
   // from.
   protected transient ServiceOperations serviceServer = null;

   // The time object that can be used for scheduling actions for
   // the future.
   protected static Timer myTimer = null;
   // One minute in milliseconds.
   private final int oneMinute = 60000;

   /****************************************************************************
    * Attach this operation to the server, store it and schedule it to be
    * checked once a minute.
    ***************************************************************************/
   public final void activateOperation(ServiceOperations tempServer) throws MBBuildException {
         // The server is set before the timer is created, because the lock below uses this server
         // as its monitor.
         serviceServer = tempServer;
         // Creating the shared static timer under the server lock stops two operations activating
         // at once from each creating a timer.
         synchronized (serviceServer) {
            if (myTimer == null)
               myTimer = new Timer();
         }
         // The operation is saved with the server state before it is scheduled. This lets the
         // constructor of ServiceOperations restart it after a reload.
         serviceServer.addPollingServiceOperation(this);
         // The first check runs at once, and later checks come every 60000 ms. A TimerTask can be
         // scheduled only once, so calling this twice on the same object throws
         // IllegalStateException.
         myTimer.schedule(this, 0, oneMinute);
   }
   
   public final void run() {
      try {
         if (isConditionSatisfied()) {
            try {
               // Once the condition holds, the action runs at most once. The task is cancelled and
               // removed even if the action throws.
               performAction();
            }
            finally {
               cancel();
               try {
                  // A failed removal is logged, not rethrown. The stored copy may then stay and be
                  // reactivated on the next startup.
                  serviceServer.removePollingServiceOperation(this);
               } catch (MBBuildException mbe) {
                  this.serviceServer.writeToLog(mbe);
               }
            }  
         }
      } catch (MBBuildException mbe) {
         // Exceptions from the condition or the action are logged so they never reach the Timer
         // thread. A checked or unchecked exception escaping run would kill the shared timer for
         // all operations.
         this.serviceServer.writeToLog(mbe);
      }
   }
   
   // Has the condition for running this operation been met.
   protected abstract boolean isConditionSatisfied() throws MBBuildException;
   
   // Execute the operation.
   protected abstract void performAction() throws MBBuildException;
}
