package Build390.Process;

import Build390.LibraryRMI.ServiceOperations;
import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBLibrary;
import Build390.MBMainframeInfo;
import Build390.MBServiceClient;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Process.Steps.ListReleaseIncludingTracksForADefect;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.Holddata.DefaultReleaseContext;
import Build390.ServiceError;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Class to handle on-demand apar processing for tracks.  It currently handles the following:
 * @see DefineAPARToPDT
 * @see DefaultReleaseContext
 * @see UploadAndDefineHoldTextToPDT
 */
public class TrackIntegrate extends AbstractProcess {

    /**
     * Kept apart from the superclass's LEP so the methods below can log to it and attach the
     * build's listener.
     */
    private LogEventProcessor lep = null;
    private MBABuild build = null;
    private String defect = null, release = null;
    private MBBuildException exceptionEncountered = null;
    private ServiceOperationsInfo serverInfo = null;
    private ServiceOperations serviceServer = null;
	/**
	 * Shared by every instance in this JVM. It holds the defects whose integrate is running right
	 * now, so that a defect with several tracks is finished only once at a time.
	 */
	private static Vector runningIntegrates = new Vector();

    private static final String DRIVERCHK = new String("driver");

    /**
     * Main constructor - copies in the various defines needed in this process.
     * @param tempDefect The defect that we should process.
     * @param tempRelease The release associated with the defect that we're processing.
     * @param tempServ The Service server that we're hooked to.   This is needed for releases and other misc defines.
     * @param tempLep The LogEventProceessor that we should be adding log info to.
     */
    public TrackIntegrate(String tempDefect,
                 String tempRelease,
                 ServiceOperations tempServ,
                 LogEventProcessor tempLep){
        // The -1 and the fresh status are passed because this process does not run as numbered
        // steps. Work is driven from handleIntegrate instead.
        super("Track Integrate",-1,tempLep,new MBStatus(null));
        this.defect = tempDefect;
        this.release = tempRelease;
        this.serviceServer = tempServ;
        this.serverInfo = tempServ.getServiceOpInfo();
        this.lep = tempLep;
    }

    /**
     * This isn't a normal process with steps and step iterations, so it won't be called.  Set to null.
     * @param stepToGet The step to get.
     * @param stepIteration The iteration that we're on for this step.
     * @return null.
     */
    protected ProcessStep getProcessStep(int stepToGet,int stepIteration){

        return null;
    }

