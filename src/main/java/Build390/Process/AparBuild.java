package Build390.Process;

import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBInternalFrame;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Process.Steps.CheckValidDefectForAparBuild;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.PackageMainframeSystemModifications;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.SendBuildToServer;
import Build390.Service.Holddata.DefaultReleaseContext;
import Build390.Service.Holddata.HoldInfoWrapper;
import Build390.ServiceError;
import Build390.Test.TestInfoGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This process is responsible for setting up and executing steps in an Apar Build
 */
public class AparBuild extends AbstractProcess implements TestInfoGenerator{

	/** serial version UID */
	static final long serialVersionUID=1111111111111111L;
		
	/** Apar build object this process is responsible for */
	private MBABuild build = null;
	
	/** Hold information Wrapper that stores all of the holds to be defined */
	private HoldInfoWrapper holdInfoWrapper = null;
	

	/** Pointer to the Upload Hold Data step so we can get the holddata information after execution */
	private UploadAndDefineHoldTextToPDT uploadHoldAndDefine = null;
	
	/** path to the comments and logic files */
	private String pathToCommentAndLogicFiles = null;
	
	/** pointer to the apar build frame */
	private MBInternalFrame thisFrame = null;
	
	private GetHoldTextFromBPSAndRemoveFromPDT getHolds;
	
	/** request types for logic statements from the logic file */
	private static final String [] reqTypes = {"PRE","REQ","SUP","NPRE","DELETE","IF"};
	
	/**
	 * Constructor
	 * 
	 * @param tempBuild - Build
	 * @param tempLep - The log event processor to write logs to
	 * @param tempStatus - The Mainframe build status object to write status information to
	 */
	public AparBuild(MBABuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		// The second argument is the step count; getProcessStep answers steps 0 through 4, so this
		// number and the switch below must change together.
		super("Apar Build",5, tempLep,tempStatus);
		build = tempBuild;
	}
	
	/**
	 * Pass in hold information from a previous run so the same holds are used
	 * instead of retrieving them again.
	 * 
	 * @param holdInfoWrapper
	 */
	public void setHoldInfoWrapper(HoldInfoWrapper holdInfoWrapper) {
		this.holdInfoWrapper = holdInfoWrapper;
	}
	
	/**
	 * Set the frame object for this build so we can pass it to the packaging step
	 * @param tempFrame
	 */
	public void setFrame(MBInternalFrame tempFrame) {
		this.thisFrame = tempFrame;
	}
	
	/**
	 * Any preparation work for the process goes here
	 * 
	 * @throws MBBuildException
	 */
	public void preExecution() throws MBBuildException {
		getCleanableEntity().addMVSBuildID(build.get_buildid(), build.getDriverInformation());
		getCleanableEntity().addLocalFileOrDirectory(new File(build.getBuildPath()));
	}

	/**
	 * If anything needs to be processed for saving the individual build, we do that here
	 * 
	 * @throws MBBuildException
	 */
	public void childSave() throws MBBuildException {
		build.save();
	}
	
