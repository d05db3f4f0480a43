/*
 * Keeps key/value configuration rows in the Build390Config table through JDBC connections that
 * callers supply, with each row scoped by realm, link and section. Both update methods replace
 * rather than merge: they delete every existing row in their scope, then insert all new pairs in a
 * single multi-row INSERT whose values are bound as parameters, with keys uppercased.
 * getConfigInformation binds its keyword as given and returns one matching value or null. Any
 * SQLException has its stack trace appended to a per-family log file and is then rethrown as a
 * RemoteException.
 */
package Build390.LibraryRMI;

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
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class cmvcConfigOperations {

    /**
     * Stores the name of the family being operated on.
     */
    private String familyName = null;

    /**
     * The name of the Build390 config table
     */
    private static final String configTable = "Build390Config";

    /**
     * The family name is used only to build the log file name.
     */
    cmvcConfigOperations(String famName) {

        // Set the family name
        familyName = famName;
    }


    /**
     * Replaces a single section: after this call the section holds exactly the entries of
     * newValueHash, which maps key to value. An empty table leaves the section with no rows.
     */
    public void updateConfigInformation(String realm, String link, String section,
                                        Hashtable newValueHash, Connection con)
            throws RemoteException {

        try {

            // -----------------------------------------------------------------------
            // Delete all values for this section/link/realm
            // -----------------------------------------------------------------------
            String deleteOrder = "DELETE FROM " + configTable + " WHERE realm=? " +
                    "AND link=? " +
                    "AND section=?";

            // This statement is closed once the delete has run.
            PreparedStatement deleteStatement = con.prepareStatement(deleteOrder);
            deleteStatement.setString(1, realm);
            deleteStatement.setString(2, link);
            deleteStatement.setString(3, section);
            deleteStatement.executeUpdate();
            deleteStatement.close();

            // -----------------------------------------------------------------------
            // If there are any values, add them in the insert hashes
            // -----------------------------------------------------------------------
            if (!newValueHash.isEmpty()) {

                // Create the insert statement
                String configInsertCommand = "INSERT INTO " + configTable + " " +
                        "(realm, link, section, configKey, configValue) VALUES ";

                // Values bound to the placeholders, in order
                Vector insertValues = new Vector();

                Enumeration configKeys = newValueHash.keys();
                while (configKeys.hasMoreElements()) {

                    String currKey = (String) configKeys.nextElement();
                    String currVal = (String) newValueHash.get(currKey);

                    // Each entry adds one five-placeholder tuple and five bound values. Two keys
                    // give "VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)" with ten values bound to
                    // parameters 1 to 10.
                    configInsertCommand += "(?, ?, ?, ?, ?)";
                    insertValues.addElement(realm);
                    insertValues.addElement(link);
                    insertValues.addElement(section);
                    insertValues.addElement(currKey.toUpperCase());
                    insertValues.addElement(currVal);

                    // The separator goes in only when another key follows, so the statement never
                    // ends in a trailing comma.
                    if (configKeys.hasMoreElements()) {
                        configInsertCommand += ", ";
                    }
                }

                PreparedStatement insertStatement = con.prepareStatement(configInsertCommand);
                // JDBC parameter indexes start at 1, so the value at vector index i binds to
                // parameter i + 1.
                for (int i = 0; i < insertValues.size(); i++) {
                    insertStatement.setString(i + 1, (String) insertValues.elementAt(i));
                }
                insertStatement.executeUpdate();
                insertStatement.close();
            }

        } catch (SQLException se) {

            // The full stack trace is logged before the exception is wrapped, so the server-side
            // log keeps the database detail.
            writeToLog(se);
            throw new RemoteException("An error occured communicating with the database", se);
        }
    }

    /**
     * Replaces every section under the realm and link at once. newValueHash maps a section name to
     * an inner Hashtable of key to value, and sections missing from it lose all their rows.
     */
    public void updateConfigInformation(String realm, String link,
                                        Hashtable newValueHash, Connection con)
            throws RemoteException {

        try {
            // -----------------------------------------------------------------------
            // Delete all values for this link/realm
            // -----------------------------------------------------------------------
            String deleteOrder = "DELETE FROM " + configTable + " WHERE realm=? " +
                    "AND link=?";

            PreparedStatement deleteStatement = con.prepareStatement(deleteOrder);
            deleteStatement.setString(1, realm);
            deleteStatement.setString(2, link);
            deleteStatement.executeUpdate();
            deleteStatement.close();

            // -----------------------------------------------------------------------
            // If there are any values, add them in the insert hashes
            // -----------------------------------------------------------------------
            if (!newValueHash.isEmpty()) {

                // Create the insert statement
                String configInsertCommand = "INSERT INTO " + configTable + " " +
                        "(realm, link, section, configKey, configValue) VALUES ";

                // Values bound to the placeholders, in order
                Vector insertValues = new Vector();

                Enumeration sectionKeys = newValueHash.keys();
                while (sectionKeys.hasMoreElements()) {

                    String section = (String) sectionKeys.nextElement();
                    // A section with an empty inner table adds no rows and no separator.
                    Hashtable sectionHash = (Hashtable) newValueHash.get(section);

                    Enumeration configKeys = sectionHash.keys();
                    while (configKeys.hasMoreElements()) {

                        String currKey = (String) configKeys.nextElement();
                        String currVal = (String) sectionHash.get(currKey);

                        // The comma is placed before each tuple except the first. The check uses
                        // the bound values rather than the enumeration because an empty section
                        // adds nothing, so no section can be relied on to be first or last.
                        if (!insertValues.isEmpty()) {
                            configInsertCommand += ", ";
                        }
                        configInsertCommand += "(?, ?, ?, ?, ?)";
                        insertValues.addElement(realm);
                        insertValues.addElement(link);
                        insertValues.addElement(section);
                        insertValues.addElement(currKey.toUpperCase());
                        insertValues.addElement(currVal);

                    }
                }

                // When every section's inner table is empty, no INSERT with an empty VALUES list
                // is sent, but the delete above has already removed the old rows.
                if (insertValues.isEmpty()) {
                    return;
                }

                PreparedStatement insertStatement = con.prepareStatement(configInsertCommand);
                for (int i = 0; i < insertValues.size(); i++) {
                    insertStatement.setString(i + 1, (String) insertValues.elementAt(i));
                }
                insertStatement.executeUpdate();
                insertStatement.close();
            }

        } catch (SQLException se) {

            writeToLog(se);
            throw new RemoteException("An error occured communicating with the database", se);
        }
    }


    /**
     * Returns null when no row matches. Keys are stored uppercased by the update methods, while
     * the keyword here is bound exactly as passed.
     */
    public String getConfigInformation(String realm, String link, String section,
                                       String keyword, Connection con)
            throws RemoteException {

        String returnValue = null;

        try {
            // -----------------------------------------------------------------------
            // Get the value of the passed keyword
            // -----------------------------------------------------------------------

            String valueQuery = "SELECT configValue FROM " + configTable + " bc " +
                    "WHERE bc.realm=? " +
                    "AND bc.link=? " +
                    "AND bc.section=? " +
                    "AND bc.configkey=?";
            PreparedStatement configValueStatement = con.prepareStatement(valueQuery);
            configValueStatement.setString(1, realm);
            configValueStatement.setString(2, link);
            configValueStatement.setString(3, section);
            configValueStatement.setString(4, keyword);

            ResultSet valuesFound = configValueStatement.executeQuery();

            // Only the first row is read; any further matches are ignored.
            if (valuesFound.next()) {
                returnValue = valuesFound.getString(1);
            }

            // Close up
            configValueStatement.close();

        } catch (SQLException se) {

            writeToLog(se);
            throw new RemoteException("An error occured communicating with the database", se);
        }

        return returnValue;
    }


    /**
     * Synchronized on the instance so concurrent entries are not interleaved. The file is opened
     * in append mode and closed on each call, so it is never held open between writes.
     */
    private synchronized void writeToLog(String stringToWrite) {

        try {

            // Write the specified string to the log
            BufferedWriter logWrite = new BufferedWriter(new FileWriter(getLogFileName(), true));
            logWrite.write(new Date().toString() + " " + stringToWrite);
            logWrite.newLine();
            logWrite.close();

        } catch (IOException ioe) {

            // A failed log write is only printed to standard error, so it cannot replace the
            // RemoteException the caller is about to throw.
            ioe.printStackTrace();
        }
    }

    /**
     * The trace is captured in memory first so it goes through the single-string writer as one
     * timestamped entry.
     */
    private synchronized void writeToLog(Exception e) {

        // Get the stack trace into a string and write it.
        StringWriter exceptionString = new StringWriter();
        PrintWriter exceptionHolder = new PrintWriter(exceptionString);
        e.printStackTrace(exceptionHolder);
        exceptionHolder.flush();

        writeToLog(exceptionString.toString());

        exceptionHolder.close();
    }

    private String getLogFileName() {
        // A bare name with no directory, so the file lands in the process's working directory;
        // family "abc" gives "abcconfigOps.log".
        return familyName + "configOps.log";
    }
}
