/*
 * Builds one APAR fix across several releases by giving each release its own delta compile driver
 * build and running them side by side. The constructor creates those per-release build objects and
 * stores them in primaryInfo, so both step factories can look them up by release name later. Step
 * 0 concurrently creates, from a base driver, each driver that is missing, and step 1 concurrently
 * runs every release's driver build. When a parent window is set before the steps are generated,
 * each child reports to its release's panel rather than to this process's status handler.
 */
package Build390.Process;

import Build390.Info.MultiAparInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBAnimationStatusWindow;
import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.MBDrReport;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.ProcessStep;
import Build390.Test.TestInfoGenerator;
import Build390.UserInterface.Graphic.Panels.MultipleDriverBuildFrame;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Class handles the generation and tracking of a multiple APAR driver build.
 *
 */
public class MultiAparBuildProcess extends AbstractProcess implements TestInfoGenerator {

	static final long serialVersionUID = 1111111111111111L;
    
    private MultiAparInfo primaryInfo = null;

	private MBBuildException exceptionEncountered = null;
    
    /**
     * Transient, so it is null after deserialization and the children then fall back to the
     * process status handler.
     */
    private transient MBAnimationStatusWindow parentFrame = null;
	
	/**
     * Creates a new instance of MultiAparBuildProcess.
     * @param tempInfo The multiple APAR information used to create the driver builds
     * @throws MBBuildException 
     */
    public MultiAparBuildProcess(MultiAparInfo tempInfo, MBStatus tempStatus, LogEventProcessor tempLep) throws MBBuildException {
		// The step count of 2 lines up with the two step indexes, 0 and 1, that getProcessStep
		// handles.
		super("Multiple Apar Build", 2, tempLep,tempStatus);
		this.primaryInfo = tempInfo;
		// Links the info back to this process before the per-release builds are created from it.
		primaryInfo.setProcessForThisBuild(this);
		this.getCleanableEntity().setSetup(tempInfo.getSetup());
		// Must run in the constructor because both step factories call getDriverBuildForRelease
		// and expect one build per release.
		createDriverbuildObjects(primaryInfo);
	}
    
    public void preExecution() throws MBBuildException {
        // Registers the multi-APAR build directory with the cleanable entity before any step runs.
        this.getCleanableEntity().addLocalFileOrDirectory(new File(primaryInfo.getBuildPath()));
    }
    
    public void setParentFrame(MBAnimationStatusWindow tempFrame) {
        this.parentFrame = tempFrame;
    }
    
    public MultiAparInfo getInfo() {
        return primaryInfo;
    }
    
    public void childSave() throws MBBuildException {
        primaryInfo.save();
    }
	
    /**
     * Any step index other than 0 or 1 yields null.
     */
    protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException {
		ProcessStep retVal = null;
        
		switch(stepToGet) {
			case 0 :
				retVal = createDriverCreateStep();
				break;
			case 1 :
				// Run the driver builds for each release
				retVal = createExecuteBuildSteps();
				break;
		}
		return retVal; 
	}

