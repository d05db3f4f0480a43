/*
 * Reads the driver report for a defect's APAR name, using the build's MVS release while it is
 * parsed. handleReviewODE writes the parm file, points the current family's library user name at
 * its library name, creates the build directory and sets the build's driver to the APAR name. It
 * then swaps in the MVS release, parses the report and restores the original release in a finally
 * block. getProcessStep supplies no steps, so all the work happens in handleReviewODE.
 */
package Build390.Process;

import Build390.GeneralError;
import Build390.LibraryRMI.ServiceOperations;
import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBDrReport;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Process.Steps.ProcessStep;

import java.io.File;

public class TrackReviewODE extends AbstractProcess
{
    private LogEventProcessor lep = null;
    private MBABuild    build     = null;
    private MBBuildException exceptionEncountered = null;
    
    private ServiceOperationsInfo serverInfo = null; 
    private ServiceOperations serviceServer = null;
    
    private static final String DRIVERCHK = new String("driver"); 
 
    public TrackReviewODE(MBABuild tempBuild, ServiceOperations tempServ, LogEventProcessor tempLep)
    {
        super("Track Review for ODE", -1, tempLep, new MBStatus(null));
        serviceServer = tempServ;
        build = tempBuild;
        serverInfo = tempServ.getServiceOpInfo();
        lep = tempLep;
    }
    
    /**
     * Returns null for every step index, so this process has no steps of its own to run.
     */
    protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
        return null;
    }
    
    public void handleReviewODE() throws MBBuildException
    {
        lep.LogPrimaryInfo("Debug", "TrackReviewODE:handleReviewODE:Entry",false);
    
        MBUtilities.createParmFile(MBGlobals.Build390_path,build);
        String defect = build.getAparName(); 
        
        // remember the current release so it can be restored after parsing
        String cmvcrelease = build.get_release();

        MBLibraryInfo libInfo = (MBLibraryInfo) build.getSetup()
                .GetFamilyInfoVector().elementAt(build.getSetup().getCurrentFamIndex());
        
        // Uses the library name as the user name of the current family's library.
        libInfo.setLibraryUsername(libInfo.getLibraryName()); 
        
        // now make sure that our subdirectory exists
        new java.io.File(build.getBuildPath()).mkdirs();
        MBStatus status = new MBStatus(null);
        // Registers the build's log listener so that events from the report parse reach the
        // build's log.
        lep.addEventListener(build.getLogListener());

        build.set_driver(defect); 

        // temporarily change the release to the MVS release
        build.set_release(build.get_MVSRelease()); 
        
         MBDrReport dr = new MBDrReport(build,status,lep);
            
         try {
             // Runs while the release is temporarily the MVS release.
             dr.initializeReport(true);
             
         } catch (MBBuildException e) {
             
             status.updateStatus("Failed to parse the driver report for " +  defect , false);
             // The status message is set first, and the original exception is kept as the cause.
             throw new GeneralError(
                     "Can't parse the driver report or the driver, " + defect + " may not exist", e);
         }
         
         finally
         { // make sure we set it back
             // Runs on success and on failure, so the build always returns to its original
             // release.
             build.set_release(cmvcrelease);
         }
        
        lep.LogPrimaryInfo("Debug", "TrackReviewODE:handleReviewODE:Exit",false);
    }
    
    public Exception getExceptionEncountered() {
        return exceptionEncountered;
    }
    

}
