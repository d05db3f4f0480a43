/*
 * Sends a DRVRPTF command to the mainframe to create a PTF delta driver, then registers that
 * driver with its release so that later steps can look it up. The driver record handed in is
 * changed in place: after the host call it gets the release's COPYSENT driver as its base and is
 * marked as not full. Undo runs a DeleteMVSDriver step built from the same setup, output path and
 * driver record.
 */
package Build390.Process.Steps.Mainframe;

import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.DeleteMVSDriver;
import Build390.Process.Steps.MainframeCommunication;

import java.io.File;

public class ODECreatePTFDriverStep extends MainframeCommunication {

	private MBSetup setup = null;
	private DriverInformation driverInfo = null;
	private File outputPath = null;
	
	public ODECreatePTFDriverStep(
			MBSetup tempSetup,
			DriverInformation tempDriverInfo, 
			File tempOutputPath,
			AbstractProcess tempProc) {
		// Both tempOutputPath and tempDriverInfo are dereferenced here, so neither may be null.
		// For a driver named D the step output goes to "<outputPath>/CreateODEPTFDriver-D".
		super(tempOutputPath.getAbsolutePath() + File.separator
				+ "CreateODEPTFDriver-" + tempDriverInfo.getName(),
				"Create ODE PTF Delta Driver " + tempDriverInfo.getName(),
				tempProc);
		
		setup = tempSetup;
		outputPath = tempOutputPath;
		driverInfo = tempDriverInfo;
		
	} 

	public void undoProcess() throws MBBuildException {
	    DeleteMVSDriver deleteDriver = new DeleteMVSDriver(
	                 setup, outputPath.getAbsolutePath(), driverInfo, mainProcess);
	    deleteDriver.externalExecute();
	}
	
	public void execute() throws MBBuildException {
		
	    int NUMPARTSFORODE=0;
		// The family name, family address and release are quoted, but the PTF value is the bare
		// driver name.
		String cmd = "DRVRPTF " +
	       "FAMILY='" + setup.getCurrentLibraryInfo().getLibraryName() + "', "
	         + "FAMADR='" + setup.getCurrentLibraryInfo().getLibraryAddressMVSFormat() + "', "
	         + "CMVCREL='" + driverInfo.getRelease().getCmvcName() + "', "
	         + "PTF=" + driverInfo.getName();
		
		createMainframeCall(cmd, "Creating PTF Delta driver", true, setup);
		dontAllowHostCallCancel();
	    runMainframeCall();


	    // When this is complete it will create an ODE driver for
	    // the ptf ..  we need to add this to the driver database
	    // so we can use it in later steps
	    driverInfo.setBaseDriver(driverInfo.getRelease().getDriverByName("COPYSENT"));
	    driverInfo.setFull(false);
	    driverInfo.getRelease().addDriver(driverInfo);
	    
	}



}
