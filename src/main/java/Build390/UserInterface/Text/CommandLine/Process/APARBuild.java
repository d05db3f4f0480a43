/*
 * Runs the APARBUILD command, the step after APARCHECK. setArgumentStructure declares BUILD as
 * required and the packaging settings as options. runProcess copies the values those argument
 * objects hold onto the MBABuild given to the constructor, reports the build ID, then starts an
 * AparBuild process with the same log processor and status handler.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.AparBuild;
import Build390.UserInterface.Text.CommandLine.Arguments.Build;
import Build390.UserInterface.Text.CommandLine.Arguments.CommentsForPackaging;
import Build390.UserInterface.Text.CommandLine.Arguments.LogicForPackaging;
import Build390.UserInterface.Text.CommandLine.Arguments.PathToWorkFrom;
import Build390.UserInterface.Text.CommandLine.Arguments.RebuildPackage;
import Build390.UserInterface.Text.CommandLine.Arguments.ShipBuiltPackageTo;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;

/**
 * CmdParms for APAR defect build
 *
 */
public class APARBuild extends CommandLineProcess {
	public static final String PROCESSNAME = "APARBUILD";

	/**
	 * Supplied by the constructor rather than created here, so runProcess only adds packaging
	 * settings to a build the caller prepared, and the build ID it reports comes from that object.
	 */
	private MBABuild build = null;
	private Build buildKey = new Build();
	private LogicForPackaging logic = new LogicForPackaging();
	private CommentsForPackaging comments = new CommentsForPackaging();
	private RebuildPackage rebuild = new RebuildPackage();
	private PathToWorkFrom path = new PathToWorkFrom();
	private ShipBuiltPackageTo shipTo = new ShipBuiltPackageTo();

	public APARBuild(MBABuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		super(PROCESSNAME, tempLep, tempStatus);
		build = tempBuild;
	}

	public String getHelpDescription() {
		return "The " + "APARBUILD" + " command builds an ++APAR.";
	}

	public String getHelpExamples() {
		StringBuffer retValue = new StringBuffer();
		retValue.append("1.To perform ").append(getProcessTypeHandled()).append(" on  a <mybuildid>\n");
		retValue.append("  ").append(getProcessTypeHandled()).
		         append(" should be run after APARCHECK.\n");
		retValue.append("  The <mybuildid> got from running APARCHECK is should be used here.\n");
		retValue.append("  ").append(getProcessTypeHandled()).append(" BUILD=<buildid>\n");
		return retValue.toString();
	}

	/**
	 * Only the build key is required; logic, comments, rebuild, path and ship-to are optional, so
	 * runProcess must cope with any of them being unset.
	 */
	protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
		// Set the required part of the argument structure
		argumentStructure.setRequiredPart(buildKey);
		// Set the options part of the argument structure
		argumentStructure.addOption(logic);
		argumentStructure.addOption(comments);
		argumentStructure.addOption(rebuild);
		argumentStructure.addOption(path);
		argumentStructure.addOption(shipTo);
	}

	// run the process
	public void runProcess() throws MBBuildException {
		
		// sets explicit parameters
		if (rebuild.getBooleanValue() == true) {
			// The binary rebuild argument becomes the YES or NO string the build takes; any result
			// other than true from getBooleanValue gives NO.
			build.setRebuildFlag("YES");
		} else {
			build.setRebuildFlag("NO");
		}
		build.setShipTo(shipTo.getValue());
		// A null logic value is replaced by "auto", so omitting the option sends "auto" to
		// setLogics, while a given value is passed through unchanged.
		String logicStr = (logic.getValue() == null) ? "auto" : logic.getValue();
		build.setLogics(logicStr);
		build.setComments(comments.getValue());

		getStatusHandler().updateStatus("Running aparbuild buildid[" + build.get_buildid() + "]", false);
		// The APAR build shares this command's log processor and status handler, so its messages
		// go to the same output as the status line above.
		AparBuild aparBuild = new AparBuild(build, getLEP(), getStatusHandler());
		aparBuild.externalRun();
	}
}
