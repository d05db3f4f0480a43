package Build390.LibraryRMI;

import Build390.MBPartInfo;
import Build390.Metadata.BuiltPartInfo;
import Build390.Metadata.MetadataCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Finds the library version ids that carry the metadata of parts of a release, and deletes the
 * metadata kept for them.
 */
public class CMVCVersionDBHelper
{
	/** the versions changed under a v.* SID, else the file's current version (as cmvcMetadataOperations.updatePartMetadata) */
	private static final String VERSIONQUERY = "SELECT DISTINCT cv.VersionId FROM ChangeView cv WHERE cv.pathname=? and cv.releaseName=? and cv.versionSID LIKE 'v.%'"
		+ " UNION SELECT DISTINCT nuVersionId FROM FileView WHERE releaseName=? and nupathname=? and 0=(SELECT count(*) FROM changeview cv2"
		+ " WHERE cv2.versionSID LIKE 'v.%' and cv2.pathname=? and cv2.releaseName=?)";
	private String release;
	private Connection con;

	public CMVCVersionDBHelper(String tempRelease, Connection tempCon)
	{
		release = tempRelease;
		con = tempCon;
	}

	/** Gives each part of the collection the version ids found for its path. */
	public void setVersion(MetadataCollection holder) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement(VERSIONQUERY);
		for (Iterator parts = holder.getPartsMap().values().iterator(); parts.hasNext();)
		{
			MBPartInfo part = (MBPartInfo) parts.next();
			String path = MetadataCollection.getKey(part);
			// A single leading slash is dropped before the path goes into the query.
			if (path.startsWith("/"))
				path = path.substring(1);
			// The values for the six placeholders, in query order: change pathname and release,
			// file release and pathname, then the count's pathname and release.
			String[] values = {path, release, release, path, path, release};
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			// Every returned id is passed to the part, one call per row.
			while (rs.next())
			{
				if (part instanceof BuiltPartInfo)
					((BuiltPartInfo) part).setVersionId(rs.getString(1));
				else
					part.setVersion(rs.getString(1));
			}
			rs.close();
		}
		ps.close();
	}

	/** Deletes the metadata of the version ids of the parts. */
	public void deleteVersion(Map partsMap) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("DELETE FROM Build390Metadata WHERE versionId=?");
		for (Iterator parts = partsMap.values().iterator(); parts.hasNext();)
		{
			for (Iterator ids = versionIds((MBPartInfo) parts.next()).iterator(); ids.hasNext();)
			{
				// Deletes the rows of every VERSION of the id, not only the newest.
				ps.setInt(1, Integer.parseInt((String) ids.next()));
				ps.executeUpdate();
			}
		}
		ps.close();
	}

	/** The version ids of a part: a built part's set, else its one version when it has one. */
	static Set versionIds(MBPartInfo part)
	{
		// A built part's ids come from its own set; any other part yields at most one id.
		if (part instanceof BuiltPartInfo)
			return ((BuiltPartInfo) part).getVersionIds();
		Set ids = new HashSet();
		// A null or blank version gives an empty set, so the callers' loops skip the part.
		if (part.getVersion() != null && part.getVersion().trim().length() > 0)
			ids.add(part.getVersion().trim());
		return ids;
	}
}
