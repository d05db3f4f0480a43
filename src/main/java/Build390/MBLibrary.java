package Build390;

import Build390.LibraryRMI.Build390VersionRetriever;
import Build390.LibraryRMI.LibraryOperationsServerInterface;
import Build390.LibraryRMI.VersionInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.Metadata.BuiltPartInfo;
import Build390.Metadata.Mainframe.MetadataSettings;
import Build390.Metadata.Metadata;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataElement;
import Build390.Metadata.MetadataReplaceResults;
import Build390.Metadata.ReplaceParameters;

import com.ibm.sdwb.cmvc.client.api.ClientDefaults;
import com.ibm.sdwb.cmvc.client.api.Command;
import com.ibm.sdwb.cmvc.client.api.CommandConstraintException;
import com.ibm.sdwb.cmvc.client.api.CommandResults;
import com.ibm.sdwb.cmvc.client.api.FamilyInfo;
import com.ibm.sdwb.cmvc.client.api.FamilyNotFoundException;
import com.ibm.sdwb.cmvc.client.api.SessionData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class MBLibrary
{
	protected static final int OK=0;
	protected static final int NONEFOUND=1;
	protected static final int Batchcnt=20;
	protected static final String PARTSFILE="partlist1.parts";
	protected static final int INPUTERROR=2;
	protected static final int LEVELQUERY=1;
	protected static final int TRACKQUERY=3;
	protected MBLibraryInfo libInfo=null;
	protected LogEventProcessor lep = null;

	private Build390VersionRetriever versionRetriever = new Build390VersionRetriever();

	protected MBLibrary(MBLibraryInfo tempLibInfo, LogEventProcessor tempLep)
	{
		libInfo=tempLibInfo;
		lep = tempLep;
	}

	public MBLibraryInfo getLibraryInfo()
	{
		return libInfo;
	}

	/********************************************************************
	   This routine will generate a list of all parts included in the
	   release, level, etc. and create the partlist file.
	********************************************************************/
	public Vector makeListOfParts(MBDBuild build, BufferedWriter tout) throws MBBuildException
	{
		// used to collect metadata info.
		build.setPartInfoHash( new Hashtable());

		Vector allParts=null;
		BufferedWriter partfile;
		String levelOrTrack=null;
		boolean isLevelQuery=false;
		// Clevels are read first and utracks second, so when both are set the track list wins and
		// the query is a track query.
		if(build.getCLevels()!=null && build.getCLevels().trim().length()>0)
		{
			levelOrTrack=build.getCLevels();
			isLevelQuery=true;
		}
		if(build.getUTracks()!=null && build.getUTracks().trim().length()>0)
		{
			levelOrTrack=build.getUTracks();
			isLevelQuery=false;
		}
		// Precondition: at least one of clevels or utracks must be non-blank; if both are blank,
		// levelOrTrack is still null here and the trim call throws.
		if(levelOrTrack.trim().indexOf(" ")>-1)
		{
			// When the value holds spaces, only the second space-separated token is sent. For "A B
			// C" the query uses "B".
			levelOrTrack=MBUtilities.getNthToken(levelOrTrack, " ", 2);
		}
		// flag wheather to fetch metadata
		boolean includeScode=(build.getConfigInfo("VERIFY_MD_SETTINGS","scode") != null);
		// Disttype is never requested from the part list query; this flag stays false.
		boolean includeDisttype=false;
		boolean includeMetadata=false;
		boolean includeTrackMetadata = false;
		String useMDString;
		// Only a case-insensitive "TRUE" turns metadata on; a missing entry or any other value
		// leaves it off.
		if ((useMDString=build.getConfigInfo("METADATA","usemetadata")) != null) {
			includeMetadata=useMDString.toUpperCase().equals("TRUE");
		}
		// flag for metadata updating to native track (i.e. not a track in a level).
		String useTrackMDString;
		if ((useTrackMDString=build.getConfigInfo("METADATA","usetrackmetadata")) != null) {
			includeTrackMetadata=useTrackMDString.toUpperCase().equals("TRUE");
		}
		//
		//Setting things up for the RMI call
		//
		LibraryOperationsServerInterface opServer = getLibraryOpServer();
		// The local OS login is sent to the server along with the library username, so the server
		// sees both identities.
		String userLogin = System.getProperty("user.name");
		try
		{
			Hashtable returnHash=
				opServer.getPartlist(
					build.get_release(),
					levelOrTrack,
					isLevelQuery,
					build.get_deltaBuild(),
					build.getComponents(),
					!build.excludeComponent(),
					build.getDirectories(),
					!build.excludeDirectory(),
					includeScode,
					includeDisttype,
					true,
					includeMetadata,
					includeTrackMetadata, // flag for metadata updating to native track (i.e. not a track in a level).
					build.getSetup().getCurrentLibraryInfo().getLibraryUsername(),
					userLogin
				);

			// The metadata hash is read only when metadata was requested, so the part metadata
			// hash is left as it was when the flag is off.
			if (includeMetadata) {
				build.setPartMetadataHash((Hashtable)returnHash.get("METADATAHASH"));
			}

			// The result vector is expected to hold MBPartInfo objects; the cast in the write loop
			// depends on that.
			allParts = (Vector)returnHash.get("PARTLISTVECTOR");
			String queryLog=(String)returnHash.get("CONNECTIONLOGCONSTANT");
			if(queryLog!=null)
				lep.LogPrimaryInfo("Partlist Queries",queryLog,true);


		}
		catch(RemoteException re)
		{
			// The remote cause is passed on as the nested exception, so callers see the
			// server-side failure and not the RMI wrapper.
			throw new LibraryError(re.getMessage(), (Exception)re.detail );
		}
		int cnt=0;
		// The build path is joined to the file name with no separator, so getBuildPath() must
		// already end in one.
		String pfile=build.getBuildPath()+PARTSFILE;
		try
		{
			// The part list file is written even when the list is empty, so an empty file replaces
			// any earlier list before the error below is thrown.
			partfile=new BufferedWriter(new FileWriter(pfile));
			//write the partlist to a file
			Enumeration partElements=allParts.elements();
			while(partElements.hasMoreElements())
			{
				MBPartInfo currentElement=(MBPartInfo)partElements.nextElement();
				// Each line has four space-separated fields: directory, name, version, code page.
				// A part such as dir/a, x.c, 1.3, 819 is written as "dir/a x.c 1.3 819".
				partfile.write(currentElement.getDirectory()+" "+currentElement.getName()+" "+
										currentElement.getVersion()+" "+currentElement.getCodePage());
				partfile.newLine();
			}
			// On an IOException during a write the close call is skipped and the writer is left
			// open.
			partfile.close();

		}
		catch(IOException ioe)
		{
			throw new LibraryError("An error occurred when creating the output file "+pfile, ioe);
		}
		// An empty part list is an error: the note goes to the trace first, then the build is
		// stopped.
		if(allParts.size()==0)
		{
			try
			{
				tout.write("No parts found.");
				tout.newLine();
			}
			catch(IOException ioe)
			{
				throw new LibraryError("An error occurred when trying to write to the trace file", ioe);
			}
			throw new LibraryError("No Parts were found");
		}
		return allParts;
	}

	/**
	 * A part passes only when both its component and its directory pass. Each list works as an
	 * include list when the matching exclude flag is false, and as an exclude list when it is
	 * true.
	 */
	protected boolean isValidComponentAndDirectory(MBPartInfo part, MBDBuild build)
	{
		boolean validPart=true;
		// Non-short-circuit & and | are used, so contains() is evaluated on both branches; the
		// component and directory lists must not be null.
		validPart&=(build.excludeComponent() &  !build.getComponents().contains(part.getComponent()))|
				 (!build.excludeComponent() &  build.getComponents().contains(part.getComponent()));
		validPart&=(build.excludeDirectory() & !build.getDirectories().contains(part.getDirectory()))|
				 (!build.excludeDirectory() & build.getDirectories().contains(part.getDirectory()));
		return validPart;
	}

	/********************************************************************
	Routine to extract parts from the library.
	********************************************************************/
	public abstract void extractPart(String release, String level, String track, String partName,
									String directory, String component, String version, String outputPath,
									MBMainframeInfo gen) throws MBBuildException;

	/********************************************************************
	Routine to get list of level members for a given level/release name.
	********************************************************************/
	public abstract Set QueryLevelMembers(Set levels, String release) throws MBBuildException;

	/********************************************************************
	This method builds a vector of track-tokenized strings that contain
	all the tracks that a) belong to a given release, and b)belong to
	no level yet.
	Include state=true includes tracks from all states.  false - tracks from config and above
	********************************************************************/
	public abstract Set QueryUnassigned(Set tracks, String release, boolean includestates ) throws MBBuildException;

	/********************************************************************
	Routine that checks the connection to the library
	Returns status OK if successful
	********************************************************************/
	public abstract boolean CheckConnection() throws MBBuildException;

	/********************************************************************
	Routine that verifies that the release is valid.
	********************************************************************/
	public abstract int CheckRelease(String release) throws MBBuildException;

	/********************************************************************
	Routine that queries for driver members.
	Includestates - true=all tracks  false - tracks from config and above
	********************************************************************/
	public abstract Set QueryDriverMembers(String Driver, String Release, boolean includestates) throws MBBuildException;

	/********************************************************************
	Method that performs a CMVC query and loads each line of the output
	into a string that is put into a vector that will be returned.  The
	routine includes all tracks that aren't in I or above state.
	********************************************************************/
	public abstract Vector ReleaseQuery(String release) throws MBBuildException;

    /********************************************************************
	Method that performs a CMVC query and loads each line of the output
	into a string that is put into a vector that will be returned.  Passing
	in a flag 'includestates', to indicate if you want have just the config and
	above tracks (false), or all tracks including the locked orrejected
	ones(true).
	********************************************************************/
	public abstract Vector ReleaseQuery(String release, boolean includestates) throws MBBuildException;

	/********************************************************************
	Routine that retrieves the tracks that match the release and states.
	********************************************************************/
	public abstract Collection getListOfTracks(HashSet releases, HashSet states) throws MBBuildException;

	/********************************************************************
	The method 'reviewTrack' makes the transition from config to review.
	********************************************************************/
	public abstract void reviewTrack(String release, String broker, String Batchtrack) throws MBBuildException;

	/********************************************************************
	The method 'viewTrack' validates the user and checks the tracks'
	current state.  It returns a boolean indicating whether or not
	the user is the track's owner.
	********************************************************************/
	public abstract boolean viewTrack(String track,String release) throws MBBuildException;

	/********************************************************************
	The method 'tracksInIntegrate' returns a vector of the tracks
	that are in the integrate state.
	********************************************************************/
	public abstract Vector tracksInIntegrate(String release)  throws MBBuildException;

	/********************************************************************
	The method 'tracksInIntegrate' returns a vector of the tracks
	that are in the integrate state/or any state including tested and rejected
	********************************************************************/
	public abstract Vector tracksInIntegrate(String release, boolean xstate)  throws MBBuildException;

	/********************************************************************
	The method 'getCoreq' returns a vector of the coreqs for a track
	********************************************************************/
	public abstract Vector getCoreq(String dumrel, String Batchtrack) throws MBBuildException;

	/********************************************************************
	The method 'getPrereq' returns a Vector of the prereqs for a track.
	********************************************************************/
	public abstract Vector getPrereq(String dumrel, String Batchtrack) throws MBBuildException;

	/********************************************************************
	The method 'getTester'gets the tester for a track.
	********************************************************************/
	public abstract String getTester(String track) throws MBBuildException;

	/********************************************************************
	The method 'getUserAddress' returns the user's address given the name
	(should return, if the user is known).
	********************************************************************/
	public abstract String getUserAddress(String us) throws MBBuildException;

	/********************************************************************
	The method 'AddTrackToLevel' adds a track to a given level and also 
	enforces coreqs to be together in a level.  This is only done when running a 
	build as unbuild
	********************************************************************/
	public abstract void addTrackToLevel(String release, String level, String track, String coreqPrefix) throws MBBuildException;

	/********************************************************************
	The method 'removeTrackFromLevel' removes a track from a given level.
	********************************************************************/
	public abstract void removeTrackFromLevel(String track,String release,String level, String coreqPrefix) throws MBBuildException;

	/********************************************************************
	The method 'createLevel' creates a level and drops it in the FIX
	state.
	********************************************************************/
	public abstract void createLevel(String release, String level, String workPath) throws MBBuildException;

	/********************************************************************
	The method 'deleteLevel' deletes a level from the library
	********************************************************************/
	public abstract void deleteLevel(String level,String release,String user) throws MBBuildException;

	/********************************************************************
	The method 'integrateLevel' makes the transition from I to R
	********************************************************************/
	public abstract void integrateLevel(String release, String level, String workPath) throws MBBuildException;

	/********************************************************************
	The method 'renameLevel' renames a level.
	********************************************************************/
	public abstract void renameLevel(String level, String newName, String release, String user) throws MBBuildException;

	/********************************************************************
	The method 'checkLevel' verifies that the level is in a valid state.
	********************************************************************/
	public abstract Vector checkLevel(String release,String level, String makefilePath) throws MBBuildException;

	/********************************************************************
	The method 'SizeLevel' checks to see if the number of tracks in a level
	has changed between Makefile generation time and posting of results.
	********************************************************************/
	public abstract int sizeLevel(String release, String level, String makeFilePath) throws MBBuildException;

	/********************************************************************
	The method 'listTracksInRelease' returns a vector of the tracks in a
	release.
	********************************************************************/
	public abstract Vector listTracksInRelease(String release) throws MBBuildException;

	/********************************************************************
	The method 'listLevelsInRelease' returns a vector of the levels in a release.
	********************************************************************/
	public abstract Vector listLevelsInRelease(String release) throws MBBuildException;

	/********************************************************************
	The method 'listTracksInLevel' returns a vector of the tracks in a level.
	********************************************************************/
	public abstract Vector listTracksInLevel(String release, String level) throws MBBuildException;

	/********************************************************************
	The method 'listLevelsTrackIsIn' returns a vector of the levels a track is in.
	********************************************************************/
	public abstract Vector listLevelsTrackIsIn(String level, String track) throws MBBuildException;

	/********************************************************************
	The method 'isTrackInFixState' returns true if the track is in the fix state.
	********************************************************************/
	public abstract boolean isTrackInFixState(String track, String state) throws MBBuildException;

	/********************************************************************
	The method 'areTracksInReviewStateorGreater' returns a vector of the
	tracks that are in the review state or greater.
	********************************************************************/
	public abstract Vector areTracksInReviewStateorGreater(Vector tracks, String state)  throws MBBuildException;

	/********************************************************************
	The method 'commitLevel' marks a level as being committed in the
	library and updates its size.
	********************************************************************/
	public abstract void commitLevel(String release, String level, String xpath) throws MBBuildException;

	/********************************************************************
	The method 'certifyLevel' marks a level as certified in the library.
	********************************************************************/
	public abstract void certifyLevel(String level,String release,String user) throws MBBuildException;

	/********************************************************************
	The method 'buildLevel' marks a level as built in the library.
	********************************************************************/
	public abstract void buildLevel(String release, String level, String workPath) throws MBBuildException;

	/********************************************************************
	The method 'unbuildLevel' marks a level as unbuilt (certified in this case) in the library.
	********************************************************************/
	public abstract void unbuildLevel(String release, String level, String user) throws MBBuildException;

	/********************************************************************
	The method 'readyLevel' marks a level as ready in the library.
	********************************************************************/
	public abstract void readyLevel(String release, String level, String user) throws MBBuildException;


	/********************************************************************
	The commands run by 'getPrereqsAndCoreqs' to query CMVC for the
	coreqs and prereqs of the tracks sent to it.
	********************************************************************/
	protected abstract Command getPrereqsAndCoreqsCommand1(Object stuffToCheck, boolean includeintegrateAbove, Set missingreqs, String release) throws MBBuildException;
	/**
	 * Second query for getPrereqsAndCoreqs. Its result is read only for "prereq" lines; all other
	 * line types are ignored.
	 */
	protected abstract Command getPrereqsAndCoreqsCommand2(Object stuffToCheck, boolean includeintegrateAbove, Set missingreqs, String release) throws MBBuildException;

	protected abstract VersionInfo getServerVersion() throws MBBuildException;

	protected void setLogEventProcessor(LogEventProcessor lep)
	{
		this.lep = lep;
	}

	/********************************************************************
	The method 'getPrereqsAndCoreqs' queries CMVC and receives a listing
	with the coreqs and prereqs of the tracks sent to it.  This is used as
	part of determining which tracks need more dependencies resolved.
	********************************************************************/

	public Map getPrereqsAndCoreqs(Object stuffToCheck, boolean includeintegrateAbove, Set missingreqs  , String release) throws MBBuildException
	{
		//Keys = Tracks, values = MBLevelGraphNodes.  All tracks will be used as
		//keys.  MBLevelGraphNodes help establish chains of reqs that need to
		//be together.
		Map nodeTracker = new HashMap();
		//Set of tracks that have been keyed to avoid problems with reading in
		//the list of tracks in the first query twice (prereqs are in the list
		//read-in twice).
		Set allTracks = new HashSet();
		//Maps coreq group #'s to MBLevelGraphNodes.  A single query is being
		//used to obtain the coreqs and all but the first of a coreq group is
		//skipped.  The additional coreqs are obtained by getting the
		//MBLevelGraphNodes object they are in and adding them to that set
		//of MBLevelGraphNodes.
		Map coreqTracker = new HashMap();
		// Each result line is split on "|". The first field names the line type: "prereq", "coreq"
		// or "track".
		Command cmd;
		String checkResult;
		cmd = getPrereqsAndCoreqsCommand1(stuffToCheck, includeintegrateAbove, missingreqs , release);
		checkResult = runCommand(cmd);
		try
		{
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString;
			while((tempString=reader.readLine())!=null)
			{
				// Blank lines are skipped. A non-blank line whose type matches none of the three
				// is ignored.
				if(tempString.trim().length()>0)
				{
					StringTokenizer tempToke = new StringTokenizer(tempString,"|");
					String type = tempToke.nextToken();
					if(type.equals("prereq"))
					{
						// The field after the type is skipped; the track is the third field. A
						// line "prereq|x|T2|T1" gives track T2 with prereq T1.
						String track = tempToke.nextToken();
						track = tempToke.nextToken();
						String prereq = tempToke.nextToken();
						MBLevelGraphNode tempNode = (MBLevelGraphNode)nodeTracker.get(track);
						if(tempNode==null)
						{
							tempNode = new MBLevelGraphNode();
							tempNode.addMember(track);
							nodeTracker.put(track,tempNode);
						}
						// The prereq is recorded twice. The explicit copy is kept so it can be
						// removed when this node is merged with a coreq node.
						tempNode.addPrereq(prereq);
						//Keep track of prereqs so that they can be deleted
						//when the node for a track gets merged with the
						//node for a coreq.
						tempNode.addExplicitPrereq(prereq);
					} else {
						if(type.equals("coreq"))
						{
							// The coreq line layout is "coreq|group|track". All tracks in one
							// group end up sharing a single node.
							String coreqGroup = tempToke.nextToken();
							String track = tempToke.nextToken();
							// The first track seen for a group supplies the node. If that track
							// already has a prereq node, that node is reused so its prereqs carry
							// over to the whole group.
							MBLevelGraphNode tempNode = (MBLevelGraphNode)coreqTracker.get(coreqGroup);
							if(tempNode==null)
							{
								tempNode = (MBLevelGraphNode)nodeTracker.get(track);
								if(tempNode==null)
								{
									tempNode = new MBLevelGraphNode();
									nodeTracker.put(track,tempNode);
								}
								coreqTracker.put(coreqGroup,tempNode);
							}
							// A track already keyed to a node from a prereq line has that node
							// folded into the group node, so its prereqs stay with the group.
							if(nodeTracker.get(track)!=tempNode)
							{
								tempNode.mergeNode((MBLevelGraphNode)nodeTracker.get(track));
								nodeTracker.put(track,tempNode);
							}
							tempNode.addMember(track);
						} else {
							// The layout is "track|x|T": the second field is skipped and the third
							// is the track.
							if(type.equals("track"))
							{
								String track = tempToke.nextToken();
								track = tempToke.nextToken();
								// Tracks go into a set, so a track listed more than once still
								// gets only one node below.
								allTracks.add(track);
							}
						}
					}
				}
			}
			// Coreq grouping and the set of listed tracks come only from the first query. The
			// second query may add prereqs but never members or groups.
			reader.close();
			//Run a second query and read in data about prereqs for tracks
			//that aren't explicitly listed as prereqs of the requested
			//track.  For instance, if track C is a prereq of track B and
			//track D triggers class C, of tracks D and B are requested,
			//track D needs to have track C as a prereq so that it is
			//not left out of the next stage of building if one of the
			//tracks is found to not have its prereqs or coreqs met.
			cmd = getPrereqsAndCoreqsCommand2(stuffToCheck, includeintegrateAbove, missingreqs, release);
			checkResult = runCommand(cmd);
			reader = new BufferedReader(new StringReader(checkResult));
			while((tempString=reader.readLine())!=null)
			{
				if(tempString.trim().length()>0)
				{
					StringTokenizer tempToke = new StringTokenizer(tempString,"|");
					String type = tempToke.nextToken();
					if(type.equals("prereq"))
					{
						String track = tempToke.nextToken();
						track = tempToke.nextToken();
						String prereq = tempToke.nextToken();
						MBLevelGraphNode tempNode = (MBLevelGraphNode)nodeTracker.get(track);
						if(tempNode==null)
						{
							tempNode = new MBLevelGraphNode();
							tempNode.addMember(track);
							nodeTracker.put(track,tempNode);
						}
						// Prereqs from this pass are not added as explicit prereqs, so a later
						// coreq merge does not remove them.
						tempNode.addPrereq(prereq);
					}
				}
			}
			reader.close();
			//Make sure that all tracks read in from the query have a node
			//associated with them.
			Iterator trackIterator = allTracks.iterator();
			while(trackIterator.hasNext())
			{
				String testTrack = (String)trackIterator.next();
				if(nodeTracker.get(testTrack)==null)
				{
					MBLevelGraphNode tempNode = new MBLevelGraphNode();
					tempNode.addMember(testTrack);
					nodeTracker.put(testTrack,tempNode);
				}
			}
		} catch (IOException ioe)
		{
			// A read failure is logged, not thrown, so the caller gets whatever map was built up
			// to that point.
			lep.LogException("An error occurred while reading the list of prereqs and coreqs", ioe);
		}
		return nodeTracker;
	}


	/**
		Tests whether or not a part exists in a family.  If the part exists, the current
		part level that it is at is returned.  If it does not exists, null is returned.
	*/
	public abstract String checkForPart(String rel, String part) throws MBBuildException;


	protected String runCommand(Command cmvcCommand) throws MBBuildException
	{
		// Runs with no work path and no trace file.
		return runCommand(cmvcCommand, null, null);
	}


	protected String runCommand(Command cmvcCommand, String userCMVCWorkPathName, BufferedWriter traceFile) throws MBBuildException
	{
		String thisMethodName = new String("MBLibrary:runCommand");

		//Setup the java api to talk to the family.
		FamilyInfo familyInfo = CMVCJavaAPIInterface.getFamilyInfoObject(libInfo.getLibraryName(), libInfo.getLibraryAddress(), libInfo.getLibraryCMVCPortAsString());
		// A new family and session setup is built for every command; nothing is reused between
		// calls.
		ClientDefaults clientDefaults = CMVCJavaAPIInterface.getClientDefaults(libInfo.getLibraryUsername(), libInfo.isUsingPasswordAuthentication(), userCMVCWorkPathName);
		SessionData sessionData = new SessionData();
		sessionData.setClientDefaults(clientDefaults);


		// When the library name matches the OS login, ignoring case, the library name is passed as
		// the user and no password is looked up.
		if(libInfo.getLibraryName().toUpperCase().equals(System.getProperty("user.name").toUpperCase()))
		{
			CMVCJavaAPIInterface.handleAuthentication(
						System.getProperty("user.name"),
						libInfo.getLibraryName(),
						null,
						familyInfo,
						sessionData);
		} else {
			if(libInfo.isUsingPasswordAuthentication())
			{
				String pw = MBClient.GetPW(libInfo.getLibraryUsername()+"@"+libInfo.getLibraryAddress()+"@"+libInfo.getLibraryCMVCPortAsString(), false);
				CMVCJavaAPIInterface.handleAuthentication(
							System.getProperty("user.name"),
							libInfo.getLibraryUsername(),
							pw,
							familyInfo,
							sessionData);
			} else {
				CMVCJavaAPIInterface.handleAuthentication(
							System.getProperty("user.name"),
							libInfo.getLibraryUsername(),
							null,
							familyInfo,
						sessionData);
			}
		}

		cmvcCommand.setFamilyInfo(familyInfo);
		cmvcCommand.setSessionData(sessionData);

		//Logging information before submitting commad
		String obSpecValue=null;
		if(cmvcCommand.getObjectSpec()!=null)
		{
			obSpecValue=cmvcCommand.getObjectSpec().getValue();
		}
		// The logged line names the command and its object spec. The password is not part of it,
		// since it goes only to the authentication call.
		String commandInfo="CMVC command: "+cmvcCommand.getName()+" "+obSpecValue+"  Family Info: "+familyInfo+"  Client Defaults: "+clientDefaults;
		lep.LogPrimaryInfo("Debug",commandInfo,true);
		if(traceFile!=null)
		{
			try
			{
				traceFile.write(commandInfo);
				traceFile.flush();
			}
			catch(IOException ioe)
			{
				throw new GeneralError("An error occurred while writing to the trace file", ioe);
			}
		}

		// All callers share one MBThreadLimit per library name, so concurrent commands to a family
		// are capped at MBClient.LIBRARYTHREADLIMIT.
		MBThreadLimit libLimit;
		//Synchronized to make sure that only a single one of these is created
		//per library name.
		synchronized(MBClient.lockCache)
		{
			libLimit=(MBThreadLimit)MBClient.lockCache.get(libInfo.getLibraryName());
			if(libLimit==null)
			{
				libLimit=new MBThreadLimit(MBClient.LIBRARYTHREADLIMIT, lep);
				MBClient.lockCache.put(libInfo.getLibraryName(),libLimit);
			}
		}
		//check to see if ok to query family.
		libLimit.waitCounter();
		String outputString=null;
		try
		{
			CommandResults results = cmvcCommand.exec();
			outputString = CMVCJavaAPIInterface.checkCMVCResults(results, cmvcCommand, null);
		}
		catch(CommandConstraintException cce)
		{
			throw new LibraryError("The command was misformed: "+cmvcCommand.toString(), cce);
		}
		catch (FamilyNotFoundException fnfe)
		{
			throw new LibraryError("The family was not found: "+libInfo.getLibraryAddressFullFormat(), fnfe);
		}
		catch(Exception ioe)
		{
			throw new LibraryError("An error occurred communicating with the family", ioe);
		}
		finally
		{
			libLimit.notifyCounter();
		}
		return outputString;
	}


	//Tokenize the result of runCommand into a vector of strings.
	protected Vector makeVectorFromNthToken(String sourceString, int desiredPosition) throws LibraryError
	{
		Vector returnVector=new Vector();
		try
		{
			BufferedReader reader = new BufferedReader(new StringReader(sourceString));
			String tempString;
			while((tempString=reader.readLine())!=null)
			{
				// Each line is split on "|" and only the requested field is kept. Every line adds
				// an element, including blank ones.
				String desiredToken = MBUtilities.getNthToken(tempString,"|",desiredPosition);
				returnVector.addElement(desiredToken);
			}
			reader.close();
		}
		catch (IOException ioe)
		{
			throw new LibraryError("There was an error creating a vector from "+sourceString,ioe);
		}
		return returnVector;
	}

    /**
     *
     * Gets the metadata for a given part.  The metadata is collected from a given part in the
     * Library.  The metadata is a stored as a comma delimited string of key-value pairs.
     * a part's metadata is returned as a String even if it initially has more than one values
     * defined for a specific key.  For example :
     *
     *  SNAM A
     *  SNAM B
     *
     * key = 'SNAM' , value = 'A,B'
     *
     * @param release String used to identify the context for which the part's metadata will be fetched.
     * @param user String OS user currently executing this method
     * @return  String containing all parts and their metadata
     * @throws MBBuildException
     */

	public abstract String getPartMetadata(String release, String user) throws MBBuildException;

	/**
	 * returns the metadata version (tag) associated to a part.
	 * @param family
	 * @param build
	 * @return String metadata version associated to a part
	 * @throws MBBuildException
	 */
	public abstract  String getPartMetadataVersion(String family, MBBuild build) throws MBBuildException;

	/**
	 * gets the metadata for a given track in library. metadata is stored as sets of key-value pairs
	 * if an attribute is defined as multivalued, each value is separeted by a comma (,)
	 * For example :
	 *       SNAM A
	 *       SNAM B
	 * will be returned as:
	 *
	 *     key = 'SNAM', value = 'A,B'
	 * @param family String containing the name of the CMVC family
	 * @param trackNumber Trackname #####
	 * @return String containing metadata for a track
	 * @throws MBBuildException
	 */

	public abstract String getTrackMetadata(String family, String trackNumber) throws MBBuildException;

	/**
	 * Updates metadata for a given part at the specified family project
	 * @param metadataParameters Hashtable containing
	 * @param part String name of part
	 * @param family String name of family
	 * @throws MBBuildException
	 */
	public void updatePartMetadata(Hashtable metadataParameters, String part, String family) throws MBBuildException
	{
		// get the list of parts from the metadataElements
		MetadataCollection parameters = new MetadataCollection();
		// The text before the first "/" becomes the directory, and the rest, starting with that
		// "/", becomes the name. "src/a.c" gives directory "src" and name "/a.c". With no "/" past
		// position 0, the directory is "" and the whole string is the name.
		BuiltPartInfo tempInfo =
			new BuiltPartInfo("", "", part.indexOf("/") > 0 ? part.substring(0, part.indexOf("/")) : "", part.indexOf("/") > 0 ? part.substring(part.indexOf("/")) : part.substring(0), "N");
		parameters.add(tempInfo, metadataParameters);
		// get the metadata for this part
		Metadata metadataToUpdate = (Metadata) parameters.get(MetadataCollection.getKey(tempInfo));
		// get the distribution name of the part, to avoid
		// changing it if the metadata does not have this attribute.
		int index = metadataToUpdate.indexOfKeyword("DNM", "");
		if (index >= 0)
		{
			String value =((MetadataElement) metadataToUpdate.getElements().get(index)).getValue();
			((BuiltPartInfo) parameters.getPart(MetadataCollection.getKey(tempInfo))).setDistributionName(value);;
			System.out.println("distname ="+value);
		}

		updatePartMetadata(parameters, family);
	}

	/**
	 * Updates (add/delete/update) metadata for parts that belong to the following map:
	 *
	 * <H3><U>Data Structure:</U></H3>
	 *
	 * <PRE>
	 * partsMap           &lt;&lt;PartsMap&gt;&gt;
	 *   keys              : String containing the directory/part name
	 *   value             : &lt;&lt;PartMap&gt;&gt;
	 *                            keys             : null  or String  containing the system to update (null means all systems)
	 *                            values           : null or String  containing the codepage to update (null means all codepages)
	 *
	 * metadata           &lt;&lt;Metadata&gt;&gt;
	 *    keys              : MetaKeys
	 *                           keyword            : String in the range of {EXI, DNM}
	 *                           systeme            : String in the range of { MVS, VM}
	 *                           component          : String in the range of {r1, r2}
	 *    value             : MetaValueElementArrayLists
	 *                          MetaValueElement    : object holding value (String) and operation type (int)
	 *                                                    value             : String containing the value to be used for the given keyword
	 *                                                    patchobjectstring : String in the range of {"object", ".", "null"}
	 * </PRE>
	 * @param partsAndMetadataParameters MetadataCollection contains parts that will be updated.
	 * This parameter decides what to update and to which metadata attribute and value.
	 * @param family String contains the family name
	 * @return MetadataCollection returns updated metadata for each part.
	 * @throws MBBuildException
	 */
	public MetadataCollection updatePartMetadata(MetadataCollection partsAndMetadataParameters, String family) throws MBBuildException
	{
			LibraryOperationsServerInterface opServer = getLibraryOpServer();
			String familyUser=libInfo.getLibraryUsername();
			String password = null;
			if (libInfo.isUsingPasswordAuthentication())
				password = MBClient.GetPW(libInfo.getLibraryUsername()+"@"+libInfo.getLibraryAddress()+"@"+libInfo.getLibraryCMVCPortAsString(), false);
			String userLogin=System.getProperty("user.name");
			try
			{
				return opServer.updatePartMetadata(family, partsAndMetadataParameters, familyUser, userLogin, password, libInfo.isUsingPasswordAuthentication());
			}
			catch(RemoteException re)
			{
				// For the error text, only the first part's metadata is dumped; this assumes the
				// collection holds at least one part.
				Set partsSet = partsAndMetadataParameters.getPartsMap().keySet();
				throw new LibraryError("An error occurred while trying to update batch metadata in "
                                 + " " +family
								 +" for the following parts:"
								 + "\n"
								 +MetadataSettings.dumpPartsNames(partsSet)
								 + "*********************************\n"
								 +"Metadata :\n"
								 + MetadataSettings.getMetadataAsString( partsAndMetadataParameters.get((String) partsSet.iterator().next()))
								 + "\n"
								 + "*********************************\n"
								 + "familyUser ="+familyUser +"\n"
                                 + "userLogin  ="+userLogin+"\n"
								 + "*********************************\n"
								 +re.getMessage()+"\n"
                                 + "*********************************\n",
								 (Exception)re.getCause());
			}
	}


	public MetadataCollection getPartMetadata(MetadataCollection partsAndMetadataParameters, String family) throws MBBuildException
	{
		LibraryOperationsServerInterface opServer = getLibraryOpServer();
		String familyUser = libInfo.getLibraryUsername();
		String password = null;
		if (libInfo.isUsingPasswordAuthentication())
			password = MBClient.GetPW(libInfo.getLibraryUsername()+"@"+libInfo.getLibraryAddress()+"@"+libInfo.getLibraryCMVCPortAsString(), false);

		String userLogin = System.getProperty("user.name");
		try
		{
			return opServer.getPartMetadata(family, partsAndMetadataParameters, familyUser, userLogin, password, libInfo.isUsingPasswordAuthentication());
		}
		catch(RemoteException re)
		{
			throw new LibraryError("An error occurred while trying to query metadata in "
								 + " " +family
								 +" for the following parts:"
								 + "\n"
								 +MetadataSettings.dumpPartsNames(partsAndMetadataParameters.getPartsMap().keySet())
								 + "*********************************\n"
								 + "familyUser =" + familyUser +"\n"
								 + "userLogin  =" + userLogin +"\n"
								 + "*********************************\n"
								 + re.getMessage()+"\n"
                                 + "*********************************\n",
								 (Exception)re.getCause());
		}
	}


	/**
	 *
	 * Searches parts for matching metadata by providing a list of parts to the method.
	 * <pre>
	 *
	 * 1) List of parts  partsList -> :String     :String[]
	 *                                String:Directory/parts name
	 *                                array of String containing part name and directory
	 * 2) String containing the metadata to search <italic>SNAM=SCKBUILD</italic>   :String     :String[]
	 *                                String containing the metadata to find           :String[1]
	 * 3) Search in :List of systems       :String     :List{ALL, MVS, VM}
	 *                                            ALL -> search in both VM & MVS (SCODE based search only)
	 *                                            MVS -> search in MVS only
	 *                                            VM  -> search in VM only
	 *
	 * 4) Search code page: eg.'SBCS'., will onlt apply on MVS and VM
	 *
	 * </pre>
	 *
	 * @param partsAndMetadata MetadataCollection
	 * @param replaceParameters ReplaceParameters
	 * @param family String
	 * @throws MBBuildException if family was not found, no connection with family, or parameters are null
	 * @return MetadataReplaceResults
	 */
	public MetadataReplaceResults searchAndReplacePartMetadata
	(
	 	MetadataCollection partsAndMetadata,
		ReplaceParameters replaceParameters,
		String family
	)
	throws MBBuildException
	{
		LibraryOperationsServerInterface opServer = getLibraryOpServer();
		String familyUser = libInfo.getLibraryUsername();
		String password = null;
		if (libInfo.isUsingPasswordAuthentication())
			password = MBClient.GetPW(libInfo.getLibraryUsername()+"@"+libInfo.getLibraryAddress()+"@"+libInfo.getLibraryCMVCPortAsString(), false);
		String userLogin=System.getProperty("user.name");
		try
		{
			return opServer.searchAndReplacePartMetadata(family, partsAndMetadata,replaceParameters, familyUser, userLogin, password, libInfo.isUsingPasswordAuthentication());
		}
		catch(RemoteException re)
		{
			throw new LibraryError("An error occurred while trying to replace metadata in "
            +" "+family
				+" for the following parts:"
				+"\n"
				+MetadataSettings.dumpPartsNames(partsAndMetadata.getPartsMap().keySet())
				+"*********************************\n"
				+"Find parts with metadata :" + replaceParameters.getReplaceEntry()[0]+ ", and replace with "+replaceParameters.getReplaceEntry()[1] + "\n"
				+"*********************************\n"
				+re.getMessage()+"\n"
				+"*********************************\n",
			(Exception)re.getCause());
		}
	}

	/**
	 * Replaces parts that match search criteria in a given family, and performs the given metadata update operation .
	 *
	 * @param partsAndMetadata  ( key=part name, value= Metadata) Metadata  to be added to parts that will be replaced.
	 * @param results results from a previous search (searchAndReplacePartMetadata)
	 * @param replaceParameters used to specify SEARCH metadata value, and REPLACE metadata values. Note : the metadata attribute is unique accross systems and componenets.
	 *        For example: PREQ.mvsr1.1=0103,PREQ.vmr1.1=0112   will be attribute=PREQ, mvsvalue = 0103, vmvalue = 0112
	 *                         this needs to be the same value/attribute string used in building the MetadataKey, and passed in the previous search.
	 *                         The operation type is used to determine how the replaced parts' metadata are updated in the library.
	 * @param family String     the family, the replaced parts belong to.
	 * @return MetadataReplaceResults complete results on the search and replace metadata operation.
	 * @throws MBBuildException if family was not found, no connection with family, or parameters are null
	 *  */
	public MetadataReplaceResults replacePartMetadata
	(
	 	MetadataCollection partsAndMetadata,
		MetadataReplaceResults results,
		ReplaceParameters replaceParameters,
		String family
	)
	throws MBBuildException
	{
		LibraryOperationsServerInterface opServer = getLibraryOpServer();
		String familyUser = libInfo.getLibraryUsername();
		String password = null;
		if (libInfo.isUsingPasswordAuthentication())
			password = MBClient.GetPW(libInfo.getLibraryUsername()+"@"+libInfo.getLibraryAddress()+"@"+libInfo.getLibraryCMVCPortAsString(), false);

		String userLogin=System.getProperty("user.name");
		try
		{
			return opServer.replacePartMetadata(family,partsAndMetadata, results,replaceParameters, familyUser, userLogin, password, libInfo.isUsingPasswordAuthentication());
		}
		catch(RemoteException re)
		{
			throw new LibraryError("An error occurred while trying to replace metadata in "
            +" "+family
				+" for the following parts:"
				+"\n"
				+MetadataSettings.dumpPartsNames(partsAndMetadata.getPartsMap().keySet())
				+"*********************************\n"
				+"Find parts with metadata :" + replaceParameters.getReplaceEntry()[0]+ ", and replace with "+replaceParameters.getReplaceEntry()[1] + "\n"
				+"*********************************\n"
				+re.getMessage()+"\n"
				+"*********************************\n",
			(Exception)re.getCause());
		}
	}

	public MetadataReplaceResults insertPartMetadata
	(
		String family,
	 	MetadataCollection partsAndMetadata,
		MetadataReplaceResults results,
        ReplaceParameters replaceParameters
	)
	throws MBBuildException
	{
        LibraryOperationsServerInterface opServer = getLibraryOpServer();
        String familyUser=libInfo.getLibraryUsername();
        String password = null;
        if (libInfo.isUsingPasswordAuthentication())
            password = MBClient.GetPW(libInfo.getLibraryUsername()+"@"+libInfo.getLibraryAddress()+"@"+libInfo.getLibraryCMVCPortAsString(), false);

        String userLogin=System.getProperty("user.name");
        try
        {
            return opServer.insertPartMetadata(family,partsAndMetadata, results,replaceParameters, familyUser, userLogin, password, libInfo.isUsingPasswordAuthentication());
        }
        catch(RemoteException re)
        {
            throw new LibraryError("An error occurred while trying to insert metadata in "
                                   +" "+family
                                   +" for the following parts:"
                                   +"\n"
                                   +MetadataSettings.dumpPartsNames(MetadataReplaceResults.collapseAllPartNames(results.getResults(),true).keySet())
                                   +"*********************************\n"
                                   +"familyUser ="+familyUser +"\n"
                                   + "userLogin  ="+userLogin+"\n"
                                   + "*********************************\n"
                                   + re.getMessage() + "\n"
                                   + "*********************************\n",(Exception)re.getCause());
        }
	}

	/**
	 * Updates metadata for a given track at a Family project
	 * @param metadataParameters Hashtable containing
	 * @param part String name of the track
	 * @param family String name of family
	 * @throws MBBuildException
	 */
	public void updateTrackMetadata(Hashtable metadataParameters, String part, String family) throws MBBuildException
	{
			LibraryOperationsServerInterface opServer = getLibraryOpServer();
			String familyUser=libInfo.getLibraryUsername();
			String userLogin=System.getProperty("user.name");
			String password = null;
			if (libInfo.isUsingPasswordAuthentication()) {
				String hostName = libInfo.getLibraryAddress();
				password = MBClient.GetPW(libInfo.getLibraryUsername()+"@"+libInfo.getLibraryAddress()+"@"+libInfo.getLibraryCMVCPortAsString(), false);
			}
			try
			{

				opServer.updateTrackMetadata(family, part, metadataParameters , familyUser,  userLogin,  password , libInfo.isUsingPasswordAuthentication());
			}
			catch(RemoteException re)
			{
				// Unlike the other metadata calls, this one sends re.detail as the cause rather
				// than getCause().
				throw new LibraryError("An error occurred while trying to update track metadata for the track "
										+"\n"
										+" release    ="+family
										+", track  ="+part
										+"\n"
										+" metadata   ="+metadataParameters
										+", familyUser ="+familyUser
										+"\n"
										+" userLogin  ="+userLogin
										+", isUsingPasswordAuthentication  ="+ libInfo.isUsingPasswordAuthentication()
										+"\n"
										+re.getMessage(),
										(Exception)re.detail);
			}
    }

	//==PTF ========================
	// Update rmi server with ptfbuild object.
	public void sendPTFToServer(MBPBuild ptf) throws LibraryError
	{
		LibraryOperationsServerInterface opServer = getLibraryOpServer();
		try
		{
			opServer.sendPTFToServer(ptf);
		}
		catch(RemoteException re)
		{
			throw new LibraryError("An error occurred while trying to send the ptfobject "
									+ ptf.get_buildid()
									+ " to rmi server."
									+ "\n"
									+ re.getMessage(),
									(Exception)re.detail);
		}

	}

	//==Apar ========================
	// Update rmi server with apar build object.
	public void sendAparToServer(MBABuild apar) throws LibraryError
	{
		LibraryOperationsServerInterface opServer = getLibraryOpServer();
		try
		{
			opServer.sendAparToServer(apar);
		}
		catch(RemoteException re)
		{
			throw new LibraryError("An error occurred while trying to send the apar object "
									+ apar.get_buildid()
									+ " to rmi server."
									+ re.getMessage(),
									(Exception)re.detail);
		}

	}

	public boolean isInService(MBBuild buildObject) throws LibraryError
	{
		boolean isInService = false;
		try
		{
			// quotes in the release name are doubled so they stay inside the SQL literal
			String releaseProcessQuery = "SELECT relProcess FROM ReleaseView WHERE name='"+
                String.valueOf(buildObject.get_release()).replace("'", "''")+"'";
			Vector releaseProcessResult =
				getLibraryOpServer().executeQuery
				(releaseProcessQuery,
					buildObject.getSetup().getCurrentLibraryInfo().getLibraryUsername(),
					System.getProperty("user.name")
				);
			// Only the first column of the first row is checked. An empty result, an empty row or
			// a null value all leave isInService false.
			if(releaseProcessResult.size() > 0)
			{
				Vector oneProcess = (Vector)releaseProcessResult.elementAt(0);
				if(oneProcess.size() > 0)
				{
					String releaseProcess = (String)oneProcess.elementAt(0);
					if(releaseProcess != null)
					{
						// The comparison trims and ignores case, so " service " counts as in
						// service.
						if(releaseProcess.trim().toUpperCase().equals("SERVICE"))
							isInService = true;
						else
							isInService = false;
					}
				}
			}
		}
		catch(RemoteException re)
        {
            throw new LibraryError(re.getMessage(),(Exception)re.detail);
        }
		return isInService;
	}

	public Hashtable getAllFailedPTFS() throws LibraryError
	{
		LibraryOperationsServerInterface opServer = getLibraryOpServer();
		try
		{
			return opServer.getAllFailedPTFs();
		}
		catch(RemoteException re)
		{
			throw new LibraryError(re.getMessage(),(Exception)re.detail);
		}
	}


  	/**
  	 * Returns {@link VersionInfo} object that holds remote and local versions of this
  	 * client, as well as compatibility message which confirms whether or not client and server objects are
  	 * compatible or not.
  	 * <br> The first time this method is returned the version compatibility is verified and is cached in versionRetriever object.
  	 * Next time server compatibility is fetch from cache and returned to client, unless sent forceVerify = true which will retrigger a
  	 * version compatibility check.
  	 *
  	 * @param forceVerify boolean
  	 * @return VersionInfo object holding all the necessary information for diagnostic (local and remote version, and compatibility message)
  	 */
  	public VersionInfo checkRMIServerCompatibility(boolean forceVerify)
  	{
  		try
  		{
  			// A non-short-circuit | is used; both sides are cheap, and a true forceVerify always
  			// re-runs the check.
  			if (forceVerify | !versionRetriever.hasVerified())
  	  		{
  	  			versionRetriever.retrieveLocalVersion();
  	  			versionRetriever.retrieveRemoteVersion(getLibraryOpServer());
  	  			lep.LogPrimaryInfo("Build390 RMI Server Compatibility Check.", versionRetriever.getVersionInfo().compatibleOrNotMessage(), false);
  	  			// The result is marked verified only after both retrievals succeed; a LibraryError
  	  			// leaves it unverified so the next call tries again.
  	  			versionRetriever.setVerified(true);
  	  		}
  			return versionRetriever.getVersionInfo();
  		}
  		catch (LibraryError le)
  		{
  			lep.LogException("Warning! RMI Server compatibility checking :\n",le);
  			System.out.println("getting out.");
  			// A failed check returns null, not an exception, so callers must handle null.
  			return null;
  		}
  	}

  	//=============================
	public LibraryOperationsServerInterface getLibraryOpServer() throws LibraryError
	{
		LibraryOperationsServerInterface opServer=null;
		String famDNS=libInfo.getLibraryAddress();
		String rmiPort=libInfo.getLibraryRMIPortAsString();
		String cmvcOpServerURL = "rmi://"+ famDNS + ":" + rmiPort+"/"+libInfo.getLibraryName().toLowerCase();
		try
		{
			// A new registry lookup is done on every call; stubs are not cached.
			opServer = (LibraryOperationsServerInterface)Naming.lookup(cmvcOpServerURL);
		}
		catch(MalformedURLException e)
		{
			throw new LibraryError("The URL "+cmvcOpServerURL+
								" is not formatted appropriately."+
								"\nAn bad URL error occurred while trying to lookup build390 rmi server "+
								"\n"+famDNS+"@"+rmiPort,
								e);
		}
		catch(NotBoundException nbe)
		{
			throw new LibraryError("The URL "+cmvcOpServerURL
                                           +" is not currently bound in the rmi registry(daemon) running in "
										+"server "+famDNS+"@"+rmiPort, nbe);
		}
		catch(UnknownHostException uhe)
		{
			throw new LibraryError("The host "+libInfo.getLibraryAddress()+" was not found."
								+"\nThe IP address of a host  could not be determined.", uhe);
		}
		catch(RemoteException re)
		{
			throw new LibraryError("A remote error occurred while trying to find the remote rmi service "
								+cmvcOpServerURL,(Exception)re.detail);
		}
		return opServer;
	}


	/**
	 * This filter accepts files that match a base name. On Windows the match ignores case and
	 * needs a "." right after the base, so "PART" accepts "part.txt" but not "parts" or "part".
	 * Elsewhere only the exact name is accepted.
	 */
	class FileStartFilter implements FilenameFilter
	{
		String fileNameBeginning=new String();
		FileStartFilter(String nameStart)
		{
			fileNameBeginning=nameStart;
		}

		public boolean accept(File dir, String name)
		{
			//Since windows doesn't do case sensitive file names, it is handled
			//here.
			if((System.getProperty("os.name")).indexOf("Window")>-1)
			{
				// The length check comes first because it guards the substring call: a name with
				// no character after the base cannot be accepted. The & evaluates both sides, so
				// the length check is what keeps substring in range.
				if(name.length()>fileNameBeginning.length() && name.toUpperCase().startsWith(fileNameBeginning.toUpperCase())&name.substring(fileNameBeginning.length(),fileNameBeginning.length()+1).equals("."))
					return true;
				else
					return false;
			} else {
				if(name.equals(fileNameBeginning))
					return true;
				else
					return false;
			}
		}

	}



}
