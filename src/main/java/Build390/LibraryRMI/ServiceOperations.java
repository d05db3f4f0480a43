package Build390.LibraryRMI;

import Build390.GeneralError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.MBServiceClient;
import Build390.Service.FailedPTFSet;
import Build390.ServiceError;
import Build390.Utilities.BackupFileSerialization;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This listens on its own socket and gives each accepted connection a handler thread. Every change
 * to the queues is written straight to disk so pending work survives a restart.
 */
public class ServiceOperations extends Thread {
   // Where the operations info is stored.
   private File serviceOpInfoFile = new File("misc//serviceOp.ser");

   // The main server.
   private cmvcOperationsServer mainServer = null;

   // The socket used to receive service requests.
   private ServerSocket serviceRequestReceptor = null;

   // The data we are actively using here.
   private ServiceOperationsInfo myInfo = null;

   // Should the server be running. 
   private boolean serverRunning = true;

   // BPS host and port information.
   private String bpsHost = null;
   private String bpsPort = null;

   // How many backup files do we save.
   private final int numberOfBackups = 3;

   // Table used for a listing of all migrated ptfs.
   // Loaded during startup.
   private static String MIGPTFTABLENAME = "Build390MigPTFs";

   // For all migrated ptfs known to the service server.
   private Vector migratedPTFs = null;

   /* Cache of release mapping information to enable finding any possible
    * virtual releases for a given cmvc release for handling build ownership.
    * Hash on real release should be given a back a vector of of all of
    * the virtual releases for that real release.
    */
   private Hashtable cmvcReleaseMappingHash = null;

   /* Reverse lookup table to get from virtual release names to the real
    * underlying release names.
    */
   private Hashtable virtualToRealMappingHash = null;

   // The table name where cmvc mapping information is stored.
   private static final String RELEASEMAPPINGTABLE = "B390CMVCRELMAP";

   /****************************************************************************
    * Constructor.
    * 
    * @param tempMain
    *           The server we are getting called from.
    * @param tempBpsHost
    *           The host BPS is running on.
    * @param tempBpsPort
    *           The port that BPS is accepting operations on.
    * @param tempPort
    *           The port that this particular host is receiving service
    *           requests on.
    * @throws IOException
    *            If there is problems reading in old serialized information.
    * @throws ClassNotFoundException
    *            some serious problem has occured with our serialized class
    *            files.
    ***************************************************************************/
   ServiceOperations(cmvcOperationsServer tempMain, String tempBpsHost,
         String tempBpsPort, int tempPort) throws IOException,
         ClassNotFoundException {
      mainServer = tempMain;
      bpsHost = tempBpsHost;
      bpsPort = tempBpsPort;

      // The two table loads come before loadServerInfo. Reactivated polling operations may query
      // these tables as soon as they are scheduled.
      loadMigratedPTFs();
      loadCMVCReleaseMappingTable();

      loadServerInfo();

      // Restart any polling serviceOperations.
      try {
         // A failure here is only logged, and construction still goes on to open the socket.
         myInfo.activatePollingOperations(this);
      } catch (MBBuildException mbe) {
         writeToLog(mbe);
      }
      // If the port is already bound, this throws IOException. By then polling operations have
      // already been scheduled.
      serviceRequestReceptor = new ServerSocket(tempPort);

      // The request loop starts only after all state is loaded and the socket is bound.
      start();
   }

   // Load the migrated PTF information.
   private void loadMigratedPTFs() {
      try {
         migratedPTFs = new Vector();

         // The query runs only when the table has columns, that is, when it exists for this
         // family.
         if (!db2DatabaseOperations.columnsForTable(MIGPTFTABLENAME,
               mainServer.getFamilyName(), mainServer.getDBConnection())
               .isEmpty()) {
            String migPTFQuery = (new StringBuffer()).append("SELECT name FROM ")
                  .append(MIGPTFTABLENAME).toString();
            Vector queryResult = executeQuery(migPTFQuery, false);
            // Now add all of the query result to the list of migrated ptfs.
            for (int rowIndex = 0; rowIndex < queryResult.size(); rowIndex++) {
               Vector aColumn = (Vector) queryResult.elementAt(rowIndex);
               // Only the first column, the PTF name, is kept. isMigratedPTF matches against these
               // values with equals.
               migratedPTFs.addElement(aColumn.firstElement());
               System.out.println((new StringBuffer()).append(
                     "Read migrated PTF ").append(
                     aColumn.firstElement().toString()).toString());
            }
         }
      } catch (Exception e) {
         // If anything odd happens we will not take the time to track it
         // down.
         // We will just accept that we were not able to create the listing and
         // continue.
      }

      // Any failure above leaves the list empty rather than null, so isMigratedPTF then returns
      // false instead of throwing.
      if (migratedPTFs.isEmpty())
         System.out.println("No migrated PTFs found.");
   }

