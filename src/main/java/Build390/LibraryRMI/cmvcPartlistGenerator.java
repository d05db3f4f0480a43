package Build390.LibraryRMI;

import Build390.MBPartInfo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the part list of a level or a track of a release into a work table of the connection, then
 * reads the parts and their metadata from it.
 * A delta part list holds the files changed by the level's tracks (or by the track); a full one
 * holds every file changed by those tracks or by the tracks of the release's committed or completed
 * levels. Each file is listed at its newest version among those changes. Files whose component or
 * directory (the path up to its last '/', "/" for the root) is not wanted are left out: the lists
 * name the wanted ones when their include flag is set, the unwanted ones otherwise.
 */
public class cmvcPartlistGenerator
{
	/**
	 * The work table is temporary and so belongs to the connection. It must not exist yet when
	 * populatePartlistTable creates it.
	 */
	private static final String TABLE = "Build390Partlist";
	/**
	 * Two parameters: level name, then release.
	 */
	private static final String LEVELTRACKS = "SELECT lm.trackId FROM LevelMembers lm, Levels l, Releases r WHERE lm.levelId=l.id and l.releaseId=r.id and l.name=? and r.name=?";
	/**
	 * Two parameters: defect name, then release.
	 */
	private static final String TRACK = "SELECT t.id FROM Tracks t, Defects d, Releases r WHERE t.defectId=d.id and t.releaseId=r.id and d.name=? and r.name=?";
	/**
	 * One more parameter, the release. Appended to either query above for a full part list.
	 */
	private static final String COMMITTEDTRACKS = " UNION SELECT lm.trackId FROM LevelMembers lm, Levels l, Releases r WHERE lm.levelId=l.id and l.releaseId=r.id and r.name=? and l.state in ('commit', 'complete')";
	/**
	 * Refers to the alias pl, so a query using it must name the work table pl.
	 */
	private static final String LATESTMD = "(SELECT max(m2.version) FROM Build390Metadata m2 WHERE m2.versionId=pl.versionId)";

