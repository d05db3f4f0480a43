/*
 * Maps remote part names to local file names inside each build's extraction directory, and records
 * which version and date each local copy holds, so that a part is fetched again only when that
 * pair changes. A static table keyed by extraction path holds one table per directory; each is
 * loaded from extract.log on first use and written back by writeLogs. getLocalName looks up or
 * assigns the local name, and extractFile calls it and then asks the build's library to fetch the
 * part when needed. deleteBuildInfo drops a directory's table, so the next call reads its log
 * again.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/****************************************************************************
 *                                                                          
 *MBExtraction keeps track of the extracted parts. 
 *It keeps in memory all the parts extracted by a thread so that parts are 
 *not extracted more than once. 
 *                                                                          
 **************************************************************************** 
 */

public class MBExtraction implements MBStop {

    /**
     * Shared by every instance and thread: each key is an extraction path, and each value is a
     * Hashtable that maps a remote file name to its MBVersionedFile and also holds the key
     * "USEDNAMES", whose Vector lists every local name already taken in that directory.
     */
    private static Hashtable directoryHashtable = new Hashtable();
    private final static String EXTRACTLOG = "extract.log";
    private Process extractRunning;
    private BufferedInputStream inBuf;
    private BufferedOutputStream outBuf;
    private boolean stopped = false;
    private MBLibrary lib;


