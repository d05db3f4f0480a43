package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.AbstractProcess;

/**
 * Creates a release on the host (CRTREL) for a library release, with its MVS name, high level
 * qualifier and the storage values that are set; the release then joins the mainframe's
 * release list in the setup.
 */
public class CreateMVSRelease extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBSetup setup = null;
	private MBLibraryInfo libInfo = null;
	private ReleaseInformation releaseInfo = null;
	private ReleaseAndDriverParameters parameters = null;

	/**
	 * @param outputDirectory folder for the host output, ending in a separator
	 */
	public CreateMVSRelease(MBSetup tempSetup, MBLibraryInfo tempLib, ReleaseInformation tempRelease,
			ReleaseAndDriverParameters tempParameters, String outputDirectory, AbstractProcess tempProc) {
		// The folder is joined by plain concatenation, so "out/" and release R1 give
		// out/crtrel-R1.
		super(outputDirectory + "crtrel-" + tempRelease.getCmvcName(), "Create MVS release " + tempRelease.getCmvcName(), tempProc);
		setVisibleToUser(true);
		setup = tempSetup;
		libInfo = tempLib;
		releaseInfo = tempRelease;
		parameters = tempParameters;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		// The release names and qualifier are sent as given. Only the keyword values below are
		// upper-cased.
		String cmd = "CRTREL FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + releaseInfo.getCmvcName() + "', MVSREL='" + releaseInfo.getMvsName()
				+ "', HLQ='" + releaseInfo.getMvsHighLevelQualifier() + "'";
		cmd += keyword("PDT", parameters.getPDTHeader());
		cmd += keyword("HLCOMP", parameters.getComponentIDHeader());
		cmd += keyword("VOLID", parameters.getDASDVolumeIdentifier());
		cmd += keyword("STGCLS", parameters.getSMSStorageClass());
		cmd += keyword("MGTCLS", parameters.getSMSManagementClass());
		cmd += keyword("MAXEXTS", parameters.getBulkDatasetMaximumExtentsInCylinders());
		cmd += keyword("MAXCYLS", parameters.getBulkDatasetMaximumSizeInCylinders());
		// A release takes the shadow dataset space values. A driver takes its own BLKPRI, BLKSEC
		// and UNIPRI instead.
		cmd += keyword("SHBLKPRI", parameters.getShadowBulkDatasetPrimarySpaceInCylinders());
		cmd += keyword("SHBLKSEC", parameters.getShadowBulkDatasetSecondarySpaceInCylinders());
		cmd += keyword("SHUNIPRI", parameters.getShadowUnibankDatasetPrimarySpaceInCylinders());
		createMainframeCall(cmd, "Creating release " + releaseInfo.getCmvcName(), setup);
		dontAllowHostCallCancel();
		runMainframeCall();
		// The release is added to the setup only after the host call returns without an exception.
		setup.getCurrentMainframeInfo().addRelease(releaseInfo, libInfo);
	}

	/** ", KEY='value'" for a set value, else nothing */
	private static String keyword(String key, String value) {
		// A null value sends no keyword. An empty string still sends KEY=''.
		return value == null ? "" : ", " + key + "='" + value.toUpperCase() + "'";
	}
}
