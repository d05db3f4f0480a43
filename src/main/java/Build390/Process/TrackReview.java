package Build390.Process;

import Build390.LibraryRMI.ServiceOperations;
import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBAparPTFReqChk;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBMainframeInfo;
import Build390.MBSetup;
import Build390.MBSocket;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.ModMacManager;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.shippedpart.ShippedPartListFactory;
import Build390.ServiceError;
import Build390.Utilities.GeneralServiceUtilities;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Class to handle the review processing of an apar build for tracks.  It currently handles the following:
 * @see CheckApar
 * @see MBAparPTFReqChk
 * @see ModMacManager
 */
public class TrackReview extends AbstractProcess {

    private LogEventProcessor lep = null;
    private MBABuild build = null;
    private MBBuildException exceptionEncountered = null;
    private ServiceOperationsInfo serverInfo = null;
    private ServiceOperations serviceServer = null;

    /**
     * Used as the last part of the name of the driver check output file.
     */
    private static final String DRIVERCHK = new String("driver");

    /**
     * Main constructor - copies in the various defines needed in this process.
     * @param tempBuild The apar build that we should process.
     * @param tempServ The Service server that we're hooked to.   This is needed for releases and other misc defines.
     * @param tempLep The LogEventProceessor that we should be adding log info to.
     */
    public TrackReview(MBABuild tempBuild,
                 ServiceOperations tempServ,
                 LogEventProcessor tempLep){
        super("Track Review",-1,tempLep,new MBStatus(null));
        this.serviceServer = tempServ;
        this.build = tempBuild;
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
     * Main driver method, this method is called to review the build defined to this process.
     * It creates the parm file for the build, checks the apar and the driver, does the apar prereq and
     * modmac support, and locks the driver.
     * @throws MBBuildException If any of the relevant processes throw a MBBuildException, or the driver
     * check returns a non-zero rc.
     */
    public void handleReview()
        throws MBBuildException{

        // The parm file is written here before the ids are set, and without any real-release swap,
        // so it uses the build's release as it stands.
        MBUtilities.createParmFile(MBGlobals.Build390_path,this.build);

        String defect = build.getAparName();
        String release = build.get_release();

        // Sets the user id, account and password before the first host socket call below.
        setCMVCAndMVSIds(this.build);

        // Use the library name as the library user name for the current family.
        MBLibraryInfo libInfo = (MBLibraryInfo)this.build.getSetup().GetFamilyInfoVector().elementAt(this.build.getSetup().getCurrentFamIndex());

        // The current family's library user name is set to its library name before the host
        // commands are built from libInfo.
        libInfo.setLibraryUsername(libInfo.getLibraryName());
        File dirs = new File(this.build.getBuildPath());
        dirs.mkdirs();

        MBStatus status = new MBStatus(null);

        lep.addEventListener(build.getLogListener());

        //Run the client check apar...
        CheckApar checkAparStatus = new CheckApar(this.build, this.lep, status);
        // The apar check runs before the driver check. An exception from it stops the review
        // before anything is locked.
        checkAparStatus.externalRun();        

	    //Run drvr chk
        String cmd = "DRVRCHK FAMILY='" + libInfo.getLibraryName() +
                "', FAMADR='" + libInfo.getLibraryAddressMVSFormat() +
                "', CMVCREL='" + release +
                "', DRIVER='" + this.build.get_driver() +
                "', BUILDID=" + this.build.get_buildid();
        // For apar A1 in release R1, the output file is Build390_path + "misc" + separator +
        // "A1.R1.driver".
        String clrout =  MBGlobals.Build390_path + "misc" + File.separator + this.build.getAparName() + "." + this.build.get_release() + "." + DRIVERCHK;

        MBSocket mySock = new MBSocket(cmd, clrout, "Checking driver", true, status,this.build.getSetup(),this.lep);
        mySock.run();

        int hrc = mySock.getHostReturnCode();

        // A non-zero rc stops the review here, so the prereq, modmac and lock steps do not run.
        if (hrc != 0) {
            throw new ServiceError("Received rc " + hrc +
                                         " from Driver check of " +
                                         this.build.get_driver());
        }

        // Do the apar prereq support.
        MBAparPTFReqChk aparreqchk = new MBAparPTFReqChk(build,status,release,defect,false,lep);

        // Do the Modmac List support for APAR delta Driver
        GeneralServiceUtilities gsu = new GeneralServiceUtilities(build,status,lep);
        ModMacManager mmmgr = new ModMacManager(build,status,lep);
        // ModMacs and the part list are sent to BPS only for an apar delta driver.
        if(gsu.IsAparDeltaDriver()){
            status.updateStatus("Sending ModMacList for Apar delta driver to BPS ",false);
            mmmgr.sendModMacsToBPS();
            status.updateStatus("Setting PartListForApar for Apar delta driver during TrackReview to BPS ",false);            
            ShippedPartListFactory.create(build,status,lep).setPartListForApar(build.getAparName());
        }

        // If there are logically requisite APARs, then send the update to BPS
        if((aparreqchk.getLogicallyDependantApars() != null) && (aparreqchk.getLogicallyDependantApars().length > 0)){
        	// Skipped when the list is null or empty, so BPS is updated only when there are
        	// requisite APARs.
        	lep.LogPrimaryInfo("Debug:","BPS: setLogicallyDependantApars(" + this.build.getAparName(),false);
            this.build.getSetup()
                   .getServiceClient()
                   .setLogicallyDependentAparsFor(this.build.getAparName(),
                                                   aparreqchk.getLogicallyDependantApars());
		}

        //Lock the driver now.
        cmd = "DRVRCTL OP=LOCK, DRIVER=" + this.build.get_driver() +
                ", FAMILY='" + libInfo.getLibraryName() +
                "', FAMADR='" + libInfo.getLibraryAddressMVSFormat() +
                "', CMVCREL='" + release + "'";
        // Output file for the lock, for example "A1.R1.DRVRLOCK".
        clrout = MBGlobals.Build390_path + "misc" + File.separator + this.build.getAparName() + "." +
                       this.build.get_release() + ".DRVRLOCK";
        mySock = new MBSocket(cmd, clrout, "Locking driver", status,this.build.getSetup(),this.lep);
        // The lock is the last step. It is reached only after every check above has passed.
        mySock.run();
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
     * of the build's release if present, and sets them and the password into the build's setup.
     * @param build The build that we use to determine the release against which we'll get the ids.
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
            String safeRelease = build.get_release() == null ? null : build.get_release().replace("'", "''");

            // Unlike the other two classes, the release in the query is taken from the build,
            // because this class has no release field.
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
