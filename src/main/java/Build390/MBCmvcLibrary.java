package Build390;

import Build390.LibraryRMI.VersionInfo;
import Build390.LogProcess.LogEventProcessor;

import com.ibm.sdwb.cmvc.client.api.Command;
import com.ibm.sdwb.cmvc.client.api.CommandFactory;
import com.ibm.sdwb.cmvc.util.DataSourceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/** MBCmvcLibrary extends MBLibrary accordingly for CMVC.  MBCmvcLibrary uses the 
  * suplied command API to provide CMVC specific functionality
  */

class MBCmvcLibrary extends MBLibrary{

	/** Build a new MBCmvcLibrary with the supplied library info and LogEventProcessor
	  *
	  * @param tempLibInfo MBLibraryInfo of an SCM library
	  * @param tempLep the LogEventProcessor to use when logging
	  */
	public MBCmvcLibrary (MBLibraryInfo tempLibInfo, LogEventProcessor tempLep){
		super(tempLibInfo, tempLep);
	}

	/** Retrieve part with the specified release, version, filename, path, output location,
	  * extraction method and extraction parameters
	  *
	  * @param fileName name of the file to extract
	  * @param ddName name of the host file that holds the data for fileName
	  * @param fileVersion the version of the file to retrieve
	  * @param releaseToSearch the release from which to retrieve the part
	  * @param extractPath the directory to extract the part to
	  * @param processType extractionProcess to use
	  * @param ftpArgs arguments to use for the nodeargs argument
	  * (passed directly to library processor)
	  * @param transferMode ftp transfer type
	  * @param mainInfo the mainframe to transfer the part to
	  * @throws LibraryError if there is an error extracting the source file
	  *
	  * @throws MBBuildException if there is an error calling the library processor
	  */
	public void extractPart(String fileName, String ddName, String fileVersion, String releaseToSearch, String extractPath, String processType, String ftpArgs, String transferMode, MBMainframeInfo mainInfo)
	throws MBBuildException{
		Command theCommand = getCommandObject("FileExtract");
      
    //strip leading / from pathname
    //========================================================
    if (fileName.startsWith("/"))
    fileName = fileName.substring(1);
    //========================================================
    
		theCommand.getObjectSpec().setValue(fileName);
		
		String pw = MBClient.GetPW(mainInfo.getMainframeUsername() + "@" + mainInfo.getMainframeAddress());
		theCommand.addParameterValue("-root", "/");
		// The mainframe credentials go into an ftp URL on port 21. The quotes around ddName make
		// it a fully qualified host data set name, and type= carries the transfer mode.
		theCommand.addParameterValue("-node", "ftp://"+mainInfo.getMainframeUsername()+":"+pw+"@"+ mainInfo.getMainframeAddress() + ":21/'"+ ddName +"';type=" + transferMode);
		theCommand.addParameterValue("-release", releaseToSearch);
		theCommand.addParameterValue("-retry", "4*");

		// Only ASCII ("A") transfers ask for line-end conversion. Other modes pass bytes
		// unchanged.
		if (transferMode.equals("A")) {
			theCommand.addParameterValue("-crlf");
		}		

		//Replace an EBCDIC transfer type by ASCII in the ftp arguments
    String sStartToReplace = "TYPE E";
		// Only the first "TYPE E" is replaced, and matching is case sensitive. For example, "X
		// TYPE E Y" becomes "X TYPE A Y". If ftpArgs is null, this throws.
		int iStartToReplace = ftpArgs.indexOf(sStartToReplace);
		if (iStartToReplace != -1) {
     String sSegment1 = ftpArgs.substring(0, iStartToReplace);
     String sSegment2 = ftpArgs.substring(iStartToReplace + sStartToReplace.length());
     ftpArgs = sSegment1 + "TYPE A" + sSegment2;
		}
		theCommand.addParameterValue("-nodeargs", ftpArgs);

		theCommand.addParameterValue("-using", processType);

		// With a null version, no -version is passed and the library chooses the version.
		if(fileVersion != null){
			theCommand.addParameterValue("-version", fileVersion);
		}

		runCommand(theCommand, extractPath, null);
	}

	/** Returns a Set with the levels in the supplied states and supplied release
	  *
	  * @param types Set of states the levels must be in
	  * @param release release in which to look for levels
	  *
	  * @return Set of Strings that match the supplied criteria
	  */
	public Set QueryLevelMembers(Set types, String release) throws MBBuildException {
		String stateString = new String();
		Iterator typeIterator = types.iterator();
		while(typeIterator.hasNext()) {
			// States are quoted and comma-joined, e.g. {a, b} gives "'a', 'b'" in iteration order.
			// An empty set yields "in ()".
			stateString += "'" + escapeQuotes((String)typeIterator.next()) + "'";
			if(typeIterator.hasNext()) {
				stateString += ", ";
			}
		}

		return QueryLevels("level", "state in (" + stateString + ") and releasename='" + escapeQuotes(release) + "'");
	}


	/** Returns a Set of tracks that don't have levels and match the supplied 
	  * criteria
	  *
	  * @param types Set of states the track must be in
	  * @param release release to search
	  * @param allowOpenFix boolean marking if a track is allowed to have open fix records and still included
	  * 
	  * @return Set of tracks not in levels
	  */
	public Set QueryUnassigned(Set types, String release, boolean allowOpenFix) throws MBBuildException {
		String stateString = new String();
		Iterator typeIterator = types.iterator();
		while(typeIterator.hasNext()) {
			stateString += "'" + escapeQuotes((String)typeIterator.next()) + "'";
			if(typeIterator.hasNext()) {
				stateString += ", ";
			}
		}
		// The order by only affects report order. The results go into a HashSet, which discards
		// that order.
		String whereString = "releasename='" + escapeQuotes(release) + "' and id not in (select trackid from levelmembers) and state in (" + stateString + ") " + "order by defectName";
		
		//if allowOpenFix is false then remove tracks with fix records that are not complete.
		if(!allowOpenFix) {
			// Prepended rather than appended so that the "order by" already in whereString stays
			// at the end of the clause.
			whereString = "defectName not in (SELECT DISTINCT defectName FROM FixView F WHERE F.trackid=id and F.state not in ('complete')) and " + whereString;
		}
		return QueryLevels("track", whereString);
	}

	/** Run a command to check the connection to the library
	  * @return Boolean true if connection is good
	  * @throws MBBuildException if a connection error occurs
	  */
	public boolean CheckConnection() throws MBBuildException {
		Command connectCommand = getCommandObject("ReportView");
		connectCommand.getObjectSpec().setValue("fileview");
		connectCommand.addParameterValue("-where", "pathname='-'");
		// The report result is ignored. A bad connection shows up only as an exception from
		// runCommand, so a normal return is always true.
		runCommand(connectCommand);
		return true;
	}