   // Load in the CMVC release mapping table.
   private void loadCMVCReleaseMappingTable() {
      try {
         // Create the mapping tables for real and virtual releases.
         cmvcReleaseMappingHash = new Hashtable();
         virtualToRealMappingHash = new Hashtable();

         // If we have the mapping table, get its contents and put them into the
         // hash
         // table.
         if (!db2DatabaseOperations.columnsForTable(RELEASEMAPPINGTABLE,
               mainServer.getFamilyName(), mainServer.getDBConnection())
               .isEmpty()) {
            String cmvcRelQuery = "SELECT LIBREL, VIRTUALREL FROM B390CMVCRELMAP";
            Vector queryResult = executeQuery(cmvcRelQuery, false);

            // Get the rows and populate the tables.
            for (int rowIndex = 0; rowIndex < queryResult.size(); rowIndex++) {
               Vector oneRow = (Vector) queryResult.elementAt(rowIndex);
               String cmvcRel = oneRow.firstElement().toString();
               // The query selects two columns, so the last element is the virtual release.
               String virtualRel = oneRow.lastElement().toString();

               // Add this virtual to the reverse look up table.
               virtualToRealMappingHash.put(virtualRel, cmvcRel);

               // Up date the base mapping table.
               Vector virtualVector = (Vector) cmvcReleaseMappingHash
                     .get(cmvcRel);
               // The first virtual release for a real release creates its list. Later ones are
               // appended to it, so duplicate rows give duplicate entries.
               if (virtualVector == null) {
                  virtualVector = new Vector();
                  cmvcReleaseMappingHash.put(cmvcRel, virtualVector);
               }
               virtualVector.addElement(virtualRel);

               System.out.println((new StringBuffer())
                     .append("CMVC Mapping: added ").append(virtualRel).append(
                           " mapping to ").append(cmvcRel).toString());
            }

         }
      } catch (Exception e) {
         // If anything odd happens we will not take the time to track it down.
         // We will just accept that we were not able to create the listing and
         // continue.
      }

      // When the table is missing or a query fails, both maps stay empty. doMappingsExist then
      // reports false.
      if (cmvcReleaseMappingHash.isEmpty())
         System.out.println("No CMVC release mappings found.");
   }

   /****************************************************************************
    * Load in all of the server information we can find into memory.
    * 
    * @throws ClassNotFoundException
    *            an unrecoverable problem has occured with class definitions.
    * @throws IOException
    *            An error occured reading in the serialized backups.
    ***************************************************************************/
   private void loadServerInfo() throws ClassNotFoundException, IOException {
      try {
         // This reads the main file, using up to numberOfBackups backup copies kept by
         // BackupFileSerialization.
         myInfo = (ServiceOperationsInfo) BackupFileSerialization.readObject(
               serviceOpInfoFile, numberOfBackups);
      } catch (FileNotFoundException fnfe) {
         // With no saved file, this starts from empty state.
         myInfo = null;
      }

      if (myInfo == null)
         myInfo = new ServiceOperationsInfo();
   }

   /***************************************************************************
    * Save the current server information to disk.
    * 
    * @throws GeneralError
    *            If the information could not be written.
    **************************************************************************/
   private void saveServerInfo() throws GeneralError {

      try {
         BackupFileSerialization.saveObject(myInfo, serviceOpInfoFile,
               numberOfBackups);
      } catch (IOException ioe) {
         throw new GeneralError(
               "There was an IO error saving the server info.\n", ioe);
      }
   }

