package Build390.Process;

import Build390.GeneralError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.MBInternalFrame;
import Build390.MBLevelGraphNode;
import Build390.MBStatus;
import Build390.MBUMBuild;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Process.Steps.CommitLevelInLibrary;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.CreateLevelInLibrary;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.LibraryLevelRequisiteCheck;
import Build390.Process.Steps.ManipulateTracksInCMVC;
import Build390.Process.Steps.MergeMVSDriverIntoBase;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.PackageMainframeSystemModifications;
import Build390.Process.Steps.PartsVerificationForUsermodPackaging;
import Build390.Process.Steps.ProcessStep;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an entire build process necessary to resolve a usermod's build.
 */
public class UsermodSingle extends AbstractProcess implements ProcessActionListener {


	static final long serialVersionUID=1111111111111111L;
	
	private static final String AUTHORIZATIONTYPE="S390Usermod";
	private String localUsermodName=null;
	private String realUsermodName=null;
	private String levelTracksAreIn=null;
	private String release=null;
	private MBUMBuild mainBuild=null;
	private MBDBuild driverBuildInfo=null;
	private MBLevelGraphNode nodeToHandle=null;
	private Set tracksBuilt=null;
	private Set tracksFailed=null;
	private transient Set partsVerificationStepsSet=null;
	private Build390.Process.Steps.DriverReport driverReportStep=null;
	private LibraryLevelRequisiteCheck checkLevel=null;
	private List listOfPackagingStepsToRun=null;
	private DriverBuildProcess buildTheDriverStep=null;
	private Build390.Process.Steps.Mainframe.ListFMIDsForLibraryRelease listFMIDs=null;
	private transient MBInternalFrame parentFrame=null;
		
	/**
	 * Construct a process to build a single usermod.
	 * @param tempBuild container for serializable information for a build of usermods
	 * @param tempNode set of tracks that must be built
	 * @param tempRelease library release that is being built
	 * @param tempUsermodName temporary name for usermod that identifies process
	 * @param tempLevelTracksAreIn name of level that tracks for this usermod are in
	 * @param tempTracksBuilt Set of tracks that have built so far
	 * @param tempTracksFailed Set of tracks that have failed building so far
	 * @param tempLep Log event processor to assign to the process
	 * @param tempStatus Status handler to assign to the process
	 * @throws MBBuildException
	 */
	public UsermodSingle(MBUMBuild tempBuild, MBLevelGraphNode tempNode,
	                     String tempRelease, 
	                     String tempUsermodName, String tempLevelTracksAreIn, 
                             Set tempTracksBuilt, Set tempTracksFailed,
                             LogEventProcessor tempLep, MBStatus tempStatus)
	throws MBBuildException
	{
		super("Single Usermod build", 10, tempLep, tempStatus);					      
		this.localUsermodName=tempUsermodName;
		this.mainBuild=tempBuild;
		// The build path depends on the optional part, so it must be set before getBuildPath is
		// read. It is cleared again when the process completes.
		this.mainBuild.setBuildPathOptionalPart(this.localUsermodName);
		
		// create build path here.
		File tempFile=new File(this.mainBuild.getBuildPath());
		tempFile.mkdirs();
		
		// Create the driver structure to be built
		driverBuildInfo=new MBDBuild(null,  mainBuild.dumpFields(),  getLEP());
		// The driver build shares field values and the directory location with the usermod build.
		driverBuildInfo.setLocationHeaderForDirectoryStructure(mainBuild);
		driverBuildInfo.CreateId("D");
		driverBuildInfo.set_deltaBuild(true);
		driverBuildInfo.set_release(tempRelease);
		nodeToHandle=tempNode;
		levelTracksAreIn=tempLevelTracksAreIn;
		release=tempRelease;
		tracksBuilt=tempTracksBuilt;
		tracksFailed=tempTracksFailed;
		// The process listens to itself, so handleProcessCompletion runs when it ends.
		addProcessActionListener(this);
	}
	
