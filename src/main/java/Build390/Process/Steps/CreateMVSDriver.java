package Build390.Process.Steps;

import Build390.HostError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.AbstractProcess;

/**
 * Creates a driver on the host (CRTDRVR), a delta on its base or a full driver, with the storage
 * values that are set. A release given only by its MVS name and high level qualifier is looked
 * up in the mainframe's release list (read again once when unknown). The driver then joins its
 * release's driver list.
 */
public class CreateMVSDriver extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBBuild build = null;
	private DriverInformation baseDriver = null;
	private DriverInformation newDriver = null;
	private boolean isDelta = false;
	private ReleaseAndDriverParameters parameters = null;
	private String driverSize = null;
	private Boolean includeSysMods = null;
	private String numberOfParts = null;
	private String workPathSettings = null;

	public CreateMVSDriver(MBBuild tempBuild, DriverInformation tempBase, DriverInformation tempNew, boolean tempIsDelta,
			ReleaseAndDriverParameters tempParameters, AbstractProcess tempProc) {
		// The output is named by the new driver, e.g. crtdrvr-D1 in the build's folder.
		super(tempBuild.getBuildPath() + "crtdrvr-" + tempNew.getName(), "Create MVS driver " + tempNew.getName(), tempProc);
		setVisibleToUser(true);
		build = tempBuild;
		baseDriver = tempBase;
		newDriver = tempNew;
		isDelta = tempIsDelta;
		parameters = tempParameters;
	}

	/** the size class, SYSMOD copy, number of parts and work paths; null values are not sent */
	public void setOptions(String tempSize, Boolean tempIncludeSysMods, String tempNumberOfParts, String tempWorkPaths) {
		driverSize = tempSize;
		includeSysMods = tempIncludeSysMods;
		numberOfParts = tempNumberOfParts;
		workPathSettings = tempWorkPaths;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBSetup setup = build.getSetup();
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		// The command uses the resolved release's name. That release may have been fetched from
		// the host.
		ReleaseInformation release = knownRelease(newDriver.getRelease(), setup, libInfo);
		String cmd = "CRTDRVR FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + release.getCmvcName() + "', DRIVER='" + newDriver.getName() + "'";
		// BASE is sent only when a base driver is given. TYPE is set by the delta flag alone.
		if (baseDriver != null) {
			cmd += ", BASE='" + baseDriver.getName() + "'";
		}
		cmd += ", TYPE=" + (isDelta ? "DELTA" : "FULL");
		cmd += keyword("SIZE", driverSize);
		// A null flag sends no SYSMODS keyword. Otherwise YES or NO is sent.
		cmd += keyword("SYSMODS", includeSysMods == null ? null : (includeSysMods.booleanValue() ? "YES" : "NO"));
		cmd += keyword("NUMPARTS", numberOfParts);
		cmd += keyword("PDT", parameters.getPDTHeader());
		cmd += keyword("HLCOMP", parameters.getComponentIDHeader());
		cmd += keyword("VOLID", parameters.getDASDVolumeIdentifier());
		cmd += keyword("STGCLS", parameters.getSMSStorageClass());
		cmd += keyword("MGTCLS", parameters.getSMSManagementClass());
		cmd += keyword("MAXEXTS", parameters.getBulkDatasetMaximumExtentsInCylinders());
		cmd += keyword("MAXCYLS", parameters.getBulkDatasetMaximumSizeInCylinders());
		cmd += keyword("BLKPRI", parameters.getDriverBulkDatasetPrimarySpaceInCylinders());
		cmd += keyword("BLKSEC", parameters.getDriverBulkDatasetSecondarySpaceInCylinders());
		cmd += keyword("UNIPRI", parameters.getDriverUnibankDatasetPrimarySpaceInCylinders());
		if ((workPathSettings != null) && (workPathSettings.trim().length() > 0)) {
			// the work path keywords come blank separated
			cmd += ", " + workPathSettings.trim().replaceAll("'\\s+(?=WPH)", "', ");
		}
		createMainframeCall(cmd, "Creating driver " + newDriver.getName() + " in " + release, setup);
		dontAllowHostCallCancel();
		runMainframeCall();
		// The driver joins the list only after the host call returns without an exception.
		newDriver.setFull(!isDelta);
		release.addDriver(newDriver);
	}

	/** The release as the mainframe lists it; a HostError when the host has no such release. */
	private ReleaseInformation knownRelease(ReleaseInformation given, MBSetup setup, MBLibraryInfo libInfo) throws MBBuildException {
		if (given.getCmvcName() != null) {
			// A release that has a library name is taken as given, with no lookup and no qualifier
			// check.
			return given;
		}
		ReleaseInformation known = setup.getCurrentMainframeInfo().getReleaseByMVSName(given.getMvsName(), libInfo);
		if (known == null) {
			// The release list is read from the host once, then searched again. A second miss is
			// an error.
			new MVSReleaseAndDriversList(build, mainProcess).externalExecute();
			known = setup.getCurrentMainframeInfo().getReleaseByMVSName(given.getMvsName(), libInfo);
		}
		if (known == null) {
			throw new HostError("MVS release " + given.getMvsName() + " is not defined on the host for library " + libInfo.getLibraryName() + ".");
		}
		// The qualifier is compared ignoring case. A release given without one skips the check.
		if ((given.getMvsHighLevelQualifier() != null) && !given.getMvsHighLevelQualifier().equalsIgnoreCase(known.getMvsHighLevelQualifier())) {
			throw new HostError("MVS release " + given.getMvsName() + " has the high level qualifier " + known.getMvsHighLevelQualifier()
					+ ", not " + given.getMvsHighLevelQualifier() + ".");
		}
		return known;
	}

	/** ", KEY='value'" for a set value, else nothing */
	private static String keyword(String key, String value) {
		// Values are upper-cased and quoted. An empty string still sends KEY=''.
		return value == null ? "" : ", " + key + "='" + value.toUpperCase() + "'";
	}
}
