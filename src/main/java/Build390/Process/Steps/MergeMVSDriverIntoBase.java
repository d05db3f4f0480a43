package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;

/**
 * Merges the parts of a delta driver into its base driver on the host (DRVRMRG). The listing is
 * the print file in the build path, known before the run.
 */
public class MergeMVSDriverIntoBase extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBSetup setup = null;
	private DriverInformation driverInfo = null;

	public MergeMVSDriverIntoBase(MBSetup tempSetup, String buildPath, DriverInformation tempDriver, AbstractProcess tempProc) {
		// The header is buildPath with "DRVRMRG-" and the driver name appended without a
		// separator, e.g. driver D1 gives <buildPath>DRVRMRG-D1.
		super(buildPath + "DRVRMRG-" + tempDriver.getName(), "Merge driver " + tempDriver.getName() + " into its base", tempProc);
		setup = tempSetup;
		driverInfo = tempDriver;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		createMainframeCall("DRVRMRG FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + driverInfo.getRelease().getCmvcName() + "', DRIVER='" + driverInfo.getName() + "'",
				getName(), setup);
		// a merge stopped half way would leave the base holding part of the driver
		dontAllowHostCallCancel();
		runMainframeCall();
	}
}
