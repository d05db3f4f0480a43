package Build390.Process;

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
import Build390.MBUtilities;
import Build390.Process.Steps.HandleTestRecordCreation;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.FailedPTFSet;
import Build390.Service.PTFDependentReportParser;
import Build390.ServiceError;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class will reject all test records that are influenced by a failed PTF.  It 
 * handles both primary failures(i.e. Build failure) and secondary (i.e. a PREREQ
 * did not build or we could not find the PREREQ spec)
 */
public class TestRecordReject extends AbstractProcess {
	
	private MBPBuild setBuild = null;
	private LogEventProcessor lep = null;
	private MBBuildException exceptionEncountered=null;
	
	private ServiceOperationsInfo serverInfo = null;
	private ServiceOperations serviceServer = null;
	private String release = null;
	private String defect = null;
	private String environment = null;
	// The FailedPTFSet of each set whose rejection has begun in this request, by its build object.
	private Map setsBeingRejected = new HashMap();
	
	/**
	 * Constructor.
	 * 
	 * @param tempInfo the build object of this PTF
	 * @param tempServInfo the server side information 
	 * @param tempLep The log event processor used for communicating status
	 */
	public TestRecordReject(String tempRel, String tempDef, String tempEnv, MBPBuild tempInfo,
			ServiceOperations tempServInfo, LogEventProcessor tempLep){
		super("Test Record Reject", -1, tempLep, new MBStatus(null));

		setBuild = tempInfo;
		serverInfo = tempServInfo.getServiceOpInfo();
		serviceServer = tempServInfo;
		lep=tempLep;
		release = tempRel;
		defect = tempDef;
		environment = tempEnv;
	}	
	

	/**
	 * Required method in this implementation as from the AbstractProcess.
	 * Always returns null.
	 * 
	 * @param stepToGet The step to get
	 * @param stepIteration
	 * @return ProcessStep
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration){
		return null;
	}	
	
	/**
	 * Handles the rejection of test records.
	 * 
	 * @throws MBBuildException
	 */
	public void handleReject() throws MBBuildException {	
		// The release||defect key marks this pair as in progress on the shared server info;
		// checking and adding inside one lock keeps two concurrent calls from both starting the
		// same reject.
		synchronized(serverInfo){
			if (serverInfo.isRequestBeingProcessed(release+"||"+defect))
				return; //we do nothing as we are already processing
			// The key is removed when this method finishes, whether or not anything below throws.
			serverInfo.addCurrentlyProcessingRequest(release+"||"+defect);
		} //end synchronized
		
		try {
			HandleTestRecordCreation checkEnvironment = new HandleTestRecordCreation(release,
					serviceServer.getCmvcOperationsServer(), lep);		
			checkEnvironment.execute();
			
			// The top-level set is rejected with mainSet true, so only its own notices omit the
			// "due to the rejection of" line.
			rejectPTFSet(setBuild, true);
		} finally {
			serverInfo.removeCurrentlyProcessingRequest(release+"||"+defect);		
		}
	}
	
	
	/**
	 * This method will return the list of the dependent PTF sets.  It depends on the
	 * build objects being available and the server side having them.
	 * 
	 * @param myInfo The PTFInfo object we are looking at
	 * @return A list of build objects or FailedPTFSet objects
	 */
	private Vector getListOfDependentPTFSets(MBPTFInfo myInfo) throws MBBuildException {
		// Sets the passticket user id and account for the release before the dependency report
		// runs.
		setCMVCAndMVSIds(myInfo);
		File parentDirectoryFile = new File(myInfo.getBuildPath());
		parentDirectoryFile.mkdirs();
		
		Build390.Service.PDTReport onePrereqReport = new Build390.Service.PDTReport(myInfo, new MBStatus(null), lep);
		File ptfReport = onePrereqReport.runPtfReport(myInfo
				.getPTFName(), "RIP");
	    PTFDependentReportParser dependentParser = 
			new PTFDependentReportParser(ptfReport);
		try {
			dependentParser.parseReport();
			Vector ptfNames = dependentParser.getDependentPTFs();
			
			Vector returnVector = new Vector();
			
			//now we have to get the build objects for each of them.  If we
			//do not find one, we fail.
			for (int ptfIndex =0 ; ptfIndex < ptfNames.size(); ptfIndex++){
				String oneName = (String)ptfNames.elementAt(ptfIndex);
				
				// A dependent is looked up first as a build object, then as an already recorded
				// FailedPTFSet, so the vector may hold either type.
				Object oneSet = serverInfo.getBuildForPTF(oneName);
				
				if (oneSet == null)
					oneSet = serverInfo.getFailedPTFSet(oneName);

				// Several PTF names can map to one set; contains() keeps each set once. A null
				// match throws only when the first unresolved name is seen, because once null has
				// been added, a later unresolved name finds null already present.
				if (!returnVector.contains(oneSet)) {
					if (oneSet == null)
						throw new ServiceError("The build object for PTF "+oneName
							+" wasn't found. Please copy it to the RMI server from the client on which it was built.");				
					returnVector.addElement(oneSet);			
				} //end if already in the vector
			} //end for all dependent PTF names
			
			return returnVector;		
		} catch (IOException ioe) {
			throw new ServiceError("Error parsing the dependency report "+
					ptfReport.getAbsolutePath());
		} //end catch of IOException
	}	

