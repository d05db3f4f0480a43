/*
 * Runs the SVRSTAT host command with the setup, leaving the answer in misc/svrstat.out and
 * misc/svrstat.prt; the step is shown to the user and fails on a return code above 4.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;

import java.io.File;

/**
 * Asks the Build/390 server for its status (SVRSTAT); the answer is in the print file.
 */
public class MVSServerStatus extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBSetup setup = null;

	public MVSServerStatus(MBSetup tempSetup, AbstractProcess tempProc) {
		super(MBGlobals.Build390_path + "misc" + File.separator + "svrstat", "MVS server status", tempProc);
		setVisibleToUser(true);
		setup = tempSetup;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		// The mainframe address only goes into the status message; the command itself carries no
		// operands.
		createMainframeCall("SVRSTAT", "Getting the status of the Build/390 server " + setup.getCurrentMainframeInfo().getMainframeAddress(), setup);
		runMainframeCall();
	}
}
