/*
 * Fetches the release names from a configuration server on a worker thread. The constructor splits
 * a "family@address@port" string into its parts. run then looks up the remote operations server
 * over RMI, sends a fixed SELECT and keeps the non-null first column of each row. run never
 * throws. Any failure is stored, and the caller reads it with getExceptionEncountered, alongside
 * getListOfReleases, once the thread has finished.
 */
package Build390.configAdmin;

import Build390.LibraryError;
import Build390.LibraryRMI.LibraryOperationsServerInterface;
import Build390.LogProcess.LogEventProcessor;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This thread runs a select query to get the list of releases 
 * from the config database over an RMI server connection.
 */


public class ReleaseListRetrievalThread extends Thread {
   private String family = new String(); //family name of the config DB
   private String familyAddress = new String(); // family address of the config DB
   private String port = new String(); // family port of the config DB
   private String user = new String(); // user name of the config DB user
   /**
    * This is replaced on each run, so a reference taken from getListOfReleases before a rerun
    * keeps the old list.
    */
   private Vector listOfReleases = new Vector();
   /**
    * Caches looked-up remote stubs keyed by user@family, so repeated run calls on one object reuse
    * the first successful lookup.
    */
   private Hashtable opServerHash = new Hashtable();
   private Exception exceptionEncountered = null;
   private LogEventProcessor lep = null;
   ReleaseListRetrievalThread(String tempFam, String tempUser,LogEventProcessor lep) {
      // Expects at least three @-separated parts. StringTokenizer throws NoSuchElementException if
      // fewer are present, and parts after the third are ignored.
      StringTokenizer tempToke = new StringTokenizer(tempFam, "@");
      family = tempToke.nextToken();
      familyAddress = tempToke.nextToken();
      port = tempToke.nextToken();
      user = tempUser;
      this.lep=lep;	
   }
   
   public void run() {
   	lep.LogSecondaryInfo("Debug:","ReleaseListRetrievalThread : run method");   	
      // Both results are reset first so a second run neither reports a stale error nor appends to
      // the previous list.
      exceptionEncountered = null;
      listOfReleases = new Vector();
      String releaseQuery = "SELECT name FROM ReleaseView";
      try {
         LibraryOperationsServerInterface famOpServer =
            getOpServer(family, familyAddress, port, user);
         Vector releaseVector = famOpServer.executeQuery(releaseQuery, user, System.getProperty("user.name"));
         for (int i = 0; i < releaseVector.size(); i++) {
            // Each row is a Vector of column values. Only column 0 (name) is read and null names
            // are skipped, so the list can be shorter than the row count.
            Vector currentRow = (Vector) releaseVector.elementAt(i);
            if (currentRow.elementAt(0) != null) {
               listOfReleases.addElement(currentRow.elementAt(0));
            }
         }
      }
      catch (Exception e) {
         // Any failure ends the run with a partial or empty list, including a LibraryError from
         // the lookup or a remote error from the query.
         exceptionEncountered = e;
      }
   }

   private LibraryOperationsServerInterface getOpServer(String family,
                                                        String familyAddress,
                                                        String port,
                                                        String username)
       throws LibraryError {
      LibraryOperationsServerInterface serverToUse = null;
      // The key leaves out address and port, which are fixed for the life of an instance.
      String serverKey = new StringBuffer().append(username).append("@").
          append(family).toString();
      serverToUse = (LibraryOperationsServerInterface) opServerHash.get(
          serverKey);
      if (serverToUse == null) {
         StringBuffer softEngURLBuf = new StringBuffer();
         softEngURLBuf.append("rmi://");
         softEngURLBuf.append(familyAddress);
         softEngURLBuf.append(":");
         softEngURLBuf.append(port);
         softEngURLBuf.append("/");
         softEngURLBuf.append(family.toLowerCase());
         String cmvcOpServerURL = softEngURLBuf.toString();
         try {
            serverToUse = (LibraryOperationsServerInterface) Naming.lookup(
                cmvcOpServerURL);
            // Only a successful lookup is cached, so a failed one is retried on the next call.
            opServerHash.put(serverKey, serverToUse);
         }
         catch (MalformedURLException e) {
            throw new LibraryError(
                "A bad URL error occurred while attempting to connect to the configuration server at URL " +
                cmvcOpServerURL, e);
         }
         catch (NotBoundException nbe) {
            nbe.printStackTrace();
            throw new LibraryError(
                "An error occurred attempting to connect to the configuration server because the service wasn't found", nbe);
         }
         catch (UnknownHostException uhe) {
            // java.rmi.UnknownHostException is a RemoteException subclass, so this handler must
            // come before the general RemoteException one.
            throw new LibraryError(
                new StringBuffer().
                append("An error occurred attempting to connect to the configuration server. \nThe Host ").
                append(familyAddress).
                append(" was NOT found.").toString(), uhe);
         }


         catch (RemoteException re) {
            // A ConnectException cause is reported as an invalid port. Any other cause is wrapped
            // together with its own message.
            if (re.detail instanceof ConnectException) {
               throw new LibraryError(
                   new StringBuffer().
                   append(
                       "An error occurred while attempting to connect to the configuration server at ").
                   append(family).append("@").append(familyAddress).append("@").
                   append(port).append(".").append("\nPort ").
                   append(port).
                   append(
                       " is INVALID. \nCheck with your Administrator for correct setup details").
                   toString(), (Exception) re.detail);
            }
            else {
               throw new LibraryError(
                   new StringBuffer().
                   append(
                       "An error occurred while attempting to connect to the configuration server. Check with your administrator.\n").
                   append(re.detail.getMessage()).toString(),
                   (Exception) re.detail);
            }
         }
      }
      return serverToUse;
   }
   
   public Exception getExceptionEncountered() {
      return exceptionEncountered;
   }

   public Vector getListOfReleases() {
      return listOfReleases;
   }


}