    /**
     *This method generates the local name for the remote physical file
     *it was requested for.
     */
    public static String getLocalName(MBBuild buildToSearch, String fileToFind,
        LogEventProcessor lep) {
        // Also used as scratch while the log is parsed, so its final value is only set in the
        // second synchronized block below.
        String localFilename = null;
        Random randomSource = new Random();
        Hashtable tempHash = new Hashtable();
        Vector usedNames = new Vector();

        try {
            // Finding or creating the per-directory table happens under the global lock, so two
            // threads that start on the same new directory cannot each load the log into separate
            // tables.
            synchronized (directoryHashtable) {
                /*If this build has a different extraction directory from the previous builds that were extracting
*files then use a seperate Hash table object*/
                if (directoryHashtable.get(buildToSearch.get_extractpath()) ==
                    null) {
                    File testDirectory = new File(buildToSearch.
                        get_extractpath());
                    // A missing directory is created (one level only, as mkdir does) and starts
                    // with an empty table; an existing one may hold a log from an earlier run.
                    if (!testDirectory.isDirectory())
                        testDirectory.mkdir();
                    else {
                        String logFilePath = new StringBuffer(buildToSearch.
                            get_extractpath()).append(File.separator)
                            .append(EXTRACTLOG).toString();

                        File tempFile = new File(logFilePath);
                        if (tempFile.exists()) {
                            BufferedReader logReader =
                                new BufferedReader(new FileReader(logFilePath));

                            //Extract details about the physical files extracted already from the log
                            String tempLine;
                            while ((tempLine = logReader.readLine()) != null) {
                                // Lines starting with "//" and lines of one character or less are
                                // skipped.
                                if ((!tempLine.startsWith("//"))
                                    & (tempLine.length() > 1)) {
                                    StringTokenizer tempTokenizer =
                                        new StringTokenizer(tempLine);
                                    // A line needs at least three tokens: name, version and local
                                    // name, with an optional date before the local name. writeLogs
                                    // writes "PART  1.2  200101 C1234567", which gives four
                                    // tokens; with an empty date it writes "PART  1.2   C1234567",
                                    // which gives three, so the date becomes empty.
                                    if (tempTokenizer.countTokens() > 2) {
                                        String tempFilename =
                                            tempTokenizer.nextToken();
                                        String tempVersion =
                                            tempTokenizer.nextToken();
                                        String tempDate;


                                        if (tempTokenizer.countTokens() > 1) {
                                            tempDate =
                                                tempTokenizer.nextToken();
                                            localFilename =
                                                tempTokenizer.nextToken();
                                        } else {
                                            tempDate = new String();
                                            localFilename =
                                                tempTokenizer.nextToken();
                                        }
                                        MBVersionedFile tempVerFile = new
                                            MBVersionedFile(localFilename,
                                            tempVersion);
                                        tempVerFile.fileDate = tempDate;

                                        tempHash.put(tempFilename,
                                            tempVerFile);
                                        // Reserving names read from the log keeps new random names
                                        // from reusing a file already on disk.
                                        usedNames.addElement(localFilename);
                                    }
                                }
                            }
                            logReader.close();
                        }
                    }
                    // The used-name list is stored under a reserved key in the same table, which
                    // is why writeLogs skips "USEDNAMES".
                    tempHash.put("USEDNAMES", usedNames);
                    directoryHashtable.put(buildToSearch.get_extractpath(),
                        tempHash);
                } else {
                    tempHash =
                        (Hashtable) directoryHashtable.get(buildToSearch.
                        get_extractpath());
                    usedNames = (Vector) tempHash.get("USEDNAMES");
                }


            }

            // Name assignment locks only this directory's table, so threads working on different
            // directories do not block each other while the contains check and the reservation
            // stay atomic.
            synchronized (tempHash) {
                if (tempHash.containsKey(fileToFind)) {
                    MBVersionedFile localInfo =
                        (MBVersionedFile) tempHash.get(fileToFind);

                    localFilename = localInfo.fileName;
                } else { //a unique 7 digit random number is generated
                    // The name is "C" plus the first seven digits of a random non-negative long,
                    // padded with zeros when it is short. For example, 12345 becomes
                    // "123450000000", then "1234500", giving "C1234500".
                    localFilename = new StringBuffer("C").append(new String(new
                        StringBuffer().append(Math.abs(randomSource.
                        nextLong())).append("0000000").toString()).
                        substring(0, 7)).
                        toString();


                    // Draws again until the name is not in this directory's used list.
                    while (usedNames.contains(localFilename)) {
                        localFilename = new StringBuffer("C").append(new String(new
                            StringBuffer().
                            append(Math.abs(randomSource.nextLong())).
                            append("0000000").
                            toString()).
                            substring(0, 7)).
                            toString();
                    }
                    usedNames.addElement(localFilename);
                    // A new entry gets placeholder version "0.0" and date "000000000000", so
                    // extractFile sees a mismatch and fetches the part unless exactly that pair is
                    // requested.
                    MBVersionedFile tempVerFile = new
                        MBVersionedFile(localFilename, "0.0");
                    tempVerFile.fileDate = "000000000000";
                    tempHash.put(fileToFind, tempVerFile);
                }
            }
            return localFilename;
        } catch (IOException ioe) {
            // Only reading the existing log can raise this here; the caller then gets null instead
            // of a name.
            lep.LogException("An error occurred when writing log file", ioe);
            return null;
        }
    }


    /**
     *This method calls MBLibrary method to extract a physical file
     *from the host.
     */
    public String extractFile(String fileToExtract,
        String remoteFilename,
        String versionToExtract,
        String dateToExtract,
        MBBuild build,
        boolean isLocalFile, String processType, String ftpArgs, String
        fileType, LogEventProcessor lep) throws MBBuildException {
        // getLocalName must run first: it creates the directory table and an entry for this file,
        // both of which the lookups below rely on.
        String localFilename = getLocalName(build, fileToExtract, lep);
        Hashtable tempHash =
            (Hashtable) directoryHashtable.get(build.get_extractpath());
        MBVersionedFile tempVerFile = null;
        MBVersionedFile localInfo =
            (MBVersionedFile) tempHash.get(fileToExtract);
        // The part is left alone when both the cached version and date equal the requested ones.
        // Otherwise a remote part is extracted and recorded, while a local part is only recorded.
        if (! (localInfo.fileVersion.equals(versionToExtract) &
            localInfo.fileDate.equals(dateToExtract)))
           if (!isLocalFile) {
            // The library is fetched from the build's setup on each extraction and kept in the
            // field.
            lib = build.getSetup().GetLibrary(lep);


            lib.extractPart(fileToExtract,
                remoteFilename,
                versionToExtract, build.get_release(),
                build.get_extractpath(), processType, 
                ftpArgs, fileType, build.getSetup().getCurrentMainframeInfo());


            // The entry is updated only after extractPart returns, so a failure that throws leaves
            // the old version and date in place and the next call tries again.
            tempVerFile =
                    new MBVersionedFile(localFilename, versionToExtract);
            tempVerFile.fileDate = dateToExtract;
            tempHash.put(fileToExtract, tempVerFile);
        } else {

                tempVerFile =
                    new MBVersionedFile(localFilename, versionToExtract);
                tempVerFile.fileDate = dateToExtract;
                tempHash.put(fileToExtract, tempVerFile);
            }


        return localFilename;
    }


