package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBStatus;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Process.Steps.GetMVSSiteDefaults;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;

/**
 * Creates a driver on the host: the site defaults are fetched for the storage values not given,
 * then the driver is created, a delta on its base driver or a full driver.
 */
public class CreateMVSDriver extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	private MBBuild build = null;
	private DriverInformation baseDriver = null;
	private DriverInformation newDriver = null;
	private boolean isDelta = false;
	private ReleaseAndDriverParameters parameters = null;
	private GetMVSSiteDefaults siteDefaultsStep = null;
	private String driverSize = null;
	private Boolean includeSysMods = null;
	private String numberOfParts = null;
	private String workPathSettings = null;

	public CreateMVSDriver(MBBuild tempBuild, DriverInformation tempBase, DriverInformation tempNew, boolean tempIsDelta,
			ReleaseAndDriverParameters tempParameters, LogEventProcessor tempLep, MBStatus tempStatus) {
		// There are two steps: the site defaults (or a no-op) first, then the driver creation.
		super("Create MVS Driver " + tempNew.getName(), 2, tempLep, tempStatus);
		build = tempBuild;
		baseDriver = tempBase;
		newDriver = tempNew;
		isDelta = tempIsDelta;
		parameters = tempParameters;
	}

	/** the host's size class for the driver's datasets, e.g. SMALL */
	public void setDriverSize(String tempSize) {
		driverSize = tempSize;
	}

	/** whether the driver gets a copy of the base's SYSMODs */
	public void setIncludeSysMods(boolean tempInclude) {
		// This stays null until set, so the create step receives null when no choice was made.
		includeSysMods = Boolean.valueOf(tempInclude);
	}

	/** the number of parts the driver is sized for */
	public void setNumberOfParts(String tempNumber) {
		numberOfParts = tempNumber;
	}

	/** the work path keywords, blank separated: WPH1='path/' WPH2='path/' */
	public void setWorkPathSettings(String tempSettings) {
		workPathSettings = tempSettings;
	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
		case 0:
			// The host is asked for defaults only when some storage value is unset. The NoOp keeps
			// step 1 as the create step.
			if (unsetParametersExist()) {
				siteDefaultsStep = new GetMVSSiteDefaults(build.getSetup(), this);
				return siteDefaultsStep;
			}
			return new NoOp(this);
		case 1:
			// This is null when step 0 ran the NoOp, and then no defaults are applied.
			if (siteDefaultsStep != null) {
				// The defaults are filled in before the create step is built, because that step is
				// given the parameters.
				populateFromDefaults(siteDefaultsStep.getDefaultSettingsForMVS());
			}
			Build390.Process.Steps.CreateMVSDriver createStep = new Build390.Process.Steps.CreateMVSDriver(build, baseDriver, newDriver, isDelta, parameters, this);
			createStep.setOptions(driverSize, includeSysMods, numberOfParts, workPathSettings);
			return createStep;
		default:
			return null;
		}
	}

	/** storage counts as set when a DASD volume or both SMS classes are given */
	private boolean unsetParametersExist() {
		// Storage is unset when any space value is null, or when there is no volume and either SMS
		// class is missing. For example, a management class alone counts as unset.
		return (parameters.getDriverBulkDatasetPrimarySpaceInCylinders() == null)
				|| (parameters.getDriverBulkDatasetSecondarySpaceInCylinders() == null)
				|| (parameters.getDriverUnibankDatasetPrimarySpaceInCylinders() == null)
				|| (parameters.getBulkDatasetMaximumExtentsInCylinders() == null)
				|| (parameters.getBulkDatasetMaximumSizeInCylinders() == null)
				|| ((parameters.getDASDVolumeIdentifier() == null) && ((parameters.getSMSManagementClass() == null) || (parameters.getSMSStorageClass() == null)));
	}

	/**
	 * Fills the unset storage values from the site defaults: the default volume when no SMS class is
	 * given and the default volume is not blank, else the missing SMS classes.
	 */
	private void populateFromDefaults(ReleaseAndDriverParameters defaults) {
		// Each value is taken from the defaults only when it is null; given values are kept.
		if (parameters.getDriverBulkDatasetPrimarySpaceInCylinders() == null) {
			parameters.setDriverBulkDatasetPrimarySpaceInCylinders(defaults.getDriverBulkDatasetPrimarySpaceInCylinders());
		}
		if (parameters.getDriverBulkDatasetSecondarySpaceInCylinders() == null) {
			parameters.setDriverBulkDatasetSecondarySpaceInCylinders(defaults.getDriverBulkDatasetSecondarySpaceInCylinders());
		}
		if (parameters.getDriverUnibankDatasetPrimarySpaceInCylinders() == null) {
			parameters.setDriverUnibankDatasetPrimarySpaceInCylinders(defaults.getDriverUnibankDatasetPrimarySpaceInCylinders());
		}
		if (parameters.getBulkDatasetMaximumExtentsInCylinders() == null) {
			parameters.setBulkDatasetMaximumExtentsInCylinders(defaults.getBulkDatasetMaximumExtentsInCylinders());
		}
		if (parameters.getBulkDatasetMaximumSizeInCylinders() == null) {
			parameters.setBulkDatasetMaximumSizeInCylinders(defaults.getBulkDatasetMaximumSizeInCylinders());
		}
		if ((parameters.getDASDVolumeIdentifier() == null) && ((parameters.getSMSManagementClass() == null) || (parameters.getSMSStorageClass() == null))) {
			String volume = defaults.getDASDVolumeIdentifier();
			// The default volume is used only when neither SMS class is given. If one SMS class is
			// given, only the other is filled from the defaults, and no volume is set.
			if ((volume != null) && (volume.trim().length() > 0) && (parameters.getSMSManagementClass() == null) && (parameters.getSMSStorageClass() == null)) {
				parameters.setDASDVolumeIdentifier(volume);
			} else {
				if (parameters.getSMSStorageClass() == null) {
					parameters.setSMSStorageClass(defaults.getSMSStorageClass());
				}
				if (parameters.getSMSManagementClass() == null) {
					parameters.setSMSManagementClass(defaults.getSMSManagementClass());
				}
			}
		}
	}
}
