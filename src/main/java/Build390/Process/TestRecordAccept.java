package Build390.Process;

import Build390.Info.AparInErrorInfo;
import Build390.LibraryError;
import Build390.LibraryRMI.LevelCommitPollingOperation;
import Build390.LibraryRMI.PendingTestAccept;
import Build390.LibraryRMI.ServiceOperations;
import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LibraryRMI.cmvcLibraryClientCalls;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBMainframeInfo;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.Steps.HandleTestRecordCreation;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.PTFPrereqReportParser;
import Build390.Service.UnfrozenPTFReportParser;
import Build390.ServiceError;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class handles the acceptance of test records for PTF set builds.
 *
 */

public class TestRecordAccept extends AbstractProcess
{
	
	private MBPBuild setBuild = null;
	private LogEventProcessor lep = null;
	private MBBuildException exceptionEncountered = null;
	private ServiceOperationsInfo serverInfo = null;
	private ServiceOperations serviceServer = null;
	private boolean wasAccept = false;
	private String queuedOnLevels = null;
	private String release = null;
	private String defect = null;
	private String tester = null;
	private String environment = null;
	
	/**
	 * Create a new TestRecordAccept object that can process test record
	 * accepts on behalf of PTF set builds.
	 * @param tempRel -
	 * 		The release of the test record.
	 * @param tempDef -
	 * 		The defect of the test record.
	 * @param tempTest -
	 * 		The tester.
	 * @param tempEnv -
	 * 		The environment of the test record.
	 * @param tempWasAccept -
	 * 		Whether this was an accept.
	 * @param tempInfo -
	 * 		The PTF set build to accept for.
	 * @param tempServInfo -
	 * 		The service operations server.
	 * @param tempLep -
	 * 		The LogEventProcessor
	 */
	public TestRecordAccept(String tempRel, 
							String tempDef, 
							String tempTest,
							String tempEnv,
							boolean tempWasAccept, 
							MBPBuild tempInfo,
							ServiceOperations tempServInfo,
							LogEventProcessor tempLep)
	{
		// Passes -1 as the step count together with a new status object. handleAccept does the
		// work directly, so no steps are produced.
		super("Test Record accept", -1, tempLep,
				new MBStatus(null));
		setBuild = tempInfo;
		wasAccept = tempWasAccept;	
		// Keep the server object and its operation info.
		serverInfo = tempServInfo.getServiceOpInfo();
		serviceServer = tempServInfo;
		lep = tempLep;
		
		release = tempRel;
		defect = tempDef;
		tester = tempTest;
		environment = tempEnv;
	}
    
    protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
    {
        return null;
    }
	
	/**
	 * This method handles all of the processing involved in accepting a test
	 * record.
	 * It checks to see if the record is already in accept, handles test record creation,
	 * determines if all records are now accepted, 
	 * checks to see if all PTF prereqs have been frozen, then handles all outstanding
	 * abstains and starts commit polling for all real levels.
	 */
	public void handleAccept() throws MBBuildException
	{
        // If we are not a real record, don't bother doing anything.
        if (environment.equals("B390Internal"))
            return;
            
		// If this is already being processed, we have nothing to do.
		if (serverInfo.isRequestBeingProcessed(makeProcessingKey(release, defect, environment)))
			return;
		// The created-record handling and the full unaccepted scan both run while holding the lock
		// on the shared server info. The prereq and commit work runs after the lock is released.
		boolean allRecordsAccepted = false;
		synchronized (serverInfo)
		{
		// These checks are made in a block synchronized on the shared server info.
		// Nothing more to do if the test record is already accepted.
		if (isTestRecordAccepted(defect, release, environment))
			return;
		
			HandleTestRecordCreation checkEnvironment = new HandleTestRecordCreation(release, serviceServer.getCmvcOperationsServer(), lep);
			checkEnvironment.execute();
			
			// Now get ALL of the test records for all APARs.
			allRecordsAccepted = getAllUnacceptedTestRecords(false).isEmpty();
		}
		// Only the call that finds no other unaccepted records goes on. It either starts the
		// commits now or queues them until the prereqs freeze.
		if (allRecordsAccepted)
	    {
	    	// If all are accepted, check the PTF prereqs.
	    	// Start by getting PTF prereq listing.
	    	Vector reqPTFVector = areAllPrereqPTFsFrozen();
	    	if (reqPTFVector.size() == 0) 
	    	{
	    		processAllPendingAcceptsAndAbstains();
	    	}
	    	else
	    	{
	    		queuedOnLevels = "Accepts pending on freeze of prereq PTFs:\n";
	    		for (int preIndex = 0; preIndex < reqPTFVector.size(); preIndex++)
	    		{
	    			queuedOnLevels += reqPTFVector.elementAt(preIndex).toString() + "\n";
	    		}
	    		// Need to remember that we are pending.
	            PendingTestAccept newPending = new PendingTestAccept(defect,
	            												release,
	            												environment,
	            												tester);
	            
	            // Set up for an event to fire when we can do a test accept.
	            serviceServer.addAcceptPendingPrereqCommit(reqPTFVector, newPending);            
	    	}
	    }
	}
	