	/**
	 * Assign this to a MBInternalFrame that represents a GUI for a build.
	 * @param tempFrame frame to assign
	 */
	public void setParentFrame(MBInternalFrame tempFrame) {
		this.parentFrame=tempFrame;
	}
	
	/**
	 * Prepares for execution dependent upon running system.
	 */
	protected void preExecution()
	throws MBBuildException
	{	
		// Nothing to prepare.
	}
	
	/**
	 * Records the current stage of the usermod before a step is run.
	 * When the first packaging step is reached, the packaging steps are created
	 * and the number of steps of this process is adjusted to them.
	 * @param stepRun identifier of step that is to be run.
	 * @param stepIteration iteration step is to be run on if step is looping.
	 */
	protected void preStep(int stepRun, int stepIteration)
	{
		switch (stepRun) {
		    case 1:
		        ((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("STAGE","Create library level");
		        break;
		    case 5:
		        ((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("STAGE","Create driver and do build");
		        break;
		    case 9:
		    	// the creation of a package step will not be created until and unless a 
		    	// parts verification step runs. When a parts verification step runs, it 
		    	// determines if any parts exist or not.  Once that determination is made
			    // and it indicates that a packaging step has to run, that usermod packaging 
			    // step is created and plays the role of steps 9 to n.    
		    	listOfPackagingStepsToRun=createListOfPackagingStepsToRun();
		    	// Step count is the packaging steps plus 11: steps 0 to 8, one step per packaging
		    	// entry, then merge and commit. With 2 packaging steps that is 13, with merge at
		    	// 11 and commit at 12.
		    	this.setNumberOfSteps(listOfPackagingStepsToRun.size()+11);
		        ((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("STAGE","Build the usermod");
		        return;
		}
		
		// The list is null until step 9 has run, so stages after packaging are recorded only once
		// it exists.
		if(listOfPackagingStepsToRun!=null) {
		   if(stepRun>(8+listOfPackagingStepsToRun.size())) 
		    	switch (stepRun-(8+listOfPackagingStepsToRun.size()+1)) {
		    		case 0:
		    			((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("STAGE","Merge the driver into the base");
		    			return;
		    		case 1:
		    			((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("STAGE","Commit level");
		    			return;
		    		default:
		    			return;
		    	}
		}		//if
	}
	
	/**
	 * Returns the process, if any, to run.
	 * @param stepToGet identifier of step that is to be gotten
	 * @param stepIteration iteration of ste to be gotten, if step is looping.
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
	{
		switch (stepToGet) {
		    case 0:
		        // A dry run replaces each mainframe and library step with a NoOp so the step
		        // numbering stays the same.
		        if(!this.mainBuild.getUsermodDryRun()) {
			        driverReportStep=new Build390.Process.Steps.DriverReport(mainBuild,this);
			        driverReportStep.setForceNewReport(true);
			        driverReportStep.setSummaryType("ONLY");
			        // This flag is set on the report step together with the summary type "ONLY".
			        driverReportStep.setHoldNextUsermod(true);
			        driverReportStep.setVisibleToUser(false);
			        return driverReportStep;
		        } else {
		      	    return new NoOp(this);		        
		        }
		    case 1: 
		    	if(!this.mainBuild.getUsermodDryRun()) {
					CreateLevelInLibrary createLevel=new CreateLevelInLibrary(this.mainBuild.getSetup().getCurrentLibraryInfo(),
					                                                          this.realUsermodName,
					                                                          this.release,
					                                                          AUTHORIZATIONTYPE,
					                                                          this);
					return createLevel;
				} else {
		      	    return new NoOp(this);
		        }				
			case 2:
		        if(!this.mainBuild.getUsermodDryRun()) {
					Set trackSet=new HashSet();
					// Copies the node's members into a new set for the step to use.
					Iterator memberIterator=this.nodeToHandle.getMembers().iterator();
					String track=null;
					for(;memberIterator.hasNext();) {
						track=(String)memberIterator.next();
						trackSet.add(track);
					}
					ManipulateTracksInCMVC removeTrackStep = new ManipulateTracksInCMVC(this.mainBuild.getSetup().getCurrentLibraryInfo(),
					                                                                    trackSet,
					                                                                    this.release,
					                                                                    this.levelTracksAreIn,
					                                                                    AUTHORIZATIONTYPE,
					                                                                    this);
					// Takes the tracks out of the level they are currently in. Step 3 then adds
					// them to the usermod's own level.
					removeTrackStep.setRemoveMode();
					return removeTrackStep;
				} else {
		      	   return new NoOp(this);
		        }
			case 3:
		        if(!this.mainBuild.getUsermodDryRun()) {
					Set trackSetToAdd=new HashSet();
					Iterator memberIterator=this.nodeToHandle.getMembers().iterator();
					String track=null;
					for(;memberIterator.hasNext();) {
						track=(String)memberIterator.next();
						trackSetToAdd.add(track);
					}
					ManipulateTracksInCMVC addTrackStep = new ManipulateTracksInCMVC(this.mainBuild.getSetup().getCurrentLibraryInfo(),
					                                                                 trackSetToAdd,
					                                                                 this.release,
					                                                                 this.realUsermodName,
					                                                                 AUTHORIZATIONTYPE,
					                                                                 this);
					addTrackStep.setAddMode();
					return addTrackStep;
				} else {
			      	   return new NoOp(this);
			    }
		    case 4:
		      if(!this.mainBuild.getUsermodDryRun()) {
			      checkLevel=new LibraryLevelRequisiteCheck(this.mainBuild.getSetup().getCurrentLibraryInfo(),
			                                           this.realUsermodName,
			                                           this.release,
			                                           AUTHORIZATIONTYPE, 
			                                           this);			      					
			      return checkLevel;
			   } else {
		      	   return new NoOp(this);
		       }
		   case 5:
		       if(!this.mainBuild.getUsermodDryRun()) {
			       DriverInformation baseDriver=this.mainBuild.getReleaseInformation().getDriverByName(this.mainBuild.get_driver());
			       DriverInformation newDriver=new DriverInformation(this.realUsermodName);
			       newDriver.setBaseDriver(baseDriver);
			       // The new driver is a delta driver on top of the named base driver, matching
			       // set_deltaBuild on driverBuildInfo.
			       newDriver.setFull(false);
			       newDriver.setReleaseInfomation(this.mainBuild.getReleaseInformation());
			       CreateMVSDriver driverCreate=new CreateMVSDriver(mainBuild,
			                                                        baseDriver,
			                                                        newDriver,
			                                                        true,
			                                                        new ReleaseAndDriverParameters(),
			                                                        getLEP(),
			                                                        getStatusHandler());
			       driverCreate.setDriverSize("SMALL");
			       // The driver creation process runs as a single step of this process.
			       FullProcess createWrapper=new FullProcess(driverCreate,this);			      
			       return createWrapper;
			   } else {
			      return new NoOp(this);	   
		       }
	         case 6:
	        	  if(!this.mainBuild.getUsermodDryRun()) {
	   		         // This build is marked as undoable so it can be backed out when the usermod
	   		         // fails later on.
	   		         buildTheDriverStep=new DriverBuildProcess(this.driverBuildInfo,getLEP(),getStatusHandler()) {
	   		         	public boolean isUndoable() {
	   		         		return true;
	   		         	}
	   		         };
		        	 FullProcess buildProcess=new FullProcess(buildTheDriverStep, this);
			         return buildProcess;    	  
	        	  } else {
	        		  return new NoOp(this);
	        	  }
	         case 7:
	        	 //List all the FMIDs in the build and only get FMIDs that are proxys
	        	 listFMIDs = new Build390.Process.Steps.Mainframe.ListFMIDsForLibraryRelease(this.driverBuildInfo.get_release(),
	        	                                            this.driverBuildInfo.getSetup(),
	        	                                            new File(this.mainBuild.getBuildPath()),
	        	                                            this);
	        	 listFMIDs.setDriver(this.driverBuildInfo.getDriverInformation().getName());
	        	 listFMIDs.setGetOnlyProxyFMIDs(true);
	        	 return listFMIDs;
	         case 8:
	        	 return createPartsVerificationStepsToRun();
	         default:
	        	 // Steps 9 to 8+size come from the packaging list built in preStep for step 9. The
	        	 // list must not be null here, so this branch relies on preStep having run for
	        	 // step 9 before step 9 is requested.
	        	 if((stepToGet>8)&(stepToGet<=(8+this.listOfPackagingStepsToRun.size()))) {
		        	 // Step 9 maps to list index 0.
		        	 int adjustedStep=stepToGet-9;
		        	 return (ProcessStep)this.listOfPackagingStepsToRun.get(adjustedStep);
	        	 } else 
	        	 if(stepToGet>(8+this.listOfPackagingStepsToRun.size()))
	        	 	// <-- CAUTION!!!   YOU MUST CHANGE THESE NUMBERS IF USERMOD GETS ANY NEW STEPS!!!
	        		 switch (stepToGet-(8+this.listOfPackagingStepsToRun.size()+1)) {
		        	 	case 0:
		        	 		if(!this.mainBuild.getUsermodDryRun()) {
		        	 			// The cancel button is turned off from merge onward, because
		        	 			// isUndoable returns false past this point.
		        	 			if(parentFrame!=null)parentFrame.setCancelButtonStatus(false);
		        	 			MergeMVSDriverIntoBase mergeStep=new MergeMVSDriverIntoBase(this.driverBuildInfo.getSetup(),
				            		                                                            this.mainBuild.getBuildPath(), 
				            		                                                            this.driverBuildInfo.getDriverInformation(),
				            		                                                            this);
		        	 			((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("MERGE_FILE",mergeStep.getPrintFile().getAbsolutePath());
		        	 			return mergeStep;
			        	 	} else {
		        	 			return new NoOp(this);
			        	 	}
		        	 	case 1:
		        	 		if(!this.mainBuild.getUsermodDryRun()) {
		        	 			if(parentFrame!=null)parentFrame.setCancelButtonStatus(false);
					            CommitLevelInLibrary commitStep=new CommitLevelInLibrary(this.driverBuildInfo.getSetup().getCurrentLibraryInfo(),
					            		                                                 this.driverBuildInfo.get_release(),
					            		                                                 this.realUsermodName,
					            		                                                 "S390Usermod",
					            		                                                 this);
		        	 			return commitStep;
		        	 		} else {
		        	 			return new NoOp(this);
		        	 		}
		        	 }
		         // Returned for any step number beyond commit, and for a dry run with an empty
		         // packaging list at those positions.
		         return null;
		}
	}
	
	/**
	 * Handles the results of a step that has run.
	 * @param stepRun identifier of step run
	 * @param stepIteration iteration of step run
	 */
	protected void postStep(int stepRun, int stepIteration)
	throws GeneralError
	{
		switch (stepRun) {
		    case 0:
		    	// A dry run made a NoOp in place of the report (as in steps 4 and 6): the usermod is
		    	// recorded with its tracks only, having no name.
		    	if (driverReportStep == null) {
		    		this.mainBuild.addUsermod(this.localUsermodName, new Hashtable(Collections.singletonMap("NODE", this.nodeToHandle)));
		    		return;
		    	}
		    	// The real usermod name comes from the driver report. Steps 1 to 5 and the commit
		    	// use it, so this step must run before any of them.
		    	this.realUsermodName=driverReportStep.getDriverReportParser().getNextUsermod();
		        Hashtable usermodMap=new Hashtable();
		    	if(this.realUsermodName==null) {
		    		// A null name would otherwise reach library level creation and driver naming,
		    		// so the process stops here instead.
		    		throw new GeneralError("SMODPFX is not defined in BLDORDER of  release "+driverBuildInfo.get_release());
		    	}
				usermodMap.put("NAME",this.realUsermodName);
				usermodMap.put("NODE",this.nodeToHandle);
				this.mainBuild.addUsermod(this.localUsermodName,usermodMap);
				// Set MBDBuild to handle this driver by default    
				driverBuildInfo.setCLevels("integrate "+realUsermodName);
				driverBuildInfo.set_driver(this.realUsermodName);				     
		        return;
		   case 4:
		        // A null result and an empty result both mean no requisite tracks are missing.
		        if((checkLevel!=null)&&(checkLevel.getRequisiteTracksMissingFromLevel()!=null)&&(!checkLevel.getRequisiteTracksMissingFromLevel().isEmpty())) {
		        	String listTracks=new String();
		        	Iterator missingTrackIterator=checkLevel.getRequisiteTracksMissingFromLevel().iterator();
		        	for(;missingTrackIterator.hasNext();) {
		        		listTracks+=(String)missingTrackIterator.next()+"\n";
		        	}
		            throw new GeneralError("These tracks are needed and not present:\n"+listTracks);
		        }
		        return;
		  	case 6:
				if(buildTheDriverStep==null) return;
				if(buildTheDriverStep.hasCompletedSuccessfully()) {
					((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("GOODBUILD",driverBuildInfo);    				
				} else {
					((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("BADBUILD",driverBuildInfo);
				}		    	  
		  		return;
		 	case 8:
		 		// a dry run verifies no parts (step 8 holds no steps)
		 		if (this.mainBuild.getUsermodDryRun()) return;
		 		// At this point the previous step, which runs the parts verification steps serially, has run for all the FMIDs in the driver.
		 		// The purpose of this is to determine whether there are parts to be packaged for any of the given FMIDs.
		 		// Once that determination is made, the steps 9 to n (with n only known dynamically) are added and run accordingly.
		 		// If the parts verification steps for the given FMIDs state that no parts exist for packaging,
		 		// there is no point in going ahead, so an exception is thrown which terminates the execution by skipping
		 		// all the steps beyond this one.
		 		
		 		Iterator iter=this.partsVerificationStepsSet.iterator();
			 	for(;iter.hasNext();) {
			 		PartsVerificationForUsermodPackaging partsVerifyStep=(PartsVerificationForUsermodPackaging)iter.next();
			 		// One FMID with parts is enough to continue on to packaging.
			 		if(partsVerifyStep.isPartsExistsForPackaging()) return;
			 	}
			 	String errorMessage="The parts verification step(SMODBLD OP=CHECK) call for all given function(FMID) indicates that there are no parts for that function, hence no USERMODs were built.";
		 		
			 	throw new GeneralError(errorMessage);
		 }
		
		 if(this.listOfPackagingStepsToRun!=null)  
		 	if(stepRun>(8+this.listOfPackagingStepsToRun.size())) {
	        	 	// <-- CAUTION!!!   YOU MUST CHANGE THESE NUMBERS IF USERMOD GETS ANY NEW STEPS!!!
				    switch (stepRun-(8+this.listOfPackagingStepsToRun.size()+1)) {
					    	case 0:
					    		((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("MERGE_STATUS",new Boolean(true));
					            return;
					         case 1:
					        	getStatusHandler().updateStatus("Usermod "+this.realUsermodName+" complete",false);
					        	((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("STAGE","Usermod build complete.");
					        	return;
		 		   }
		    } 
	}
	
	/**
	 * @see #undoProcess
	 */
	public void undoProcess()
	throws MBBuildException
	{
		
		getStatusHandler().updateStatus("Backing out usermod ["+localUsermodName+"//"+realUsermodName+"]."+
		                                "<- To get detail info, view usermod build results viewer.",
		                                false);
		                                
		getLEP().LogPrimaryInfo("INFORMATION",
		                        "Backing out usermod ["+localUsermodName+"//"+realUsermodName+"].",
		                        false);
		super.undoProcess();
	}
	
	/**
	 * Indicates if process can be undone.  USERMODs can never be undone after the merge stage is reached.
	 * @see #isUndoable
	 */
	public boolean isUndoable() {
		
		// null for when MERGE stage doesn't exist (i.e. dryrun, error)
		if(this.listOfPackagingStepsToRun!=null) {
			int stepsThatHaveRun=this.getStepsThatHaveRun().size();
			// Steps 0 to 8 plus the packaging steps plus one. With 2 packaging steps, more than 11
			// steps run means the merge step has been reached.
			boolean mergeError=stepsThatHaveRun>(8+this.listOfPackagingStepsToRun.size()+1);  // +1 to indicate we're at the 'MERGE' step.
			// Merge is recorded as failed only if the process did not finish. A completed process
			// keeps the true status set in postStep.
			if((mergeError)&&(!this.hasCompletedSuccessfully())){
				((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("MERGE_STATUS",new Boolean(false));
			}
			return (!mergeError); // if we're at the merge step then we cannot undo this process.
		} else
		    return true;
	}
	
	/**
	 * Create the logic for packaging USERMOD. 
	 * The logic string is a list of entries, each preceded by ", ", in the form:
	 * IFRn=trackname
	 * SUPn=trackname 
	 * PREn=trackname
	 * Where n is an integer based as to where it is in the built node contained in <code>nodeToHandle</code>
	 * @return formatted logic string.
	 */
	private String createLogicString() {
		
		String logicString=new String();
		List ifReqLogic=new ArrayList();
		List supLogic=new ArrayList();
		
		
		Set preLogic=this.nodeToHandle.getExplicitPrereqs();
		
		Set currentTracks=this.nodeToHandle.getMembers();
		Iterator trackIterator=currentTracks.iterator();
		for(;trackIterator.hasNext();) {
			String currentTrack=(String)trackIterator.next();
			// SUP always the track.
			supLogic.add(currentTrack);
			List ifReqsForTrack=mainBuild.getTrackIfReqs(currentTrack);
			if(ifReqsForTrack!=null) {
				for(int reqIndex=0;reqIndex<ifReqsForTrack.size();reqIndex++) {
					String currentReq=(String)ifReqsForTrack.get(reqIndex);
					if(!ifReqLogic.contains(currentReq))
					    ifReqLogic.add(currentReq);
				}
			}
		}
		// Numbering starts at 1. Requisites shared between tracks appear only once, in first-seen
		// order. The loop stops adding entries once the process is stopped.
		for(int i=0;(i<ifReqLogic.size())&(!stopped);i++) {
			logicString+=", IFR"+(i+1)+"="+(String)ifReqLogic.get(i);
		}		
		
		// Each member track becomes its own SUP entry. For example, with tracks A and B the text
		// is ", SUP1=A, SUP2=B".
		for(int i=0;(i<supLogic.size())&(!stopped);i++) {
			logicString+=", SUP"+(i+1)+"="+(String)supLogic.get(i);
		}
		
		// PRE entries follow the explicit prereq set's iteration order, and they do not check the
		// stopped flag.
		if(preLogic!=null) {
			int i=1;
			
			Iterator preIterator=preLogic.iterator();
			for(;preIterator.hasNext();) {
				logicString+=", PRE"+(i++)+"="+(String)preIterator.next();
			}
		}
		
		return logicString;
	}
		
	private ConcurrentSteps createPartsVerificationStepsToRun() {
				
		ConcurrentSteps serialPartsVerificationStep=new ConcurrentSteps("usermod parts verification - serial",this);	
		this.partsVerificationStepsSet=new HashSet();
		
		// The steps run one after another, even though a concurrent container is used.
		serialPartsVerificationStep.forceStepsToExecuteSerially();
		
		// create for each FMID in the list the parts verification step
		if (!this.mainBuild.getUsermodDryRun())
		{
	    	PartsVerificationForUsermodPackaging singlePartsVerifyStep=null;
	    	Iterator fmidIterator=this.listFMIDs.getFMIDList().iterator();
	    	String oneFMID=null;
	    	for(;fmidIterator.hasNext();) {
	    		oneFMID=(String)fmidIterator.next();
	    		// Every FMID uses the same shadow check file from the driver build, which must
	    		// have run in step 6.
	    		singlePartsVerifyStep=new PartsVerificationForUsermodPackaging(this.driverBuildInfo,oneFMID,this.buildTheDriverStep.getGeneralShadowCheckFile(),this);
	    	    this.partsVerificationStepsSet.add(singlePartsVerifyStep);
	    	    serialPartsVerificationStep.addStepToRun(singlePartsVerifyStep);
	    	}
		}
		
		return serialPartsVerificationStep;

	}
	
	
	
	private List createListOfPackagingStepsToRun() {
		List tempList=new ArrayList();
		final int FIRST_ONE=1;
		PackageMainframeSystemModifications usermodPackagingStep=null;
		if (!this.mainBuild.getUsermodDryRun()){
			
			int UsermodsReadytoPackageCount=0; // increment one by one
			
		 	Iterator iter=this.partsVerificationStepsSet.iterator();
		 	for(;iter.hasNext();) {
		 		PartsVerificationForUsermodPackaging partsVerifyStep=(PartsVerificationForUsermodPackaging)iter.next();
		 		//if the FMID contains parts to packaged.
		 		if(partsVerifyStep.isPartsExistsForPackaging()) {
		 			UsermodsReadytoPackageCount++;
		 			// Only the first FMID with parts is given the real usermod name and "'*'".
		 			// Later ones get a null name and "'NO'".
		 			if(UsermodsReadytoPackageCount==FIRST_ONE) 
		 				usermodPackagingStep=new PackageMainframeSystemModifications(this.driverBuildInfo,this.realUsermodName,3,"'*'",this);
		 			else
		 				usermodPackagingStep=new PackageMainframeSystemModifications(this.driverBuildInfo,null,3,"'NO'",this);
		 			
		 			 usermodPackagingStep.setPackageContentsOrder(this.buildTheDriverStep.getGeneralShadowCheckFile());
		 			 usermodPackagingStep.setCommentsToUse("*");// default comment
		 			 usermodPackagingStep.setFMID(partsVerifyStep.getFMID());
		 			 // The logic string is rebuilt for each packaging step. It depends only on the
		 			 // node, so every step gets the same text.
		 			 usermodPackagingStep.setLogicToUse(createLogicString());
		 			 usermodPackagingStep.setXMITInformation(this.mainBuild.getShipTo());
		 			 usermodPackagingStep.setSaveDatasetName(this.mainBuild.getDestinationPDSName());
		 			 usermodPackagingStep.doNotReturnOutputDataAsPrintData();	        		
		        	 usermodPackagingStep.setInternalFrame(this.parentFrame);
		        	 tempList.add(usermodPackagingStep);
		 		}//if
		 	}//for
		}
	    return tempList;
	}
	
	
	/**
	   * Records the outcome of this usermod in the usermod information of the build,
	   * updates the sets of built and failed tracks and stores the packaging results.
	   */
	public void handleProcessCompletion(AbstractProcess ap)
	{
		if(!hasCompletedSuccessfully()) {
			// The usermod entry exists only after step 0 has added it. Failures before that point
			// skip recording.
			if(((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName))!=null) {
				((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("FAILURE",new Boolean(true));
				if(this.buildTheDriverStep!=null) {
					if(buildTheDriverStep.hasCompletedSuccessfully()) {
						((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("GOODBUILD",driverBuildInfo);
					} else
					((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("BADBUILD",driverBuildInfo);
				}
			}
			Iterator unbuiltTracksIterator=this.nodeToHandle.getMembers().iterator();
			for(;unbuiltTracksIterator.hasNext();) {			    	
			    	// Every member track is marked bad, whichever step failed.
			    	this.mainBuild.addBadTrack((String)unbuiltTracksIterator.next());				    	
			}
		    // if failed update trackFailed set.
			this.tracksFailed.addAll(nodeToHandle.getMembers());
		} else {
		    // Report that the process has built to any parents.
			tracksBuilt.addAll(nodeToHandle.getMembers());
			((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("MERGE_STATUS",new Boolean(true));
		}
		
		//This is for both successful and failure, any staging(SMOD)[s]
		//that get built are preserved, and the information needed for their packaging
		//stored.
		if(((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName))!=null) {
		   ((Map)this.mainBuild.getUsermodHash().get(this.localUsermodName)).put("PACKAGED_RESULTS",getUsermodStagingResults());
		}
		//Clear this when finished with it.
		this.mainBuild.setBuildPathOptionalPart(null);
	}//handleProcessCompletion
	
	
	/**
	 * <code>getUsermodStagingResults</code>
	 *
	 * @return a <code>List</code> of <code>UsermodStagingResult</code>
	 */
	List getUsermodStagingResults() {
		List stagingList=new ArrayList();
		if(this.listOfPackagingStepsToRun!=null) {
			PackageMainframeSystemModifications packageSMOD=null;
			Iterator iter=this.listOfPackagingStepsToRun.iterator();
			for(;iter.hasNext();) {
				packageSMOD=(PackageMainframeSystemModifications)iter.next();
				stagingList.add(new UsermodStagingResult(packageSMOD.getPackagedName(),
														 packageSMOD.getFMID(),
														 packageSMOD.getReturnCode()));
			}
		}
		return stagingList;
	}
	
	/**
	 * <p>
	 * This ties into recognizing when a usermod can run as part of a series of steps in an execution of
	 * some larger process.
	 * </p>
	 * <p>
	 * FullProcess is used here because it allows the steps to operate serially as if they're a single step in a 
	 * attribute driven process.
	 * </p>
	 * @param parentProcess Parent process of this step.
	 * @return a usable step based on this usermod.
	 */
	UsermodSingleAsAStep getStepVersionOfProcess(AbstractProcess parentProcess) {
		return new UsermodSingleAsAStep(this,this,parentProcess);
	}
	
	
/**
 * Result of one packaging step: the packaged name, FMID and return code. RC stays -1 only if it is
 * never set by the constructor.
 */
public class UsermodStagingResult implements Serializable {
	
	static final long serialVersionUID=1111111111111111L;
	
	private int RC=-1;
	private String fmid=null;
	private String packagedName=null;
	
	UsermodStagingResult(String packagedName,String fmid, int RC) {
		this.RC=RC;
		this.packagedName=packagedName;
		this.fmid=fmid;	
	}
	
	public String getFMID() {
		return this.fmid;
	}
	
	public String getPackagedName() {
		return this.packagedName;
	}
	
	public int getRC() {
		return this.RC;
	}
}
	
	/**
	 * Wraps a usermod so it runs as a single step in a parent process. It is gated on its
	 * prerequisite tracks being built.
	 */
	static class UsermodSingleAsAStep extends FullProcess {
		
		
		static final long serialVersionUID=1111111111111111L;
		
		UsermodSingle thisUsermod=null;
		private final UsermodSingle owner;
		
		protected UsermodSingleAsAStep(UsermodSingle owner, UsermodSingle processToRunAsAStep, AbstractProcess parentProcess) {
			super(processToRunAsAStep,parentProcess);			
			this.owner=owner;
			thisUsermod=processToRunAsAStep;
		}
		
		/**
		 * 
		 * @see #isReadyForExecution
		 */
		public boolean isReadyForExecution() {
			// The step is ready only when every prerequisite track of the node has already been
			// built. A node with no prereqs is ready at once.
			return owner.tracksBuilt.containsAll(owner.nodeToHandle.getPrereqs());
		}
		
		/**
		 * Returns if a parents continued processing can enable this steps execution.
		 * True if its parents have not reported that an error has occurred.
		 * @see #canEverBeReadyForExecution
		 */
		public boolean canEverBeReadyForExecution() {
			Iterator prereqIterator=owner.nodeToHandle.getPrereqs().iterator();
			String onePrereq=null;
			for(;prereqIterator.hasNext();) {
				onePrereq=(String)prereqIterator.next();
				// If any prerequisite failed, this node's tracks are marked failed and unbuilt.
				// That stops this node for good, and any node that depends on it.
				if(owner.tracksFailed.contains(onePrereq)) {
					//Nothing will ever start now.  Erroring out forces end of builds.
	   				owner.tracksFailed.addAll(owner.nodeToHandle.getMembers());
	   				owner.mainBuild.getUnbuiltTracks().addAll(owner.nodeToHandle.getMembers());
					return false;
				}
			}
			return true;
		}
	}
}
