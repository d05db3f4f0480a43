package Build390.LibraryRMI;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Helpers for the SQL the library server writes: quoting of literal values and readable SQL errors.
 */
public class SQLUtilities
{
	/** The message, SQL state and error code of the exception and of every exception chained to it. */
	public static String getSQLExceptionAsString(SQLException se)
	{
		StringBuffer text = new StringBuffer();
		// Follows the getNextException chain, because one failure, such as a batch, can carry
		// several errors. Each exception gives one line.
		for (SQLException one = se; one != null; one = one.getNextException())
		{
			text.append("SQLState: ").append(one.getSQLState()).append(" Error code: ").append(one.getErrorCode())
				.append(" Message: ").append(one.getMessage()).append("\n");
		}
		return text.toString();
	}

	/** Doubles each single quote, so the value can stand inside a quoted SQL literal. */
	public static String padWithQuotes(String value)
	{
		// For example O'Brien becomes O''Brien. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/** The database product, driver and user of the connection (debugging). */
	public static String getDatabaseInformation(Connection con) throws SQLException
	{
		DatabaseMetaData md = con.getMetaData();
		// Every part comes from the driver's metadata; a value the driver returns as null is
		// written as "null".
		return new StringBuffer().append("Database: ").append(md.getDatabaseProductName()).append(" ").append(md.getDatabaseProductVersion())
			.append("\nDriver: ").append(md.getDriverName()).append(" ").append(md.getDriverVersion())
			.append("\nURL: ").append(md.getURL()).append("\nUser: ").append(md.getUserName()).toString();
	}
}