	/**
	 * This method will perform the rejection of a PTFSet and its dependents.
	 * 
	 * @param ptfSet The set of PTFs to REJECT. 
	 * @param mainSet True if we are in the main, false otherwise
	 * @return The FailedPTFSet representing this PTFSet
	 * @throws MBBuildException
	 */
	private FailedPTFSet rejectPTFSet(MBPBuild ptfSet, boolean mainSet) throws MBBuildException { 
		
		// The set is keyed by the name of the first PTF its iterator returns; an existing
		// FailedPTFSet means this set was already rejected, which stops the recursion and returns
		// the existing object.
		FailedPTFSet mySet = serverInfo.getFailedPTFSet((
				(MBPTFInfo)ptfSet.getPtfSet().iterator().next()).getPTFName());		
		
		// A set whose rejection has begun higher up in this request is returned as it stands, so
		// two sets that list each other as dependents end the recursion.
		if (setsBeingRejected.containsKey(ptfSet))
			return (FailedPTFSet) setsBeingRejected.get(ptfSet);
		
		// Dependents are handled depth first, so every dependent set has its own FailedPTFSet
		// before this set is recorded and linked to them.
		if (mySet == null) {
			mySet = new FailedPTFSet(ptfSet);
			setsBeingRejected.put(ptfSet, mySet);
			//So we first must get the list of dependent PTF sets and handle the failure
			//notification for all of them.  We will do this recursively.
			Vector listOfDependentsForAllInSet = new Vector();
			Vector failedDependents = new Vector();
			Iterator ptfIterator = ptfSet.getPtfSet().iterator();
			while (ptfIterator.hasNext()){
				MBPTFInfo myInfo = (MBPTFInfo)ptfIterator.next();
				Vector listOfDependents = getListOfDependentPTFSets(myInfo);
				for (int depIndex = 0; depIndex < listOfDependents.size(); depIndex++){
					Object oneDep = listOfDependents.elementAt(depIndex);
					if (!listOfDependentsForAllInSet.contains(oneDep)){
						listOfDependentsForAllInSet.addElement(oneDep);
						
						getLEP().LogPrimaryInfo("DanaDebug", "One Dep is "+oneDep.toString(), false);
						
						// Dependents that are build objects are rejected recursively with mainSet
						// false; anything else came from getFailedPTFSet and is already a
						// FailedPTFSet.
						if (oneDep instanceof MBPBuild) {
							FailedPTFSet oneFailed = rejectPTFSet((MBPBuild)oneDep,false);
							failedDependents.addElement(oneFailed);
						} else {
							failedDependents.addElement(oneDep);	
						}
					} //If we have not encountered this dependent PTF Set yet
				} //end for all dependent PTF sets for this particular failed PTF
			} //end for all PTFs in that set		
			
			getLEP().LogPrimaryInfo("DanaDebug", "new Failed PTF set "+
			mySet.toString(), false);
			
			//notify the user that one of his test records was rejected for the particular
			// defect under the specific environment.
			ptfIterator = ptfSet.getPtfSet().iterator();
			while (ptfIterator.hasNext()) {
				MBPTFInfo myInfo = (MBPTFInfo)ptfIterator.next();

				// reject the test records for this PTF
				rejectAPTF(myInfo, mainSet);				
			} //end while for all PTFs in set
			
			//Now we will go and set all the dependents.
			for (int dependentPTFSetIndex =0; dependentPTFSetIndex < failedDependents.size(); dependentPTFSetIndex++){
				// Each element is either returned by rejectPTFSet or was a FailedPTFSet to begin
				// with, so the cast holds.
				FailedPTFSet oneFailedSet = (FailedPTFSet)failedDependents.elementAt(dependentPTFSetIndex);

				getLEP().LogPrimaryInfo("DanaDebug", "one Failed PTF set "+
						oneFailedSet.toString(), false);

				mySet.addDependentPTF(oneFailedSet);
			}
			// Recording the set on the server is what makes the lookup at the top of this method
			// find it on later calls.
			serviceServer.addFailedSet(mySet);
	
		} //end if there was no FailedPTFSet for this build
		
		return mySet;
	}
	
	
	/**
	 * This method will reject a particular PTF.  This includes notifying the user 
	 * associated to the PTF
	 * 
	 * @param myInfo The PTFInfo object we are rejecting
	 * @param mainPTF Set to true if we are handling the failure of a direct build object
	 * and false otherwise.  This is useful in determining the message text in the
	 * email.
	 * @throws MBBuildException
	 */
	private void rejectAPTF(MBPTFInfo myInfo, boolean mainPTF) throws MBBuildException {
		
		cmvcLibraryClientCalls libClient=new cmvcLibraryClientCalls();
		
		for(int trackIndex=0 ; trackIndex < myInfo.getAparVector().size(); trackIndex++){
			String aparName = myInfo.getAparAt(trackIndex);
			String relName = myInfo.get_release();

			// A virtual release is swapped for its real release before TestView is queried.
			if (serviceServer.getRealReleaseForVirtual(relName) != null)
				relName = serviceServer.getRealReleaseForVirtual(relName);

			try{
				// Embedded quotes in the release and defect names are doubled by quoteLiteral
				// before they go into the SQL literals.
				String valueQuery="SELECT DISTINCT envName, userLogin FROM "+
				"TestView"+
				" WHERE releaseName='"+
				quoteLiteral(relName)+"' "+
				"AND envName<>'"+
				"B390Internal"+"' "+
				"AND defectName='"+quoteLiteral(aparName)+"' ";
				Vector resultVector = serviceServer.executeQuery(valueQuery);

				for (int resIndex =0 ; resIndex < resultVector.size(); resIndex++){
					Vector oneRow = (Vector)resultVector.elementAt(resIndex);
					String oneEnv = (String)oneRow.elementAt(0);
					String oneOwner = (String)oneRow.elementAt(1);
					// Skips the exact release, defect and environment this reject was started for.
					// The non-short-circuit & still evaluates all three equals calls.
					if (!(release.equals(relName) & 
							defect.equals(aparName) &
							environment.equals(oneEnv))){
						//So we are not notifying the user of the PTF name under the service
						//environment
						serverInfo.addCurrentlyProcessingRequest(relName+
								"||"+aparName);		
						
						try {
							libClient.rejectTestRecord(aparName, relName, oneEnv, oneOwner);
						} finally {
							serverInfo.removeCurrentlyProcessingRequest(relName+
									"||"+aparName);	
						}
					   
					   notifyInterestedPeopleOfReject(relName, aparName, oneEnv, mainPTF);					   
					}	
				} //end for all environment/PTF pairs
			} catch (RemoteException re){
				// A failed query for one track is logged and the loop moves on to the next track.
				lep.LogException("Error getting list of environments for track "+
						aparName+" in release "+relName+".", (Exception)(re.detail));
			}
		} //end for all AparNames
	}

	
	/**
	 * This method will notify interested people about a test record reject.
	 * 
	 * @param myRel The release 
	 * @param myDefect The defect associated with the release
	 * @param myEnv The environment associated with the defect in the particular release
	 * @param mainPTF True if we are notifying because this PTF setes build failed
	 */
	public void notifyInterestedPeopleOfReject(String myRel, String myDefect,
			String myEnv, boolean mainPTF) {
		try {
			String valueQuery;
			valueQuery = "SELECT DISTINCT u.address FROM "+
								"Users u, "+"TestView"+" t WHERE "+
								"t.releaseName='"+quoteLiteral(myRel)+"' "+
								"AND t.defectName='"+quoteLiteral(myDefect)+"' "+
								"AND t.envName='"+quoteLiteral(myEnv)+"' "+
								"AND u.id=t.userId ";
			Vector resultVector = (serviceServer.executeQuery(valueQuery));
			Vector emailVector = new Vector();
			for (int resIndex = 0; resIndex < resultVector.size(); resIndex++) {
				Vector oneRow = (Vector) resultVector.elementAt(resIndex);
				emailVector.addElement(oneRow.elementAt(0));
			} //end for all resultVector
		
			// The text starts with a "Subject:" header line and a blank line, so the mail gets a
			// subject and a body.
			String rejectMessage="Subject: Test record rejected for "+myDefect+"\n\n"+
			"The test record for defect "+myDefect	+	" under environment "+
			myEnv+" in release "+myRel+" has been rejected.";
			
			// For a dependent reject the message names the release, defect and environment this
			// object was built with as the cause.
			if (!mainPTF)
				rejectMessage=rejectMessage+"\n"+
				"This was due to the rejection of defect "+defect+" under environment "+
				environment+" in release "+release+" on which this defect is dependent.";
			MBUtilities.SendMail(rejectMessage,
					 emailVector, 
					 serviceServer.getCmvcOperationsServer().getFamilyName(),
					 InetAddress.getLocalHost().getHostName());  
		} catch (Exception e){
			lep.LogException("Error notifying tester of reject of "+myDefect+
					" under "+myEnv+" in "+myRel, e);
		} //end catch of exception
	}	
	
	
	public Exception getExceptionEncountered() {
		return exceptionEncountered;
	}
	