   /****************************************************************************
    * Receive and process incoming service requests.
    ***************************************************************************/
   public void run() {
      // Create a task to clean out old service information.
      new CleanOldServiceInfoTask(this);
      // Nothing in this class sets serverRunning to false, so the loop never ends on its own.
      while (serverRunning) {
         try {
            // Each connection is handled on its own thread, so one slow request does not block
            // accept.
            ServiceRequestHandlerThread oneHandler = new ServiceRequestHandlerThread(
                  serviceRequestReceptor.accept(), this);
            oneHandler.start();
         } catch (Throwable t) {
            // Errors are logged and the loop goes on to accept the next connection.
            writeToLog(t);
         }
      }
   }

   /****************************************************************************
    * Add an APAR build to the service queue.
    * 
    * @param aparBuild
    *           The apar that needs service.
    * @throws MBBuildException
    *            If saving the server information fails.
    ***************************************************************************/
   public void addAPARToQueue(MBABuild aparBuild) throws MBBuildException {
      // The APAR is keyed by its release and name.
      myInfo.addAPAR(aparBuild.get_release(), aparBuild.getAparName(),
            aparBuild);
      // Every change is saved right after the in-memory update. An IO error is thrown after the
      // in-memory change has already been made.
      saveServerInfo();
   }

   /****************************************************************************
    * Add a polling service operation to the server.
    * 
    * @param newPollOp
    *           The new operation the service server needs to take care of.
    ***************************************************************************/
   public void addPollingServiceOperation(PollingServiceOperation newPollOp)
         throws MBBuildException {
      myInfo.addPollingServiceOperation(newPollOp);
      saveServerInfo();
   }

   /****************************************************************************
    * Remove a polling service operation from the server.
    * 
    * @param deadOp
    *           The old operation the service server needs to remove.
    * @throws MBBuildException
    *            If removal or saving the server information fails.
    ***************************************************************************/
   public void removePollingServiceOperation(PollingServiceOperation deadOp)
         throws MBBuildException {
      myInfo.removePollingServiceOperation(deadOp);
      saveServerInfo();
   }

   /***************************************************************************
    * Add a acceptance of a pending prereq defect that has not yet been
    * committed to the queue.
    **************************************************************************/
   public void addAcceptPendingPrereqCommit(Vector prereqLevels,
         PendingTestAccept newAccept) throws MBBuildException {
      myInfo.addAcceptPendingPreqLevelCommit(prereqLevels, newAccept);
      saveServerInfo();
   }

   /***************************************************************************
    * Add a part list that has been failed to the queue.
    **************************************************************************/
   public void addFailedSet(FailedPTFSet newSet) throws MBBuildException {
      myInfo.addFailedPTFSet(newSet);
      saveServerInfo();

   }

   /***************************************************************************
    * Remove a part list from the list of failed parts.
    **************************************************************************/
   public void removeFailedSet(FailedPTFSet newSet) throws MBBuildException {
      myInfo.removeFailedPTFSet(newSet);
      saveServerInfo();
   }

   /***************************************************************************
    * Should the service server disable all integrate-exit assignment queries
    * and permissions operations for a particular release/track combination.
    **************************************************************************/
   public void setTrackIntegrateExitDisabled(String release, String track,
         boolean disabled) throws MBBuildException {
      myInfo.setTrackIntegrateExitDisabled(release, track, disabled);
      saveServerInfo();
   }

   /***************************************************************************
    * Should all integrate-exit assignment queries and permissions operations be
    * disabled for a particular release/track.
    **************************************************************************/
   public boolean isTrackIntegrateExitDisabled(String release, String track)
         throws MBBuildException {
      return myInfo.isTrackIntegrateExitDisabled(release, track);
   }

   /***************************************************************************
    * Add a PTF build to the service queue.
    * 
    * @param ptfBuild
    *           The ptfs that need service.
    * @throws MBBuildException
    *            If saving the server information fails.
    **************************************************************************/
   public void addPTFToQueue(MBPBuild ptfBuild) throws MBBuildException {
      // Add all of the ptfs to the list that are unfinished.
      Iterator ptfIterator = ptfBuild.getPtfSet().iterator();
      while (ptfIterator.hasNext()) {
         MBPTFInfo onePTF = (MBPTFInfo) ptfIterator.next();
         // Each PTF in the set is keyed by name to the whole build, so several keys can share one
         // build.
         myInfo.addUnfinishedPTF(onePTF.getPTFName(), ptfBuild);
      }
      saveServerInfo();
   }

