/*
 * Runs the APARCHECK command, the first of the two APAR steps. It requires a library release and a
 * defect, and optionally takes usermod packaging and a usermod name. runProcess builds a new
 * MBABuild from these values and runs CheckApar on it. After a successful check it prints a banner
 * telling the user which build ID to pass to APARBUILD.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.CheckApar;
import Build390.UserInterface.Text.CommandLine.Arguments.Defect;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.PackageAsUsermod;
import Build390.UserInterface.Text.CommandLine.Arguments.UsermodName;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;

public class APARCheck extends CommandLineProcess {
	public static final String PROCESSNAME = "APARCHECK";

	/**
	 * Stays null until runProcess creates a new build from the parsed arguments; the build ID
	 * reported to the user comes from that object.
	 */
	private MBABuild build = null;
	private LibraryRelease libraryRelease = new LibraryRelease();
	private Defect defect = new Defect();
	private PackageAsUsermod usermodPackaging = new PackageAsUsermod();
	private UsermodName usermodName = new UsermodName();
	
	public APARCheck(LogEventProcessor tempLep, MBStatus tempStatus) throws MBBuildException {		
		super(PROCESSNAME, tempLep, tempStatus);
	}

	public String getHelpDescription() {
		String retValue = "The " + PROCESSNAME + " command queries the Build390 server for build information\n" +
				"on an APAR and specifies to Build/390 if the usermod process is involved."
				;
		return retValue;
	}

	public String getHelpExamples() {
		StringBuffer retValue = new StringBuffer();
		retValue.append(getProcessTypeHandled()).append("  LIBRELEASE=<librelease> DEFECT=<defect name>\n");
		return retValue.toString();
	}

	protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
		// Set the required part of the argument structure
		BooleanAnd baseAnd = new BooleanAnd();
			baseAnd.addBooleanInterface(libraryRelease);
			baseAnd.addBooleanInterface(defect);
		argumentStructure.setRequiredPart(baseAnd);
		// Set the options part of the argument structure
		argumentStructure.addOption(usermodPackaging);
		argumentStructure.addOption(usermodName);
	}

	public void runProcess() throws MBBuildException {
		// Each run starts a fresh MBABuild with the log processor; its build ID, shown before and
		// after the check, is what APARBUILD later takes as BUILD.
		build = new MBABuild(getLEP());
		build.set_release(libraryRelease.getValue());
		build.setDefect(defect.getValue());
		build.setOutputUsermod(usermodPackaging.getBooleanValue());
		build.setAparName(usermodName.getValue());
		
		getStatusHandler().updateStatus("Running aparcheck buildid[" + build.get_buildid() + "]", false);
		CheckApar aparCheck = new CheckApar(build, getLEP(), getStatusHandler());
		aparCheck.externalRun();
		// after a successful check, tell the user how to run the follow-on aparbuild
		if (aparCheck.hasCompletedSuccessfully()) {
			// Printed only when the check completed successfully, this banner gives the build ID
			// to pass as BUILD= to APARBUILD, which links the two commands.
			getStatusHandler().updateStatus("*************************************************", false);
			getStatusHandler().updateStatus("*  BUILDID =" + build.get_buildid()
					+ ", run aparbuild as follows. *", false);
			getStatusHandler().updateStatus("*  APARBUILD BUILD=" + build.get_buildid()
					+ " <other options>     *", false);
			getStatusHandler().updateStatus("*************************************************", false);
		}

	}

}
