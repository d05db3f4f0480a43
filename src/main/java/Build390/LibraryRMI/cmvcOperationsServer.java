/*
 * Runs as an RMI remote object that serves one family's library database: each remote call opens
 * its own JDBC connection, uses it, and closes it before returning. Calls that change data first
 * resolve the request to a component name with a query, then have cmvcAuthorizationVerifier check
 * the caller's permission for that component before handing the open connection to the config,
 * metadata or partlist helpers. Build submissions go to ServiceOperations without touching the
 * database here. On a RemoteException the connection's string form is attached to a
 * RemoteExceptionWithLog and the connection is released before rethrowing. main reads the password
 * from a file and starts, reports or quits through an RMI registry.
 */
package Build390.LibraryRMI;

import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBConstants;
import Build390.MBGlobals;
import Build390.MBPBuild;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataReplaceResults;
import Build390.Metadata.ReplaceParameters;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * One instance is bound in the RMI registry under the lowercased family name, and remote calls run
 * on RMI threads. The helper objects are created once in the constructor and shared by every call,
 * while connections are never shared between calls.
 */
public class cmvcOperationsServer extends UnicastRemoteObject implements LibraryOperationsServerInterface{
	/**
	 * Trimmed and lowercased in the constructor, so it matches the registry name used in main and
	 * forms part of the log file name opServer<familyName>.log.
	 */
	private String familyName = null;
	private String databaseName = null;
	private cmvcAuthorizationVerifier authVerification = null;
	private cmvcConfigOperations configOps = null;
	private ServiceOperations serviceOps = null;
	private cmvcMetadataOperations metadataOps = null;

	/**
	 * Built once as "jdbc:db2:" followed by the database name, so a database name "FAMDB" gives
	 * "jdbc:db2:FAMDB"; used with the user id and password for every connection.
	 */
	private final String dbUrl;
	private final String dbUserId;
	private final String dbPassword;
    /**
     * Keys of the Hashtable that getPartlist returns: the part list, the optional metadata, and
     * the connection's string form.
     */
    public final static String PARTLISTCONSTANT = "PARTLISTVECTOR";
    public final static String METADATACONSTANT = "METADATAHASH";
    public final static String LOGCONSTANT = "CONNECTIONLOGCONSTANT";
    public final static String SERVICEPORTKEYWORD = "B390SERVICEPORT";
    /**
     * Milliseconds (60 × 1000 = 60 seconds) that getDBConnection waits for a connection before
     * DBTimeOut ends the whole process.
     */
    public static final long DBCONNECTIONTIMEOUT = 60 * 1000;

    static {
        // Loads the JDBC driver class once when the class is initialised; getDBConnection loads it
        // again on every call.
        refreshDBDriver();
    }

