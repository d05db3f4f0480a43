package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;

import java.io.File;

/**
 * Process that creates an MVS release.
 *
 */
public class ODECreateMVSRelease extends AbstractProcess {
	static final long serialVersionUID = 1111111111111111L;
	
    private MBSetup setup = null;
    private MBLibraryInfo libInfo = null;
    private ReleaseAndDriverParameters creationParameters = null;
    private Build390.Process.Steps.GetMVSSiteDefaults getMVSDefaults = null;
    private ReleaseInformation relInfo = null;
    
    /**
     * Creates a new instance of ODECreateMVSRelease.
     * @param tempRelease The release to create
     * @param tempParameters The parameters used to create the release
     */
	public ODECreateMVSRelease(MBSetup tempSetup, MBLibraryInfo tempLib, ReleaseInformation tempRelease, ReleaseAndDriverParameters tempParameters, LogEventProcessor tempLep, MBStatus tempStatus) {
		// The process runs two steps: fetch site defaults when needed, then create the release.
		super("Create MVS Release(ODE)", 2, tempLep,tempStatus);
		this.setup = tempSetup;
        this.libInfo = tempLib;
        this.creationParameters = tempParameters;
        this.relInfo = tempRelease;
	}

    protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		ProcessStep retVal = null;
		
		switch(stepToGet) {
			case 0 :
                // See if we need to gather the MVS Site defaults
                if(unsetParametersExist(creationParameters)) {
                    getMVSDefaults = new Build390.Process.Steps.GetMVSSiteDefaults(setup, this);
                    retVal = getMVSDefaults;
                } else {
                    retVal = new NoOp(this);
                }
				break;
			case 1 :
                // Load the defaults into the parameter's unset values
                if(unsetParametersExist(creationParameters)) {
                    // getMVSDefaults is non-null here only because step 0 ran under the same
                    // condition. If the parameters changed between the steps, this could be
                    // reached with it still null.
                    populateStorageParametersFromDefaultFile(creationParameters, getMVSDefaults.getDefaultSettingsForMVS());
                }
                
                // Create MVSRelease
				Build390.Process.Steps.CreateMVSRelease ODECreateMVSReleaseStep = new Build390.Process.Steps.CreateMVSRelease(setup, libInfo, relInfo, creationParameters, 
                        MBGlobals.Build390_path + "misc" + File.separator, this);    
				retVal = ODECreateMVSReleaseStep;
				break;
		}
		return retVal; 
	}
    
    /**
     * Check if any of the parameters are unset.
     * @param creationParameters The parameters to check.
     * @return True if at least one parameter was not set.
     */
    private boolean unsetParametersExist(ReleaseAndDriverParameters creationParameters) {
        boolean isUnset = false;
        // Storage counts as set when either a DASD volume is given or both SMS classes are given.
        isUnset |= (creationParameters.getShadowBulkDatasetPrimarySpaceInCylinders() == null);
        isUnset |= (creationParameters.getShadowBulkDatasetSecondarySpaceInCylinders() == null);
        isUnset |= (creationParameters.getShadowUnibankDatasetPrimarySpaceInCylinders() == null);
        isUnset |= (creationParameters.getBulkDatasetMaximumExtentsInCylinders() == null);
        isUnset |= (creationParameters.getBulkDatasetMaximumSizeInCylinders() == null);
        isUnset |= ((creationParameters.getDASDVolumeIdentifier() == null) 
                & ((creationParameters.getSMSManagementClass() == null) | (creationParameters.getSMSStorageClass() == null)));

        return isUnset;
    }
    
    /**
     * Populate unset storage parameters from the default file.
     * @param creationParameters The parameters that are set. 
     * @param defaultParameters The parameters that are set by the default file.
     */
    private void populateStorageParametersFromDefaultFile(ReleaseAndDriverParameters creationParameters, 
            ReleaseAndDriverParameters defaultParameters) {

        if(creationParameters.getShadowBulkDatasetPrimarySpaceInCylinders() == null) {
            creationParameters.setShadowBulkDatasetPrimarySpaceInCylinders(defaultParameters.getShadowBulkDatasetPrimarySpaceInCylinders());
        }
        if(creationParameters.getShadowBulkDatasetSecondarySpaceInCylinders() == null) {
            creationParameters.setShadowBulkDatasetSecondarySpaceInCylinders(defaultParameters.getShadowBulkDatasetSecondarySpaceInCylinders());
        }
        if(creationParameters.getShadowUnibankDatasetPrimarySpaceInCylinders() == null) {
            creationParameters.setShadowUnibankDatasetPrimarySpaceInCylinders(defaultParameters.getShadowUnibankDatasetPrimarySpaceInCylinders());
        }
        if(creationParameters.getBulkDatasetMaximumExtentsInCylinders() == null) {
            creationParameters.setBulkDatasetMaximumExtentsInCylinders(defaultParameters.getBulkDatasetMaximumExtentsInCylinders());
        }
        if(creationParameters.getBulkDatasetMaximumSizeInCylinders() == null) {
            creationParameters.setBulkDatasetMaximumSizeInCylinders(defaultParameters.getBulkDatasetMaximumSizeInCylinders());
        }        

        // If the DASDVolume has never been set
        if(creationParameters.getDASDVolumeIdentifier() == null) {
            creationParameters.setDASDVolumeIdentifier(defaultParameters.getDASDVolumeIdentifier());
        }
        // A blank DASD identifier counts as unset, so SMS is used instead.
        if((creationParameters.getDASDVolumeIdentifier() != null) && (creationParameters.getDASDVolumeIdentifier().trim().length() < 1)) {
            creationParameters.setDASDVolumeIdentifier(null);
        }
        // If SMS is needed and either class is missing, both classes are replaced with the
        // defaults, including one that was already set.
        if((creationParameters.getDASDVolumeIdentifier() == null) & 
                ((creationParameters.getSMSManagementClass() == null) | (creationParameters.getSMSStorageClass() == null))) {
            creationParameters.setSMSStorageClass(defaultParameters.getSMSStorageClass());
            creationParameters.setSMSManagementClass(defaultParameters.getSMSManagementClass());
        }        
    }
}