	/**
	 * Get the correct step in this process.  
	 * 
	 * This process consists of five steps: defect check, hold data retrieval,
	 * hold data upload, packaging and sending the build to the server.
	 * 
	 * @param stepToGet - step number to get a reference to
	 * @param stepIteration - iteration of this step we are running
	 * 
	 * @throws MBBuildException
	 * 
	 * @return ProcessStep - reference to the correct process step 
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException {
		switch (stepToGet) {
			
			case 0: //check valid defect step
			{
				CheckValidDefectForAparBuild defectCheck = new CheckValidDefectForAparBuild(build,build.getDefect(),this);
				return defectCheck;
			}
			
			case 1: // retrieve hold data from BPS
			{
				//Only get the holds if no hold information was passed in from a previous build
				if(this.holdInfoWrapper == null) {
					//retrieve the holddata from BPS
					try {
						Set aparsSet = new HashSet();
						// A usermod build looks up holds under its defect, any other build under
						// its APAR name, so the two build kinds query BPS with different keys.
						aparsSet.add(build.getOutputUsermod() == true ? build.getDefect() : build.getAparName());
						Set applicableCMVCRels = new HashSet();
						applicableCMVCRels.add(build.get_release());
						// Whether ODE is active picks the release context for hold retrieval; a
						// RemoteException from that check becomes a LibraryError.
						DefaultReleaseContext context = new DefaultReleaseContext(MBClient.isOdeActive(build,build.get_release(),getLEP()));
						getHolds = new GetHoldTextFromBPSAndRemoveFromPDT(build.getSetup(),build.getBuildPath(),aparsSet, context,getLEP(),getStatusHandler());
						getHolds.setApplicableCMVCRels(applicableCMVCRels);
						FullProcess getHoldProcess = new FullProcess(getHolds,this);
						return getHoldProcess;
					}
					catch (RemoteException re) {
						throw new LibraryError("Unable to determine if ODE is Active", re);
					}
					
				}
				else {
					// Holds passed in through setHoldInfoWrapper are reused as they are, so this
					// step does nothing and postStep leaves the wrapper untouched.
					return new NoOp(this);	
				}
				
			}
			
			case 2: // Upload hold data to PDT
			{	
				//Upload the holddata to the PDT
				uploadHoldAndDefine = new UploadAndDefineHoldTextToPDT(build.getSetup(),build.getBuildPath(),
																	   holdInfoWrapper,getLEP(),getStatusHandler());
				uploadHoldAndDefine.setTempDSNParameters(build.getPdtName(), build.get_hlq(),
														 build.get_MVSRelease(), build.get_driver());
				FullProcess uploadAndDefineHoldProcess = new FullProcess(uploadHoldAndDefine,this);											
				return uploadAndDefineHoldProcess;
			}
			
			case 3: // package solution in relfiles
			{
				//set off mainframe packaging
				PackageMainframeSystemModifications packagingStep = null;
				if(build.getOutputUsermod()) {
					// Usermods are packaged with mode 3 and the manual SMP/E logic, while APARs
					// use mode 1; the APAR name is upper-cased in both cases.
					packagingStep = new PackageMainframeSystemModifications(build, build.getAparName().toUpperCase(), 
																			3, build.getRebuildFlag(), this);
					//usermods use the manual SMP/E logic
					packagingStep.setUseManualSMPLogic(true);
				}
				else {
					packagingStep = new PackageMainframeSystemModifications(build, build.getAparName().toUpperCase(),
																			1, build.getRebuildFlag(), this);
				}
				
				//Set the logic statements to use
				if(!build.getLogics().equalsIgnoreCase("auto")) {
					String localPathToFiles = build.getBuildPath();
					if(pathToCommentAndLogicFiles!=null) {
						localPathToFiles = pathToCommentAndLogicFiles;
					}
					packagingStep.setLogicToUse(readLogicFile(new File(localPathToFiles,build.getLogics())));
				}
				
				//set the comments to use
				packagingStep.setCommentsToUse(build.getComments());
				
				//Set XMIT dsname to use
				packagingStep.setXMITInformation(build.getShipTo());
				
				//Set the hold mvs dataset information for the packaging code
				packagingStep.setHoldInformation(uploadHoldAndDefine.getHoldMVSInformation());
				
				//Set the frame for this build
				packagingStep.setInternalFrame(thisFrame);
				
				//set the deletes option
				packagingStep.setElementDeletesGeneration(build.getElementDeletesOption());
				
				//return it
				return packagingStep;
			}
			
			case 4: // send build back to server, but only if we are not creating a usermod.
			{
				// A usermod is never sent back to the server; a NoOp keeps the step count at five.
				if(!build.getOutputUsermod()) {
					SendBuildToServer buildSendStep = new SendBuildToServer(build,this);
					return buildSendStep;
				}
				else {
					return new NoOp(this);
				}
			}
			default: return null;
		}
	}
	
	/**
	 * Copies the holds fetched in step 1 into holdInfoWrapper so step 2 can upload them; holds
	 * passed in from outside are left as they are.
	 */
	protected void postStep(int stepRun, int stepIteration)  throws MBBuildException
	{
		switch(stepRun) {
			case 1: {
				if(this.holdInfoWrapper == null) {
					// getHolds is set only when step 1 fetched holds, and that happens only while
					// holdInfoWrapper is null, so this read has an object behind it.
					holdInfoWrapper = getHolds.getHoldInfoWrapper();
				}
				break;
			}
			default: break;
		}
	}
	
