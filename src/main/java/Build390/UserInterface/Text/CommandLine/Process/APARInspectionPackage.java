/*
 * Runs the APARINSPECTIONPACKAGE command, which creates an inspection package on the mainframe.
 * Both a library release and an APAR name are required, and there are no options. runProcess
 * copies the two values onto a new MBABuild and hands it, with the log processor and status
 * handler, to an AparInspectionPackage process.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.AparInspectionPackage;
import Build390.UserInterface.Text.CommandLine.Arguments.Apar;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRelease;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;

public class APARInspectionPackage extends CommandLineProcess {
	public static final String PROCESSNAME = "APARINSPECTIONPACKAGE";

	/**
	 * Created in runProcess; it carries only the release and the APAR name into the inspection
	 * package process.
	 */
	private MBABuild build = null;
	private LibraryRelease libraryRelease = new LibraryRelease();
	private Apar apar = new Apar();

	public APARInspectionPackage(LogEventProcessor tempLep, MBStatus tempStatus) throws MBBuildException {
		super(PROCESSNAME, tempLep, tempStatus);
	}

	public String getHelpDescription() {
		String retValue = "The " + PROCESSNAME + " command  creates an inspection package on the mainframe.";
		return retValue;
	}

	public String getHelpExamples() {
		StringBuffer retValue = new StringBuffer();
		retValue.append(getProcessTypeHandled()).append(" APAR=<apar> LIBRELEASE=<cmvcrelease>");
		return retValue.toString();
	}

	protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
		// Set the required part of the argument structure
		BooleanAnd baseAnd = new BooleanAnd();
			// Release and APAR are both needed, joined in a BooleanAnd, and no options are added.
			baseAnd.addBooleanInterface(libraryRelease);
			baseAnd.addBooleanInterface(apar);
		argumentStructure.setRequiredPart(baseAnd);
	}

	public void runProcess() throws MBBuildException {
		build = new MBABuild(getLEP());
		build.set_release(libraryRelease.getValue());
		build.setAparName(apar.getValue());
		// The process shares this command's log processor and status handler, so its progress and
		// errors are reported through the same channels.
		AparInspectionPackage aparInspectionPackage = new AparInspectionPackage(build, getLEP(), getStatusHandler());
		aparInspectionPackage.externalRun();
	}

}
