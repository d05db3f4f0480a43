/*
 * Carries part metadata for a track, named by release and defect, through a per-track hash held by
 * the service server, and escapes quotes for SQL literals. storeMetadataHash reads the metadata
 * rows of each part's latest change in the track and stores them in the hash, grouped by path
 * name. setMetadataForTrack later reads the track's latest part list, inserts each stored row
 * under that part's current version id and then clears the part from the hash. storeMetadataHash
 * must therefore run first for anything to be written, and parts with nothing in the hash are
 * skipped.
 */
package Build390.LibraryRMI;

import Build390.GeneralError;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class MetadataTransferOperations
{
	public static void storeMetadataHash(String release, String defect,
			ServiceOperations serviceServer) throws RemoteException
	{
		String safeRelease = escapeForSQL(release);
		String safeDefect = escapeForSQL(defect);
		// For each file, the subquery picks the latest addDate among this track's changes whose
		// versionSID starts with "v.", so only metadata from that change is returned. Each row
		// holds pathname, version, keyword and value, in that order.
		String metadataQuery = ("SELECT DISTINCT c.pathname, md.version, " +
				"md.metadatakeyword, md.metadatavalue FROM Build390Metadata md, " +
				"ChangeView c WHERE md.versionid=c.versionid and c.releaseName='" +
				safeRelease + "' and c.defectname='" + safeDefect + "' and " +
				"c.addDate=(SELECT max(addDate) FROM ChangeView c2 " +
				"WHERE c2.releaseName='" + safeRelease + "' and c2.defectname='" +
				safeDefect + "' and c2.fileid=c.fileid and c2.versionSID LIKE 'v.%')");
		Vector metadataResults = serviceServer.getCmvcOperationsServer().executeQuery(
				metadataQuery, null, null, true, true);
		
		// Now map these based on their part names
		HashMap allMetadataMap = new HashMap();
		// Groups rows by pathname, with a HashSet per part so that identical rows collapse. For
		// example, three rows for a.c and one for b.c give two keys with sets of size 3 and 1.
		for (int i = 0; i < metadataResults.size(); i++)
		{
			Vector oneRow = (Vector) metadataResults.elementAt(i);
			String pathName = (String) oneRow.elementAt(0);
			HashSet metadataFoundForPart = (HashSet) allMetadataMap.get(pathName);
			if (metadataFoundForPart == null)
			{
				metadataFoundForPart = new HashSet();
				allMetadataMap.put(pathName, metadataFoundForPart);
			}
			metadataFoundForPart.add(oneRow);
		}
		
		try
		{
			Iterator pathIterator = allMetadataMap.keySet().iterator();
			while (pathIterator.hasNext())
			{
				String onePathName = (String) pathIterator.next();
				HashSet metadataForOneFile = (HashSet) allMetadataMap.get(onePathName);
				serviceServer.putMetadataInHash(release, defect, onePathName, metadataForOneFile);
			}
		}
		catch (GeneralError ge)
		{
			// A GeneralError stops the loop, and parts already handed to putMetadataInHash stay in
			// the hash.
			throw new RemoteException(ge.getMessage(), ge);
		}
	}

	public static void setMetadataForTrack(String release, String defect,
			ServiceOperations serviceServer) throws RemoteException
	{
		String safeRelease = escapeForSQL(release);
		String safeDefect = escapeForSQL(defect);
		// Unlike the query in storeMetadataHash, this subquery has no versionSID filter, so each
		// file's latest change in the track supplies the versionId that the stored metadata is
		// attached to.
		String partlistQuery = ("SELECT DISTINCT pathname, versionid FROM " +
				"ChangeView o WHERE releaseName='" + safeRelease + "' and " +
				"defectname='" + safeDefect + "' and " +
				"addDate=(SELECT max(addDate) FROM ChangeView c " +
				"WHERE c.releaseName='" + safeRelease + "' and c.defectname='" +
				safeDefect + "' and c.fileid=o.fileid)");
		Vector trackPartlist = serviceServer.getCmvcOperationsServer().executeQuery(
				partlistQuery, null, null, true, true);
		
		// For every part - try to get its metadata and add it to our metadata table
		// for that track
		for (int i = 0; i < trackPartlist.size(); i++)
		{
			Vector oneRow = (Vector) trackPartlist.elementAt(i);
			String pathName = (String) oneRow.elementAt(0);
			String versionId = (String) oneRow.elementAt(1);
			
			// Null means nothing was stored for this part, so it gets no inserts and no clear.
			HashSet metadataForPart = serviceServer.getServiceOpInfo().getMetadataFromHash(
					release, defect, pathName);
			if (metadataForPart != null)
			{
				// Now let's insert each value into the Build390Metadata table
				Iterator metadataIterator = metadataForPart.iterator();
				while (metadataIterator.hasNext())
				{
					Vector oneMetadataRow = (Vector) metadataIterator.next();
					// Indices follow the column order of the storeMetadataHash query; the stored
					// version is kept, but the versionId comes from the current part list.
					String version = (String) oneMetadataRow.elementAt(1);
					String keyword = (String) oneMetadataRow.elementAt(2);
					String value = (String) oneMetadataRow.elementAt(3);
					
					String metadataUpdateCommand = ("INSERT INTO Build390Metadata " +
							"(VERSIONID, VERSION, METADATAKEYWORD, METADATAVALUE) VALUES (?, ?, ?, ?)");
					try
					{
						Connection dbConn = serviceServer.getCmvcOperationsServer().getDBConnection();
						PreparedStatement insertStatement = dbConn.prepareStatement(metadataUpdateCommand);
						insertStatement.setString(1, versionId);
						insertStatement.setString(2, version);
						insertStatement.setString(3, keyword);
						insertStatement.setString(4, value);
						insertStatement.executeUpdate();
						insertStatement.close();
						dbConn.close();
					}
					catch (SQLException se)
					{
						// Rows inserted before the failure remain in the table, and the part stays
						// in the hash because the clear below is never reached.
						throw new RemoteException("There was an error setting the metadata for part " +
								pathName + " in track " + defect + " in release " + release, se);
					}
				}
				
				try
				{
					// The part leaves the hash only after every one of its rows was inserted.
					serviceServer.clearMetadataFromHash(release, defect, pathName);
				}
				catch (GeneralError ge)
				{
					throw new RemoteException(ge.getMessage(), ge);
				}
			}
		}
	}
	
	/**
	 * Walks the string one character at a time and turns each single quote into two, so it's
	 * becomes it''s. An empty string gives an empty result; callers pass null through escapeForSQL
	 * instead.
	 */
	protected static String processStringForSQLQuery(String origString)
	{
		String returnString = new String();
		for (int stringPosition = 0; stringPosition < origString.length(); stringPosition++)
		{
			String testString = origString.substring(stringPosition, stringPosition + 1);
			if (testString.equals("'"))
			{
				returnString = returnString + "''";
			}
			else
			{
				returnString = returnString + testString;
			}
		}
		return returnString;
	}

	// Doubles single quotes for use inside a quoted SQL literal; null is passed through unchanged
	static String escapeForSQL(String text)
	{
		if (text == null)
		{
			return null;
		}
		return processStringForSQLQuery(text);
	}
}
