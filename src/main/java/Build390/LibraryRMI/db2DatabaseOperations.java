package Build390.LibraryRMI;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Questions about the library database's catalog.
 */
public class db2DatabaseOperations
{
	/**
	 * The column names of the table, empty when the table does not exist. The table is looked up in
	 * the schema named schema, else in the connection's current schema; names are matched without
	 * regard to case.
	 */
	public static Collection columnsForTable(String table, String schema, Connection con) throws SQLException
	{
		Collection columns = new ArrayList();
		String current = con.getSchema();
		DatabaseMetaData md = con.getMetaData();
		// The named schema is tried first; the current schema is tried only when that found
		// nothing. A null schema is skipped.
		String[] schemas = {schema, current};
		for (int i = 0; i < schemas.length && columns.isEmpty(); i++)
		{
			if (schemas[i] == null)
				continue;
			// DB2 folds unquoted names to upper case, PostgreSQL to lower case
			ResultSet rs = md.getColumns(null, schemas[i].toLowerCase(), table.toLowerCase(), null);
			while (rs.next())
				columns.add(rs.getString("COLUMN_NAME"));
			rs.close();
			if (columns.isEmpty())
			{
				// Tried only when the lower-case lookup found nothing, so no column is listed
				// twice.
				rs = md.getColumns(null, schemas[i].toUpperCase(), table.toUpperCase(), null);
				while (rs.next())
					columns.add(rs.getString("COLUMN_NAME"));
				rs.close();
			}
		}
		// Also empty when both schemas are null.
		return columns;
	}
}