    /**
     * Create the driver creation step for the releases that have no driver yet.
     * @return The step created
     */
    private ConcurrentSteps createDriverCreateStep() {
        // If no release needs a driver, the returned step holds no children.
        ConcurrentSteps theStep = new ConcurrentSteps("Create missing drivers", this);
        
        // Create a CreateMVSDriver step for each of the releases
        Iterator releases = primaryInfo.getReleasesToHandle().iterator();
        while(releases.hasNext()) {
            String currentRelease = releases.next().toString();
            List baseList = primaryInfo.getBaseDriversForRelease(currentRelease);
            List existingDrivers = primaryInfo.getExistingDriversForRelease(currentRelease);
            
            // If there is a driver to create for this release
            if((existingDrivers != null) && (!((Boolean)existingDrivers.get(0)).booleanValue()) && (baseList != null)) {
                // Reached only when existingDrivers is non-null, its first entry is Boolean false
                // and baseList is non-null; only the first base driver name is used.
                String baseDriverName = baseList.get(0).toString();
                MBDBuild oneBuild = primaryInfo.getDriverBuildForRelease(currentRelease);
                // The base driver is resolved through the release found by its CMVC name in the
                // current library.
                DriverInformation baseDriver = oneBuild.getSetup().getCurrentMainframeInfo().getReleaseByCMVCName(currentRelease, oneBuild.getSetup().getCurrentLibraryInfo()).getDriverByName(baseDriverName);
                
                // Create the driver to create
                DriverInformation newDriver = new DriverInformation(primaryInfo.getAparName());
                // The new driver, named after the APAR, is registered with the cleanable entity
                // under the multi-APAR build ID.
                this.getCleanableEntity().addMVSBuildID(primaryInfo.get_buildid(), newDriver);
                // A non-full driver is created on top of the base driver and takes the base
                // driver's release.
                newDriver.setFull(false);
                newDriver.setBaseDriver(baseDriver);
                newDriver.setReleaseInfomation(baseDriver.getRelease());
                
                MBStatus myStatus = getStatusHandler();
                if(parentFrame != null) {
                    // The cast assumes the parent window is a MultipleDriverBuildFrame and throws
                    // ClassCastException otherwise.
                    MultipleDriverBuildFrame myFrame = (MultipleDriverBuildFrame)parentFrame;
                    myStatus = myFrame.getPanelForRelease(oneBuild.get_release()).getStatus();
                }  
                CreateMVSDriver driverCreate = new CreateMVSDriver(oneBuild, baseDriver, newDriver, true, new ReleaseAndDriverParameters(), getLEP(), myStatus);
                driverCreate.setDriverSize("SMALL");
                FullProcess createProcess = new FullProcess(driverCreate, this);  
                if(parentFrame != null) {
                    MultipleDriverBuildFrame myFrame = (MultipleDriverBuildFrame)parentFrame;
                    // The panel status is applied again, together with the LEP, after the step is
                    // wrapped in a FullProcess.
                    driverCreate.setLEPAndStatusHandler(getLEP(), myFrame.getPanelForRelease(oneBuild.get_release()).getStatus());
                }  
                theStep.addStepToRun(createProcess);  
            }
        }
        return theStep;
    }

 
    /**
     * Create the execute build step for each release. 
     * @return Driver build step
     * @throws MBBuildException 
     */
    private ConcurrentSteps createExecuteBuildSteps() throws MBBuildException {
        ConcurrentSteps theStep = new ConcurrentSteps("Execute driver builds", this);
        
        // Create a DriverBuildProcess step for each of the releases
        Iterator releases = primaryInfo.getReleasesToHandle().iterator();
        while(releases.hasNext()) {
            String currentRelease = releases.next().toString();
            MBDBuild oneBuild = primaryInfo.getDriverBuildForRelease(currentRelease);

            // Use the default settings if no options were set
            if(!oneBuild.get_optionsSet()) {
                
                // Only builds with no options set get the defaults that the report produces after
                // initialization.
                MBDrReport dr = new MBDrReport(oneBuild, getStatusHandler(), getLEP());
                // Initialize the report
                dr.initializeReport(false);
                Hashtable defSet = dr.getDefSetting();
                oneBuild.setOptions(defSet);  
            }
            
            MBStatus myStatus = getStatusHandler();
            if(parentFrame != null) {
                MultipleDriverBuildFrame myFrame = (MultipleDriverBuildFrame)parentFrame;
                myStatus = myFrame.getPanelForRelease(oneBuild.get_release()).getStatus();
            }        
            DriverBuildProcess buildDriver = new DriverBuildProcess(oneBuild, getLEP(), myStatus);
            FullProcess executeDriverBuildProcess = new FullProcess(buildDriver, this);  
            // The saveable of the child's process run is set to null.
            executeDriverBuildProcess.getProcessRun().setSaveableToUse(null);
            
            if(parentFrame != null) {
                MultipleDriverBuildFrame myFrame = (MultipleDriverBuildFrame)parentFrame;
                // As in step 0, the release panel's status replaces the status handler passed to
                // the constructor.
                buildDriver.setLEPAndStatusHandler(getLEP(), myFrame.getPanelForRelease(oneBuild.get_release()).getStatus());
            }                  
            theStep.addStepToRun(executeDriverBuildProcess);  
        }
        return theStep;
    }    
    
	/**
     * Create the driver build objects for each release from the initial object.
     * @throws MBBuildException 
     */
    private void createDriverbuildObjects(MultiAparInfo mainBuild) throws MBBuildException{
        MBDBuild oneBuild = null;
        HashSet releases = mainBuild.getReleasesToHandle();
        Iterator releaseIterator = releases.iterator();
        while(releaseIterator.hasNext()) {
            // The cast requires every entry in the release set to be a String.
            String currentRelease = (String)releaseIterator.next();

            oneBuild = new MBDBuild("D", getLEP());
            oneBuild.setSetup(mainBuild.getSetup());
            
            // Each release gets the same settings: a delta COMPILE build with return code 4, force
            // ALL and autobuild YES.
            oneBuild.set_buildtype("COMPILE"); //set build type
            
            oneBuild.set_deltaBuild(true);
            oneBuild.set_release(currentRelease);
            // The driver name comes from the APAR, so an APAR named A1 gives the description "APAR
            // A1 build" and the track text "fix A1".
            oneBuild.set_driver(mainBuild.getAparName());
            oneBuild.set_descr("APAR " + mainBuild.getAparName() + " build");
            oneBuild.setUTracks("fix "+ mainBuild.getAparName());
            oneBuild.set_buildcc(4);
            oneBuild.set_force("ALL");
            oneBuild.set_autobuild("YES"); 
    
            // The high level qualifier and MVS name are taken from the release that matches the
            // CMVC name.
            ReleaseInformation releaseInfo = mainBuild.getSetup().getCurrentMainframeInfo().getReleaseByCMVCName(oneBuild.get_release(), mainBuild.getSetup().getCurrentLibraryInfo());
            oneBuild.set_hlq(releaseInfo.getMvsHighLevelQualifier());
            oneBuild.set_MVSRelease(releaseInfo.getMvsName());
            mainBuild.addDriverbuild(oneBuild);
        }
    }

    public void sendTestInformation() {
        // Test mail uses "MULTIPLE" in place of a single release name, and the build's success
        // comes from hasCompletedSuccessfully.
        MBUtilities.createTestMail(primaryInfo.get_buildid(), primaryInfo.getAparName(), "MULTIPLE", "MultApar", getTimeOfLastRun(), this.hasCompletedSuccessfully(), primaryInfo.get_descr());
    }    
}
