package Build390.LibraryRMI;

import Build390.MBABuild;
import Build390.MBPBuild;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataReplaceResults;
import Build390.Metadata.ReplaceParameters;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////
/**	This is the top level interface which defines the external methods for
 *	allowing a remote machine to interface to the Build/390 server for
 *	performing required cmvc operations.
 *
 */
public interface LibraryOperationsServerInterface extends Remote
{
	/**
	 *	This method is used to update the configuration information
	 * on the server side DB
	 */
	public void updateConfigInformation(String release, String partName,
						Hashtable prereqList, String type, String user,
						String password, boolean allowCreate)
						throws RemoteException;

	/**
	 *	This method is used to retrieve the configuration information
	 * for a part from the server side DB
	 */
	public String getConfigInformation(String release, String partVersionId,
					String user, String password, String type, String family) throws RemoteException;
        
	/**
	 *	This method is used to update the metadata for
	 *	a part on the server side.
	 */
	public void updatePartMetadata(String release, String partName,
						Hashtable metadataOptions, String user, String password,
						String type, boolean allowCreate) throws RemoteException;

	/**
	 *	This method is used to get ALL the metadata for a particular part.
	 *	It is passed a collection of metadata for that part which
	 *	should be updated.
	 */
	public MetadataCollection updatePartMetadata(String release, MetadataCollection partMetadata,
						String partName, String user, String password, boolean allowCreate)
						throws RemoteException;

	/**
	 * This method is used to retrieve the metadata for a given part name.  It is 
	 * passed a MetadataCollection object and should return the same type of object
	 * containing the actual metadata found in the DB
	 */
	public MetadataCollection getPartMetadata(String release, MetadataCollection partMetadata,
						String partName, String user, String password, boolean allowCreate)
						throws RemoteException;
        
	/**
	 *	This method is used to do a search and replace user metadata
	 *	keywords/values for a particular part.
	 */
	public MetadataReplaceResults searchAndReplacePartMetadata(String release,
						MetadataCollection partMetadata, ReplaceParameters replaceParms,
						String partName, String user, String password, boolean allowCreate) throws RemoteException;

	/**
	 *	This method is used to do a replace user metadata
	 *	keywords/values for a particular part.  The replace parms used can
	 *	be the same as the ones used in the search method.
	 */
	public MetadataReplaceResults replacePartMetadata(String release, MetadataCollection metadataCollection,
						MetadataReplaceResults replaceResults, ReplaceParameters replaceParms, String partName,
						String user, String password, boolean allowCreate)
						throws RemoteException;

	/**
	 *	This method is used to do an "insert" operation for a part's metadata.
	 *	Insert metadata simply takes the keywords/values passed and inserts them
	 *	into each version of the part passed in.
	 */
	public MetadataReplaceResults insertPartMetadata(String release, MetadataCollection metadataCollection,
						MetadataReplaceResults replaceResults, ReplaceParameters replaceParms, String partName,
						String user, String password, boolean allowCreate)
						throws RemoteException;

	/**
	 *	This method is used to update the metadata for a track
	 * on the server side DB
	 */
	public void updateTrackMetadata(String release, String partName,
						Hashtable metadataProperties, String user, String password,
						String type, boolean allowCreate)
						throws RemoteException;

	/**
	 *	This is used to execute a query and return the results.
	 */
	public Vector executeQuery(String queryString, String user, String password)
			throws RemoteException;

	/**
	 *	This is a method which allows us to get a track partlist which has had
	 *	various screens applied to it and therefore does not match the actual level
	 *	partlist in cmvc.
	 */
	public Hashtable getPartlist(String primaryTrack, String candidateFlag,
             boolean excludeCandidates, boolean exactRelMatch,
             Vector ignoreRelFilterList, boolean excludeIgnoredRels,
             Vector onlySubtypes, boolean excludeSubtypes,
             boolean excludeDeleted, boolean onlyAddedParts,
             boolean ignoreVersions, boolean ignoreSIDBranches,
             boolean excludeV, String user, String password)
             throws RemoteException;

	/**
	 *	This is the method through which PTF information can be sent to a server
	 *	for storing in the database.
	 */
	public void sendPTFToServer(MBPBuild thePTF) throws RemoteException;

	/**
	 *	This is the method through which APAR information can be sent to a server
	 *	for storing in the database.
	 */
	public void sendAparToServer(MBABuild theApar) throws RemoteException;

	/**
	 *	This returns all the ptfs with a status of failed or running
	 */
	public Hashtable getAllFailedPTFs() throws RemoteException;

	/**
	 * Method for checking whether a table is missing.
	 */
	public boolean isTableMissing(String tableName) throws RemoteException;

	/**
	 * Returns the version number of the build390 server
	 */
	public String getServerVersion() throws RemoteException;
}