	/**
	 * Returns the prereq, sup and req PTF names from each PTF's report, without duplicates. It
	 * leaves out PTFs from the former PTF list of an APAR-in-error build, PTFs that the unfrozen
	 * PTF report does not list (frozen already) and PTFs in this set, so an empty result means
	 * there is nothing to wait on.
	 */
	private Vector areAllPrereqPTFsFrozen() throws MBBuildException
	{
		Vector reqList = new Vector();
		Vector uncommittedReqs = new Vector();
		Vector currentPTFs = new Vector();	
		
		List prereqPTFsThatAreBroken = new ArrayList();
		if (setBuild instanceof AparInErrorInfo)
		{
			AparInErrorInfo errorInfo = (AparInErrorInfo) setBuild;
			Iterator ptfInfoIterator = errorInfo.getFormerPTFList().iterator();
			while (ptfInfoIterator.hasNext())
			{
				MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
				prereqPTFsThatAreBroken.add(oneInfo.getPTFName());
			}
		}
				
		Iterator ptfIterator = setBuild.getPtfSet().iterator();
		while (ptfIterator.hasNext())
		{
	    	MBPTFInfo myInfo = (MBPTFInfo) ptfIterator.next();
			
			
			// Set the mainframe user and account info used to run the report.
			setCMVCAndMVSIds(myInfo);
			
			currentPTFs.addElement(myInfo.getPTFName());
			
			// Create the directory.
	    	File parentDirectoryFile = new File(myInfo.getBuildPath());
	    	parentDirectoryFile.mkdirs();

	    	// Now create a report client and run the report.
	    	Build390.Service.PDTReport onePrereqReport = new Build390.Service.PDTReport(myInfo, new MBStatus(null), lep);
	    	File ptfReport = onePrereqReport.runPtfReport(myInfo.getPTFName(), "DD");
	    	
	    	// Now parse the report.
	    	try
	    	{
	    		PTFPrereqReportParser repParser = new PTFPrereqReportParser(ptfReport);
	    		repParser.parseReport();
	    		
	    		// Now the important stuff - generate a combined list
	    		for (int preIndex = 0; preIndex < repParser.getPrereqs().size(); preIndex++)
	    		{
	    			Object onePre = repParser.getPrereqs().elementAt(preIndex);
	    			if (!reqList.contains(onePre))
	    				reqList.addElement(onePre);
	    		}
	    		
	    		for (int supIndex = 0; supIndex < repParser.getSups().size(); supIndex++)
	    		{
	    			Object oneSup = repParser.getSups().elementAt(supIndex);
	    			if (!reqList.contains(oneSup))
	    				reqList.addElement(oneSup);
	    		}
	    		
	    		for (int reqIndex = 0; reqIndex < repParser.getReqs().size(); reqIndex++)
	    		{
	    			Object oneReq = repParser.getReqs().elementAt(reqIndex);
	    			if (!reqList.contains(oneReq))
	    			{
	    				reqList.addElement(oneReq);
	    			}
	    		}
	    		
	    		// The unfrozen PTF report names the PTFs of the release that are not frozen yet.
	    		UnfrozenPTFReportParser unfrozenParser = new UnfrozenPTFReportParser(onePrereqReport.runUnfrozenPtfReport());
	    		unfrozenParser.parseReport();
	    		Vector unfrozenPTFs = new Vector();
	    		for (int unfrozenIndex = 0; unfrozenIndex < unfrozenParser.getResult().size(); unfrozenIndex++)
	    			unfrozenPTFs.addElement(new StringTokenizer((String) unfrozenParser.getResult().elementAt(unfrozenIndex)).nextToken());
	    		
	    		// Now look for the prereqs that have not been committed.
	    		for (int reqIndex = 0; reqIndex < reqList.size(); reqIndex++)
	    		{
	    			String oneReq = (String) reqList.elementAt(reqIndex);
	    			// The non-short-circuit & has the same effect as && here, since all sides are
	    			// plain contains calls.
	    			if (!uncommittedReqs.contains(oneReq) & !prereqPTFsThatAreBroken.contains(oneReq) & unfrozenPTFs.contains(oneReq))
	    				uncommittedReqs.addElement(oneReq);
	    		}
	    		
	    	}
	    	catch (IOException ioe)
	    	{
	    		throw new ServiceError("Error parsing PTF req report.",	ioe);
	    	}
		}
		
		// Remove any current PTFs from the required list.
		for (int currentPTFIndex = 0; currentPTFIndex < currentPTFs.size();
			currentPTFIndex++)
		{
			// The set's own PTFs are removed last, because a PTF can list another member of the
			// same set as a prereq.
			uncommittedReqs.remove(currentPTFs.elementAt(currentPTFIndex));
		}
		return uncommittedReqs;
	}
	
