/*
 * Runs XSHIPPTF to package a PTF with its ship code, passing REPLACE=YES. Unlike the freeze and
 * PDT steps, it does not disable host-call cancel and does not inspect the output.
 */
package Build390.Process.Steps.Mainframe;

import Build390.MBBuildException;
import Build390.MBPTFInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

public class ShipPTF extends MainframeCommunication {

	private MBPTFInfo myInfo = null;
	
	public ShipPTF(MBPTFInfo tempInfo, AbstractProcess tempProc) {
		// The path is joined without a separator, so getBuildPath must end with one to place the
		// file inside the build directory.
		super(tempInfo.getBuildPath() + "ShipPTF-" +
			  tempInfo.getPTFName(),
			  "Package Ship PTF Step",
			  tempProc);
		
		myInfo = tempInfo;
		
	}
	
	public void execute() throws MBBuildException {
		
		// Construct the command we will run
		String cmd = "XSHIPPTF FAMILY='" + myInfo.getSetup().getCurrentLibraryInfo().getLibraryName() + "', "
			     + "FAMADR='" + myInfo.getSetup().getCurrentLibraryInfo().getLibraryAddressMVSFormat() + "', "
			     + "CMVCREL='" + myInfo.get_release() + "', "
			     + "PTF=" + myInfo.getPTFName() + ", "
			     + "SHIPCODE=" + myInfo.getShipCode() + ", "
			     + "REPLACE=YES";
		
		createMainframeCall(cmd, "Construct SHIPPTF", true, myInfo.getSetup());
		runMainframeCall();
		
	}

}
