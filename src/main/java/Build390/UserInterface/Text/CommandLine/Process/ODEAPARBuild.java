/*
 * Runs the APARBUILD command-line step on an APAR build object handed in by the caller. The
 * constructor stores that object, and setArgumentStructure makes the BUILD keyword required and
 * five packaging keywords optional. runProcess copies the parsed option values onto the build,
 * then passes it to the process-layer ODEAparBuild. The help text tells users to run this after
 * APARCHECK, using the build id that step reports.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.UserInterface.Text.CommandLine.Arguments.Build;
import Build390.UserInterface.Text.CommandLine.Arguments.CommentsForPackaging;
import Build390.UserInterface.Text.CommandLine.Arguments.LogicForPackaging;
import Build390.UserInterface.Text.CommandLine.Arguments.PathToWorkFrom;
import Build390.UserInterface.Text.CommandLine.Arguments.RebuildPackage;
import Build390.UserInterface.Text.CommandLine.Arguments.ShipBuiltPackageTo;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;

public class ODEAPARBuild extends CommandLineProcess {
	public final static String PROCESSNAME = "APARBUILD";
	private MBABuild build = null;

	private Build buildKey = new Build();
	private LogicForPackaging logic = new LogicForPackaging();
	private CommentsForPackaging comments = new CommentsForPackaging();
	private RebuildPackage rebuild = new RebuildPackage();
	private PathToWorkFrom path = new PathToWorkFrom();
	private ShipBuiltPackageTo shipTo = new ShipBuiltPackageTo();

public ODEAPARBuild(
	MBABuild tempBuild,
	LogEventProcessor tempLep,
	MBStatus tempStatus) {
	super(PROCESSNAME, tempLep, tempStatus);
	build = tempBuild;
}

public String getHelpDescription() {
	return "The " + PROCESSNAME + " command builds an ++APAR.";
}
public String getHelpExamples() {
	return "1.To perform " + getProcessTypeHandled() + " on  a <mybuildid>" + "\n" 
		+ "  " + getProcessTypeHandled()
		+ " should be run after APARCHECK." + "\n"
		+ "  The <mybuildid> got from running APARCHECK should be used here." + "\n"
		+ "  " + getProcessTypeHandled()
		+ " BUILD=<buildid>" + "\n";
}

/**
 * Only BUILD is mandatory and the other keywords are options, so runProcess has to cope with
 * options that were not supplied.
 */
protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
// Required
	argumentStructure.setRequiredPart(buildKey);
// Optional
	argumentStructure.addOption(logic);
	argumentStructure.addOption(comments);
	argumentStructure.addOption(rebuild);
	argumentStructure.addOption(path);
	argumentStructure.addOption(shipTo);
}

public void runProcess() throws MBBuildException {
	
		
		//Set Up Build Specifies
		if ((rebuild.getBooleanValue()) == true) build.setRebuildFlag("YES");
		else build.setRebuildFlag("NO");	

		// The ship-to and comments values go through as given, with no default applied.
		build.setShipTo(shipTo.getValue());
		
		// A missing logic value falls back to "auto", e.g. no logic keyword gives
		// setLogics("auto").
		String logicStr = logic.getValue() == null ? "auto" : logic.getValue();
		build.setLogics(logicStr);
		
		build.setComments(comments.getValue());

		// The status line is written before the process starts, so the build id is shown even if
		// the run then fails.
		getStatusHandler().updateStatus(
			"Running aparbuild buildid[" + build.get_buildid() + "]",
			false);
		Build390.Process.ODEAparBuild aparBuild =
			new Build390.Process.ODEAparBuild(
				build,
				getLEP(),
				getStatusHandler());
		// externalRun does the actual APAR build, and any MBBuildException from it is not caught
		// here.
		aparBuild.externalRun();
}
}
