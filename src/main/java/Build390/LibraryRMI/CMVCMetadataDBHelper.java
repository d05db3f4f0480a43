package Build390.LibraryRMI;

import Build390.MBPartInfo;
import Build390.Metadata.Metadata;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataElement;
import Build390.Metadata.MetadataQueryFormatter;
import Build390.Metadata.MetadataReplaceResultElement;
import Build390.Metadata.MetadataReplaceResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes the part metadata (Build390Metadata) of the version ids of parts of a release.
 * Only the newest metadata of a version id (its latest VERSION time) counts.
 */
public class CMVCMetadataDBHelper
{
	/**
	 * The rows text is appended after VALUES, so it must be one or more parenthesized rows in this
	 * column order.
	 */
	private static final String INSERT = "INSERT INTO Build390Metadata (VERSIONID, VERSION, METADATAKEYWORD, METADATAVALUE) VALUES ";
	private String release;
	private Connection con;

	public CMVCMetadataDBHelper(String tempRelease, Connection tempCon)
	{
		release = tempRelease;
		con = tempCon;
	}

	/** Inserts the metadata of every part of the collection for each of its version ids. */
	public void createMetadata(MetadataCollection holder) throws SQLException
	{
		insert(MetadataQueryFormatter.formattedMetadata(holder));
	}

	/** Inserts the matched elements of the results for the version ids of their parts. */
	public void createMetadata(MetadataCollection holder, MetadataReplaceResults results) throws SQLException
	{
		insert(MetadataQueryFormatter.formattedMetadataElements(holder, results));
	}

	private void insert(String rows) throws SQLException
	{
		// An empty rows text would leave a bare VALUES, so nothing is inserted.
		if (rows.trim().length() == 0)
			return;
		Statement insert = con.createStatement();
		insert.executeUpdate(INSERT + rows);
		insert.close();
	}

	/** Replaces the metadata of each part of the collection with the newest metadata of its version ids. */
	public MetadataCollection getMetadata(MetadataCollection holder) throws SQLException
	{
		// Reads only the rows of each version id's latest VERSION, ordered by keyword so the
		// elements come in keyword order.
		PreparedStatement ps = con.prepareStatement("SELECT md.metadataKeyword, md.metadataValue, md.version FROM Build390Metadata md WHERE md.versionId=?"
			+ " and md.version=(SELECT max(m2.version) FROM Build390Metadata m2 WHERE m2.versionId=md.versionId) ORDER BY md.metadataKeyword");
		Map parts = holder.getPartsMap();
		for (Iterator keys = parts.keySet().iterator(); keys.hasNext();)
		{
			String key = (String) keys.next();
			Metadata metadata = holder.get(key);
			// The old elements are dropped first, so a part with no stored rows ends up with none.
			metadata.getElements().clear();
			for (Iterator ids = CMVCVersionDBHelper.versionIds((MBPartInfo) parts.get(key)).iterator(); ids.hasNext();)
			{
				// Version ids are held as strings and parsed here; an id that is not a number
				// throws NumberFormatException.
				ps.setInt(1, Integer.parseInt((String) ids.next()));
				ResultSet rs = ps.executeQuery();
				// Keyword and value are trimmed, and a null value is stored as an empty string.
				while (rs.next())
					metadata.add(rs.getString(1).trim(), rs.getString(2) == null ? "" : rs.getString(2).trim(), rs.getString(3));
				rs.close();
			}
		}
		ps.close();
		return holder;
	}

	/** Gives each matched metadata element of the parts its new keyword and value. */
	public void updateMetadata(MetadataCollection holder, Set results) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("UPDATE Build390Metadata SET metadataKeyword=?, metadataValue=? WHERE versionId=? and metadataKeyword=? and metadataValue=?");
		for (Iterator entries = results.iterator(); entries.hasNext();)
		{
			MetadataReplaceResultElement result = (MetadataReplaceResultElement) entries.next();
			MetadataElement oldElement = result.getOldElement();
			MetadataElement newElement = result.getNewElement();
			MBPartInfo part = holder.getPart(result.getPartName());
			for (Iterator ids = CMVCVersionDBHelper.versionIds(part).iterator(); ids.hasNext();)
			{
				// Keywords are upper-cased both in the new value and in the match against the old
				// row.
				ps.setString(1, newElement.getKeyword().toUpperCase());
				ps.setString(2, newElement.getValue());
				ps.setInt(3, Integer.parseInt((String) ids.next()));
				ps.setString(4, oldElement.getKeyword().toUpperCase());
				// Only rows with exactly the old keyword and value change. Every VERSION of the id
				// is updated, not only the newest.
				ps.setString(5, oldElement.getValue());
				ps.executeUpdate();
			}
		}
		ps.close();
	}
}
