package Build390.Process;

import Build390.LibraryRMI.ServiceOperations;
import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBAparPTFReqChk;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBLibraryInfo;
import Build390.MBMainframeInfo;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class to handle the checks done before a track of an apar is integrated.  It currently handles the following:
 * @see TrackReviewODE
 * @see MBAparPTFReqChk
 */
public class TrackIntegratePre extends AbstractProcess {

    private LogEventProcessor lep = null;
    private MBABuild build = null;
    private MBBuildException exceptionEncountered = null;
    private ServiceOperationsInfo serverInfo = null;
    private ServiceOperations serviceServer = null;
    private String defect = null, release = null;

    /**
     * Main constructor - copies in the various defines needed in this process.
     * @param tempDefect The defect that we should process.
     * @param tempRelease The release associated with the defect that we're processing.
     * @param tempServ The Service server that we're hooked to.   This is needed for releases and other misc defines.
     * @param tempLep The LogEventProceessor that we should be adding log info to.
     */
    public TrackIntegratePre(String tempDefect,
                 String tempRelease,
                 ServiceOperations tempServ,
                 LogEventProcessor tempLep){
        // The -1 and the fresh status are passed because this process does not run as numbered
        // steps.
        super("Track Integrate Preexit",-1,tempLep,new MBStatus(null));
        this.serviceServer = tempServ;
        this.defect = tempDefect;
        this.release = tempRelease;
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
     * Main driver method, this method is called to check the defect initially defined to this process.
     * It looks up the APAR build for the defect on the server, sets up the ids and build path, and runs
     * the review ODE handling (for virtual releases) and the apar prereq check.
     * @throws MBBuildException If any of the relevant processes throw a MBBuildException.
     * @throws RemoteException If any RMI under-the-covers exceptions are generated.
     */
    public void checkIntegrate()
        throws MBBuildException,RemoteException{

        //Only act if we're in service, the apar is in the PDT, and the track integrate exit isn't disabled
        //for this release and defect.
        if((this.serviceServer.getCmvcOperationsServer().isInService(this.release))
        & (this.serviceServer.isPDTApar(this.defect))
        & (!this.serviceServer.isTrackIntegrateExitDisabled(this.release,this.defect))){

            String keyRelease = this.release;

            // The apar is looked up the same way as in TrackIntegrate: first the incoming release,
            // then its virtual releases in order until one hits.
            this.build = this.serviceServer.getServiceOpInfo().getAPAR(keyRelease,this.defect);

            if(this.serviceServer.getVirtualReleases(this.release) != null){
                //If the build is null here...then we need to check all of the virtual release mappings.
                Enumeration virtualReleaseEnum = this.serviceServer.getVirtualReleases(this.release).elements();
                while(this.build == null
                & virtualReleaseEnum.hasMoreElements()){

                    //Set the new keyRelease...and attempt to get the defect with it.
                    keyRelease = (String)virtualReleaseEnum.nextElement();
                    this.build = this.serviceServer.getServiceOpInfo().getAPAR(keyRelease,this.defect);
                }
            }
            else if(this.serviceServer.doMappingsExist()){
                // When mappings exist on the server but none exist for this release, the check
                // stops here.
                throw new ServiceError("ERROR:Virtual release mappings are present on the server, but none exist for " +
                                       "release " + this.release + ".");
            }
            if(this.build == null){
                throw new ServiceError("ERROR:The apar " + this.defect + " for release " + this.release + " was not found on " +
                                       "the server.  Please reload it from the client on which it was built.");
            }
            // Has to come before any host work below, because it sets the user id, account and
            // password into the setup.
            setCMVCAndMVSIds(this.build);

            // Use the library name as the library user name for the current family.
            MBLibraryInfo libInfo = (MBLibraryInfo)this.build.getSetup().GetFamilyInfoVector().elementAt(this.build.getSetup().getCurrentFamIndex());

            // The current family's library user name is set to its library name. Later library
            // access depends on this.
            libInfo.setLibraryUsername(libInfo.getLibraryName());
            File dirs = new File(this.build.getBuildPath());
            // Creates the build path, and any missing parent folders, before the steps that write
            // there.
            dirs.mkdirs();

            String realRel = this.build.get_release();
            try{

	            //We need to set the real release here...if it exists.  If it doesn't, it's probably really
    	        //an MR and not a virtual release that we're dealing with.
            	if(this.serviceServer.getRealReleaseForVirtual(realRel) != null){
    	        	this.build.set_release(this.serviceServer.getRealReleaseForVirtual(realRel));
    	        	
                    //Handle the review ODEs for the real release.
            	    (new TrackReviewODE(this.build,this.serviceServer,this.lep)).handleReviewODE();
    	        }

                // Do the apar prereq support.
                new MBAparPTFReqChk(this.build,new MBStatus(null),this.build.get_release(),this.build.getAparName(),true,lep);
    	    }finally{
            	// Restored in finally so the build keeps its virtual release name even if a check
            	// throws.
            	this.build.set_release(realRel);
            }    	    
        }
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

            // The release is put into the query as a literal. If a row comes back, its first value
            // overrides the user id.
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

             // Same override, but for the account.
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

            mfi.setMainframeUsername(uid);
            mfi.setMainframeAccountInfo(acct);

            // The key is "user@address", made from the final user id and the mainframe address.
            MBClient.SetPW(uid + "@" + mfi.getMainframeAddress(), "CMVCSERV");
        }
        catch(RemoteException re){
            throw new ServiceError("An error occurred getting the MVS " +
                                         "user info from CMVC", (Exception)re.detail);
        }
    }

}