	/** Check to make sure the release exists in the library
	  *
	  * @param release release to check
	  *
	  * @return int 0 for success; anything else is a failure
	  *
	  * @throws MBBuildException if there is an error calling the library processor
	  */
	public int CheckRelease(String release) throws MBBuildException {	
		String result = new String();
		Command releaseCommand = getCommandObject("ReportGeneral");
		releaseCommand.getObjectSpec().setValue("releaseview");
		releaseCommand.addParameterValue("-where", "name='" + escapeQuotes(release) + "'");
		result = runCommand(releaseCommand);
		// An empty report means the release name matched nothing. Success is always 0, and failure
		// is always the exception.
		if(result.length() <= 0) {
			throw new LibraryError("Please enter a valid library release.  " + release + " is invalid.");
		}
		return 0;
	}

	/** Helper method that runs CMVC commands and setups up the results in a Set.
	  *
	  * @param view the view to run the report against
	  * @param wherestring the where string to use for that view
	  *
	  * @return a Set of the Strings that meet the criteria
	  */
	private Set QueryLevels(String view, String wherestring) throws MBBuildException {

		Set returnSet = new HashSet();
		// Returned values are gathered in a HashSet, so duplicate report rows collapse to one
		// entry.
		lep.LogSecondaryInfo("Debug", "MBCmvc:Entry");

		Command thecommand = getCommandObject("ReportView");
		thecommand.getObjectSpec().setValue(view + "view");
		thecommand.addParameterValue("-where", wherestring);
		thecommand.addParameterValue("-raw");
		try {
			String commandOut = runCommand(thecommand);
			BufferedReader in = new BufferedReader(new StringReader(commandOut));

			//Set up which token to get b/c level and track have the output in different positions
			int index = 2;
			// The meaningful column depends on the view: token 1 for level, 3 for levelmember, 2
			// otherwise.
			if(view.equals("level")) {
				index = 1;
			}
			if(view.equals("levelmember")) {
				index = 3;
			}

			String line = new String();
			while((line = in.readLine()) != null) {
				String data = MBUtilities.getNthToken(line, "|", index);
				if(view.equals("level")) {
					// Level entries are returned as "<token 10> <level name>", joined by a single
					// space.
					data = MBUtilities.getNthToken(line, "|", 10) + " " +data;
				}
				returnSet.add(data);
			}
			in.close();

		}
		catch(IOException ioe) {
			throw new LibraryError("I/O Error occurred when reading the report results.", ioe);
		}
		return returnSet;
	}

	private Hashtable runGeneralReport(String selectClause, String fromClause, String whereClause, BufferedWriter tout) throws MBBuildException {
		Hashtable returnHash = new Hashtable();
		Command theCommand = getCommandObject("ReportGeneral");
		theCommand.getObjectSpec().setValue(fromClause);
		theCommand.addParameterValue("-where", whereClause);
		theCommand.addParameterValue("-select", selectClause);
		String commandOut = runCommand(theCommand, null, tout);

		// An empty report writes "No data found" to the trace writer, so tout must be non-null
		// whenever the report can come back empty. Parsing still goes ahead and returns an empty
		// table.
		if(commandOut.trim().length() == 0) {
			String traceBuffer = "No data found";
			try {
				tout.write(traceBuffer);
				tout.newLine();
			}
			catch(IOException ioe) {
				throw new LibraryError("I/O Error occurred when trying to write to the trace file.", ioe);
			}
		}

		//Iterate through the results
		String tempString = null;
		Vector tempVector;
		try {
			BufferedReader in = new BufferedReader(new StringReader(commandOut));
			//Parse command results, grouping lines by their first pipe-delimited token
			while((tempString = in.readLine()) != null) {
				// Groups lines by their first pipe token, in original order within each group. A
				// blank line has no token and makes nextToken throw NoSuchElementException.
				String pathKey = (new StringTokenizer(tempString, "|")).nextToken();
				tempVector = (Vector)returnHash.get(pathKey);
				if(tempVector == null) {
					tempVector = new Vector();
					returnHash.put(pathKey, tempVector);
				}
				tempVector.addElement(tempString);
			}
			in.close();
			return returnHash;
		}
		catch(IOException ioe) {
			throw new LibraryError("There was an error reading the output from the CMVC report", ioe);
		}
	}

	public Hashtable processMetadata(Hashtable sourceHash) {
		String pathName;
		String version;
		String mdKey;
		String mdVal;
		String mdVer;
		Hashtable fileHash;
		Hashtable verHash;
		Vector currentVector;
		String lineToUse = null;
		boolean keepGoing;
		Hashtable returnHash = new Hashtable();

		Enumeration hashKeys = sourceHash.keys();

		while(hashKeys.hasMoreElements()) {
			currentVector = (Vector)sourceHash.get(hashKeys.nextElement());
			keepGoing = true;
			// keepGoing is set true and not changed inside this loop, so every line of each group
			// is processed.
			for(int i = 0; (i < currentVector.size()) & keepGoing; i++) {
				lineToUse = (String)currentVector.elementAt(i);
				SmartStringTokenizer lineParser = new SmartStringTokenizer(lineToUse, "|");
				pathName = lineParser.nextToken();
				version = lineParser.nextToken();
				mdKey = lineParser.nextToken();
				mdVal = lineParser.nextToken();
				mdVer = lineParser.nextToken();

				// Builds a nested map of path to version to keyword/value. Intermediate tables are
				// created on first sight of a path or version.
				fileHash = (Hashtable)returnHash.get(pathName);
				if(fileHash == null) {
					fileHash = new Hashtable();
					returnHash.put(pathName, fileHash);
				}

				verHash = (Hashtable)fileHash.get(version);
				if(verHash == null) {
					verHash = new Hashtable();
					fileHash.put(version, verHash);
				}

				// Key and value are trimmed before storing. A repeated key for the same path and
				// version keeps the last line's value.
				verHash.put(mdKey.trim(), mdVal.trim());
				//lop off any characters from the metadata version
				verHash.put("BUILD390METADATAVERSION", stripNonNumeric(mdVer));
			}
		}
		return returnHash;
	}

	public Vector processRenamesAndDeletes(Hashtable sourceHash) {
		Vector currentVector;
		Vector returnVector = new Vector();
		String lineToUse = null;
		String type;
		boolean keepGoing;

		Enumeration hashKeys = sourceHash.keys();

		while(hashKeys.hasMoreElements()) {
			currentVector = (Vector)sourceHash.get(hashKeys.nextElement());
			keepGoing = true;
			for(int i = 0; (i < currentVector.size()) & keepGoing; i++) {
				lineToUse = (String)currentVector.elementAt(i);
				StringTokenizer lineParser = new StringTokenizer(lineToUse, "|");

				// The first three tokens are skipped. Only the fourth is examined, so each line
				// needs at least four non-empty tokens or nextToken throws.
				lineParser.nextToken();
				lineParser.nextToken();
				lineParser.nextToken();
				type = lineParser.nextToken();
				if(type.toUpperCase().equals("DELETE")) {
					// Stops scanning this group at the first DELETE, so later lines for the same
					// key are never considered.
					keepGoing = false;
				}
			}
			// Adds exactly one line per key. It is the first line whose fourth token is DELETE, in
			// any letter case, or the group's last line if there is none. The returned order
			// follows the Hashtable's enumeration, not the report order.
			returnVector.addElement(lineToUse);
		}
		return returnVector;
	}