	private static String quoteLiteral(String value) {
		// Doubles each single quote so a value fits inside a SQL string literal, so O'Brien
		// becomes O''Brien; null passes through.
		return value == null ? null : value.replaceAll("'", "''");
	}
	
	/**
	 * A release-specific PASSTICKETUSERID or PASSTICKETACCT row in Build390Config overrides the
	 * setup's mainframe value; with no row, the current value is kept.
	 */
	private void setCMVCAndMVSIds(MBBuild build) throws MBBuildException{
		try {
			MBSetup setup = build.getSetup();
			String uid = setup.getCurrentMainframeInfo().getMainframeUsername();
								
			String valueQuery="SELECT configValue FROM Build390Config bc "+
								"WHERE bc.realm='RELEASE' AND bc.link='"+quoteLiteral(release)+"' "+
								"AND bc.section='SERVICE' "+
								"AND bc.configkey='PASSTICKETUSERID'";
			Vector resultVector=serviceServer.executeQuery(valueQuery);

			// Only the first row's first column is used.
			if (resultVector.size() > 0){
				uid = (String)(((Vector)(resultVector.elementAt(0))).elementAt(0));
			} //end if we found the specific server side mappings


			String acct = setup.getCurrentMainframeInfo().getMainframeAccountInfo();
			
			valueQuery="SELECT configValue FROM Build390Config bc "+
								"WHERE bc.realm='RELEASE' AND bc.link='"+quoteLiteral(release)+"' "+
								"AND bc.section='SERVICE' "+
								"AND bc.configkey='PASSTICKETACCT'";
			resultVector=serviceServer.executeQuery(valueQuery);

			if (resultVector.size() > 0){
				acct = (String)(((Vector)(resultVector.elementAt(0))).elementAt(0));
			} //end if we found the specific server side mappings
										
			//set the mainframe information
			lep.LogSecondaryInfo("createParmFile", "Using user id "+uid+" and acct info "+acct);
			
			MBMainframeInfo mfi = setup.getCurrentMainframeInfo();
			mfi.setMainframeUsername(uid);
			mfi.setMainframeAccountInfo(acct);
			
			//set the CMVC password
			MBClient.SetPW(uid +"@"+
					 mfi.getMainframeAddress(), "CMVCSERV");
			
		} catch (RemoteException re) {
			throw new ServiceError("An error occurred getting the MVS user info from CMVC", (Exception)re.detail);
		}
	}
}