	/**
	 * Abstains every pending B390Internal record for the set first, then starts commit polling on
	 * each PTF level under its real release.
	 */
	private void processAllPendingAcceptsAndAbstains()
		throws MBBuildException
	{
		cmvcLibraryClientCalls libClient = new cmvcLibraryClientCalls();
		
		// Abstain all of the internal records
		Map allInternalPendingRecords = getAllUnacceptedTestRecords(true);
		Iterator releaseIterator = allInternalPendingRecords.keySet().iterator();
		while (releaseIterator.hasNext())
		{
			String releaseName = (String) releaseIterator.next();
			Map aparMap = (Map) allInternalPendingRecords.get(releaseName);
			Iterator aparIterator = aparMap.keySet().iterator();
			while (aparIterator.hasNext())
			{
				String oneApar = (String) aparIterator.next();
				
				libClient.abstainTestRecord(oneApar, releaseName, "B390Internal", serviceServer.getCmvcOperationsServer().getFamilyName());
				
			}
		}
		
		// Walk the PTF Set and start the commit-watching process on each PTF level.
		Iterator ptfIterator = setBuild.getPtfSet().iterator();
		while (ptfIterator.hasNext())
		{
			MBPTFInfo myInfo = (MBPTFInfo) ptfIterator.next();
			String relName = myInfo.get_release();
			// A virtual release is mapped to its real release, and is used as-is when there is no
			// mapping.
			if (serviceServer.getRealReleaseForVirtual(relName) != null)
				relName = serviceServer.getRealReleaseForVirtual(relName);
			
            new LevelCommitPollingOperation(serviceServer, relName, myInfo.getPTFName());

		}
		
	}
	
	/**
	 * Return a String that describes the pending accept conditions
	 * for the release that this is testing.
	 */
	public String getPendingLevelCommits()
	{
		return queuedOnLevels;
	}
	
