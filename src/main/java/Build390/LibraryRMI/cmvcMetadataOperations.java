/*
 * Reads and rewrites keyword/value metadata for parts (file versions) and for work tracks through
 * a JDBC connection that the caller supplies, and turns SQL failures into RemoteException for
 * remote callers. The single-part and track updates build their own SQL: they look up the ids,
 * delete every existing metadata row for each id, then write the new pairs in one multi-row
 * INSERT. The single-part path also mails the users linked to each version. The batch, query and
 * replace operations hand the SQL and mail work to the CMVC*DBHelper classes and record each
 * finished stage in the trace of the collection passed in. searchAndReplacePartMetadata reads
 * current metadata through getPartMetadata, filters it, and calls replacePartMetadata only when
 * some entry matched. The family name, normalized once in the constructor, is shared by the log
 * file name and the mail sender address.
 */
package Build390.LibraryRMI;

import Build390.Filter.RegularExpressionFilter;
import Build390.Filter.ReplaceableFilter;
import Build390.MBUtilities;
import Build390.Metadata.Criteria.CmvcMetadataFilterCriteria;
import Build390.Metadata.Criteria.CmvcMetadataReplaceHandler;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataQueryFormatter;
import Build390.Metadata.MetadataReplaceResults;
import Build390.Metadata.ReplaceParameters;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class cmvcMetadataOperations {
    /**
     * Trimmed and lowercased by the constructor, or left null. With null, StringBuffer.append
     * writes the text "null", so the log file becomes "null.metadataOps.log" and the sender
     * becomes "null@host".
     */
    private String familyName = null;
    /**
     * Names the part metadata table; the SQL in this class writes the same name as a literal.
     */
    public static final String PARTMETADATA_TABLE = "Build390Metadata";
    /**
     * Track metadata table name; updateTrackMetadata writes the same name as a literal in its SQL.
     */
    private static final String trackMetadataTable = "Build390TrackMD";


    /**
     * Normalizes the family name, for example "  MyFam " becomes "myfam". The log file and mail
     * sender then use the same spelling whatever case the caller passed.
     */
    public cmvcMetadataOperations(String tempFamName) {
        if (tempFamName != null) {
            familyName = tempFamName.trim().toLowerCase();
        }
    }

    /*====================================================*/
    /*======== PART METADATA METHODS =====================*/
    /*====================================================*/

    /**
     * Updates part metadata for a single part, NOT a batch update
     *
     * @param release       the name of the release containing the part
     * @param fileName      the name of the part to modify
     * @param newMetadataHash the metadata to apply to the selected part
     */
    public void updatePartMetadata(String release, String fileName, Hashtable newMetadataHash, Connection con)
            throws RemoteException {
        //remove the leading "/" from the filename, if it exists
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        try {

            //Get the version id number
            String versionQuery = new StringBuffer().
                    append("SELECT DISTINCT cv.VersionId ").
                    append("FROM ChangeView cv ").
                    append("WHERE cv.pathname=?").
                    append(" and ").
                    append("cv.releaseName=?").
                    append(" and ").
                    append("cv.versionSID LIKE 'v.%' ").
                    append("UNION ").
                    append("SELECT DISTINCT nuVersionId ").
                    append("FROM FileView ").
                    append("WHERE releaseName=? ").
                    append("and nupathname=? ").
                    append("and 0=(SELECT count(*) ").
                    append("FROM changeview cv2 ").
                    append("WHERE cv2.versionSID LIKE 'v.%' and ").
                    append("cv2.pathname=? and ").
                    append("cv2.releaseName=?)").
                    toString();
            PreparedStatement versionStatement = con.prepareStatement(versionQuery);
            // The six placeholders follow the query text in order: path, release, release, path,
            // path, release. The first UNION branch returns ChangeView version ids whose
            // versionSID starts with "v.". The FileView branch returns nuVersionId only when the
            // count subquery finds no such ChangeView row. UNION also drops duplicate ids.
            versionStatement.setString(1, fileName);
            versionStatement.setString(2, release);
            versionStatement.setString(3, release);
            versionStatement.setString(4, fileName);
            versionStatement.setString(5, fileName);
            versionStatement.setString(6, release);

            ResultSet versionResultSet = versionStatement.executeQuery();

            // One pass per version id found. If no id matches the path and release, nothing is
            // mailed, deleted or inserted, and no error is raised.
            while (versionResultSet.next()) {
                String versionId = versionResultSet.getString(1);
                // versionId comes from the database and is joined into the text directly. The
                // query lists each distinct address of users tied to that version together with
                // its versionSID.
                Statement userEmailStatement = con.createStatement();
                String usersToEmailQuery = new StringBuffer().
                        append("SELECT DISTINCT u.address, c.versionSID ").
                        append("FROM Users u, ChangeView c ").
                        append("WHERE c.versionid=").append(versionId).append(" and c.userid=u.id ").
                        toString();


                //Put all of the emails from the query into a collection
                ResultSet usersResultSet = userEmailStatement.executeQuery(usersToEmailQuery);
                // Collects one address per row; the same address can appear more than once if it
                // pairs with several versionSIDs.
                Vector destinationVector = new Vector();
                String changeVersion = null;
                // changeVersion keeps the versionSID of the last row read. If there are no rows,
                // it stays null and the mail text shows "Version null".
                while (usersResultSet.next()) {
                    String oneEmail = usersResultSet.getString(1);
                    changeVersion = usersResultSet.getString(2);
                    destinationVector.addElement(oneEmail);
                }
                usersResultSet.close();
                userEmailStatement.close();

                //Build the message to email...
                String metadataChangeMessage = new StringBuffer().
                        append("Subject: Metadata updated: ").append(fileName).append("\n").
                        append("\n\nMetadadata updated for file ").append(fileName).append(
                        "\nVersion ").append(changeVersion).append(" in release ").append(release).append("\n\n").toString();
                //send out the email message
                MBUtilities.SendMail(metadataChangeMessage,
                        destinationVector,
                        new StringBuffer().append(familyName).append("@").append(System.getProperty("java.rmi.server.hostname")).toString(),
                        "CMVCServer");

                // The mail above is sent before this delete and the insert, so a later
                // SQLException still leaves the users notified. Deleting every row for the version
                // makes the insert a full replacement rather than a merge.
                Statement deleteStatement = con.createStatement();
                String deleteOrder = new StringBuffer().
                        append("DELETE FROM Build390Metadata ").
                        append("WHERE VERSIONID=").append(versionId).
                        toString();
                deleteStatement.executeUpdate(deleteOrder);
                deleteStatement.close();

                // All pairs go into one statement of the form "INSERT ... VALUES (...), (...)".
                // Either the whole set is written or the statement fails.
                String metadataInsertCommand = "INSERT INTO Build390Metadata " +
                        "(VERSIONID, VERSION, METADATAKEYWORD, METADATAVALUE) VALUES ";

                // An empty hash skips the insert, but the delete above has already run, so the
                // version ends up with no metadata at all.
                if (!newMetadataHash.isEmpty()) {
                    Enumeration metadataKeys = newMetadataHash.keys();
                    while (metadataKeys.hasMoreElements()) {
                        String currKey = (String) metadataKeys.nextElement();
                        String currVal = (String) newMetadataHash.get(currKey);
                        //escape single quotes in the metadata value
                        String tempVal = new String();
                        // Doubles each single quote so the value stays inside its SQL string
                        // literal. For example, O'Neil becomes O''Neil.
                        for (int i = 0; i < currVal.length(); i++) {
                            String currentChar = currVal.substring(i, i + 1);
                            if (currentChar.equals("'")) {
                                tempVal = new StringBuffer().
                                        append(tempVal).
                                        append("''").
                                        toString();
                            }
                            else {
                                tempVal = new StringBuffer().
                                        append(tempVal).
                                        append(currentChar).
                                        toString();
                            }
                        }
                        currVal = tempVal;
                        // Keys are uppercased and their quotes doubled. For versionId 42, key
                        // "owner" and value "a'b", this appends (42, CURRENT
                        // TIMESTAMP,'OWNER','a''b').
                        metadataInsertCommand = new StringBuffer().
                                append(metadataInsertCommand).
                                append("(").
                                append(versionId).
                                append(", CURRENT TIMESTAMP,'").
                                append(currKey.toUpperCase().replace("'", "''")).
                                append("','").
                                append(currVal).
                                append("')").
                                toString();
                        // Uses the enumeration's look-ahead to place ", " only between tuples, so
                        // no comma trails the last one.
                        if (metadataKeys.hasMoreElements()) {
                            metadataInsertCommand = new StringBuffer().
                                    append(metadataInsertCommand).
                                    append(", ").toString();
                        }
                    }

                    Statement insertStatement = con.createStatement();
                    insertStatement.executeUpdate(metadataInsertCommand);
                    insertStatement.close();
                }
            }
            // These closes run only on the success path; an SQLException jumps straight to the
            // catch block.
            versionResultSet.close();
            versionStatement.close();
        }
        catch (SQLException e) {
            // The full stack trace goes to the family log. The caller gets only the message text
            // built from the SQLException, not the exception as a cause.
            writeToLog(e);
            RemoteException re = new RemoteException(new StringBuffer().
                    append(
                            "An SQL error occurred on the server while executing a query, " +
                            " during single part metadata update.\n").
                    append(
                            SQLUtilities.getSQLExceptionAsString(e)).
                    toString());
            re.fillInStackTrace();
            throw re;

        }
    }


    /**
     * Updates track metadata for a single work track, NOT a batch update
     *
     * @param release  the name of the release containing the track
     * @param track    the name of the track to modify
     * @param newMetadataHash the metadata to apply to the selected track
     */
    public void updateTrackMetadata(String release, String track, Hashtable newMetadataHash, Connection con)
            throws RemoteException {
        try {
            //Get the track id number
            String trackIdQuery = new StringBuffer().
                    append("SELECT Tracks.id ").
                    append("FROM Defects, Releases, Tracks ").
                    append("WHERE Defects.name=? and ").
                    append("Releases.name=? and ").
                    append("Tracks.defectId=Defects.id and ").
                    append("Tracks.releaseId=Releases.id").toString();
            // Joins Defects and Releases by name to Tracks. One row comes back for each track of
            // that defect name in that release.
            PreparedStatement trackIdStatement = con.prepareStatement(trackIdQuery);
            trackIdStatement.setString(1, track);
            trackIdStatement.setString(2, release);
            ResultSet trackResultSet = trackIdStatement.executeQuery();

            // Each matching track is cleared and refilled in turn. If nothing matches, the method
            // returns without changing anything.
            while (trackResultSet.next()) {
                String trackId = trackResultSet.getString(1);
                Statement deleteStatement = con.createStatement();
                String deleteOrder = new StringBuffer().
                        append("DELETE FROM Build390TrackMD ").
                        append("WHERE TRACKID=").append(trackId).
                        toString();
                // Removes all existing metadata rows for the track, so the insert below replaces
                // them.
                deleteStatement.executeUpdate(deleteOrder);

                String metadataInsertCommand = "INSERT INTO Build390TrackMD " +
                        "(TRACKID, VERSION, METADATAKEYWORD, METADATAVALUE) VALUES ";
                // The insert text is built even when the hash is empty; the size check below
                // decides whether it runs.
                Enumeration metadataKeys = newMetadataHash.keys();
                while (metadataKeys.hasMoreElements()) {
                    String currKey = (String) metadataKeys.nextElement();
                    String currVal = (String) newMetadataHash.get(currKey);
                    //escape single quotes in the metadata value
                    String tempVal = new String();
                    // Same quote doubling as the part update; for example, it's becomes it''s.
                    for (int i = 0; i < currVal.length(); i++) {
                        String currentChar = currVal.substring(i, i + 1);
                        if (currentChar.equals("'")) {
                            tempVal = new StringBuffer().
                                    append(tempVal).
                                    append("''").
                                    toString();
                        }
                        else {
                            tempVal = new StringBuffer().
                                    append(tempVal).
                                    append(currentChar).
                                    toString();
                        }
                    }
                    currVal = tempVal;
                    // For trackId 7, key "level" and value "x", this appends (7,CURRENT
                    // TIMESTAMP,'LEVEL','x').
                    metadataInsertCommand = new StringBuffer().
                            append(metadataInsertCommand).
                            append("(").
                            append(trackId).
                            append(",CURRENT TIMESTAMP,'").
                            append(currKey.toUpperCase().replace("'", "''")).
                            append("','").
                            append(currVal).
                            append("')").
                            toString();
                    if (metadataKeys.hasMoreElements()) {
                        metadataInsertCommand = new StringBuffer().
                                append(metadataInsertCommand).
                                append(", ").toString();
                    }
                }
                // With an empty hash, the delete above still ran, so the track's metadata is
                // cleared.
                if (newMetadataHash.size() > 0) {
                    Statement insertStatement = con.createStatement();
                    insertStatement.executeUpdate(metadataInsertCommand);
                    insertStatement.close();
                }
            }
            trackResultSet.close();
            trackIdStatement.close();
        }
        catch (SQLException e) {
            writeToLog(e);
            // Unlike the part methods, this keeps the SQLException as the cause of the
            // RemoteException instead of copying its text into the message.
            throw new RemoteException(
                    "An error occurred updating track metadata on the server.",
                    e);
        }
    }


    /**
     * Assigns metadata to a file in CMVC according to a map between a set of filters and metadata.
     *
     * @param release the name of the release containing the file to assign metadata
     * @param holder  the MetadataCollection object outlining which parts get which metadata.
     * @return MetadataCollection object containg session information
     * @throws RemoteException if a database error occurs on the server
     */
    public MetadataCollection updatePartMetadata(String release, MetadataCollection holder, Connection con)
            throws RemoteException {
        try {

            Statement versionStatement = con.createStatement();

            //Contains a map between all parts in one predicate and the metadata to assign to them.
            Map partsMap = holder.getPartsMap();

            // Each trace entry is stored only after the step before it returns. When an
            // SQLException stops the batch, the trace shows how far it got.
            holder.getTrace().store("Tracing starts:updatePartMetadata. ",
                                    MetadataQueryFormatter.formattedPartNames(partsMap));

            // The helpers all receive the same connection, so their statements run on one session.
            CMVCVersionDBHelper versionDBHelper =
                                new CMVCVersionDBHelper(release, con);
            //See if a version id can be found for the parts.
            versionDBHelper.setVersion(holder);

            holder.getTrace().
                   store("Version id query executed successfully.",
                         MetadataQueryFormatter.formattedVersionIds(partsMap, true));

            //Delete old metadata, but only by versionid
            versionDBHelper.deleteVersion(partsMap);

            holder.getTrace().
                   store("Delete of Version ids query executed successfully.",
                         MetadataQueryFormatter.formattedVersionIds(partsMap, true));

            //Now re-insert the newest metadata and use the trace as a verification.

            CMVCMetadataDBHelper metadataDBHelper =
                                 new CMVCMetadataDBHelper(release, con);

            // Writes the new keyword/value pairs that the holder's parts map assigns to each part.
            metadataDBHelper.createMetadata(holder);

            holder.getTrace().
                   store("Insert of metadata query executed successfully.",
                         MetadataQueryFormatter.formattedMetadata(holder));

            CMVCEmailNotifierDBHelper notifier =
                                      new CMVCEmailNotifierDBHelper(release, familyName, con);

            // Owners are notified only after the delete and the insert both succeed. An
            // SQLException in either step means no mail is sent.
            notifier.notifyUpdatedPartsOwner(holder);

            // Returns the same holder object that was passed in, now carrying the trace entries
            // added above.
            return holder;
        }
        catch (SQLException e) {
            writeToLog(e);
            RemoteException re = new RemoteException(new StringBuffer().
                    append(
                            "An SQL error occurred on the server while executing a query, ").
                    append(
                            " during batch update of part metadata.\n").
                    append(
                            SQLUtilities.getSQLExceptionAsString(e)).
                    toString());
            re.fillInStackTrace();
            
            throw re;
            

        }
    }

    /**
     * Returns the metadata of the parts in the given holder.
     *
     * @param release the  name of the release containing the parts
     * @return MetadataCollection containing the metadata
     * @throws RemoteException if a database error occurs on the server
     */

    public MetadataCollection getPartMetadata(String release, MetadataCollection holder, Connection con)
            throws RemoteException {

        try {
            // The parts map is read before the helpers run, and the version-id trace below is
            // formatted from this same map.
            Map partsMap = holder.getPartsMap();

            holder.getTrace().store("Tracing starts:getPartMetadata. ",
                                    MetadataQueryFormatter.formattedPartNames(partsMap));

            CMVCVersionDBHelper versionDBHelper =
                 new CMVCVersionDBHelper(release, con);
            //See if a version id can be found for the parts.
            versionDBHelper.setVersion(holder);

            holder.getTrace().
                   store("Version id query executed successfully.",
                         MetadataQueryFormatter.formattedVersionIds(partsMap, true));

            CMVCMetadataDBHelper metadataDBHelper =
                    new CMVCMetadataDBHelper(release, con);

            // The holder is replaced by whatever getMetadata returns, and the later trace entries
            // go on that returned object.
            holder = metadataDBHelper.getMetadata(holder);
            holder.getTrace().store("View metadata query executed successfully.",
                                    "Metadata has been retrieved.");

            // The closing trace entry marks a complete read; searchAndReplacePartMetadata copies
            // this whole trace into its results.
            holder.getTrace().store("Tracing ends. ", "");
            
            return holder;
        }
        catch (SQLException e) {
            writeToLog(e);
            RemoteException re = new RemoteException(new StringBuffer().
                    append(
                            "An SQL error occurred on the server while executing a query, ").
                    append(
                            " during query of part metadata.\n").
                    append(
                            SQLUtilities.getSQLExceptionAsString(e)).
                    toString());
            re.fillInStackTrace();
            
            throw re;
        }
    }

    /**
     * Searches and replaces the metadata of a set of parts according to a replacement rule.
     * @param release the name of the release where the file is
     * @param holder the metadata holder object
     * @param parameters the object holding the search and replace parameters
     * @throws RemoteException if a server side error occurs.
     * @return MetadataReplaceResults.
     */
    public MetadataReplaceResults searchAndReplacePartMetadata(String release,
                                                          MetadataCollection holder,
                                                          ReplaceParameters parameters,
                                                          Connection con)
            throws RemoteException {

        // There is no try block here. A RemoteException from getPartMetadata passes straight to
        // the caller, and any exception thrown by the filter classes does too.
        holder = getPartMetadata(release, holder, con);

        MetadataReplaceResults results = new MetadataReplaceResults();
        results.getTrace().store("Trace of getPartMetadata:", holder.getTrace().toString());
        results.getTrace().store("Tracing starts:replacePartMetadata", "");

        //The find entry has the form keyword=pattern
        String[] tokenizedFind = parameters.getReplaceEntry()[0].trim().split("=");
        // The find entry is trimmed and then split on "=". For example, " OWNER=ab " gives keyword
        // OWNER and pattern ab. With "K=a=b", only "a" is used as the pattern. An entry with no
        // "=", or ending in "=", yields fewer than two parts, and reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        CmvcMetadataFilterCriteria criteria =
                              new CmvcMetadataFilterCriteria(tokenizedFind[0], tokenizedFind[1]);
        // Unless regular expressions are requested, the pattern is matched as literal text, so
        // characters like "." or "*" have no special meaning.
        if (!parameters.useRegularExpression()) {
            criteria.usePatternAsStringLiteral();
        }
        // The criteria are compiled after the literal-or-regex choice and before the filter uses
        // them.
        criteria.compile();

        // The trimmed second entry holds the replacement value that the handler applies to matched
        // entries.
        ReplaceableFilter replaceFilter =
                          new ReplaceableFilter(new RegularExpressionFilter(criteria),
                          new CmvcMetadataReplaceHandler(parameters.getReplaceEntry()[1].trim()));

        // Runs the filter over a result set built from the holder's freshly read metadata.
        replaceFilter.filter(MetadataReplaceResults.makeResultsSet(holder));
        Collection matchedEntries = replaceFilter.matched();

        results.getTrace().store("The matched entries",
                      "Matched entries after apply criteria \n" + criteria.toString() + "\n" + matchedEntries.toString());
        // Every matched entry is added to the results before any database write, so the caller
        // sees the matches even if the replace step later fails.
        results.addAllResults(matchedEntries);

        // With no matches, the method returns without writing to the database or sending mail.
        if (matchedEntries.isEmpty()) {
            return results;
        }

        replacePartMetadata(release, holder, results, parameters, con);
        return results;
    }


    /**
     * Replaces the metadata on a file according.
     *
     * @param release the release of the file to assign metadate to.
     * @throws RemoteException in case of a server side error.
     * @return MetadataReplaceResults.
     */
    public MetadataReplaceResults replacePartMetadata(String release,
                                                 MetadataCollection holder,
                                                 MetadataReplaceResults matchedEntries,
                                                 ReplaceParameters parameters,
                                                 Connection con)
            throws RemoteException {

        try {

            CMVCMetadataDBHelper metadataDBHelper =
                                 new CMVCMetadataDBHelper(release, con);

            // Applies the replacements of the matched entries to the stored metadata of the
            // holder's parts.
            metadataDBHelper.updateMetadata(holder, matchedEntries.getResults());

            CMVCEmailNotifierDBHelper notifier =
                                      new CMVCEmailNotifierDBHelper(release, familyName, con);

            // Folds the matched results into a map of part names. The replaceWithOldMetadata flag
            // is passed through to decide how the entries are collapsed.
            Map collapedPartsMap = MetadataReplaceResults.collapseAllPartNames(matchedEntries.getResults(),
                                                                                                                      parameters.replaceWithOldMetadata());

            matchedEntries.getTrace().
                           store("Tracing starts:replacePartMetadata", collapedPartsMap.toString());
            // Mail goes out only after updateMetadata succeeds; it receives the original find and
            // replace entries.
            notifier.notifyReplacedPartsOwner(parameters.getReplaceEntry(),
                                              collapedPartsMap, holder);
            return matchedEntries;
        }

        catch (SQLException e) {
            writeToLog(e);
            RemoteException re = new RemoteException(new StringBuffer().
                    append(
                            "An SQL error occurred on the server while executing a query, ").
                    append(
                            " during replace of part metadata.\n").
                    append(
                            SQLUtilities.getSQLExceptionAsString(e)).
                    toString());
            re.fillInStackTrace();
            
            throw re;
        }

    }

    /**
     * Inserts the metadata of the matched entries on a file.
     *
     * @param release the release of the file to assign metadate to.
     * @throws RemoteException in case of a server side error.
     * @return MetadataReplaceResults.
     */
    public MetadataReplaceResults insertPartMetadata(String release,
                                                 MetadataCollection holder,
                                                 MetadataReplaceResults matchedEntries,
                                                 ReplaceParameters replaceParameters,
                                                 Connection con)
            throws RemoteException {

        try {

            CMVCMetadataDBHelper metadataDBHelper =
                                 new CMVCMetadataDBHelper(release, con);

            // Writes the matched entries as new metadata for the holder's parts, using this
            // overload of createMetadata with the results.
            metadataDBHelper.createMetadata(holder, matchedEntries);

            CMVCEmailNotifierDBHelper notifier =
                                      new CMVCEmailNotifierDBHelper(release, familyName, con);

            Map collapedPartsMap = MetadataReplaceResults.collapseAllPartNames(matchedEntries.getResults(),
                                                                                                                      replaceParameters.replaceWithOldMetadata());

            matchedEntries.getTrace().
                           store("Tracing starts:replacePartMetadata", collapedPartsMap.toString());
            // Owners are told about inserted parts only after createMetadata returns without an
            // SQLException.
            notifier.notifyInsertedPartsOwner(collapedPartsMap, holder);
            return matchedEntries;
        }
        catch (SQLException e) {
            writeToLog(e);
            RemoteException re = new RemoteException(new StringBuffer().
                    append(
                            "An SQL error occurred on the server while executing a query, ").
                    append(
                            " during replace of part metadata.\n").
                    append(
                            SQLUtilities.getSQLExceptionAsString(e)).
                    toString());
            re.fillInStackTrace();
            
            throw re;
        }
    }

    private synchronized void writeToLog(Exception e)
    {
        // Captures the full stack trace as text, so it can go into the log as one appended entry.
        StringWriter exceptionString = new StringWriter();
        PrintWriter exceptionHolder = new PrintWriter(exceptionString);
        e.printStackTrace(exceptionHolder);
        exceptionHolder.flush();
        // The writer is flushed before the text is read, so the captured trace is complete.
        writeToLog(exceptionString.toString());
        exceptionHolder.close();
    }

    /**
     * The lock is per instance, so calls through one object append their entries one at a time.
     * The file is opened in append mode on each call, and each entry starts with the current date.
     * An IOException is printed and swallowed, so a logging failure never replaces the
     * RemoteException being thrown.
     */
    private synchronized void writeToLog(String stringToWrite) {
        try {
            BufferedWriter logWrite = new BufferedWriter(new FileWriter(getLogFileName(), true));
            logWrite.write(new StringBuffer().append(new Date().toString()).append(" ").append(stringToWrite).
                           toString());
            logWrite.newLine();
            logWrite.close();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private String getLogFileName()
    {
        // A relative name, so FileWriter resolves it against the process working directory; for
        // the family "myfam" the file is myfam.metadataOps.log.
        return new StringBuffer().append(familyName).append(".metadataOps.log").toString();
    }
}
