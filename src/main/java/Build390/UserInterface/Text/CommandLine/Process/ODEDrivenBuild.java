/*
 * Implements the DRIVERBUILD command-line step, which builds a mainframe driver whose build type
 * is ODE unless BUILDTYPE says otherwise. setArgumentStructure requires library release, driver
 * and description together. It also registers build type, return code, job purge, delta build and
 * the two output-transmission keywords as options. runProcess creates a new driver build object
 * and copies each argument onto it with its matching setter. It then runs the process-layer
 * ODEDriverBuildProcess, which does the build and relies on the argument fields having been parsed
 * first.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.MBStatus;
import Build390.UserInterface.Text.CommandLine.Arguments.BuildType;
import Build390.UserInterface.Text.CommandLine.Arguments.DeltaBuild;
import Build390.UserInterface.Text.CommandLine.Arguments.Description;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDriver;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeReturnCode;
import Build390.UserInterface.Text.CommandLine.Arguments.PurgeJobOutputAfterSuccessfulMainframeBuildPhaseCompletion;
import Build390.UserInterface.Text.CommandLine.Arguments.TransmitOutputToUserID;
import Build390.UserInterface.Text.CommandLine.Arguments.TransmitOutputType;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;
import Build390.Utilities.BooleanExclusiveOr;

public class ODEDrivenBuild extends CommandLineProcess {

	public final static String PROCESSNAME = "DRIVERBUILD";

	private LibraryRelease libRelease = new LibraryRelease();
	private MainframeDriver mainframeDriver = new MainframeDriver();
	private BuildType buildtype = new BuildType();
	private Description description = new Description();
	private MainframeReturnCode buildCC = new MainframeReturnCode();
	private PurgeJobOutputAfterSuccessfulMainframeBuildPhaseCompletion purge =
		new PurgeJobOutputAfterSuccessfulMainframeBuildPhaseCompletion();
	private DeltaBuild deltaBuild = new DeltaBuild();
	private TransmitOutputToUserID xmitTo = new TransmitOutputToUserID();
	private TransmitOutputType xmitType = new TransmitOutputType();
	private MBDBuild build = null;

	/**
	 * Holds the build type sent to the build object; it starts as ODE, and runProcess overwrites
	 * it when BUILDTYPE is supplied.
	 */
	private String BUILDTYPE_ODE = "ODE";

public ODEDrivenBuild(LogEventProcessor tempLep, MBStatus tempStatus) {
	super(PROCESSNAME, tempLep, tempStatus);
}
public String getHelpDescription() {
	return "The " + getProcessTypeHandled() + " command builds a driver for ode.";
}
/**
 * The example shows only the three required keywords, and the note explains that BUILDTYPE may be
 * left out.
 */
public String getHelpExamples() {
	return "1.To perform "
		+ getProcessTypeHandled()
		+ " for ode."
		+ "\n"
		+ getProcessTypeHandled()
		+ " LIBRELEASE=<librelease> DRIVER=<driver>"
		+ "\n"
		+ "       DESCRIPTION=<dscr>"
		+ "\n"
		+ "\nNote :\n"
		+ "(i)BUILDTYPE is defaulted to ODE and is an optional keyword.\n"
		+ "   The BLDORDER resides in pds <HLQ>.<MVSRELEASE>.COPYSENT.ORDERS.\n\n";
}
protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
		
	// Required
	BooleanAnd basicAnd = new BooleanAnd();
	// The AND group is registered as the required part before its three members are added to it.
	argumentStructure.setRequiredPart(basicAnd);
	basicAnd.addBooleanInterface(libRelease);
	basicAnd.addBooleanInterface(mainframeDriver);
	basicAnd.addBooleanInterface(description);
	BooleanExclusiveOr baseAnd = new BooleanExclusiveOr();

	// Optional Part 
	argumentStructure.addOption(buildtype);
	argumentStructure.addOption(buildCC);
	argumentStructure.addOption(purge);
	argumentStructure.addOption(deltaBuild);
	argumentStructure.addOption(xmitTo);
	argumentStructure.addOption(xmitType);
}

public void runProcess() throws MBBuildException {

/*	Set Up BldDriver Properties and         
	Initiate BldDriver Process from Build Driver Builder  */

	build = new MBDBuild(getLEP());
	build.set_release(libRelease.getValue());
	build.set_driver(mainframeDriver.getValue());
	// Example: with BUILDTYPE=X the field becomes X and set_buildtype receives X; with no
	// BUILDTYPE the field's value, initially ODE, is used.
	if (buildtype.isSatisfied() == true) {
		BUILDTYPE_ODE = buildtype.getValue();
	}
	build.set_buildtype(BUILDTYPE_ODE);
	build.set_descr(description.getValue());
	// The return code goes in as an integer through getValueInteger, while the other arguments are
	// passed as their getters return them.
	build.set_buildcc(buildCC.getValueInteger());
	build.set_purgeJobs(purge.getValue());
	build.set_deltaBuild(deltaBuild.getBooleanValue());
	build.set_xmitTo(xmitTo.getValue());
	build.set_xmitType(xmitType.getValue());
	Build390.Process.ODEDriverBuildProcess process =
		new Build390.Process.ODEDriverBuildProcess(
			build,
			getLEP(),
			getStatusHandler());
	// externalRun performs the driver build, and an MBBuildException from it is not caught here
	// but reaches the caller of runProcess.
	process.externalRun();
}
}