    /**
     * A failure here is printed and written to opServerErr.log rather than thrown, so class
     * initialisation still completes and the error shows up later when a connection is requested.
     */
    private static void refreshDBDriver() {
        try {
            Class.forName ("COM.ibm.db2.jdbc.app.DB2Driver").newInstance ();
        } catch ( Exception e ) {
            e.printStackTrace();
            StringWriter exceptionString = new StringWriter ();
            PrintWriter exceptionHolder = new PrintWriter (exceptionString);
            e.printStackTrace(exceptionHolder);
            exceptionHolder.flush();

            //Write the logged exception and stack trace to the opServerErr.log file
            try{
                // FileWriter is opened without the append flag, so this overwrites opServerErr.log
                // and keeps only the latest startup error.
                BufferedWriter logWrite = new BufferedWriter(new FileWriter("opServerErr.log"));
                logWrite.write((new Date().toString() + " " + exceptionString.toString()));
                logWrite.newLine();
                logWrite.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
            exceptionHolder.close();
        }
    }

	public cmvcOperationsServer(String tempFamName, String tempDBName, String tempDBUserId, String tempDBPass, int tempPort, String tempBPSHost, String tempBPSPort) throws RemoteException{
	    // A null family name is left null, and the log file name then contains the text "null".
	    if (tempFamName != null) {
	        this.familyName = tempFamName.trim().toLowerCase();
	    }
		this.databaseName = tempDBName;
		this.dbUserId = tempDBUserId;
		this.dbPassword = tempDBPass;
		dbUrl = new StringBuffer().append("jdbc:db2:").append(databaseName).toString();
        
        //Read the property or default the path to be the execution directory
        if((MBGlobals.Build390_path = System.getProperty("MBGlobals.Build390_path")) == null){
            MBGlobals.Build390_path = System.getProperty("user.dir");
        }
        
        //Make sure that the path ends with a separator
        if(MBGlobals.Build390_path.endsWith(File.separator) == false){
        	MBGlobals.Build390_path = new StringBuffer().append(MBGlobals.Build390_path).append(File.separator).toString();
        }
        Connection conn = null;
        try {
            try {
            	// The helpers are built in this order and share this server's family name and
            	// credentials; the connection is passed to InstallationHandler only.
            	conn = getDBConnection();
                new InstallationHandler(conn, getFamilyName());
                this.authVerification = new cmvcAuthorizationVerifier(this.databaseName, this.dbUserId, this.dbPassword);
                this.configOps = new cmvcConfigOperations(this.familyName);
                this.metadataOps = new cmvcMetadataOperations(this.familyName);
                this.serviceOps = new ServiceOperations(this, tempBPSHost, tempBPSPort, tempPort);
            } catch (SQLException se) {
                // SQL failures are logged, then turned into a RemoteException whose message is the
                // full stack trace text; IO and class-loading failures below keep the original
                // exception as cause.
                writeToLog(se);            
                throw createRemoteException(se);
            }
        } catch (IOException ioe) {
            writeToLog(ioe);
            throw new RemoteException (ioe.toString(), ioe);
        } catch ( ClassNotFoundException cnfe ) {
            writeToLog(cnfe);
            throw new RemoteException (cnfe.toString(), cnfe);
        }
        // Printed only after every helper has been built, so seeing this line means construction
        // succeeded.
        System.out.println(new StringBuffer().append(this.familyName).append(" service started.").toString());
    }

	/**
	 * This is a debugging method.  It prints the database information to standard output.
	 */
	private void printDatabaseInformation() throws RemoteException, SQLException {
	    // Passes false, so the connection is not wrapped in LoggingConnection.
	    Connection con = getDBConnection(false);
	    System.out.println(SQLUtilities.getDatabaseInformation (con));
	    closeDBConnection(con);
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal.
	 */
	private static String escapeQuotes(String value) {
	    // Doubles every single quote so the value can sit inside a quoted SQL literal; "O'Neil"
	    // becomes "O''Neil". A null value stays null and is appended as the text "null".
	    return value == null ? null : value.replace("'", "''");
	}

    /**
     * Returns true only when the release row's relProcess column holds exactly "service"; any
     * other text gives false.
     */
    public boolean isInService(String releaseName) throws RemoteException {
        String query = new StringBuffer().append("SELECT relProcess FROM releaseView WHERE name='").append(escapeQuotes(releaseName)).append("'").toString();
        boolean inService = false;
        Connection con = null;
        // Opened outside the try, so a connection failure propagates as thrown by getDBConnection
        // without the log wrapping.
        con = getDBConnection();
        try {
            Statement compStatement = getStatement (con);
            ResultSet valuesFound = executeQuery (compStatement, query);
            String tmpStr;
            try {
                // The result of next() is not tested; when no release matches, getString fails
                // with an SQLException, which is reported as a RemoteException naming the release.
                valuesFound.next ();
                tmpStr = valuesFound.getString(1);
                if (tmpStr.equals("service")) {
                    inService = true;
                } else {
                    inService = false;
                }
            } catch (SQLException se) {
                throw new RemoteException(new StringBuffer().append("An SQL error occurred on the server while verifying if ").append(releaseName).append(" is in service.\n").append(SQLUtilities.getSQLExceptionAsString(se)).toString());
            }
            closeDBConnection (con);
            return inService;
        } catch (RemoteException e) {
            // Wraps the message with the connection's string form and releases the connection;
            // when the connection is null the original exception is rethrown unchanged.
            RemoteException re = e;
            if (con != null) {
                re = new RemoteExceptionWithLog (re.getMessage (), con.toString ());
                releaseDBConnection(con);
            }
            throw re;
        }
    }
	
	/**
	 * Returns the family name this server is managing.
	 */
	public String getFamilyName() {
	    return this.familyName;
	}
	
	/**
	 * realm is compared case-insensitively after trimming; any realm other than RELEASE or
	 * COMPONENT does nothing beyond opening and closing a connection.
	 */
	public void updateConfigInformation(String realm, String link, Hashtable newValueHash, String userName, String userLogin, String userPass, boolean usePassAuth) throws RemoteException {
	    Connection con = null;
	    try {
	        con = getDBConnection();
	        if (realm.trim().toUpperCase().equals("RELEASE")) {
	            String compQuery = new StringBuffer().append("SELECT compName FROM ReleaseView rv WHERE rv.name='").append(escapeQuotes(link)).append("'").toString();
	            // The release's component must grant S390Config before any config value is
	            // written.
	            checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Config");
	            this.configOps.updateConfigInformation(realm, link, newValueHash, con);
	        } else if (realm.trim().toUpperCase().equals("COMPONENT")) {
	            // For COMPONENT the link is still treated as a release name; it is authorised
	            // against that release's component and then replaced by that component's name.
	            String compQuery = new StringBuffer().append("SELECT compName FROM ReleaseView rv WHERE rv.name='").append(escapeQuotes(link)).append("'").toString();
                checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Config");
	            // This runs on a second connection opened by the public executeQuery;
	            // checkAuthorization has already thrown if the query returns no row, so
	            // firstElement finds a row here.
	            Vector result = executeQuery(compQuery, userName, userLogin);
	            Vector firstResult = (Vector)result.firstElement();
	            link = (String)firstResult.firstElement();
	            this.configOps.updateConfigInformation(realm, link, newValueHash, con);
	        }
	        // Closing rolls back work not committed through this connection, so the helper's
	        // writes last only if the helper commits them itself.
	        closeDBConnection(con);
	    } catch (RemoteException e) {
	        RemoteException re = e;
	        if (con != null) {
	            re = new RemoteExceptionWithLog (re, con.toString());
	            releaseDBConnection(con);
	        }
	        throw re;
	    }
	}
	
	/**
	 * Only the RELEASE realm is looked up; every other realm returns null without error. The user
	 * name and login are not used in this method.
	 */
	public String getConfigInformation(String realm, String link, String section, String keyword, String userName, String userLogin) throws RemoteException {
	    String returnValue = null;
	    Connection con = null;
	    try {
	        con = getDBConnection();
	        if (realm.trim().toUpperCase().equals("RELEASE")) {
	            returnValue = this.configOps.getConfigInformation(realm, link, section, keyword, con);
	        }
	        closeDBConnection(con);
	    } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                re = new RemoteExceptionWithLog (re, con.toString());
                releaseDBConnection(con);
            }
            throw re;
	    }
	    return returnValue;
	}