	public String populatePartlistTable(Connection con, boolean delta, boolean isLevel, String levelOrTrack, String release,
		Vector components, boolean includeComponents, Vector directories, boolean includeDirectories) throws RemoteException
	{
		try
		{
			// Checked first, so an unknown level or track is reported as such rather than giving
			// an empty list.
			String exists = isLevel ? "SELECT l.id FROM Levels l, Releases r WHERE l.releaseId=r.id and l.name=? and r.name=?" : TRACK;
			ResultSet found = query(con, exists, new String[] {levelOrTrack, release});
			boolean isThere = found.next();
			found.getStatement().close();
			if (!isThere)
			{
				throw new RemoteException((isLevel ? "The level " : "The track ") + levelOrTrack + " was not found in the release " + release + ".");
			}
			String tracks = (isLevel ? LEVELTRACKS : TRACK) + (delta ? "" : COMMITTEDTRACKS);
			// Parameters in query order: the release, then the track query twice. Delta: release,
			// name, release, name, release (5). Full: release, name, release, release, name,
			// release, release (7).
			String[] values = delta ? new String[] {release, levelOrTrack, release, levelOrTrack, release}
				: new String[] {release, levelOrTrack, release, release, levelOrTrack, release, release};
			// Per file only the change with the highest version among the tracks is kept. It
			// counts as 'delta' when the file has any earlier version, else 'create'. A missing
			// component, type or code page reads as '-', so the component filter sees '-' for such
			// files.
			ResultSet changes = query(con, "SELECT p.name, v.id, v.SID, v.changeDate, COALESCE(f.compName, '-'), COALESCE(f.type, '-'), COALESCE(f.codePage, '-'), c.trackId,"
				+ " CASE WHEN EXISTS (SELECT c0.versionId FROM Changes c0 WHERE c0.fileId=f.id and c0.versionId<c.versionId) THEN 'delta' ELSE 'create' END"
				+ " FROM Files f, Releases r, Path p, Changes c, Versions v WHERE f.releaseId=r.id and r.name=? and p.id=f.nuPathId and c.fileId=f.id and v.id=c.versionId"
				+ " and c.trackId IN (" + tracks + ") and c.versionId=(SELECT max(c2.versionId) FROM Changes c2 WHERE c2.fileId=f.id and c2.trackId IN (" + tracks + "))", values);
			Statement create = con.createStatement();
			create.executeUpdate("CREATE TEMPORARY TABLE " + TABLE + " (pathName VARCHAR(254), directory VARCHAR(254), name VARCHAR(254), versionId INT,"
				+ " versionSID VARCHAR(32), changeDate VARCHAR(32), compName VARCHAR(64), fileType VARCHAR(16), codePage VARCHAR(16), trackId INT, changeType VARCHAR(8))");
			create.close();
			PreparedStatement insert = con.prepareStatement("INSERT INTO " + TABLE + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			while (changes.next())
			{
				String path = changes.getString(1);
				// Example: "src/a/b.c" gives the directory "src/a/" and the name "b.c". "readme"
				// gives "/" and "readme".
				int slash = path.lastIndexOf('/');
				String directory = slash < 0 ? "/" : path.substring(0, slash + 1);
				// A part is skipped when its presence in a list differs from that list's flag.
				// Include true keeps only the listed entries; include false drops them. A null
				// list filters nothing. Directories must match exactly, trailing '/' included.
				if (components != null && components.contains(changes.getString(5)) != includeComponents
					|| directories != null && directories.contains(directory) != includeDirectories)
					continue;
				// In the column order of the work table.
				String[] row = {path, directory, path.substring(slash + 1), changes.getString(2), changes.getString(3), changes.getString(4),
					changes.getString(5), changes.getString(6), changes.getString(7), changes.getString(8), changes.getString(9)};
				for (int i = 0; i < row.length; i++)
					insert.setString(i + 1, row[i]);
				insert.addBatch();
			}
			// All rows are written in one batch after the read.
			insert.executeBatch();
			insert.close();
			changes.getStatement().close();
			// The name is handed back for getPartlist and getMetadata on the same connection.
			return TABLE;
		}
		catch (SQLException se)
		{
			// Only SQL errors are wrapped here; the not-found RemoteException passes out
			// unchanged.
			throw new RemoteException("An SQL error occurred building the part list of " + levelOrTrack + " in the release " + release + ".\n"
				+ SQLUtilities.getSQLExceptionAsString(se));
		}
	}

	/** The parts of the work table as MBPartInfo, by path; SCODE and DISTTYPE come from the part's newest metadata. */
	public Vector getPartlist(Connection con, String table, boolean includeScode, boolean includeDisttype, boolean includeCodepage) throws RemoteException
	{
		Vector parts = new Vector();
		try
		{
			// Only the newest metadata version of the part counts. max picks one value if the
			// keyword occurs more than once there; with no such keyword the column is null.
			ResultSet rs = query(con, "SELECT pl.versionSID, pl.changeDate, pl.compName, pl.directory, pl.name, pl.changeType, pl.fileType, pl.codePage,"
				+ " (SELECT max(md.metadataValue) FROM Build390Metadata md WHERE md.versionId=pl.versionId and md.metadataKeyword='DISTTYPE' and md.version=" + LATESTMD + "),"
				+ " (SELECT max(md.metadataValue) FROM Build390Metadata md WHERE md.versionId=pl.versionId and md.metadataKeyword='SCODE' and md.version=" + LATESTMD + ")"
				+ " FROM " + table + " pl ORDER BY pl.pathName", new String[0]);
			while (rs.next())
			{
				// The flags only blank out columns; the query always reads them.
				parts.addElement(new MBPartInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6),
					rs.getString(7), includeCodepage ? rs.getString(8) : null, includeDisttype ? rs.getString(9) : null, includeScode ? rs.getString(10) : null));
			}
			rs.getStatement().close();
			return parts;
		}
		catch (SQLException se)
		{
			throw new RemoteException("An SQL error occurred reading the part list.\n" + SQLUtilities.getSQLExceptionAsString(se));
		}
	}

	/**
	 * The newest metadata of the parts: path -> (version -> (KEYWORD -> value, BUILD390METADATAVERSION ->
	 * the digits of the metadata's time)). With trackMetadata, the newest metadata of the track that
	 * made the part's version is added over it.
	 */
	public Hashtable getMetadata(Connection con, String table, boolean trackMetadata) throws RemoteException
	{
		Hashtable metadata = new Hashtable();
		try
		{
			// Column 6 marks the source: 1 for part metadata, 2 for track metadata.
			String query = "SELECT pl.pathName, pl.versionSID, md.metadataKeyword, md.metadataValue, md.version, 1 FROM " + table + " pl, Build390Metadata md"
				+ " WHERE md.versionId=pl.versionId and md.version=" + LATESTMD;
			if (trackMetadata)
			{
				query += " UNION SELECT pl.pathName, pl.versionSID, tmd.metadataKeyword, tmd.metadataValue, tmd.version, 2 FROM " + table + " pl, Build390TrackMD tmd"
					+ " WHERE tmd.trackId=pl.trackId and tmd.version=(SELECT max(t2.version) FROM Build390TrackMD t2 WHERE t2.trackId=pl.trackId)";
			}
			// Ordering by the source puts track rows last, so a track value overwrites a part
			// value with the same keyword.
			ResultSet rs = query(con, query + " ORDER BY 6", new String[0]);
			while (rs.next())
			{
				// Nested by path, then by the version's SID.
				Hashtable versions = (Hashtable) metadata.get(rs.getString(1));
				if (versions == null)
				{
					versions = new Hashtable();
					metadata.put(rs.getString(1), versions);
				}
				Hashtable keywords = (Hashtable) versions.get(rs.getString(2));
				if (keywords == null)
				{
					keywords = new Hashtable();
					versions.put(rs.getString(2), keywords);
				}
				// Keywords and values are trimmed; a null value is stored as "".
				keywords.put(rs.getString(3).trim(), rs.getString(4) == null ? "" : rs.getString(4).trim());
				// Every row sets it again. All rows of one source share the newest time and track
				// rows come last, so a part with track metadata keeps the track's time.
				keywords.put("BUILD390METADATAVERSION", rs.getString(5).replaceAll("[^0-9]", ""));
			}
			rs.getStatement().close();
			return metadata;
		}
		catch (SQLException se)
		{
			throw new RemoteException("An SQL error occurred reading the metadata of the part list.\n" + SQLUtilities.getSQLExceptionAsString(se));
		}
	}

	private ResultSet query(Connection con, String sql, String[] values) throws SQLException
	{
		// The statement stays open with its result set; callers close it through
		// getStatement().close().
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		return ps.executeQuery();
	}
}
