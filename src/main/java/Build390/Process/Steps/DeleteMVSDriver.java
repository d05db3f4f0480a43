package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;

import java.io.File;

/**
 * Deletes a driver and its datasets on the host (DELDRVR). A locked or in-use driver is only
 * deleted when forceDelete was called. The driver then leaves its release's driver list.
 */
public class DeleteMVSDriver extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBSetup setup = null;
	private DriverInformation driverInfo = null;
	private boolean force = false;

	public DeleteMVSDriver(MBSetup tempSetup, String outPath, DriverInformation tempDriver, AbstractProcess tempProc) {
		// The output name carries the release as well as the driver, so drivers of one name in two
		// releases do not share a file.
		super(new File(outPath, "deldrvr-" + tempDriver.getRelease().getCmvcName() + "-" + tempDriver.getName()).getAbsolutePath(),
				"Delete MVS driver " + tempDriver.getName(), tempProc);
		setVisibleToUser(true);
		setup = tempSetup;
		driverInfo = tempDriver;
	}

	/** delete the driver even when it is locked or in use */
	public void forceDelete() {
		force = true;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		String cmd = "DELDRVR FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + driverInfo.getRelease().getCmvcName() + "', DRIVER='" + driverInfo.getName() + "'";
		if (force) {
			// FORCE is sent only after forceDelete.
			cmd += ", FORCE=YES";
		}
		createMainframeCall(cmd, "Deleting driver " + driverInfo.getName(), setup);
		// a delete stopped halfway would leave some of the driver's datasets behind
		dontAllowHostCallCancel();
		runMainframeCall();
		// The driver leaves the release's list only after the host call returns. A failing call
		// leaves it listed.
		driverInfo.getRelease().getDrivers().remove(driverInfo);
	}
}
