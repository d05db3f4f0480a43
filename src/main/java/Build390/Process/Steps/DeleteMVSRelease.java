/*
 * Builds a DELREL host command from the current library's name and MVS address and the release's
 * CMVC name, then runs it through the inherited host call. A return code above 4 fails the step.
 * Host cancel is turned off before the call.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.AbstractProcess;

import java.io.File;

/**
 * Deletes a release on the host (DELREL); the host refuses while the release has drivers.
 */
public class DeleteMVSRelease extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBSetup setup = null;
	private ReleaseInformation releaseInfo = null;

	public DeleteMVSRelease(MBSetup tempSetup, ReleaseInformation tempRelease, AbstractProcess tempProc) {
		// For a release named R1, the header is Build390_path + "misc/delrel-R1", so the host
		// writes delrel-R1.out and delrel-R1.prt.
		super(MBGlobals.Build390_path + "misc" + File.separator + "delrel-" + tempRelease.getCmvcName(),
				"Delete MVS release " + tempRelease.getCmvcName(), tempProc);
		setVisibleToUser(true);
		setup = tempSetup;
		releaseInfo = tempRelease;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		createMainframeCall("DELREL FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + releaseInfo.getCmvcName() + "'", "Deleting release " + releaseInfo.getCmvcName(), setup);
		// This is set before runMainframeCall, so a halt during the call leaves the socket running
		// instead of stopping a deletion midway.
		dontAllowHostCallCancel();
		runMainframeCall();
	}
}