   /***************************************************************************
    * Put some metadata in a hash table to use in proessing later.
    **************************************************************************/
   void putMetadataInHash(String release, String defect, String path,
         HashSet metadataForPart) throws GeneralError {
      myInfo.putMetadataInHash(release, defect, path, metadataForPart);
      // Metadata is saved to disk so it survives a restart before clearMetadataFromHash is called.
      saveServerInfo();
   }

   /***************************************************************************
    * Clear meta data written in the hash after it has been processed.
    **************************************************************************/
   void clearMetadataFromHash(String release, String defect, String path)
         throws GeneralError {
      myInfo.clearMetadataFromHash(release, defect, path);
      saveServerInfo();
   }

   /****************************************************************************
    * Returns a reference to the ServiceOperationInfo for this server so that it
    * can be used by other service processes.
    * 
    * @return Returns the info variable.
    ***************************************************************************/
   public ServiceOperationsInfo getServiceOpInfo() {
      return myInfo;
   }

   /***************************************************************************
    * Get the main cmvc operations server, for use by other processes.
    * 
    * @return the main server.
    **************************************************************************/
   public cmvcOperationsServer getCmvcOperationsServer() {
      return mainServer;
   }

   /***************************************************************************
    * Find if a PTF has been previously migrated.
    * 
    * @param ptfName
    *           The PTF to test for.
    * @return True if the PTF is migrated, false otherwise.
    **************************************************************************/
   public boolean isMigratedPTF(String ptfName) {
      return migratedPTFs.contains(ptfName);
   }

   /***************************************************************************
    * Get the list of virtual releases that map to a real cmvc release. NOTE:
    * You should always call doMappingsExist first before running this method
    * incase there is no mapping table for the current cmvc server. This method
    * can throw null pointer exceptions.
    *
    * @param cmvcRel
    *           The cmvc release to find all of the virtual releases that map to
    *           it.
    * @return The vector of virtual releases (strings) that map to the real cmvc
    *         release.
    **************************************************************************/
   public Vector getVirtualReleases(String cmvcRel) {
      // This returns null for a release that has no mapping. The stored list itself is returned,
      // so callers must not change it.
      return (Vector) cmvcReleaseMappingHash.get(cmvcRel);
   }

   /***************************************************************************
    * Get the real release from a virtual release.
    *
    * @param virtualRelease
    *           The virtual release to get the associated real release for.
    * @return The name of the real release that the virtual release maps to.
    **************************************************************************/
   public String getRealReleaseForVirtual(String virtualRelease) {
      // This returns null when the name is not a known virtual release.
      return (String) virtualToRealMappingHash.get(virtualRelease);
   }

   /***************************************************************************
    * Find out if there are mapping tables for the current cmvc server.
    *
    * @return True if they exist, false otherwise.
    **************************************************************************/        
   public boolean doMappingsExist() {
      // An empty mapping table reads the same as a missing one.
      return !(cmvcReleaseMappingHash.isEmpty());
   }

   /***************************************************************************
    * Execute a CMVC Query referring to the short view names.
    * 
    * @param query
    *           The query to be executed.
    * @throws RemoteException
    *            If the query fails for some reason.
    **************************************************************************/
   public Vector executeQuery(String query) throws RemoteException {
      // The two null arguments are passed through unchanged to the main server.
      return mainServer.executeQuery(query, null, null);
   }

   /***************************************************************************
    * Execute a CMVC Query referring to the short view names.
    * 
    * @param query
    *           The query to be executed.
    * @param logging
    *           Is actual logging of the query desired.
    * @throws RemoteException
    *            If the query fails for some reason.
    **************************************************************************/
   public Vector executeQuery(String query, boolean logging)
         throws RemoteException {
      return mainServer.executeQuery(query, null, null, logging);
   }

