/*
 * Creates a PTF delta driver on the mainframe with a DRVRPTF command, then records the new driver
 * in its release. After the host call, the driver is marked as not full, gets the release's driver
 * named "COPYSENT" as its base and is added to the release's drivers. Undo deletes the driver on
 * the host through a DeleteMVSDriver step built from the same setup, output folder and driver
 * info.
 */
package Build390.Process.Steps.Mainframe;

import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.DeleteMVSDriver;
import Build390.Process.Steps.MainframeCommunication;

import java.io.File;

/**
 * This process step creates a PTF delta driver on the mainframe.
 *
 */
public class CreatePTFDriverStep extends MainframeCommunication {

    private MBSetup setup = null;

    private DriverInformation driverInfo = null;

    private File outputPath = null;

    public CreatePTFDriverStep(final MBSetup tempSetup, final DriverInformation tempDriverInfo, final File tempOutputPath, final AbstractProcess tempProc) {
        // The output location is the output folder's absolute path, a separator,
        // "CreatePTFDriver-" and the driver name.
        super(tempOutputPath.getAbsolutePath() + File.separator + "CreatePTFDriver" + "-" + tempDriverInfo.getName(), "Create PTF Delta Driver", tempProc);

        setup = tempSetup;
        outputPath = tempOutputPath;
        driverInfo = tempDriverInfo;
    }

    /**
     *
     * @see Build390.Process.Steps.ProcessStep#undoProcess()
     */
    @Override
    public void undoProcess() throws MBBuildException {
        // The delete uses the main process of this step, so its output goes under the same output
        // folder.
        final DeleteMVSDriver deleteDriver = new DeleteMVSDriver(setup, outputPath.getAbsolutePath(), driverInfo, mainProcess);

        deleteDriver.externalExecute();
    }

    @Override
    public void execute() throws MBBuildException {
        final String cmd = "DRVRPTF FAMILY='" + setup.getCurrentLibraryInfo().getLibraryName() + "', FAMADR='" + setup.getCurrentLibraryInfo().getLibraryAddressMVSFormat()
                + "', CMVCREL='" + driverInfo.getRelease().getCmvcName() + "', PTF=" + driverInfo.getName();
        createMainframeCall(cmd, "Creating PTF Delta driver", true, setup);
        dontAllowHostCallCancel();
        runMainframeCall();
        // These updates run only after runMainframeCall returns, so a host call that throws leaves
        // the release's drivers unchanged.
        driverInfo.setBaseDriver(driverInfo.getRelease().getDriverByName("COPYSENT"));
        driverInfo.setFull(false);
        driverInfo.getRelease().addDriver(driverInfo);
    }
}