    /**
     * Main driver method, this method is called to process the defect initially defined to this process.
     * It looks up the APAR build for the defect on the server, creates the parm file for it and, once all
     * tracks of the defect are integrated, defines the APAR, its holds and its closing text to the PDT.
     * @throws MBBuildException If any of the relevant processes throw a MBBuildException.
     * @throws RemoteException If any RMI under-the-covers exceptions are generated.
     */
    public void handleIntegrate()
        throws MBBuildException,RemoteException{

        //Only act if we're in service, the apar is in the PDT, and the track integrate exit isn't disabled
        //for this release and defect.
        if((serviceServer.getCmvcOperationsServer().isInService(this.release))
        & (serviceServer.isPDTApar(this.defect))
        & (!serviceServer.isTrackIntegrateExitDisabled(this.release,this.defect))){

            String keyRelease = release;

            // First look the apar up under the release it came in on. If that misses, the virtual
            // releases mapped to that release are tried below.
            build = this.serviceServer.getServiceOpInfo().getAPAR(keyRelease,this.defect);

            if(serviceServer.getVirtualReleases(release) != null){
                //If the build is null here...then we need to check all of the virtual release mappings.
                Enumeration virtualReleaseEnum = serviceServer.getVirtualReleases(release).elements();
                // Stops at the first virtual release that has the apar, so keyRelease ends up as
                // the release that matched.
                while(build == null
                & virtualReleaseEnum.hasMoreElements()){

                    //Set the new keyRelease...and attempt to get the defect with it.
                    keyRelease = (String)virtualReleaseEnum.nextElement();
                    build = this.serviceServer.getServiceOpInfo().getAPAR(keyRelease,this.defect);
                }
            }
            else if(serviceServer.doMappingsExist()){
                // When the server has mappings but this release has none, this is an error even if
                // the apar was not needed under a mapping.
                throw new ServiceError("ERROR:Virtual release mappings are present on the server, but none exist for " +
                                       "release " + this.release + ".");
            }
            if(build == null){
                throw new ServiceError("ERROR:The apar " + defect + " for release " + release + " was not found on " +
                                       "the server.  Please reload it from the client on which it was built.");
            }
            // Must run before the parm file is created and before any host work, because it sets
            // the user id, account and password into the build's setup.
            setCMVCAndMVSIds(build);

            String realRel = build.get_release();
            try{
	            //We need to set the real release here...if it exists.  If it doesn't, it's probably really
    	        //an MR and not a virtual release that we're dealing with.
            	if(this.serviceServer.getRealReleaseForVirtual(realRel) != null){
                	// The build keeps its virtual release name. The real release is swapped in
                	// only while the parm file is written.
                	build.set_release(this.serviceServer.getRealReleaseForVirtual(realRel));
                }
                MBUtilities.createParmFile(MBGlobals.Build390_path,build);
            }finally{
            	// Restored in finally so the build keeps its virtual release even if writing the
            	// parm file throws. Later steps read get_release again.
            	build.set_release(realRel);
            }            

            // These locals shadow the fields. From here on, defect and release come from the
            // build, so release may be a virtual release name.
            String defect = build.getAparName();
            String release = build.get_release();

            // Attaches the build's log listener so the following steps log into the build's own
            // log.
            lep.addEventListener(build.getLogListener());

            MBStatus status = new MBStatus(null);

            MBLibrary lib = build.getSetup().GetLibrary(lep);
            int tracksNum = 0;
            int tracksInt = 0;
    	    ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(lep,status);        	
        	ListReleaseIncludingTracksForADefect listGetter = new ListReleaseIncludingTracksForADefect(build.getSetup().getCurrentLibraryInfo(),defect,processWrapper);
        	listGetter.setOnlyIncludeServiceReleases(true);
        	processWrapper.setStep(listGetter);
        	// Runs the listing step on its own to find every service release that carries a track
        	// of this defect.
        	processWrapper.run();
            
            Set allTracks =  listGetter.getReleasesFound();        
            // The two sizes are compared as counts, not as sets. With 3 service releases found and
            // 2 tracks in integrate, 3 != 2 and the method returns.
            tracksNum = allTracks.size();
            Vector IntTracks = lib.tracksInIntegrate(defect, true);
            tracksInt = IntTracks.size();
            
            //Only continue once every track of the defect has been integrated, and only one run per defect
            //at a time.
            synchronized (runningIntegrates) {
				// The contains check and the add sit in one synchronized block. That way two
				// callers for the same defect cannot both pass. The second caller returns without
				// doing anything.
				if ((tracksInt != tracksNum)
						| (runningIntegrates.contains(defect))) {
					System.out.println(defect
							+ " is not the last integrated track of "
							+ tracksNum + " tracks.");
					return;
				} else {
					// Every path after this must reach the finally below, which removes the defect
					// again.
					runningIntegrates.addElement(defect);
				}
			}

            try{
            	MBServiceClient msc = null;

	            msc = this.build.getSetup().getServiceClient();
	            lep.LogPrimaryInfo("Debug:","BPS: getClosingText(" + this.build.getAparName() + ")",true);
	            // Fetched before anything is defined. A null result only skips the closing-text
	            // step further down.
	            AparClosingText closingText= msc.getClosingText(this.build.getAparName());		
	            lep.LogPrimaryInfo("Debug:","BPS: getIntegrityFlag(" + this.build.getAparName() + ")",true);
	            String intFlag = msc.getIntegrityFlag(this.build.getAparName());
	            lep.LogPrimaryInfo("Debug:","BPS: Integrity Flag = "+intFlag,true);
	            
	            // Only exactly "Y" maps to YES. Any other value, lowercase "y" included, gives NO.
	            if (intFlag.equals("Y")) {
	            	this.build.setIntegrityFlag("YES");
	            } else {
	            	this.build.setIntegrityFlag("NO");
	            }

        	    //Do the DefineAPARToPDT here for any tracks of this particular defect.
        	    Vector PDTReleaseVector = new Vector();
	            Iterator releaseIterator = allTracks.iterator();
        	    while(releaseIterator.hasNext()){
	                String oneRel = (String)releaseIterator.next();
	                Vector virtualRels = null;

	                // A release that has virtual mappings adds only those virtual releases under
	                // which this apar is stored. A release without mappings is added as it is.
	                if((virtualRels=this.serviceServer.getVirtualReleases(oneRel)) != null){
	                    //The release has virtual releases mapped, so add those of them that have this apar.
	                    for(int virtIndex = 0;virtIndex < virtualRels.size();virtIndex++){

	                        String oneVirtualRelease = (String)virtualRels.elementAt(virtIndex);

	                        if(serviceServer.getServiceOpInfo().getAPAR(oneVirtualRelease,defect) != null){
	                            PDTReleaseVector.addElement(oneVirtualRelease);
	                        }
	                    }
	                }
    	            else{
	                    //The release is the release to be added to the PDT.
	                    PDTReleaseVector.addElement(oneRel);
        	        }
              	}
            	// Same swap as around the parm file. The PDT define sees the real release, and the
            	// virtual name comes back in finally.
            	String origRelease = build.get_release();
            	try{
    	        	if(this.serviceServer.getRealReleaseForVirtual(origRelease) != null){
            	        //We need to set the real release here...if it exists.  If it doesn't, it's probably really
                	    //an MR and not a virtual release that we're dealing with.    	
                	    build.set_release(this.serviceServer.getRealReleaseForVirtual(origRelease));
                	}
                	//Define the APAR.
                	DefineAPARToPDT defineAPAR = new DefineAPARToPDT(
        		    	build,
						new HashSet(PDTReleaseVector),
						lep,
						this.getStatusHandler());
                	// The APAR is defined before the holds because handleHolds assumes the release
                	// is already defined to the PDT.
                	defineAPAR.externalRun();
     	      	}finally{
            	 	// Restoring the release here means handleHolds and the closing text step see
            	 	// the build's own release again.
            	 	build.set_release(origRelease);            	
	          	}     
                
		        //Get any holds and define them with the PDT here.
				handleHolds();   
					               
		        // A null closing text skips this step without error.
		        if (closingText != null) {
		            DefineAPARClosingTextFromBPSToPDT defineClosingText = new DefineAPARClosingTextFromBPSToPDT(this.build.getAparName(), this.build, closingText, this.getLEP(), this.getStatusHandler());
		            defineClosingText.externalRun();
		        }

            	//Set the TrackIntegrateExitDisabled flag.  This is just to avoid multiple runs of the exit.  Since
	            //it will run for each of the tracks of the defect in a release, we need to be able to limit here.
	            this.serviceServer.setTrackIntegrateExitDisabled(release,defect,true);    	            	            
			} finally {
                // Removed in finally so that a failure does not leave the defect blocked for later
                // calls in this JVM.
                runningIntegrates.remove(defect);
			}   	      	
        }
    }