    /**
     *This method writes the physical files extracted by a thread
     *in to a log file.
     */
    public static void writeLogs(LogEventProcessor lep) {
        // Iterates the live static table, so one call writes a log for every directory used since
        // startup or since deleteBuildInfo last removed it.
        Enumeration directoriesToWrite = directoryHashtable.keys();

        //One log file per extraction directory
        while (directoriesToWrite.hasMoreElements()) {

            String currentDirectory = (String) directoriesToWrite.nextElement();
            Hashtable currentDirectoryHash =
                (Hashtable) directoryHashtable.get(currentDirectory);
            Enumeration filenamesToWrite = currentDirectoryHash.keys();
             // Each directory has its own try, so an I/O error is logged and the loop goes on to
             // the next directory.
             try {
                 File etrPathDir=new File(currentDirectory);
                 // A directory deleted since it was used gets no log; otherwise FileWriter
                 // replaces the whole extract.log with the current table.
                 if(etrPathDir.exists()){
                 BufferedWriter logWriter;
                 //Write this log file
                    logWriter =
                            new BufferedWriter(new FileWriter(new StringBuffer(
                            currentDirectory).append(File.separator).append(
                            EXTRACTLOG).toString()));
                

                while (filenamesToWrite.hasMoreElements()) {
                    String currentFilename = (String) filenamesToWrite.
                        nextElement();
                    if (!currentFilename.equals("USEDNAMES")) {


                        MBVersionedFile currentFileInfo = (MBVersionedFile)
                            currentDirectoryHash.
                            get(currentFilename);

                        // Fields are separated by whitespace, matching the StringTokenizer parsing
                        // in getLocalName.
                        logWriter.write(new StringBuffer(currentFilename).
                            append("  ").
                            append(currentFileInfo.fileVersion).
                            append("  ").
                            append(currentFileInfo.fileDate).
                            append(" ").
                            append(currentFileInfo.fileName).toString());
                        logWriter.newLine();
                    }
                }
                logWriter.close();             
           }
          } catch (IOException ioe) {
                lep.LogException(new StringBuffer(
                    "An error occurred when writing file extract.log in directory ").
                    append(currentDirectory).toString(), ioe);
            }
        }
    }


    /**
     *This method is to stop the process it was executing
     */
    public void stop() throws MBBuildException {
        // Sets the stopped flag, closes whichever streams are non-null (ignoring close errors),
        // then destroys any running process.
        stopped = true;
        if (inBuf != null) {
            try {
                inBuf.close();
            } catch (IOException ioe) {}
        }
        if (outBuf != null) {
            try {
                outBuf.close();
            } catch (IOException ioe) {}
        }
        if (extractRunning != null)
            extractRunning.destroy();
        // Clearing the reference means a second stop call skips destroy.
        extractRunning = null;
    }


    /**
     *This method removes a hash table for this build's extract path if
     *present in Hash table.
     */
    public static void deleteBuildInfo(MBBuild buildToSearch) {
        // Once removed, the next getLocalName for this path creates a fresh table from
        // extract.log, dropping any entries not yet written by writeLogs.
        synchronized (directoryHashtable) {
            if (directoryHashtable.get(buildToSearch.get_extractpath()) != null)
                directoryHashtable.remove(buildToSearch.get_extractpath());
        }
    }
}
