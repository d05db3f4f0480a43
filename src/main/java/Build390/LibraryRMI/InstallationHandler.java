package Build390.LibraryRMI;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Installs the library server's own tables in the family's database: the settings (Build390Config),
 * the part metadata (Build390Metadata) and the track metadata (Build390TrackMD). Tables already
 * there are left as they are. It also names the family that cmvcLibraryClientCalls works on.
 */
public class InstallationHandler
{
	/**
	 * Each entry is a table name and its column list. A table is created only when the catalog
	 * shows no columns for it; a table already there is never altered, even if its columns differ.
	 */
	private static final String[][] TABLES = {
		{"Build390Config", "(realm VARCHAR(16) NOT NULL, link VARCHAR(64) NOT NULL, section VARCHAR(64) NOT NULL, configKey VARCHAR(64) NOT NULL, configValue VARCHAR(1024))"},
		{"Build390Metadata", "(versionId INT NOT NULL, version TIMESTAMP NOT NULL, metadataKeyword VARCHAR(64) NOT NULL, metadataValue VARCHAR(1024))"},
		{"Build390TrackMD", "(trackId INT NOT NULL, version TIMESTAMP NOT NULL, metadataKeyword VARCHAR(64) NOT NULL, metadataValue VARCHAR(1024))"}};

	public InstallationHandler(Connection con, String family) throws SQLException
	{
		for (int i = 0; i < TABLES.length; i++)
		{
			// The family name is used as the schema to look in; the connection's current schema is
			// tried after it.
			if (db2DatabaseOperations.columnsForTable(TABLES[i][0], family, con).isEmpty())
			{
				Statement create = con.createStatement();
				create.executeUpdate("CREATE TABLE " + TABLES[i][0] + " " + TABLES[i][1]);
				create.close();
			}
		}
		// Only reached when every table exists or was created; a failing CREATE leaves the family
		// unnamed by this call.
		cmvcLibraryClientCalls.setFamily(family);
	}
}
