package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;
import Build390.Process.Management.CleanableEntity;

/**
 * Marks a driver in use by a build or frees it (DRVRCTL OP=INUSE|FREE with the build id). The host
 * refuses INUSE while another build uses the driver; FREE frees only this build's use. A taken
 * driver is freed by the cleanable entity when the process fails.
 */
public class DriverControl extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private String buildId = null;
	private DriverInformation driverInfo = null;
	private CleanableEntity cleanable = null;
	private String operation = null;

	/**
	 * @param tempOperation "INUSE" or "FREE"
	 */
	public DriverControl(String tempBuildId, DriverInformation tempDriver, CleanableEntity tempCleanable, String buildPath,
			String tempOperation, AbstractProcess tempProc) {
		// Any operation other than "INUSE" is labelled Free. The header is buildPath followed
		// directly by DRVRCTL-<op>, so buildPath must end in a separator if it names a directory.
		super(buildPath + "DRVRCTL-" + tempOperation, ("INUSE".equals(tempOperation) ? "Lock" : "Free") + " driver " + tempDriver.getName(), tempProc);
		buildId = tempBuildId;
		driverInfo = tempDriver;
		cleanable = tempCleanable;
		operation = tempOperation;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBSetup setup = MBClient.setup;
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		createMainframeCall("DRVRCTL OP=" + operation + ", DRIVER=" + driverInfo.getName() + ", BUILDID=" + buildId + ", FAMILY='"
				+ libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat() + "', CMVCREL='"
				+ driverInfo.getRelease().getCmvcName() + "'", getName() + " for build " + buildId, setup);
		// a lock half taken or half freed would leave the driver's state unknown
		dontAllowHostCallCancel();
		runMainframeCall();
		// The cleanable entity changes only after the host call succeeded. runMainframeCall throws
		// on a return code above 4, so a refused INUSE records no lock, and a refused FREE keeps
		// the lock recorded.
		if ("INUSE".equals(operation)) {
			cleanable.addDriverLock(buildId, driverInfo);
		} else {
			cleanable.removeDriverLock(buildId);
		}
	}
}