	/** Run a report on levelmember or tracks to get levels and tracks in
	  * a release
	  *
	  * @param release release to search
	  * @param typedLevel name of the level to search for
	  * @param isLevel true is the level is a real level; false if it is a 
	  * single track
	  *
	  * @return Set containing the tracks/levels
	  *
	  * @throws MBBuildException
	  */	
	public Set QueryDriverMembers(String release, String typedLevel, boolean isLevel) throws MBBuildException {
		Set results = new HashSet();
		String line = new String();

		// If typedLevel has two or more words, the second is used as the level name. A single word
		// is used as is. An empty or blank string throws NoSuchElementException.
		StringTokenizer tempToke = new StringTokenizer(typedLevel);
		String level = tempToke.nextToken();
		if(tempToke.hasMoreTokens()) {
			level = tempToke.nextToken();
		}

		Command driverCommand;
		String commandOut;

		if(isLevel) {
			lep.LogSecondaryInfo("Debug", "MBCmvcLibrary:LevelMembers:Entry");
			String whereString = "releaseName in ('" + escapeQuotes(release) + "') and levelName in ('" + escapeQuotes(level) + "')";
			driverCommand = getCommandObject("ReportView");
			driverCommand.getObjectSpec().setValue("LevelMemberView");
			driverCommand.addParameterValue("-where", whereString);
			driverCommand.addParameterValue("-raw");
			commandOut = runCommand(driverCommand);

			try {
				BufferedReader in = new BufferedReader(new StringReader(commandOut));
				while((line = in.readLine()) != null) {
					// Blank lines are skipped so they don't produce "DEFECT-" entries.
					if(line.trim().length() > 0) {
						String memberType = "MEMBER";
						// Column 8 equal to F, in any case, marks a feature. Anything else counts
						// as a defect, so the initial "MEMBER" is never kept. An entry looks like
						// "FEATURE-<name>".
						if(MBUtilities.getNthToken(line, "|", 8).toUpperCase().equals("F")) {
							memberType = "FEATURE";
						}
						else {
							memberType = "DEFECT";
						}
						String memLine = memberType + "-" + MBUtilities.getNthToken(line, "|", 3);
						results.add(memLine);
					}
				}
				in.close();
			}

			catch(IOException ioe) {
				throw new LibraryError("I/O Error occurred when trying to read results.", ioe);
			}
		}
		else {
			lep.LogSecondaryInfo("Debug", "MBCmvcLibrary:LevelMembers:Entry");
			String whereString = "releaseName='" + escapeQuotes(release) + "' and defectName='" + escapeQuotes(level) +"'";
			driverCommand = getCommandObject("ReportView");
			driverCommand.getObjectSpec().setValue("TrackView");
			driverCommand.addParameterValue("-where", whereString);
			driverCommand.addParameterValue("-raw");
			commandOut = runCommand(driverCommand);

			try {
				BufferedReader in = new BufferedReader(new StringReader(commandOut));
				while((line = in.readLine()) != null) {
					if(line.trim().length() > 0) {
						String memberType = "MEMBER";
						// In TrackView the type flag is column 12 and the name is column 2, not
						// the level member columns used above.
						if(MBUtilities.getNthToken(line, "|", 12).toUpperCase().equals("F")) {
							memberType = "FEATURE";
						}
						else {
							memberType = "DEFECT";
						}
						String memLine = memberType + "-" + MBUtilities.getNthToken(line, "|", 2);
						results.add(memLine);
					}
				}
				in.close();
			}

			catch(IOException ioe) {
				throw new LibraryError("I/O Error occurred when trying to read results.", ioe);
			}
		}
		return results;
	}
	/** Use report to find release containing defect
	  *
	  * @param defect defect to search for
	  *
	  * @return Vector containing the releases
	  *
	  * @throws MBBuildException
	  */	
	public Vector ReleaseQuery(String defect) throws MBBuildException {
		return ReleaseQuery(defect, false);
	}
	public Vector ReleaseQuery(String defect, boolean inService) throws MBBuildException {
		// When inService is set, only releases whose relProcess is service are matched.
		String whereString = new String("T.defectName='" + escapeQuotes(defect) + "' and T.releaseid=R.id");
		if(inService) {
			whereString += " and  R.relProcess='service'";
		}
		Command reportCommand;

		reportCommand = getCommandObject("ReportGeneral");
		reportCommand.getObjectSpec().setValue("TrackView T, ReleaseView R");
		reportCommand.addParameterValue("-select", "DISTINCT R.name");
		reportCommand.addParameterValue("-where", whereString);
		String commandOut = runCommand(reportCommand);
		return makeVectorFromNthToken(commandOut, 1); 
	}
	
	public Collection getListOfTracks(HashSet states, HashSet releases)
		throws MBBuildException
	{
		Command theCommand = getCommandObject("ReportGeneral");
		theCommand.getObjectSpec().setValue("TrackView");
		theCommand.addParameterValue("-select","DISTINCT defectName");
		String whereString = new String();
		if(states != null)
		{
			Iterator stateIterator = states.iterator();
			if(stateIterator.hasNext())
			{
				whereString = "state in (";
				while(stateIterator.hasNext())
				{
					whereString += "'"+escapeQuotes(stateIterator.next().toString())+"'";
					if(stateIterator.hasNext())
						whereString+=",";
				}
				whereString += ")";
			}
		}
		if(releases != null)
		{
			// " and " is added whenever releases is non-null, even if the release set is empty. An
			// empty state set adds no state clause.
			if(whereString.length() > 0)
			{
				whereString += " and ";
			}
			Iterator releaseIterator = releases.iterator();
			if(releaseIterator.hasNext())
			{
				whereString +="releaseName in (";
				while(releaseIterator.hasNext())
				{
					whereString += "'"+escapeQuotes(releaseIterator.next().toString())+"'";
					if(releaseIterator.hasNext())
						whereString+=",";
				}
				whereString += ")";
			}
		}
		// With neither filter, no -where is sent and every distinct defect name in TrackView is
		// returned.
		if(whereString.trim().length() > 0)
		{
			theCommand.addParameterValue("-where",whereString);
		}
		
		String checkResult = runCommand(theCommand);
		Collection trackCollection = createCollection(checkResult);
		return trackCollection;
		
	}

	/** Use track review to assign track to current user
	  *
	  * @param defect defect to examine
	  * @param release release to search in
	  *
	  * @throws MBBuildException
	  */	
	public void reviewTrack(String defect, String release, String processType) throws MBBuildException {
		Command reportCommand = getCommandObject("TrackReview");

		reportCommand.addParameterValue("-defect", defect);
		reportCommand.addParameterValue("-using", processType);
		reportCommand.addParameterValue("-release", release);

		runCommand(reportCommand);
	}