	/**
	 * Reads the logic file and builds a string representation of 
	 * the logic in the format needed to pass into the packaging code
	 * @throws MBBuildException 
	 */
	private String readLogicFile(File logicFile) throws MBBuildException {
		// A missing file or a directory stops packaging with a ServiceError instead of going on
		// without logic statements.
		if (!logicFile.isFile()) {
			throw new ServiceError("The logic file, "+logicFile.getAbsolutePath()+" does not exist.");
		}

		List logicList = new ArrayList();

		try {
			BufferedReader in = new BufferedReader(new FileReader(logicFile));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Lines are upper-cased so lowercase request types still match reqTypes when
				// sorting.
				logicList.add(line.toUpperCase());
			}
			in.close();
		} catch (IOException e) {
			throw new ServiceError("Reading the logic file,"+logicFile.getAbsolutePath(),e);
		}

		logicList = sortLogicList(logicList);

		return buildLogicString(logicList);
	}

    /**
     * <br> Method Description: Sorts the logic list by request type, dropping lines
     * <br> that do not start with a known request type
     * @param rawList
     * @return A sorted list of logic statements
     * <br> Invoked by: readLogicFile
     * <br> Method Calls: none
     */
    private List sortLogicList(List rawList) {
        List sortedList = new ArrayList();
        String line = null;
        int listSize = rawList.size();
        int typeSize = reqTypes.length;
        int i=0, j=0;

        // Lines are grouped by the order of reqTypes and keep their file order within each group.
        // A line that fits no type is dropped. A line that fits more than one prefix is added more
        // than once: "NPRE..." also matches nothing earlier, but "PREX" would match only PRE,
        // while "IFS" goes under IF.
        for(i=0;i<typeSize;i++) {
        	for(j=0;j<listSize;j++) {
                line = rawList.get(j).toString();
				if (line.startsWith(reqTypes[i])) {
					sortedList.add(rawList.get(j));
				}	
			}
		}
        return sortedList;
   }

    /**
     * <br> Method Description: Builds the String using sorted logic list
     * @param sortedList logiclist  String with exactly one single white 
     * space between req type, req #, then a "=" and followed by a module name.  
     * No leading spaces.  Otherwise, string mightnot produce proper logics
     * <br> Entry Condition: Input list must be sorted
	 * <br> Exit Condition: returns a String that is formatted correctly 
	 * <br> 		with respect to syntax/spacing (no spaces in beginning of String,
	 * <br>			have only one space between tokens)
     * <br> Method Calls: none
     * <br> Invoked by: readLogicFile
     */
    private String buildLogicString(List sortedList) {
    	getLEP().LogSecondaryInfo("Debug","buildLogicString:Entry");
        String logics = new String();
		int listSize = sortedList.size();
		// Starts as "PRE" so that a first line of type PRE gets the number 1 through the j++
		// branch.
		String lastType = new String(reqTypes[0]);
		int j = 0;
		for(int i=0;i<listSize;i++) {
			// First token is the req type, next token is the req number and the remaining 
            // token is the module name.
			StringTokenizer line=new StringTokenizer(sortedList.get(i).toString());
			// A blank line would make nextToken throw NoSuchElementException, as would a line with
			// only one token at the req read below.
			String type=line.nextToken();
			if (type.equals("IF"))	{
				// Long type names are cut to three letters, because the output keys are the
				// three-letter type plus a running number.
				type=new String("IFR"); //each token should only have the following values
			}						//DEL, IFR, PRE, REQ, SUP, NPR
			else if (type.equals("DELETE"))	{
				type=new String("DEL");
			}
			else if (type.equals("NPRE"))	{
				type=new String("NPR");
			}
			String req = line.nextToken().trim(); //remove leading/trailing whitespace
			// Skip the next token when more than two tokens remain
			if(line.countTokens()>2) {
			    line.nextToken();
			}

			// j numbers the statements within one type. For example PRE, PRE, REQ gives PRE1,
			// PRE2, REQ1.
			if (type.equals(lastType)) {
				j++;
			}
			else {
				j = 1;
			}
            // From the fourth entry on, every third index (3, 6, 9...) gets ", " and the others
            // get ",". For example five PRE entries give "PRE1=A,PRE2=B,PRE3=C, PRE4=D,PRE5=E".
            if ((i > 1) &
				( (i%3 == 0) ) ) {	//modulus 3, restrict to 3 per line
				logics = logics + ", "; //keep single whitespace
			}
			else {
				if (i != 0) logics = logics + ","; //want "," in between each token
			}
			logics = logics + type + j + "=" + req;
		    lastType = type;
		}
		return logics;
    }
	
	public void sendTestInformation() {
		MBUtilities.createTestMail(build.get_buildid(), build.getAparName(), build.get_release(),
		                           "APAR",getTimeOfLastRun(), hasCompletedSuccessfully(),build.get_descr());
	}	
}
