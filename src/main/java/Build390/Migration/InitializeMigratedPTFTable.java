/*
 * Creates the Build390MigPTFs table, with one VARCHAR(25) name column, in a DB2 database and fills
 * it with names read from a file, one trimmed name per line. The arguments are database alias,
 * user, password and file path. main stores the first three in static fields that getDBConnection
 * reads, so no connection can be made before main sets them. Table creation and population each
 * open and close their own connection.
 */
package Build390.Migration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

public class InitializeMigratedPTFTable {
  private static String PTFTABLENAME = "Build390MigPTFs";
  static {
    // Loads the DB2 JDBC driver once at class load. A failure here is only printed, and
    // getDBConnection loads the class again before each connection.
    refreshDBDriver();
  }

  private static void refreshDBDriver() {
    try {
      Class.forName ("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
    }
    catch (Exception e) {e.printStackTrace(); }
  }

  private static String dbURL = null;
  private static String dbUser = null;
  private static String dbPass = null;

  public static void main(String[] args) throws Exception {

    dbURL = "jdbc:db2:" + args[0];
    dbUser = args[1];
    dbPass = args[2];

    Vector ptfs = readFile(args[3]);

    createMigTable();

    populateTable(ptfs);
    System.out.println("initialization complete");
  }
  private static Vector readFile(String fileName) throws Exception {
    File ptfFile  = new File(fileName);
    BufferedReader ptfReader = new BufferedReader(new FileReader(ptfFile));
    String line = null;
    Vector returnPTFs = new Vector();
    while ((line = ptfReader.readLine()) != null) {
      returnPTFs.addElement(line.trim());
    }
    ptfReader.close();
    return returnPTFs;
  }

  private static void createMigTable() throws Exception {
    Connection con = getDBConnection();
    Statement createTableStatement = con.createStatement();
    createTableStatement.executeUpdate("CREATE TABLE " + PTFTABLENAME + " (name VARCHAR(25))");
    createTableStatement.close();
    con.close();
  }

  private static void populateTable(Vector ptfVector) throws Exception {

    Connection con = getDBConnection();
    Statement popStatement = con.createStatement();

    // single multi-row insert; quotes are doubled so each name stays a literal
    String insertCommand = "INSERT INTO " + PTFTABLENAME +
      " (name) VALUES ('" + ptfVector.firstElement().toString().replace("'", "''") +"')";

    // The loop starts at 1 because the first name is already in the statement. For names A and
    // O'B, the command ends with VALUES ('A'), ('O''B'). An empty file makes firstElement throw
    // before any insert runs.
    for (int i = 1; i < ptfVector.size(); i++) {
      String oneVal = (String)ptfVector.elementAt(i);
      insertCommand = insertCommand + ", ('" + oneVal.replace("'", "''") + "')";
    }
    popStatement.executeUpdate(insertCommand);
    popStatement.close();
    con.close();
  }

  private static Connection getDBConnection() throws Exception {
    Connection con;
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
    con = DriverManager.getConnection(dbURL, dbUser, dbPass);
    return con;
  }
}