  	 /**
      * Responsible for obtaining all of the hold text objects associated with the PTFs of the build's APAR
     * and its release.  It will then take them all and define them.  This assumes that the
     * CMVC release has already been defined to the PDT.
     * @throws MBBuildException If an error occurs while getting or defining the hold text.
     * @throws RemoteException If any RMI under-the-covers exceptions are generated.
     */
    private void handleHolds()
    throws MBBuildException, RemoteException{

        //Build the aparsSet.
        Set aparsSet = new HashSet();
        // The set holds only this build's apar, so holds are fetched for this one APAR.
        aparsSet.add(build.getAparName());

        //    Build up the applicable releases
        HashSet applicableRelSet = new HashSet();
        // Holds are limited to the build's current release. This is the virtual name, if the build
        // has one.
        applicableRelSet.add(build.get_release());

        this.getStatusHandler().updateStatus("Checking if ode is Active.", false);
	    // Whether ODE is active decides the release context that is passed to the hold download.
	    DefaultReleaseContext context = new DefaultReleaseContext(MBClient.isOdeActive(this.build, this.build.get_release(), this.getLEP()));            
            
        //Download the hold text for the entire APAR here.
        GetHoldTextFromBPSAndRemoveFromPDT getHolds = new GetHoldTextFromBPSAndRemoveFromPDT(this.build.getSetup(),this.build.getBuildPath(),aparsSet,context,this.getLEP(),this.getStatusHandler());

        //  Set up the list of applicable releases
        getHolds.setApplicableCMVCRels(applicableRelSet);

        //  Execute the get/removal step
        getHolds.externalRun();

        //Upload and define the hold text here.
        UploadAndDefineHoldTextToPDT uploadHoldAndDefine = new UploadAndDefineHoldTextToPDT(build.getSetup(),
                                                  build.getBuildPath(),
                                                  getHolds.getHoldInfoWrapper(),
                                                  this.getLEP(),
                                                  this.getStatusHandler());
        // The driver names the temporary data set. When the driver is null, the apar name is used
        // in its place.
        uploadHoldAndDefine.setTempDSNParameters(build.getPdtName(),
                                                 build.get_hlq(),
                                                 build.get_MVSRelease(),
                                                 build.get_driver() == null ? build.getAparName() : build.get_driver());
        uploadHoldAndDefine.externalRun();
    }