	private String makeProcessingKey(String release, String defect, String environment)
	{
		// Joins the three parts with "|", e.g. R1, D2 and E3 give R1|D2|E3.
		return release + "|" + defect + "|" + environment;
	}
	
	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replaceAll("'", "''");
	}
	
	/**
	 * Returns release -> APAR -> set of environments with records not yet accepted or abstained.
	 * With true it covers only B390Internal records; with false it covers only others. The record
	 * being accepted now is always left out, and an empty map means nothing is outstanding.
	 */
	private Map getAllUnacceptedTestRecords(boolean internalRecords)
		throws MBBuildException
	{
		Map testRecords = new HashMap();
		
		// Go through the set build.
		Iterator ptfIterator = setBuild.getPtfSet().iterator();
		while (ptfIterator.hasNext())
		{
			MBPTFInfo myInfo = (MBPTFInfo) ptfIterator.next();
			String relName = myInfo.get_release();
			if (serviceServer.getRealReleaseForVirtual(relName) != null)
				relName = serviceServer.getRealReleaseForVirtual(relName);
			
			for (int trackIndex = 0; trackIndex < myInfo.getAparVector().size(); trackIndex++)
			{
				String aparName = myInfo.getAparAt(trackIndex);
				String valueQuery = "SELECT DISTINCT T.envName FROM TestView T, ReleaseView R " +
					"WHERE T.releaseName='" + escapeLiteral(relName) + "' " +
					"AND T.defectName='" + escapeLiteral(aparName) + "' " +
					"AND T.releaseName=R.name " +
					"AND R.relProcess='service' " +
					"AND T.state  NOT IN ('accept', 'abstain') ";
				
				String equalityTest = "<>";
				if (internalRecords)
					equalityTest = "=";
				
				valueQuery += "AND T.envName" + equalityTest + "'" + "B390Internal" + "' ";
				
				// Leaves out the record being accepted in the query too, because its state may not
				// yet read as accept.
				if (release.equals(relName) & defect.equals(aparName))
					valueQuery += "AND T.envName<>'" + escapeLiteral(environment) + "' ";
				
				// This list should consist of all of the environment names that
				// we still need to handle.
				try
				{
					Vector resultVector = serviceServer.executeQuery(valueQuery);
					if (!resultVector.isEmpty())
					{
						Map mapForRelease = (Map) testRecords.get(relName);
						if (mapForRelease == null)
						{
							mapForRelease = new HashMap();
							testRecords.put(relName, mapForRelease);
						}
						Set recordsForTrack = (Set) mapForRelease.get(aparName);
						if (recordsForTrack == null)
						{
							recordsForTrack = new HashSet();
							mapForRelease.put(aparName, recordsForTrack);
						}
						Iterator resultIterator = resultVector.iterator();
						while (resultIterator.hasNext())
						{
							String oneEnv = (String) ((Vector) resultIterator.next()).firstElement();
							// Make sure we don't add this environment if the PTF we're dealing with is for
							// this run.
							if (!(aparName.equals(defect) & release.equals(relName) & environment.equals(oneEnv)))
								recordsForTrack.add(oneEnv);
						}
					}
				}
		        catch (RemoteException re)
		        {
		            // Server-side build exceptions are rethrown as they are; other remote errors
		            // are wrapped with the defect and release.
		            if (re.detail instanceof MBBuildException)
		                throw (MBBuildException)re.detail;
		            throw new LibraryError("An error occurred getting the list of environments for defect " +
		            						aparName + " in release " + relName,
		                               re);
		        }
			}
		}
		
		return testRecords;
	}
	
	/**
	 * Method to retrieve any exception encountered while processing
	 * the test record accepts.
	 */
	public Exception getExceptionEncountered()
	{
		return exceptionEncountered;
	}
	
	/**
	 * The PASSTICKETUSERID and PASSTICKETACCT config values for the release, when present,
	 * override the mainframe user and account. Only the first row of each query is used.
	 */
	private void setCMVCAndMVSIds(MBBuild build) throws MBBuildException
	{
		try
		{
			MBSetup setup = build.getSetup();
       	
    	String uid = setup.getCurrentMainframeInfo().getMainframeUsername();
    	// Now check RELEASE for config overrides.
    	String valueQuery = "SELECT configValue FROM Build390Config bc " +
    		"WHERE bc.realm='RELEASE' AND bc.link='" + escapeLiteral(release) + "' " +
    		"AND bc.section='SERVICE' " +
    		"AND bc.configkey='PASSTICKETUSERID'";
    	Vector resultVector = serviceServer.executeQuery(valueQuery);
    	if (resultVector.size() > 0)
    		uid = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
    	
    	String acct = setup.getCurrentMainframeInfo().getMainframeAccountInfo();
    	valueQuery = "SELECT configValue FROM Build390Config bc " +
    			"WHERE bc.realm='RELEASE' AND bc.link='" + escapeLiteral(release) + "' " +
    			"AND bc.section='SERVICE' " +
    			"AND bc.configkey='PASSTICKETACCT'";
		resultVector = serviceServer.executeQuery(valueQuery);
		if (resultVector.size() > 0)
			acct = (String) ((Vector) resultVector.elementAt(0)).elementAt(0); 
    	
		lep.LogSecondaryInfo("createParmFile", "Using user id " + uid + " and acct info " + acct);
		
		
		// Update the current MainframeInfo object
		MBMainframeInfo mfi = setup.getCurrentMainframeInfo();
		mfi.setMainframeUsername(uid);
		mfi.setMainframeAccountInfo(acct);
		
		// Now set the password
		MBClient.SetPW(uid + "@" + mfi.getMainframeAddress(), "CMVCSERV");
		}
		catch (RemoteException re)
		{
			throw new ServiceError("An error occurred getting the MVS user info from CMVC",
									(Exception) re.detail);
		}
	}
	
	/**
	 * Returns true only when the first row's state is exactly accept. It returns false when there
	 * are no rows or the first row is empty.
	 */
	private boolean isTestRecordAccepted(String defect, String release, String env)
		throws MBBuildException
	{
		try
		{
			// Setup the query string
			String stateQuery = "SELECT state FROM TestView WHERE defectName='" +
				escapeLiteral(defect) + "' and " + "releaseName='" + escapeLiteral(release) + "' and " +
				"envName='" + escapeLiteral(env) + "'" ;
			// Now retrieve the state from the repository
			Vector result = serviceServer.executeQuery(stateQuery);
			// If the result vector is empty then there are no records in the repository
			// with this defect, release, and environment combination, so it cannot be
			// accepted
			if(result.size() <= 0)
				return false;
			// Get the vector containing the state
			Vector tempVect = (Vector)result.elementAt(0);
			// No state returned for the record.
			if(tempVect.size() <= 0)
				return false;
			// If this result is not accept then the state is not accepted
			String state = (String)tempVect.elementAt(0);
			if(!state.equals("accept"))
				return false;
			
			// The record is accepted.
			return true;
		}
		catch (RemoteException re)
		{
			throw new ServiceError("An error occurred getting the test record state from CMVC",
									(Exception) re.detail);
		}
	}
}