	/** Use report to if defect is currently assigned
	  *
	  * @param defect defect to examine
	  * @param release release to search in
	  *
	  * @return true or false
	  *
	  * @throws MBBuildException
	  */	
	public boolean viewTrack(String defect, String release) throws MBBuildException {
		String whereString = new String("defectName='" + escapeQuotes(defect) + "' AND releaseName='" + escapeQuotes(release) +"'");
		Command viewCommand = getCommandObject("ReportView");
		viewCommand.getObjectSpec().setValue("TrackView");
		viewCommand.addParameterValue("-where", whereString);
		viewCommand.addParameterValue("-raw");
		String commandOut = runCommand(viewCommand);
		// Any output at all, even whitespace, counts as the track existing in that release.
		if(commandOut.length() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Use report to find all tracks containing defect (Advanced method)
	  *
	  * @param defect defect to search for
	  *
	  * @return Vector containing tracks
	  *
	  * @throws MBBuildException
	  */	
	public Vector tracksInIntegrate(String defect) throws MBBuildException {
		return tracksInIntegrate(defect, false);
	}

	public Vector tracksInIntegrate(String defect, boolean inService) throws MBBuildException {
		String whereString = new String("T.defectName='" + escapeQuotes(defect) + "' AND T.state in ('integrate') AND T.releaseid=R.id");
		if(inService) {
			whereString += " and R.relProcess='service'";
		}
		Command reportCommand = getCommandObject("ReportGeneral");
		reportCommand.getObjectSpec().setValue("TrackView T, ReleaseView R");
		reportCommand.addParameterValue("-where", whereString);
		reportCommand.addParameterValue("-select", "T.defectName");

		String commandOut = runCommand(reportCommand);
		Vector tracks = new Vector();

		tracks = makeVectorFromNthToken(commandOut, 1); 
		return tracks;
	}

	/** Return the coreqs of a track
	  *
	  * @param defect defect to examine
	  * @param release release to search in
	  *
	  * @return Vector containing the coreq defects
	  *
	  * @throws MBBuildException
	  */
	public Vector getCoreq(String defect, String release) throws MBBuildException {
		Command coreqCommand = getCommandObject("ReportView");
		coreqCommand.getObjectSpec().setValue("coReqView");
		coreqCommand.addParameterValue("-where", "releaseName='" + escapeQuotes(release) + "' and defectName='" + escapeQuotes(defect) + "'");
		coreqCommand.addParameterValue("-raw");
		String checkResult = runCommand(coreqCommand);
		Vector returnVector = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString;
			while((tempString = reader.readLine()) != null) {
				String rel = MBUtilities.getNthToken(tempString, "|", 2);
				String coreq = MBUtilities.getNthToken(tempString, "|", 3);
				// Keeps only rows for the requested release and drops the track itself. Duplicates
				// are not removed here.
				if(rel.equals(release) & !coreq.equals(defect)) {
					returnVector.addElement(coreq);
				}
			}
			reader.close();
		}
		catch(IOException ioe) {
			lep.LogException("An error occurred while trying to read the results of the coReqView command", ioe);
		}
		return returnVector;
	}

	/** Return the prereqs of a track, including uncommitted tracks that
	  * changed the same files earlier
	  *
	  * @param defect defect to examine
	  * @param release release to search in
	  *
	  * @return Vector containing the prereq defects
	  *
	  * @throws MBBuildException
	  */
	public Vector getPrereq(String defect, String release) throws MBBuildException {
		Command prereqCommand = getCommandObject("ReportView");
		prereqCommand.getObjectSpec().setValue("PreReqView");
		prereqCommand.addParameterValue("-where", "releaseName='" + escapeQuotes(release) + "' and Name='" + escapeQuotes(defect) + "'");
		prereqCommand.addParameterValue("-raw");
		String checkResult = runCommand(prereqCommand);
		Vector returnVector = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString;
			while((tempString = reader.readLine()) != null) {
				String rel = MBUtilities.getNthToken(tempString, "|", 2);
				String prereq = MBUtilities.getNthToken(tempString, "|", 3);
				if(rel.equals(release) & !prereq.equals(defect)) {
					returnVector.addElement(prereq);
				}
			}
			reader.close();
		}
		catch(IOException ioe) {
			lep.LogException("An error occurred while attempting to read the results of the preReqView query", ioe);
		}

		//find tracks not yet committed that changed the same files before this track
		prereqCommand = getCommandObject("ReportGeneral");
		prereqCommand.getObjectSpec().setValue("Tracks T1, Tracks T2, Defects D1, Defects D2, Releases R");
		String whereString = "R.name='" + escapeQuotes(release) + "' and R.id=t1.releaseId and R.id=t2.releaseId and D1.name='" + escapeQuotes(defect) + "' " +
			"and D1.id=T1.defectId and D2.name!=D1.name and " +
			"D2.Id in (SELECT T3.defectid FROM Changes C1, Changes C2, Versions V1, Versions V2, Tracks T3 " +
			"WHERE T3.releaseid=r.id and C1.fileId=C2.fileId and C2.trackId=T1.id and V2.id=C2.versionId and C1.versionId=V1.id " +
			"and V1.SID NOT LIKE 'v.%' and V1.changeDate<=V2.changeDate and C1.trackId=T3.id and T3.state not in ('commit', 'complete'))"
		;
		prereqCommand.addParameterValue("-where", whereString);
		prereqCommand.addParameterValue("-select", "DISTINCT '" + escapeQuotes(defect) + "', '" + escapeQuotes(release) + "', D2.name, D2.prefix, D2.state");
		checkResult = runCommand(prereqCommand);
		try {
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString;
			while((tempString = reader.readLine()) != null) {
				String rel = MBUtilities.getNthToken(tempString, "|", 2);
				String prereq = MBUtilities.getNthToken(tempString, "|", 3);
				// Prereqs already found by the first query are not added again, so each name
				// appears once across both sources.
				if(rel.equals(release) & !prereq.equals(defect) && !returnVector.contains(prereq)) {
					returnVector.addElement(prereq);
				}
			}
			reader.close();
		}
		catch(IOException ioe) {
			lep.LogException("An error occurred while attempting to read the results of the preReqView query", ioe);
		}
		return returnVector;
	}

	public void addTrackToLevel(String trackName, String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelMemberCreate");
		levelCommand.addParameterValue("-level", levelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		levelCommand.addParameterValue("-defect", trackName);
		runCommand(levelCommand);
	}

	public void removeTrackFromLevel(String trackName, String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelMemberDelete");
		levelCommand.addParameterValue("-level", levelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		levelCommand.addParameterValue("-defect", trackName);
		runCommand(levelCommand);
	}

	public void createLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelCreate");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-type", "other");
		levelCommand.addParameterValue("-using", processType);
		levelCommand.addParameterValue("-release", release);
		runCommand(levelCommand);
	}