    /**
     * This method gets the exception recorded for this process.
     * @return the recorded exception; it is never set here, so this is null.
     */
    public Exception getExceptionEncountered(){

        // Nothing in this class assigns the field, so the value is always null.
        return this.exceptionEncountered;
    }

    /**
     * This method gets the mainframe UserId and account information, overridden from the CMVC configuration
     * of this process's release if present, and sets them and the password into the build's setup.
     * @param build The build whose setup gets the ids.
     * @throws MBBuildException If we can't get the user id info from CMVC.
     */
    private void setCMVCAndMVSIds(MBBuild build)
        throws MBBuildException{

        try{
            MBSetup setup = build.getSetup();

            //Get the UserID from CMVC
            String uid = setup.getCurrentMainframeInfo()
                                         .getMainframeUsername();

            //Quote characters in the release are doubled so it stays a single SQL literal.
            String safeRelease = this.release == null ? null : this.release.replace("'", "''");

            // The release is put into the query as a literal. Only the first column of the first
            // row is used, and it overrides the mainframe user id.
            String valueQuery="SELECT configValue FROM Build390Config bc "+
											"WHERE bc.realm='RELEASE' AND bc.link='" + safeRelease + "' "+
            								"AND bc.section='SERVICE' "+
            								"AND bc.configkey='PASSTICKETUSERID'";            									
            Vector resultVector = this.serviceServer.executeQuery(valueQuery);
            
            //If the value is overridden from CMVC, set it here.
            if(resultVector.size()>0) {
				uid = (String)((Vector)resultVector.elementAt(0)).elementAt(0);
            }
           
            String acct = setup.getCurrentMainframeInfo()
                               .getMainframeAccountInfo();

             // Same lookup as above, but for the account. With no row, the account from the
             // mainframe info is kept.
             valueQuery="SELECT configValue FROM Build390Config bc "+
																	"WHERE bc.realm='RELEASE' AND bc.link='" + safeRelease + "' "+
            														"AND bc.section='SERVICE' "+
            														"AND bc.configkey='PASSTICKETACCT'";            									
            resultVector = this.serviceServer.executeQuery(valueQuery);
            
            //If the value is overridden from CMVC, set it here.
            if(resultVector.size()>0) {
            	acct = (String)((Vector)resultVector.elementAt(0)).elementAt(0);
            }            

            lep.LogSecondaryInfo("createParmFile", "Using user id " + uid + " and acct info " + acct);

            MBMainframeInfo mfi = setup.getCurrentMainframeInfo();

            // The setup's mainframe info is changed in place, so later host calls made through
            // this setup use these ids.
            mfi.setMainframeUsername(uid);
            mfi.setMainframeAccountInfo(acct);

            // The key is "user@address". For user U1 on host H1 it is "U1@H1".
            MBClient.SetPW(uid + "@" + mfi.getMainframeAddress(), "CMVCSERV");
        }
        catch(RemoteException re){
            // The RMI wrapper is dropped and only its detail is passed on as the cause.
            throw new ServiceError("An error occurred getting the MVS " +
                                         "user info from CMVC", (Exception)re.detail);
        }
    }

}
