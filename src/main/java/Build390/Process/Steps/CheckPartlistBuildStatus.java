package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBPTFInfo;
import Build390.Process.AbstractProcess;

import java.io.File;

/**
 * Has the host check that every part of the part list a PTF's driver build sent is built in the
 * PTF's driver (SHDWCHK). The part list file is named by the driver build's id and was sent as that
 * member of the driver's orders. A part that is not built gives RC 4 and a MISSING line in the
 * output; the caller fails the PTF on any return code but 0.
 */
public class CheckPartlistBuildStatus extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBPTFInfo ptfInfo = null;
	private String partlistFile = null;

	public CheckPartlistBuildStatus(MBPTFInfo tempInfo, String tempPartlistFile, AbstractProcess tempProc) {
		// The output name is fixed, so it is kept apart only by the PTF's build path.
		super(tempInfo.getBuildPath() + "PTF_builtstatuscheck", "Check part list built status", tempProc);
		ptfInfo = tempInfo;
		partlistFile = tempPartlistFile;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBLibraryInfo libInfo = ptfInfo.getSetup().getCurrentLibraryInfo();
		// BUILDID is only the name of the part list file, without its folder, because the host
		// knows it as the orders member. For /w/B123 it sends B123. DRIVER is the PTF name.
		createMainframeCall("SHDWCHK FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + ptfInfo.get_release() + "', DRIVER='" + ptfInfo.getPTFName() + "', BUILDID="
				+ new File(partlistFile).getName() + ", TYPE=BUILT", "Checking the built status of the parts of PTF " + ptfInfo.getPTFName(),
				true, ptfInfo.getSetup());
		runMainframeCall();
	}
}
