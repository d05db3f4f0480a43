package Build390.Process;

import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBInternalFrame;
import Build390.MBStatus;
import Build390.MBUtilities;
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
 * The build process to package an APAR, via ODE.
 * 
 */
public class ODEAparBuild extends AbstractProcess implements TestInfoGenerator {
	
	static final long serialVersionUID = 1111111111111111L;
	
    /**
     * The order of this array sets the order of logic statements produced by sortLogicList. Its
     * first entry is also the starting type used by buildLogicString.
     */
    private static final String[] reqTypes = {"PRE", "REQ", "SUP", "NPRE", "DELETE", "IF"};

	private MBABuild build = null;
    private HoldInfoWrapper holdInfoWrapper = null;
    private UploadAndDefineHoldTextToPDT uploadHoldAndDefine = null;
    private String pathToCommentAndLogicFiles = null;
    private MBInternalFrame thisFrame = null;
    
    private GetHoldTextFromBPSAndRemoveFromPDT getHolds;
    
    /**
     * Creates a new instance of ODEAparBuild.
     * @param tempBuild The build object used to create information
     */
	public ODEAparBuild(MBABuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		// The process runs four steps: get holds, upload and define holds, package, and send to
		// server.
		super("Apar Build", 4, tempLep,tempStatus);
		this.build = tempBuild;
	}
    
    public void setHoldInfoWrapper(HoldInfoWrapper holdInfoWrapper) {
        this.holdInfoWrapper = holdInfoWrapper;
    }
    
    public void setFrame(MBInternalFrame tempFrame) {
        this.thisFrame = tempFrame;
    }
    
    public void preExecution() throws MBBuildException {
        this.getCleanableEntity().addMVSBuildID(build.get_buildid(), build.getDriverInformation());
        this.getCleanableEntity().addLocalFileOrDirectory(new File(build.getBuildPath()));
    }
    
    public void childSave() throws MBBuildException {
        build.save();
    }

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException {
		ProcessStep retVal = null;
		
		switch(stepToGet) {
			case 0 :
                // When a hold wrapper was supplied beforehand, retrieval is skipped with a NoOp.
                // Otherwise postStep copies the retrieved holds into the wrapper after step 0
                // completes.
                if(holdInfoWrapper == null) {
                    // Read the information needed for the request
                    try {
                        Set aparsSet = new HashSet();
                        // For a usermod build the defect is used as the key for hold retrieval;
                        // otherwise the APAR name is used.
                        aparsSet.add(build.getOutputUsermod() ? build.getDefect() : build.getAparName());
                        Set applicableCMVCRels = new HashSet();
                        applicableCMVCRels.add(build.get_release());
                        
                        // Retrieve the holds since we don't have them
                        DefaultReleaseContext context = new DefaultReleaseContext(MBClient.isOdeActive(build, build.get_release(), getLEP()));
                        getHolds = new GetHoldTextFromBPSAndRemoveFromPDT(build.getSetup(), build.getBuildPath(), aparsSet, 
                                context, getLEP(), getStatusHandler());
                        getHolds.setApplicableCMVCRels(applicableCMVCRels);
                        FullProcess getHoldProcess = new FullProcess(getHolds, this);
                        retVal = getHoldProcess;
                    } catch(RemoteException re) {
                        // A RemoteException while checking whether ODE is active is rethrown as a
                        // LibraryError.
                        throw new LibraryError("Unable to determine if ODE is Active", re);
                    }
                } else {
                    retVal = new NoOp(this);
                }
				break;
			case 1 :
                // Handle uploading and defining the hold information
                uploadHoldAndDefine = new UploadAndDefineHoldTextToPDT(build.getSetup(), build.getBuildPath(), holdInfoWrapper, getLEP(), getStatusHandler());
                uploadHoldAndDefine.setTempDSNParameters(build.getPdtName(), build.get_hlq(), build.get_MVSRelease(), build.get_driver());
                FullProcess uploadAndDefineHoldProcess = new FullProcess(uploadHoldAndDefine, this);
                retVal = uploadAndDefineHoldProcess;
				break;
			case 2 :
                PackageMainframeSystemModifications packagingStep = null;
                if(build.getOutputUsermod()) {
                    // Usermod output passes 3 here and switches to manual SMP logic; APAR output
                    // passes 1.
                    packagingStep = new PackageMainframeSystemModifications(build, build.getAparName().toUpperCase(), 3, build.getRebuildFlag(), this);
                    // Use the manual SMP logic
                    packagingStep.setUseManualSMPLogic(true);
                } else {
                    packagingStep = new PackageMainframeSystemModifications(build, build.getAparName().toUpperCase(), 1, build.getRebuildFlag(), this);
                }
                
                // Handle the logic, if it was not set to auto
                if(!build.getLogics().equalsIgnoreCase("auto")) {
                    String localPathToFiles = build.getBuildPath();
                    if(pathToCommentAndLogicFiles != null) {
                        localPathToFiles = pathToCommentAndLogicFiles;
                    }
                    packagingStep.setLogicToUse(readLogicFile(new File(localPathToFiles, build.getLogics())));
                }

                // Set up the needed information
                packagingStep.setCommentsToUse(build.getComments());
                packagingStep.setXMITInformation(build.getShipTo());
                
                // Set up the hold information
                packagingStep.setHoldInformation(uploadHoldAndDefine.getHoldMVSInformation());
                    
                // Set the internal frame, in case it is needed to prompt the user for any information
                packagingStep.setInternalFrame(thisFrame);
                
                // Set up manual user mod settings
                packagingStep.setElementDeletesGeneration(build.getElementDeletesOption());
                
                retVal = packagingStep;
				break;
			case 3 :
                // Usermod output is not sent to the server; that step becomes a NoOp.
                if(!build.getOutputUsermod()) {
                    SendBuildToServer buildSendStep = new SendBuildToServer(build, this);
                    retVal = buildSendStep;
                } else {
                    retVal = new NoOp(this);
                }
				break;
		}
		return retVal;
	}
    
    protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
        switch(stepRun) {
            case 0:
                // Copy the holds information to the wrapped holds data
                if(holdInfoWrapper == null) {
                    holdInfoWrapper = getHolds.getHoldInfoWrapper();
                }
                break;
        }
    }
    
    /**
     * Read the input logic file and build the logic string from it.  The rules are sorted
     * by type before the string is built.
     *
     * @param logicFile The file to read.
     *
     */
    private String readLogicFile(File logicFile) throws MBBuildException{
    	// A missing logic file is reported as a ServiceError before any reading starts.
    	if(!logicFile.isFile()) {
    		throw new ServiceError("The logic file, " + logicFile.getAbsolutePath() + " does not exist.");
    	}

		List logicList = new ArrayList();

		// Parse the file
		try {
			BufferedReader in = new BufferedReader(new FileReader(logicFile));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Lines are uppercased so the prefix match against the uppercase types in reqTypes
				// is case-insensitive.
				logicList.add(line.toUpperCase());
			} 
			in.close();
		} catch (IOException e) {
    		throw new ServiceError("Reading the logic file," + logicFile.getAbsolutePath(), e);
		}
        
        List sortedLogicList = sortLogicList(logicList);
		return buildLogicString(sortedLogicList);
	}

	/**
	 * Sort the input list by type.
	 *
	 * @param rawList The List to be sorted.
	 * @return The sorted list.
	 */
	private List sortLogicList(List rawList) {
		List sortedList = new ArrayList();
		String s = null;
		int listSize = rawList.size();
		int typeSize = reqTypes.length;
		int i = 0, j = 0;

		// Lines are grouped by type in reqTypes order, keeping their file order within each type.
		// Lines that start with none of the types are dropped.
		for(i=0; i<typeSize; i++) {
			for (j=0; j<listSize; j++) {
				s = rawList.get(j).toString();

				if (s.startsWith(reqTypes[i])) {
					sortedList.add(rawList.get(j));
				}
			}
		}

		return sortedList;
	}

	/**
	 * Builds the full logic string.  Cycles through the sorted list passed to it, shortens the IF, NPRE and
	 * DELETE types to IFR, NPR and DEL, and builds a string that will be used to pass logic parameters to ODE.
	 *
	 * @param sortedList The sorted list containing all the logic statements.
	 * @return The string of logic statements to be passed to ODE.
	 */
	private String buildLogicString(List sortedList) {
        getLEP().LogSecondaryInfo("Debug", "buildLogicString:Entry");
		String logics = new String();
		int listSize = sortedList.size();
		String lastType = new String(reqTypes[0]);
		int j = 0;

		for(int i=0;i<listSize; i++) {
			// Each line must hold a type token followed by a requirement token; a line with fewer
			// tokens makes nextToken throw NoSuchElementException.
			StringTokenizer line = new StringTokenizer(sortedList.get(i).toString());

			String type = line.nextToken();

			if(type.equals("IF")){
				type = new String("IFR");
			} else if(type.equals("DELETE")){
				type = new String("DEL");
			} else if(type.equals("NPRE")){
				type = new String("NPR");
			}

			String req = line.nextToken().trim();
			if(line.countTokens() > 2){
				line.nextToken();
			}

			// The counter numbers consecutive statements of the same type and restarts at 1 when
			// the type changes.
			if(type.equals(lastType)){
				j++;
			} else {
				j=1;
			}

			// A comma separates entries, and ", " is used before entries 3, 6, 9 and so on. For
			// example, PRE A, PRE B, REQ C, IF D gives "PRE1=A,PRE2=B,REQ1=C, IFR1=D".
			if((i > 1) & (i%3 == 0)){
				logics = logics+", ";
			} else {
				if(i != 0){
					logics = logics+",";
				}
			}
			logics = logics+type+j+"="+req;
			lastType = type;
		}

		return logics;
	}
    
    public void sendTestInformation() {
        MBUtilities.createTestMail(build.get_buildid(), build.getAparName(), build.get_release(), "APAR", getTimeOfLastRun(), this.hasCompletedSuccessfully(), build.get_descr());
    }    
}