   /***************************************************************************
    * Is the specified level a PDT level.
    * 
    * @param release
    *           The cmvc defect release.
    * @param level
    *           The specified level to test.
    * @return boolean Is this a PDT level.
    * @throws MBBuildException
    *            If there is an unrecoverable error attemping the query.
    **************************************************************************/
   public boolean isPDTLevel(String release, String level)
         throws MBBuildException {
      try {
         String levelMemberQuery = (new StringBuffer())
               .append(
                     "SELECT defectName FROM LevelMemberView WHERE levelName='")
               .append(escapeQuotes(level)).append("' and releaseName='")
               .append(escapeQuotes(release))
               .append("'").toString();
         Vector resultVector = executeQuery(levelMemberQuery);
         // Only the first defect of the level is checked. It stands for the whole level. An empty
         // level throws ArrayIndexOutOfBoundsException.
         String oneTrack = (String) ((Vector) resultVector.elementAt(0))
               .elementAt(0);
         return isPDTApar(oneTrack);
      } catch (RemoteException re) {
         // Only the RMI detail is kept as the cause. If the detail is not an Exception, the cast
         // throws ClassCastException.
         throw new ServiceError((new StringBuffer()).append(
               "Getting list of tracks in ").append(level).toString(),
               (Exception) re.detail);
      }
   }

   // Double single quotes so a value can be placed inside a quoted SQL literal.
   private static String escapeQuotes(String value) {
      if (value == null)
         return null;
      // For example, O'Neil becomes O''Neil, so the quote cannot end the SQL string literal.
      return value.replace("'", "''");
   }

   /***************************************************************************
    * Create a client to the BPS. Note: this client must be manually closed when
    * the main class is done using it.
    * 
    * @return The serivce client.
    * @throws MBBuildException
    *            If the client connection can not be opened.
    **************************************************************************/
   public MBServiceClient getBPSServiceClient() throws MBBuildException {
      return new MBServiceClient(bpsHost, bpsPort, new LogEventProcessor());
   }

   /***************************************************************************
    * Is the specified cmvc defect known to be something we should send to PDT.
    * 
    * @param testApar
    *           the defect to check for.
    * @return true if the defect should be tested for PDT.
    * @throws MBBuildException
    *            if checking fails.
    **************************************************************************/
   public boolean isPDTApar(String testApar) throws MBBuildException {
      // This opens a new BPS client on every call, and it is never closed here.
      MBServiceClient msc = new MBServiceClient(bpsHost, bpsPort,
            new LogEventProcessor());
      return msc.isAPAREnabledForPDT(testApar);
   }

   /***************************************************************************
    * Write a message to the log.
    * 
    * @param stringToWrite
    *           The message to write to the log.
    **************************************************************************/
   public synchronized void writeToLog(String stringToWrite) {
      BufferedWriter logWrite = null;
      try {
         // The log is opened in append mode and closed after each message. The method is
         // synchronized, so lines from different threads do not interleave.
         logWrite = new BufferedWriter(new FileWriter(getLogFileName(), true));
         logWrite.write((new StringBuffer()).append((new Date()).toString())
               .append(" ").append(stringToWrite).toString());
         logWrite.newLine();
         logWrite.close();
      } catch (IOException ioe) {
         // A log write failure goes only to stderr, so logging never throws to the caller.
         ioe.printStackTrace();
      }
   }

   /***************************************************************************
    * Write a throwable exception to the log.
    * 
    * @param e
    *           The exception to log.
    **************************************************************************/
   public synchronized void writeToLog(Throwable e) {
      StringWriter exceptionString = new StringWriter();
      PrintWriter exceptionHolder = new PrintWriter(exceptionString);
      e.printStackTrace(exceptionHolder);
      exceptionHolder.flush();
      // Calling the synchronized writeToLog(String) from here is fine, because the lock is
      // reentrant.
      writeToLog(exceptionString.toString());
      exceptionHolder.close();
   }

   /***************************************************************************
    * Get the name of the log file to write to.
    * 
    * @return the log file name
    **************************************************************************/
   private String getLogFileName() {
      // The path is relative to the working directory at startup.
      return "serviceOps.log";
   }
}