	public void deleteLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelDelete");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-using", processType);
		levelCommand.addParameterValue("-release", release);
		runCommand(levelCommand);
	}

	public void renameLevel(String oldLevelName, String newLevelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelModify");
		levelCommand.getObjectSpec().setValue(oldLevelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		levelCommand.addParameterValue("-name", newLevelName);
		runCommand(levelCommand);
	}

	/** Run a level check and return the tracks the level still needs
	  *
	  * @param levelName level to check
	  * @param release release of the level
	  * @param processType process to use
	  *
	  * @return Vector of needed tracks
	  *
	  * @throws MBBuildException
	  */
	public Vector checkLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelCheck");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		String checkResult = runCommand(levelCommand);
		System.out.println(checkResult);
		Vector returnVector = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString;
			while((tempString = reader.readLine()) != null) {
				// Blank lines are skipped so getNthToken is not called on them.
				if(tempString.trim().length() > 0) {
					String neededTrack = MBUtilities.getNthToken(tempString, 2);
					//drop the trailing character after the track name
					neededTrack = neededTrack.substring(0, neededTrack.length() - 1);
					returnVector.addElement(neededTrack);
				}
			}
			reader.close();
		}
		catch(IOException ioe) {
			lep.LogException("An error occurred while attempting to read the results of level -check command", ioe);
		}
		return returnVector;
	}

	public void readyLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelReady");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-using", processType);
		levelCommand.addParameterValue("-release", release);
		runCommand(levelCommand);
	}

	public void integrateLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelIntegrate");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		runCommand(levelCommand);
	}

	/** Return the size of a level in units of 25 library size entries
	  *
	  * @param level level to size
	  * @param release release of the level
	  * @param processType process to use
	  *
	  * @return size of the level, at least 1
	  *
	  * @throws MBBuildException
	  */
	public int sizeLevel(String level, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelSize");
		levelCommand.getObjectSpec().setValue(level);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		String checkResult = runCommand(levelCommand);
		int size = 0;
		try {
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString;
			while((tempString = reader.readLine()) != null) {
				String sizeString = MBUtilities.getNthToken(tempString, 5);
				try {
					// Each line that parses overwrites size, so the last numeric fifth token in
					// the output is the one used. Lines that don't parse are reported and skipped.
					size = Integer.parseInt(sizeString);
				}
				catch(NumberFormatException e) {
					System.out.println("no size string from CMVC level -size command," + tempString);
				}
			}
			reader.close();
		}
		catch(IOException ioe) {
			lep.LogException("An error occurred while attempting to read the results of Level -size query", ioe);
		}
		int avgSize = 25;
		if(size > avgSize) {
			// Rounds the size up to units of 25, with a floor of 1. For example, 60 gives 60/25+1
			// = 3 and 10 gives 1. An exact multiple also gains a unit: 50 gives 3. A size of 0,
			// left when no line parsed, gives 1.
			size = size / avgSize + 1;
		}
		else {
			size = 1;
		}
		return size;
	}

	public Vector listTracksInRelease(String release) throws MBBuildException {
		Command listCommand = getCommandObject("ReportView");
		listCommand.getObjectSpec().setValue("TrackView");
		// The release is given both as a parameter and inside the where clause.
		listCommand.addParameterValue("-release", release);
		listCommand.addParameterValue("-where", "releaseName='" + escapeQuotes(release) + "'");
		listCommand.addParameterValue("-raw");
		String checkResult = runCommand(listCommand);
		// Column 2 of raw TrackView output is taken as the track name.
		Vector returnVector = makeVectorFromNthToken(checkResult, 2);
		return returnVector;
	}

	public Vector listLevelsInRelease(String release) throws MBBuildException {
		Command listCommand = getCommandObject("ReportView");
		listCommand.getObjectSpec().setValue("LevelView");
		listCommand.addParameterValue("-release", release);
		listCommand.addParameterValue("-where", "releaseName='" + escapeQuotes(release) + "'");
		listCommand.addParameterValue("-raw");
		String checkResult = runCommand(listCommand);
		Vector returnVector = makeVectorFromNthToken(checkResult, 1);
		return returnVector;
	}

	public boolean isTrackInFixState(String track, String release) throws MBBuildException {
		Command trackCommand = getCommandObject("ReportView");
		trackCommand.getObjectSpec().setValue("TrackView");
		trackCommand.addParameterValue("-where", "defectName='" + escapeQuotes(track) + "' and releaseName='" + escapeQuotes(release) + "'");
		trackCommand.addParameterValue("-raw");
		String checkResult = runCommand(trackCommand);
		// Only the first row's fourth column is read. Empty output gives false only if getNthToken
		// returns a non-null value for it.
		boolean trackInfixState = MBUtilities.getNthToken(checkResult, "|", 4).toUpperCase().equals("FIX");
		return trackInfixState;
	}

	/** Return those of the supplied tracks that are in approve or fix state
	  *
	  * @param tracks tracks to check
	  * @param release release to search in
	  *
	  * @return Vector of matching tracks
	  *
	  * @throws MBBuildException
	  */
	public Vector areTracksInReviewStateorGreater(Vector tracks, String release) throws MBBuildException {
		Command trackCommand = getCommandObject("ReportGeneral");
		trackCommand.getObjectSpec().setValue("TrackView");
		trackCommand.addParameterValue("-select", "defectName, state");
		// The list builds as "in ('a', 'b')". Every name is quote-escaped, and only approve and
		// fix states are returned.
		String whereString = "defectName in (";
		for(int i = 0; i < tracks.size(); i++) {
			if(i > 0) {
				whereString += ", ";
			}
			whereString += "'" + escapeQuotes(tracks.elementAt(i).toString()) + "'";
		}
		whereString += ") and state in ('approve', 'fix') and releaseName='" + escapeQuotes(release) + "'";
		trackCommand.addParameterValue("-where", whereString);
		String checkResult = runCommand(trackCommand);
		Vector returnVector = makeVectorFromNthToken(checkResult, 1);
		return returnVector;
	}

	public Vector listTracksInLevel(String level, String release) throws MBBuildException {
		Command listCommand = getCommandObject("ReportView");
		listCommand.getObjectSpec().setValue("LevelMemberView");
		listCommand.addParameterValue("-where", "levelName='" + escapeQuotes(level) + "' and releaseName='" + escapeQuotes(release) + "'");
		listCommand.addParameterValue("-raw");
		String checkResult = runCommand(listCommand);
		// Column 3 of raw LevelMemberView output is the track, and column 1 is the level.
		Vector returnVector = makeVectorFromNthToken(checkResult, 3);
		return returnVector;
	}

	public Vector listLevelsTrackIsIn(String track, String release) throws MBBuildException {
		Command listCommand = getCommandObject("ReportView");
		listCommand.getObjectSpec().setValue("LevelMemberView");
		listCommand.addParameterValue("-where", "defectName='" + escapeQuotes(track) + "' and releaseName='" + escapeQuotes(release) + "'");
		listCommand.addParameterValue("-raw");
		String checkResult = runCommand(listCommand);
		Vector returnVector = makeVectorFromNthToken(checkResult, 1);
		return returnVector;
	}

	public void commitLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelCommit");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		runCommand(levelCommand);
	}

	public void certifyLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelCertify");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		runCommand(levelCommand);
	}

	public void buildLevel(String levelName, String release, String processType) throws MBBuildException {
		Command levelCommand = getCommandObject("LevelBuild");
		levelCommand.getObjectSpec().setValue(levelName);
		levelCommand.addParameterValue("-release", release);
		levelCommand.addParameterValue("-using", processType);
		runCommand(levelCommand);
	}

	/** Remove every track from the level and then add them all back
	  *
	  * @param levelName level to unbuild
	  * @param release release of the level
	  * @param processType process to use
	  *
	  * @throws MBBuildException
	  */
	public void unbuildLevel(String levelName, String release, String processType) throws MBBuildException {
		// The member list is read once, before any removal, so the re-add loop restores exactly
		// the tracks present at the start. If a removal fails, the remaining tracks are neither
		// removed nor re-added.
		Vector tracks = listTracksInLevel(levelName, release);
		for(int i = 0; i < tracks.size(); i++) {
			removeTrackFromLevel((String)tracks.elementAt(i), levelName, release, processType);
		}
		for(int i = 0; i < tracks.size(); i++) {
			addTrackToLevel((String)tracks.elementAt(i), levelName, release, processType);
		}
	}

	protected Command getPrereqsAndCoreqsCommand1(Object toCheck, boolean includeStatesListed, Set states, String release)
		throws MBBuildException 
	{
		String fromString = null;
		if(toCheck instanceof String) {
			String levelName = (String)toCheck;
			fromString = 
				"(SELECT DISTINCT 'coreq', C1.groupId, D.name, 'dummy' " +
				"FROM Tracks T1, Levels L, LevelMembers LM, Coreqs C1, Defects D " +
				"WHERE C1.groupId in " +
					"(SELECT C2.groupId " +
					"FROM Releases R, Levels L, LevelMembers LM, Tracks T2, Coreqs C2 " +
					"WHERE R.name='" + escapeQuotes(release) + "' and R.id=L.releaseId and L.name='" + escapeQuotes(levelName) + "' " +
					"and LM.levelId=L.id and LM.trackId=T2.id and C2.trackId=T2.id) " +
				"and C1.trackId=T1.id and T1.defectId=D.id " +
				"UNION " +
				"SELECT 'track', 0000, D1.name, 'dummy' " +
				"FROM Tracks T1, Levels L, LevelMembers LM, Defects D1, Releases R " +
				"WHERE R.name='" + escapeQuotes(release) + "' and R.id=L.releaseId and L.name='" + escapeQuotes(levelName) + "' and LM.levelId=L.id and " +
				"LM.trackId=T1.id and D1.id=T1.defectId " +
				"UNION " +
				"SELECT 'prereq', 0000, D1.name, D2.name " +
				"FROM Tracks T1, Tracks T2, Levels L, LevelMembers LM, Prereqs P, Defects D1, Defects D2, Releases R " +
				"WHERE R.name='" + escapeQuotes(release) + "' and R.id=L.releaseId and L.name='" + escapeQuotes(levelName) + "' and LM.levelId=L.id and " +
				"LM.trackId=T1.id and P.trackId=T1.id and P.id=T2.id and D1.id=T1.defectId and D2.id=T2.defectId " 
			;
		}
		else if(toCheck instanceof Set) {
			Set trackVect = (Set)toCheck;
			String tracks = new String();
			Iterator trackIterator = trackVect.iterator();
			while(trackIterator.hasNext()) {
				tracks += "'" + escapeQuotes((String)trackIterator.next()) + "'";
				if(trackIterator.hasNext()) {
					tracks += ", ";
				}
			}
			fromString =
				"(SELECT DISTINCT 'coreq', C1.groupId, D.name, 'dummy' " +
				"FROM Tracks T1, Coreqs C1, Defects D " +
				"WHERE C1.groupId in " +
					"(SELECT C2.groupId " +
					"FROM TrackView T2, Coreqs C2 " +
					"WHERE T2.releaseName='" + escapeQuotes(release) + "' and T2.defectName in (" + tracks + ") " +
					"and C2.trackId=T2.id) " +
				"and C1.trackId=T1.id and T1.defectId=D.id " +
				"UNION " +
				"SELECT 'track', 0000, T1.defectname, 'dummy' " +
				"FROM TrackView T1 " +
				"WHERE T1.releaseName='" + escapeQuotes(release) + "' and T1.defectName in (" + tracks + ")  " +
				"UNION " +
				"SELECT 'prereq', 0000, T1.defectName, T2.defectName " +
				"FROM TrackView T1, TrackView T2, Prereqs P " + 
				"WHERE T1.releaseName='" + escapeQuotes(release) + "' and T2.releaseName='" + escapeQuotes(release) + "' and " +
				"P.trackId=T1.id and P.id=T2.id and T1.defectName in (" + tracks + ") "
			;
		}	

		String stateList = new String();
		// states must be non-null. An empty set yields "in ()" in the generated clause.
		Iterator stateIterator = states.iterator();
		while(stateIterator.hasNext()) {
			stateList += "'" + escapeQuotes((String)stateIterator.next()) + "'";
			if(stateIterator.hasNext()) {
				stateList += ", ";
			}
		}

		String inclusionVariable = null;
		if(includeStatesListed) {
			inclusionVariable = " in ";
		}
		else {
			inclusionVariable = " not in ";
		}
		// This text extends the last UNION branch, where T2 is defined, and closes the parenthesis
		// opened at the start of fromString. It then aliases the whole subquery as result. The
		// state filter therefore applies only to the prereq branch. A track in no level is tested
		// on its own state, and a track in a level is tested on that level's state.
		fromString +=
				"and   ((T2.id not in (SELECT DISTINCT trackid FROM LevelMembers) AND T2.state " + inclusionVariable + " (" + stateList + "))" +
				"or " +
				"(EXISTS    (SELECT * FROM LevelMemberView lm, Levels l " +
				"WHERE lm.trackid=T2.id and l.id=lm.levelid and " +
				"l.state " + inclusionVariable + " (" + stateList + ")))))" + " AS result"
		;


		Command cmd = getCommandObject("ReportGeneral");
		cmd.getObjectSpec().setValue(fromString);

		return cmd;
	}

	protected Command getPrereqsAndCoreqsCommand2(Object toCheck, boolean includeStatesListed, Set states, String release)
		throws MBBuildException 
	{
		String fromString = null;
		String selectString = null;
		String whereString = null;
		if(toCheck instanceof String) {
			String levelName = (String)toCheck;
			fromString = 
				"Tracks T1, Tracks T2, Levels L, LevelMembers LM, Defects D1, Defects D2, Releases R";
			// The select mirrors the prereq branch of the first form: 'prereq', 0000, track,
			// earlier-changing track.
			selectString = "DISTINCT 'prereq', 0000, D1.name, D2.name";
			whereString = 
				"R.name='" + escapeQuotes(release) + "' and R.id=L.releaseId and L.name='" + escapeQuotes(levelName) + "' " +
				"and LM.levelId=L.id and LM.trackId=T1.id and D1.id=T1.defectId and D2.name!=D1.name and " +
				"D2.Id in (SELECT T3.defectid FROM Changes C1, Changes C2, Versions V1, Versions V2, Tracks T3 " +
				"WHERE C1.fileId=C2.fileId and C2.trackId=T1.id and V2.id=C2.versionId and C1.versionId=V1.id " +
				"and V1.SID NOT LIKE 'v.%' and V1.changeDate<=V2.changeDate and C1.trackId=T3.id "
				;
		}
		else if(toCheck instanceof Set) {
			Set trackVect = (Set)toCheck;
			String tracks = new String();
			Iterator trackIterator = trackVect.iterator();
			while(trackIterator.hasNext()) {
				tracks += "'" + escapeQuotes((String)trackIterator.next()) + "'";
				if(trackIterator.hasNext()) {
					tracks += ", ";
				}
			}
			fromString =
				"TrackView T1, TrackView T2 ";
			// The Set form compares defect ids, not names, to exclude the track itself.
			selectString = "DISTINCT 'prereq', 0000, T1.defectName, T2.defectName";
			whereString =
				"T1.releaseName='" + escapeQuotes(release) + "' and T2.releaseName='" + escapeQuotes(release) + "'  " +
				"and T1.defectName in (" + tracks + ") and T2.defectId!=T1.defectId " +
				"and T2.defectId in (SELECT T3.defectid FROM Changes C1, Changes C2, Versions V1, Versions V2, Tracks T3 " +
				"WHERE C1.fileId=C2.fileId and C2.trackId=T1.id and V2.id=C2.versionId and C1.versionId=V1.id " +
				"and V1.SID NOT LIKE 'v.%' and V1.changeDate<=V2.changeDate and C1.trackId=T3.id "
			;
		}	

		String stateList = new String();
		Iterator stateIterator = states.iterator();
		while(stateIterator.hasNext()) {
			stateList += "'" + escapeQuotes((String)stateIterator.next()) + "'";
			if(stateIterator.hasNext()) {
				stateList += ", ";
			}
		}

		String inclusionVariable = null;
		if(includeStatesListed) {
			inclusionVariable = " in ";
		}
		else {
			inclusionVariable = " not in ";
		}
		// This closes the open "D2.Id in (" or "T2.defectId in (" subquery. The state filter
		// applies to T3, the track that made the earlier change.
		whereString +=
			"and   ((T3.id not in (SELECT DISTINCT trackid FROM LevelMembers) AND T3.state " + inclusionVariable + " (" + stateList + "))" +
			"or " +
			"(EXISTS    (SELECT * FROM LevelMemberView lm, Levels l " +
			"WHERE lm.trackid=T3.id and l.id=lm.levelid and " +
			"l.state " + inclusionVariable + " (" + stateList + ")))))"

		;

		Command cmd = getCommandObject("ReportGeneral");
		cmd.getObjectSpec().setValue(fromString);
		cmd.addParameterValue("-select", selectString);
		cmd.addParameterValue("-where", whereString);

		return cmd;
	}


	/** Checks to see if a part exists in a given release
	  *
	  * @param fileName filename to search for
	  * @param release release to search in
	  *
	  * @return version of file
	  *
	  * @throws MBBuildException
	  */	
	public String checkForPart(String fileName, String release) throws MBBuildException {
		//find latest version of file in specified release.
    //strip leading / from pathname
    //========================================================
    if (fileName.startsWith("/"))
    fileName = fileName.substring(1);
    //========================================================
		String whereString = "v.id=(SELECT max(c.versionid) " +
			"FROM Changeview C " +
			"WHERE c.pathname='" + escapeQuotes(fileName) + "' and c.releasename='" + escapeQuotes(release) + "' and c.versionSID like 'v.%') " +
			"or (0=(SELECT count(*) FROM changeview c2 " +
			"WHERE c2.pathname='" + escapeQuotes(fileName) + "' and c2.releasename='" + escapeQuotes(release) + "' and c2.versionSID like 'v.%') " +
			"and v.id=(SELECT max(f.nuversionid) FROM FileView F " +
			"WHERE f.releasename='" + escapeQuotes(release) + "' and f.nupathname='" + escapeQuotes(fileName) + "'))"
		;
		String selectString = "DISTINCT V.SID";
		Command fileInfoCmd = getCommandObject("ReportGeneral");
		fileInfoCmd.getObjectSpec().setValue("Versions V");
		fileInfoCmd.addParameterValue("-select", selectString);
		fileInfoCmd.addParameterValue("-where", whereString);

		String fileInfo = runCommand(fileInfoCmd);

		// A null or blank report becomes null, so callers see one value for "not found".
		if(fileInfo != null) {
			if(fileInfo.trim().length() < 1) {
				return null;
			}
			else {
				return fileInfo;
			}
		}
		else {
			return null;
		}
	}

	/** Return the tester id
	  *
	  * @param release release to search in
	  *
	  * @return tester id
	  *
	  * @throws MBBuildException
	  */	
	public String getTester(String release) throws MBBuildException {
		String whereString = new String("releaseName='" + escapeQuotes(release) +"'");
		Command testerCommand = getCommandObject("ReportView");
		testerCommand.getObjectSpec().setValue("EnvView");
		testerCommand.addParameterValue("-raw");
		testerCommand.addParameterValue("-where", whereString);
		String checkResult = runCommand(testerCommand);
		String rtnString = new String();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString = new String();
			while((tempString = reader.readLine()) != null) {
				// Each line overwrites the value, so the last row wins. No rows leaves the empty
				// string.
				rtnString = MBUtilities.getNthToken(tempString,"|", 3);
			}

		reader.close();
		}
		catch(IOException ioe) {
		lep.LogException("An error occurred while attempting to read the "
		+"results of tester library query", ioe);
		}
		// getNthToken may give null for a short line. The caller always gets a non-null string.
		if (rtnString == null)
		{
			rtnString = new String("");
		}
		return rtnString;      
	}

	/** Return the email address of user
	  *
	  * @param id id of user
	  *
	  * @return user address
	  *
	  * @throws MBBuildException
	  */	
	public String getUserAddress(String id) throws MBBuildException {
		String whereString = new String("login='" + escapeQuotes(id) +"'");
		Command userCommand = getCommandObject("ReportView");
		userCommand.getObjectSpec().setValue("Users");
		userCommand.addParameterValue("-raw");
		userCommand.addParameterValue("-where", whereString);
		String checkResult = runCommand(userCommand);
		String rtnString = new String();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(checkResult));
			String tempString = new String();
			while((tempString = reader.readLine()) != null) {
				// Column 4 of the last matching Users row is returned.
				rtnString = MBUtilities.getNthToken(tempString,"|", 4);
			}

		reader.close();
		}
		catch(IOException ioe) {
		lep.LogException("An error occurred while attempting to read the "
		+"results of tester library query", ioe);
		}
		if (rtnString == null)
		{
			rtnString = new String("");
		}
		return rtnString;      
	}

	/** Gets the metadata for past file(s)
	  * 
	  * @param fileName
	  * @param release
	  * 
	  * @return metadata metadata for file
	  * @throws MBBuildException
	  */
	public String getPartMetadata(String fileName, String release) throws MBBuildException {
		//find latest version of file in specified release.
    //strip leading / from pathname
    //========================================================
    if (fileName.startsWith("/"))
    fileName = fileName.substring(1);
    //========================================================
		String whereString = "C.PathName='" + escapeQuotes(fileName) + "' and C.releaseName='" + escapeQuotes(release) + "' and C.versionid=md.versionid and md.version=(SELECT max(tempMD.version) " +
			"FROM Build390Metadata tempMD, ChangeView cv " +
			"WHERE cv.PathName='" + escapeQuotes(fileName) + "' and cv.releaseName='" + escapeQuotes(release) + "' and cv.versionid=tempMD.versionId)"
		;
		String selectString = "MD.metadatakeyword, MD.metadatavalue, MD.version";
		Command getMetadataCmd = getCommandObject("ReportGeneral");
		getMetadataCmd.getObjectSpec().setValue("ChangeView C, Build390Metadata MD");
		getMetadataCmd.addParameterValue("-select", selectString);
		getMetadataCmd.addParameterValue("-where", whereString);

		String metadata = runCommand(getMetadataCmd);

		if(metadata != null) {
			if(metadata.trim().length() < 1) {
				return null;
			}
			else {
				return metadata;
			}
		}
		else {
			return null;
		}
	}

	/** Gets the metadata version for a file 
	  *
	  * @param fileName
	  * @param build
	  *
	  * @return metadata version
	  *
	  * @throws MBBuildException
	  */
	public String getPartMetadataVersion(String fileName, MBBuild build) throws MBBuildException {
		//find latest version of metadata
    //strip leading / from pathname
    //========================================================
    if (fileName.startsWith("/"))
    fileName = fileName.substring(1);
    //========================================================
		String whereString = 
			"md.version=(SELECT max(tempMD.version) FROM Build390Metadata tempMD, ChangeView cv WHERE cv.PathName='" + escapeQuotes(fileName) + "' and cv.releaseName='" + escapeQuotes(build.get_release()) + "' and cv.versionid=tempMD.versionId)"
		;
		String selectString = "DISTINCT MD.version";
		Command getMetadataCmd = getCommandObject("ReportGeneral");
		getMetadataCmd.getObjectSpec().setValue("Build390Metadata MD");
		getMetadataCmd.addParameterValue("-select", selectString);
		getMetadataCmd.addParameterValue("-where", whereString);

		String metadata = runCommand(getMetadataCmd);

		if(metadata != null) {
			// The version is reduced to digits before the emptiness test, so a result with no
			// digits is returned as null.
			metadata = stripNonNumeric(metadata);
		}

		if(metadata != null) {
			if(metadata.trim().length() < 1) {
				return null;
			}
			else {
				return metadata;
			}
		}
		else {
			return null;
		}
	}

	/** Gets the metadata for past track(s)
	  * 
	  * @param track
	  * @param release
	  * 
	  * @return metadata metadata for track
	  * @throws MBBuildException
	  */
	public String getTrackMetadata(String track, String release) throws MBBuildException {
		String whereString = 
			"T.defectName='" + escapeQuotes(track) + "' and T.releaseName='" + escapeQuotes(release) + "' and MD.trackid=t.id"
		;
		String selectString = "MD.metadatakeyword, MD.metadatavalue, MD.version";
		Command getMetadataCmd = getCommandObject("ReportGeneral");
		getMetadataCmd.getObjectSpec().setValue("TrackView T, Build390TrackMD MD");
		getMetadataCmd.addParameterValue("-select", selectString);
		getMetadataCmd.addParameterValue("-where", whereString);

		String metadata = runCommand(getMetadataCmd);

		if(metadata != null) {
			if(metadata.trim().length() < 1) {
				return null;
			}
			else {
				return metadata;
			}
		}
		else {
			return null;
		}
	}


	/**
	*  Gets the version of the library running on the buildserver.
	*  CMVC implementation.  Right now this is just a family version command.
	*
	* @return the remote version of the library
	*
	* @throws MBBuildException if we get an error calling the command
	**/
	public VersionInfo getServerVersion() throws MBBuildException
	{
	  Command theCommand = getCommandObject("FamilyVersion");
	  theCommand.addParameterValue("-family", libInfo.getLibraryAddressFullFormat());
	  String checkResult = runCommand(theCommand);

	  // A null result is stored as an empty version string rather than null.
	  if(checkResult == null) {
	    checkResult = new String("");
	  }

	  VersionInfo version = new VersionInfo();

	  version.setRemoteVersion(checkResult);

	  return version;
	}	

	private Command getCommandObject(String commandSpec)
		throws LibraryError
	{
		try
		{
			CommandFactory theFactory = CommandFactory.getInstance();
			Command tempCommand;
			//be extra careful here - we don't want two threads creating a command at the same time
			synchronized(theFactory) {
				tempCommand = theFactory.getCommand(commandSpec);
			}
			return tempCommand;
		}
		catch(DataSourceException e)
		{
			// The innermost cause is reported instead of the wrapper when one exists. The cast
			// assumes that cause is an Exception.
			Throwable emb = DataSourceException.getDeepestThrowable(e);
			if(emb == null)
				throw new LibraryError("An error occurred creating command " + commandSpec, e);
			else
				throw new LibraryError("An error occurred creating command " + commandSpec, (Exception) emb);
		}
	}

	private String stripNonNumeric(String origString) {
		String returnString = new String();
		for(int i = 0; i < origString.length(); i++) {
			// Keeps only the digits, in order, e.g. "1.2b3" gives "123". A string with no digits
			// gives "". A null argument throws.
			if(Character.isDigit(origString.charAt(i))) {
				returnString +=  (new Character(origString.charAt(i))).toString();
			}
		}
		return returnString;
	}

	/** Doubles single quotes so the value can be placed inside a quoted
	  * literal of a report where or select clause
	  */
	private String escapeQuotes(String value) {
		if(value == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			buffer.append(c);
			// Each single quote is doubled for a quoted report literal, e.g. it's becomes it''s.
			// Null comes back as null.
			if(c == '\'') {
				buffer.append('\'');
			}
		}
		return buffer.toString();
	}

	private Collection createCollection(String resultString)
		throws LibraryError
	{
		Collection returnCollection = new HashSet();
		try
		{
			BufferedReader resultReader = new BufferedReader(new StringReader(resultString));
			String currentLine = null;
			while( (currentLine = resultReader.readLine()) != null )
			{
				// Lines are trimmed, and the HashSet removes duplicates and loses order. A
				// trailing blank line adds "".
				returnCollection.add(currentLine.trim());
			}
			resultReader.close();
			return returnCollection;
		}
		catch(IOException ioe)
		{
			throw new LibraryError("Error reading result string:" + ioe.getMessage(), ioe);
		}
	}
}