	public void updatePartMetadata (String release, String fileName, Hashtable newMetadataHash, String userName, String userLogin, String userPass, boolean usePassAuth) throws RemoteException {
	    // Removes one leading slash so the name matches the stored nuPathname, which this query
	    // expects without it; "/src/a.c" becomes "src/a.c".
	    if (fileName.startsWith("/")) {
	        fileName = fileName.substring(1);
	    }
	    Connection con = null;
	    try {
	        con = getDBConnection();
            // The file's component in the given release decides authorisation; a file missing from
            // that release makes checkAuthorization throw "No component was found".
            String compQuery = new StringBuffer().append("SELECT compName FROM FileView fv WHERE fv.nuPathname='").append(escapeQuotes(fileName)).append("' and fv.releaseName='").append(escapeQuotes(release)).append("'").toString();
            checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Metadata");
            this.metadataOps.updatePartMetadata(release, fileName, newMetadataHash, con);
            closeDBConnection(con);
        } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                re = new RemoteExceptionWithLog (re.getMessage(), con.toString()); 
                releaseDBConnection(con);
            }
            throw re;
        }
	}

    /**
     * Authorisation uses only the first key of the parts map, so every part in the collection is
     * checked against the first part's component. An empty map makes iter.next() throw
     * NoSuchElementException, which this catch does not handle.
     */
    public MetadataCollection updatePartMetadata(String release, MetadataCollection parameters, String userName, String userLogin, String userPass, boolean usePassAuth) throws RemoteException {
        Connection con = null;
        try {
            con = getDBConnection();
            Iterator iter = parameters.getPartsMap().keySet().iterator();
            String key = (String)iter.next();
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            String compQuery = new StringBuffer().append("SELECT compName FROM FileView fv WHERE fv.nuPathname='").append(escapeQuotes(key)).append("' and fv.releaseName='").append(escapeQuotes(release)).append("'").toString();
            checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Metadata");
            parameters = this.metadataOps.updatePartMetadata(release, parameters, con);
            // The connection's string form is stored in the returned collection's trace, so the
            // client receives it even on success.
            parameters.getTrace().store("Query trace :", con.toString());
            closeDBConnection(con);
        } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                parameters.getTrace().store("Query trace :", con.toString());
                // The message is built from the collection's trace followed by the connection's
                // string, giving the client both records in one log text.
                re = new RemoteExceptionWithLog (re.getMessage(), new StringBuffer().append("\n").append(parameters.getTrace().toString()).append("\n Query trace :\n").append(con.toString()).toString());
                releaseDBConnection(con);
            }
            throw re;
        }
        return parameters;
    }

    /**
     * Follows the same steps as the MetadataCollection update: first-key authorisation for
     * S390Metadata, delegation, and a trace entry with the connection's string.
     */
    public MetadataCollection getPartMetadata(String release, MetadataCollection parameters, String userName, String userLogin, String userPass, boolean usePassAuth) throws RemoteException {
        Connection con = null;
        try {
            con = getDBConnection();
            Iterator iter = parameters.getPartsMap().keySet().iterator();
            String key = (String)iter.next();
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            String compQuery = new StringBuffer().append("SELECT compName FROM FileView fv WHERE fv.nuPathname='").append(escapeQuotes(key)).append("' and fv.releaseName='").append(escapeQuotes(release)).append("'").toString();
            checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Metadata");
            parameters = this.metadataOps.getPartMetadata(release, parameters, con);
            parameters.getTrace().store("Query trace :", con.toString());
            closeDBConnection(con);
        } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                parameters.getTrace().store("Query trace :", con.toString());
                re = new RemoteExceptionWithLog (re.getMessage(), new StringBuffer().append("\n").append(parameters.getTrace().toString()).append("\n Query trace :\n").append(con.toString()).toString());
                releaseDBConnection(con);
            }
            throw re;
        }
        return parameters;
    }

    /**
     * results stays null until the metadata helper returns; the error path checks this to choose
     * whose trace goes into the message.
     */
    public MetadataReplaceResults searchAndReplacePartMetadata (String release,
            MetadataCollection parameters, ReplaceParameters replaceParameters,
            String userName, String userLogin, String userPass,
            boolean usePassAuth) throws RemoteException {
        Connection con = null;
        MetadataReplaceResults results = null;
        try {
            con = getDBConnection();
            Iterator iter = parameters.getPartsMap().keySet().iterator();
            String key = (String)iter.next();
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            String compQuery = new StringBuffer().append("SELECT compName FROM FileView fv WHERE fv.nuPathname='").append(escapeQuotes(key)).append("' and fv.releaseName='").append(escapeQuotes(release)).append("'").toString();
            checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Metadata");
            results = this.metadataOps.searchAndReplacePartMetadata(release, parameters, replaceParameters, con);
            results.getTrace().store("Query trace :", con.toString());
            closeDBConnection(con);
        } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                parameters.getTrace().store("Query trace :", con.toString());
                // When the failure happened before the helper returned, results is null and the
                // parameters trace is used instead.
                re = new RemoteExceptionWithLog (re.getMessage(), new StringBuffer().append("\n").append(results != null ? results.getTrace().toString() : parameters.getTrace().toString()).append("\n Query trace :\n").append(con.toString()).toString());
                releaseDBConnection(con);
            }
            throw re;
        }
        return results;
    }

    /**
     * The results passed in are handed to the helper and then replaced by what it returns; this
     * method returns that returned object.
     */
    public MetadataReplaceResults replacePartMetadata (String release,
            MetadataCollection parameters,
            MetadataReplaceResults results, 
            ReplaceParameters replaceParameters,
            String userName, String userLogin, String userPass,
            boolean usePassAuth) throws RemoteException {
        Connection con = null;
        try {
            con = getDBConnection();
            Iterator iter = parameters.getPartsMap().keySet().iterator();
            String key = (String)iter.next();
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            String compQuery = new StringBuffer().append("SELECT compName FROM FileView fv WHERE fv.nuPathname='").append(escapeQuotes(key)).append("' and fv.releaseName='").append(escapeQuotes(release)).append("'").toString();
            checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Metadata");
            results = this.metadataOps.replacePartMetadata(release, parameters, results, replaceParameters, con);
            results.getTrace().store("Query trace :", con.toString());
            closeDBConnection(con);
        } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                parameters.getTrace().store("Query trace :", con.toString());
                re = new RemoteExceptionWithLog (re.getMessage(), new StringBuffer().append("\n").append(results != null ? results.getTrace().toString() : parameters.getTrace().toString()).append("\n Query trace :\n").append(con.toString()).toString());
                releaseDBConnection(con);
            }
            throw re;
        }
        return results;
    }

    /**
     * Uses the same connection, authorisation and trace handling as replacePartMetadata,
     * delegating to the helper's insert operation.
     */
    public MetadataReplaceResults insertPartMetadata (String release, MetadataCollection parameters, MetadataReplaceResults results, ReplaceParameters replaceParameters, String userName, String userLogin, String userPass, boolean usePassAuth) throws RemoteException {
        Connection con = null;
        try {
            con = getDBConnection();
            Iterator iter = parameters.getPartsMap().keySet().iterator();
            String key = (String)iter.next();
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            String compQuery = new StringBuffer().append("SELECT compName FROM FileView fv WHERE fv.nuPathname='").append(escapeQuotes(key)).append("' and fv.releaseName='").append(escapeQuotes(release)).append("'").toString();
            checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Metadata");
            results = this.metadataOps.insertPartMetadata(release, parameters, results, replaceParameters, con);
            results.getTrace().store("Query trace :", con.toString());
            closeDBConnection(con);
        } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                parameters.getTrace().store("Query trace :", con.toString());
                re = new RemoteExceptionWithLog (re.getMessage(), new StringBuffer().append("\n").append(results != null ? results.getTrace().toString() : parameters.getTrace().toString()).append("\n Query trace :\n").append(con.toString()).toString());
                releaseDBConnection(con);
            }
            throw re;
        }
        return results;
    }

	/**
	 * Track metadata is authorised through the release's component, not through the track; the
	 * connection is opened outside the try, so connection failures are not wrapped with a log.
	 */
	public void updateTrackMetadata (String release, String track, Hashtable newMetadataHash, String userName, String userLogin, String userPass, boolean usePassAuth) throws RemoteException {
	    Connection con = null;
	    con = getDBConnection();
	    try {
	        String compQuery = new StringBuffer().append("SELECT compName FROM ReleaseView rv WHERE rv.name='").append(escapeQuotes(release)).append("'").toString();
	        checkAuthorization(con, userName, userLogin, userPass, usePassAuth, compQuery, "S390Metadata");
	        this.metadataOps.updateTrackMetadata(release, track, newMetadataHash, con);
	        closeDBConnection(con);
	    } catch (RemoteException e) {
	        RemoteException re = e;
	        if (con != null) {
	            re = new RemoteExceptionWithLog (re, con.toString());
	            releaseDBConnection(con);
	        }
	        throw re;
	    }
	}
	
	/**
	 * Defaults autoLogExceptions to true and, through the next overload, doDirtyQuery to false.
	 */
	public Vector executeQuery(String query, String userName, String userLogin) throws RemoteException {
	    return executeQuery(query, userName, userLogin, true);
	}

	public Vector executeQuery(String query, String userName, String userLogin, boolean autoLogExceptions) throws RemoteException {
	    return executeQuery(query, userName, userLogin, autoLogExceptions, false);
	}

    /**
     * Returns one Vector per row, each holding every column as a String in column order; two rows
     * of three columns give a Vector of two three-element Vectors. SQL NULLs come back as null
     * elements, and no rows give an empty Vector.
     */
    public Vector executeQuery(String query, String userName, String userLogin, boolean autoLogExceptions, boolean doDirtyQuery) throws RemoteException {
        Connection con = null;

        con = getDBConnection();
        try {
            if (doDirtyQuery) {     //Allow the clients to perform dirty reads
                // setTransactionIsolation can throw SQLException; the outer catch reports that
                // with the query text.
                con.setTransactionIsolation (Connection.TRANSACTION_READ_UNCOMMITTED);
            }
            Statement compStatement = getStatement(con);
            ResultSet valuesFound = executeQuery (compStatement, query);
            Vector returnValues = new Vector();
            int numberOfColumns;
            try {
                numberOfColumns = valuesFound.getMetaData().getColumnCount();
                while (valuesFound.next()) {    //For each row in the returned result
                    Vector oneRow = new Vector();
                    for (int i = 1; i <= numberOfColumns; i++) {
                        oneRow.addElement(valuesFound.getString(i));
                    }
                    returnValues.addElement(oneRow);
                }
            } catch (SQLException se) {
                throw new RemoteException(new StringBuffer().append("An exception occurred when retrieving the properties of columns.\nQuery:\n  ").append(query).append("\n").append(SQLUtilities.getSQLExceptionAsString(se)).toString());
            } finally {
                try {
                    // The statement is closed even when reading rows fails; a close failure is
                    // only printed so it does not hide the original error.
                    compStatement.close();
                } catch (SQLException se2) {
                    se2.printStackTrace();
                }
            }
            // Closing rolls the connection back, so a query that changes data has no lasting
            // effect through this method.
            closeDBConnection(con);
            return returnValues;
        } catch (SQLException ose) {
            RemoteException re = new RemoteException(new StringBuffer().append("An exception occurred when running the SQL query ").append(query).append("\n").append(SQLUtilities.getSQLExceptionAsString(ose)).toString());
            if (con != null) {
                re = new RemoteExceptionWithLog (re.getMessage(), con.toString());
                releaseDBConnection(con);
            } 
            throw re;
        } catch (RemoteException e) {
            RemoteException re = e;
            if (con != null) {
                re = new RemoteExceptionWithLog (re.getMessage(), con.toString());
                releaseDBConnection(con);
            }
            throw re;
        }
    }
	
	/**
	 * Returns a Hashtable that always holds PARTLISTCONSTANT and LOGCONSTANT, and holds
	 * METADATACONSTANT only when includeMetadata is set.
	 */
	public Hashtable getPartlist (String release, String levelOrTrack, boolean isLevel, boolean deltaPartlist, Vector components, boolean includeComponents, Vector directories, boolean includeDirectories, boolean includeScode, boolean includeDisttype, boolean includeCodepage, boolean includeMetadata, boolean includeTrackMetadata, String userName, String userLogin) throws RemoteException {
	    Connection con = null;
	    try {
            Hashtable returnHash = new Hashtable();
            con = getDBConnection();
            try {
                // A failure to set the isolation level is only logged; the part list is still
                // built at the driver's current level.
                con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            } catch (SQLException se) {
                writeToLog(se);
            }
            cmvcPartlistGenerator partlistGen = new cmvcPartlistGenerator();
            // The generator fills a work table for the release, level or track, and the component
            // and directory filters, then returns that table's name; the later reads must use that
            // same name on this same connection.
            String partlistTableName = partlistGen.populatePartlistTable(con, deltaPartlist, isLevel, levelOrTrack, release, components, includeComponents, directories, includeDirectories);
            returnHash.put (PARTLISTCONSTANT, partlistGen.getPartlist(con, partlistTableName, includeScode, includeDisttype, includeCodepage));
            if (includeMetadata) {
                returnHash.put(METADATACONSTANT, partlistGen.getMetadata(con, partlistTableName, includeTrackMetadata));
            }
            // Stored before closing, so the connection's string form reaches the client as a log
            // even when the call succeeds.
            returnHash.put(LOGCONSTANT, con.toString());
            closeDBConnection(con);
            return returnHash;
	    } catch (RemoteException e) {
	        RemoteException re = e;
	        if (con != null) {
	            re = new RemoteExceptionWithLog (re, con.toString());
	            releaseDBConnection(con);
	        }
	        throw re;
	    }
	}
	
    /**
     * Only queues the build with ServiceOperations; MBBuildException is turned into a
     * RemoteException with the original exception kept as cause.
     */
    public void sendPTFToServer(MBPBuild ptfBuild) throws RemoteException {
        try {
            this.serviceOps.addPTFToQueue(ptfBuild);
        } catch (MBBuildException mbe) {
            throw new RemoteException("An error occurred during PTF upload.", mbe);
        }
    }
    
    public void sendAparToServer(MBABuild aparBuild) throws RemoteException {
        try {
            this.serviceOps.addAPARToQueue(aparBuild);
        } catch (MBBuildException mbe) {
            throw new RemoteException("An error occurred during APAR upload.", mbe);
        }
    }
    
    /**
     * A table counts as missing when the column lookup for this family returns no columns. The
     * finally block releases the connection on success as well, and releaseDBConnection ignores a
     * null connection.
     */
    public boolean isTableMissing(String tableName) throws RemoteException {
    	Connection conn = null;
        try {
        	conn = getDBConnection();
            return db2DatabaseOperations.columnsForTable(tableName, getFamilyName(), conn).isEmpty();
        } catch (SQLException se) {
            writeToLog(se);
            throw createRemoteException(se);
        } finally {
            releaseDBConnection(conn);
        }
    }

    /**
     * Delegates to the shared service state without opening a database connection.
     */
    public Hashtable getAllFailedPTFs() {
        return this.serviceOps.getServiceOpInfo().getAllFailedPTFSets();
    }
    
	/**
	** This method will check to see if the requesting user is authorized to perform the
	** requested operation.  
	**
	** con 				The database connection to use
    ** userName 		The username making the request
    ** userLogin		The login of the user making the request
    ** userPass			The password of the user, used when usePasswordAuth is set
	** compQueryString 	The request must be resolved to a component name
                    	in the database.  This query is used to perform that resolution.
	** appropriatePermission The permission the user needs for the requested operation.
	**
    */
    public boolean checkAuthorization (Connection con, String userName, String userLogin, String userPass, boolean usePasswordAuth, String compQueryString, String appropriatePermission) throws RemoteException {
        try {
            String component = null;
            Statement compStatement = getStatement (con);
            ResultSet valuesFound = executeQuery (compStatement, compQueryString);
            // Only the first column of the first row is used as the component name; extra rows are
            // ignored.
            if (valuesFound.next ()) {
                component = valuesFound.getString(1);
            } else {
                throw new RemoteException(new StringBuffer().append("No component was found for your request.  The query used was ").append(compQueryString).toString());
            }
            // getClientHost gives the calling client's host for this RMI call and throws
            // ServerNotActiveException outside a remote call, which is logged and reported below.
            return this.authVerification.checkAuthorization(userName, getClientHost (), userLogin, userPass, usePasswordAuth, appropriatePermission, component, con);
        } catch (ServerNotActiveException snae) {
            writeToLog(snae);
            throw new RemoteException("An error occured getting the user's IP address.", snae);
        } catch (SQLException se) {
            writeToLog(se);
            throw new RemoteException("An error occured validating the user's machine.", se);
        } 
    }

    /**
     * Public form used by the remote methods; passing true wraps the connection in
     * LoggingConnection, whose string form the error paths attach to exceptions.
     */
    public Connection getDBConnection() throws RemoteException {
    	return getDBConnection(true);
    }
    
    public String getServerVersion() {
        return MBConstants.getProgramVersion();
    }
    
	/**
	 * Every connection is set to read uncommitted. The timer runs during driver loading and
	 * connecting; if they take more than DBCONNECTIONTIMEOUT, DBTimeOut ends the process.
	 */
	private Connection getDBConnection(boolean autoLogException) throws RemoteException {
		Connection con = null;
		Timer timer = null;
		try {
		    Class.forName ("COM.ibm.db2.jdbc.app.DB2Driver").newInstance ();
		    DBTimeOut timeOut = new DBTimeOut(this);
		    timer = new Timer();
		    timer.schedule(timeOut, DBCONNECTIONTIMEOUT);
		    if (autoLogException) {
		    	con = new LoggingConnection(DriverManager.getConnection (dbUrl, dbUserId, dbPassword));
		    } else {
		    	con = DriverManager.getConnection (dbUrl, dbUserId, dbPassword);
		    }
		    con.setTransactionIsolation (Connection.TRANSACTION_READ_UNCOMMITTED);
		    // Cancels before returning so the exit task cannot fire once a connection exists; the
		    // finally block cancels again when an exception skips this line.
		    timer.cancel();
		    return con;
		} catch ( SQLException se ) {
		    writeToLog(se);
		    throw new RemoteException("An error occured connecting with the database.", se);
		} catch ( ClassNotFoundException cnfe ) {
			writeToLog(cnfe);
		    throw new RemoteException("An error occured loading the database driver.", cnfe);
		} catch ( IllegalAccessException iae ) {
		    writeToLog(iae);
		    throw new RemoteException("An error occured instantiating the database driver.", iae);
		} catch ( InstantiationException ie ) {
		    writeToLog(ie);
		    throw new RemoteException("An error occured instantiating the database driver.", ie);
		} finally {
		    if (timer != null) {
		        timer.cancel();
		    }
		}
	}

	/**
	 * Timer task for a stuck connection attempt: it logs, prints and calls System.exit(1),
	 * stopping the whole server and every client call in progress.
	 */
	public static class DBTimeOut extends TimerTask {
		private final cmvcOperationsServer server;
		
		public DBTimeOut(cmvcOperationsServer server) {
			this.server = server;
		}
		
		public void run() {
			String msg = "Unable to connect with database driver. Quitting Server";
			server.writeToLog(msg);
			System.out.println(msg);
			System.exit(1);
		}	    
	}
	
	private Statement getStatement(Connection con) throws RemoteException {
	    try {
	        return con.createStatement();
	    } catch (SQLException se) {
		    writeToLog(se);
		    throw new RemoteException("An error occured creating a statement in the database.", se);
	    }
	}
	
	/**
	 * Logs the failure and puts the query text in the message so the caller can see which
	 * statement failed.
	 */
	private ResultSet executeQuery(Statement stat, String query) throws RemoteException {
	    try {
	        return stat.executeQuery(query);
	    } catch (SQLException se) {
		    writeToLog(se);
		    throw new RemoteException(new StringBuffer().append("An error occured querying the database:").append(query).toString(), se);
	    }
	}
	
	/**
	 * Rollback comes before close, so any work on this connection that was not committed is
	 * discarded; a failure in either step is logged and thrown.
	 */
	private void closeDBConnection(Connection con) throws RemoteException {
	    try {
		    con.rollback();
		    con.close();
	    } catch (SQLException se) {
	        writeToLog(se);
	        throw new RemoteException("An error occured closing the database connection.", se);
	    }
	}

	/**
	 * Used on error paths where a close failure must not replace the exception being reported.
	 */
	private void releaseDBConnection(Connection con) {
	    if (con != null) {
	        try {
	            closeDBConnection(con);
	        } catch (RemoteException re) {
	            // already logged by closeDBConnection
	        }
	    }
	}
	
	/**
	 * Synchronised so log lines written by concurrent RMI threads are not interleaved; the file is
	 * opened in append mode and closed after each line.
	 */
	private synchronized void writeToLog(String stringToWrite){
        //Append the message to the opServer<familyName>.log file
        try {
            BufferedWriter logWrite = new BufferedWriter (new FileWriter (new StringBuffer().append("opServer").append(familyName).append(".log").toString(), true));
            logWrite.write ((new Date ().toString () + " " + stringToWrite));
            logWrite.newLine ();
            logWrite.close ();
        } catch (IOException ioe) {
            ioe.printStackTrace ();
        }
	}
	
	/**
	 * Turns the stack trace into text and writes it as one timestamped entry to the family log.
	 */
	private synchronized void writeToLog(Exception e) {
        StringWriter exceptionString = new StringWriter ();
        PrintWriter exceptionHolder = new PrintWriter (exceptionString);
        e.printStackTrace(exceptionHolder);
        exceptionHolder.flush();
        writeToLog(exceptionString.toString());
        exceptionHolder.close();
	}
	
	public static void main(String[] args) {
        // The first five arguments are required; fewer than five make this indexing throw before
        // the try block is reached.
        String familyName = args[0];
        String databaseName = args[1];
        String databaseUserid = args[2];
        String databasePasswordFilename = args[3];
        String port = args[4];
        String action = null;
        String servicePort = null;
        String bpsHost = null;
        String bpsPort = null;
        
        // With nine arguments, positions 5 to 8 are the service port, BPS host, BPS port and
        // action; with six, position 5 is the action. Any other count leaves action null, and the
        // first action test below then throws NullPointerException, which the outer catch reports.
        switch (args.length) {
            case 9: servicePort = args[5];
                    bpsHost = args[6];
                    bpsPort = args[7];
                    action = args[8];
                    break;
            case 6: action = args[5];
                    break;
            default: break;
        }
        
        String databasePassword = null;
        try {
            // Reads the password before any registry work; the password file is deleted as soon as
            // it is read.
            databasePassword = getPasswordFromFile(databasePasswordFilename);

            int portNum = Integer.parseInt(port);
            Registry registry = LocateRegistry.getRegistry(portNum);
            // The non-short-circuit "|" evaluates both comparisons, which is harmless here because
            // neither has a side effect.
            if (action.equalsIgnoreCase("s") | action.equalsIgnoreCase("start")) {
                // Parsed before the registry is touched, so a missing service port (as in the
                // six-argument form) fails before anything is bound.
                int servicePortNum = Integer.parseInt(servicePort);
                try {
                    // Creates a registry on the port or, if one already exists there, looks it up
                    // instead.
                    registry = LocateRegistry.createRegistry(portNum);
                } catch ( ExportException ex ) {
                    // ignored - port already in use
                    registry = LocateRegistry.getRegistry(portNum);
                }
                String[] names = null;
                // check to see if we are already registered as a family
                names = registry.list();
                // Stops with exit code 1 when the lowercased family name is already bound, so a
                // second server for the same family is not started.
                for (int i=0; i<names.length; i++) {
                	if (names[i].equals(familyName.toLowerCase())) {
                		System.out.println(new StringBuffer().append("A server was found for ").append(familyName).append(".").toString());
                		System.exit(1);
                	}
                }
                cmvcOperationsServer thisServer = new cmvcOperationsServer(familyName, databaseName, databaseUserid, databasePassword, servicePortNum, bpsHost, bpsPort);
                // Binds under the lowercased family name, the same form the constructor stores and
                // the duplicate check above compares against.
                registry.rebind(familyName.toLowerCase(), thisServer);
            } else if ( action.equalsIgnoreCase("r") | action.equalsIgnoreCase("report")) {
                String[] names = null;
                try {
                    names = registry.list();
                    System.out.println(new StringBuffer().append("Found registry at ").append(port).toString() );
                    System.out.println(new StringBuffer().append("registry contains ").append(names.length).append(" entries").toString() );
                } catch ( Exception e ) {
                    System.out.println(new StringBuffer().append("Rmiregistry not found at ").append(port).toString() );
                    e.printStackTrace();
                    System.exit(1);
                }
                // Runs only when registry.list() succeeded; a failure there exits before this
                // loop.
                for(int i=0; i<names.length; i++) {
                    System.out.println(new StringBuffer().append("  ").append(names[i]).toString() );
                }
            } else if (action.equalsIgnoreCase("q") | action.equalsIgnoreCase("quit")) {
                // Ends this process only; no registry entry is unbound.
                System.out.println("MetadataServer is terminating...");
                System.exit(0);
            } else {
                System.out.println("Usage:java cmvcOperationsServer <familyName> <databaseInstance> <databaseUserId> <databasePassword> <port> <servicePort> s(tart)\n");
                System.out.println("Usage:java cmvcOperationsServer <familyName> <databaseInstance> <databaseUserId> <databasePassword> <port> r(eport)\n");
                System.out.println("Usage:java cmvcOperationsServer <familyName> <databaseInstance> <databaseUserId> <databasePassword> <port> q(uit)\n");
                System.exit(1);
            }
        } catch ( Exception e ) {
            System.out.println("An error occurred created and registering the server ");
            e.printStackTrace();
            StringWriter exceptionString = new StringWriter ();
            PrintWriter exceptionHolder = new PrintWriter (exceptionString);
            e.printStackTrace(exceptionHolder);
            exceptionHolder.flush();
    
            //Write the logged exception and stack trace to the opServerErr.log file
            try{
                // Opened without append, so each failure overwrites opServerErr.log, the same file
                // the static driver loader writes.
                BufferedWriter logWrite = new BufferedWriter(new FileWriter("opServerErr.log"));
                logWrite.write((new Date().toString() + " " + exceptionString.toString()));
                logWrite.newLine();
                logWrite.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
            exceptionHolder.close();
        }
    }
	
	/**
	 * Returns only the first line of the file, or null if the file is empty, then deletes the
	 * file. The delete runs only when reading succeeds, because an IOException skips it.
	 */
	private static String getPasswordFromFile(String fileName) throws IOException {
	    String returnString = null;
	    
	    File passFile = new File(fileName);
	    BufferedReader fileReader = new BufferedReader(new FileReader(passFile));
	    returnString = fileReader.readLine();
	    fileReader.close();
	    passFile.delete();
	    return returnString;
	}
	
	/**
	 * Builds a RemoteException whose message is the SQL exception's full stack trace text; the
	 * SQLException itself is not kept as cause. Both branches return the same kind of exception,
	 * because closing a StringWriter has no effect on its contents.
	 */
	private RemoteException createRemoteException(SQLException se){
		StringWriter errorMessage = new StringWriter();
		PrintWriter stackWriter = new PrintWriter(errorMessage);
		se.printStackTrace(stackWriter);
		stackWriter.close();
		try {
			errorMessage.close();
		} catch (IOException ioe) {
			return new RemoteException(errorMessage.toString());
		}
		return new RemoteException(errorMessage.toString());
	}    
}
