/*
 * Implements the APARCHECK command-line step, which creates a new APAR build object, fills it from
 * the parsed arguments and runs the CheckApar process on it. Library release and APAR are required
 * together through a BooleanAnd, while usermod packaging and usermod name are optional. When the
 * check succeeds, it prints a boxed banner with the build id and the APARBUILD command to run
 * next. That banner is how a user carries this build over to APARBUILD.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.CheckApar;
import Build390.UserInterface.Text.CommandLine.Arguments.Apar;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.PackageAsUsermod;
import Build390.UserInterface.Text.CommandLine.Arguments.UsermodName;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;

public class ODEAparCheck extends CommandLineProcess {
	public final static String PROCESSNAME = "APARCHECK";
	private MBABuild build = null;

	private LibraryRelease libraryRelease = new LibraryRelease();
	private Apar apar = new Apar();
	private PackageAsUsermod usermodPackaging = new PackageAsUsermod();
	private UsermodName usermodName = new UsermodName();

public ODEAparCheck(LogEventProcessor tempLep,MBStatus tempStatus) throws MBBuildException  {
		super(PROCESSNAME,tempLep,tempStatus);
}

protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
	// Required
	BooleanAnd baseAnd = new BooleanAnd();
	baseAnd.addBooleanInterface(libraryRelease);
	baseAnd.addBooleanInterface(apar);
	argumentStructure.setRequiredPart(baseAnd);
	// Optional
	argumentStructure.addOption(usermodPackaging);
	argumentStructure.addOption(usermodName);
}

public void runProcess() throws MBBuildException {
		//Set BuildDriver Properties
		build = new MBABuild(getLEP());
		// The build's APAR name carries the usermod name, null when it is left out; the checker
		// gets the APAR below.
		build.setAparName(usermodName.getValue());
		build.set_release(libraryRelease.getValue());	
		build.setOutputUsermod(usermodPackaging.getBooleanValue());
	
		getStatusHandler().updateStatus(
			"Running build " + build.get_buildid(),false);
	
		// The APAR name is set on the checker itself, separately from the APAR name set on the
		// build above.
		CheckApar aparCheck = new CheckApar(build,getLEP(),getStatusHandler());
		aparCheck.setAparName(apar.getValue());
		aparCheck.externalRun();
	
		// The banner appears only on success, so a failed check reports no build id to pass on to
		// APARBUILD.
		if (aparCheck.hasCompletedSuccessfully()) {
				getStatusHandler().updateStatus("*****************************************************",false);
				getStatusHandler().updateStatus("* BUILDID=" + build.get_buildid() + ", run aparbuild as follows." + "       *", false);
				getStatusHandler().updateStatus("* APARBUILD BUILD=" + build.get_buildid() + " <other options> /odebuild" + "*", false);
				getStatusHandler().updateStatus("*****************************************************",false);
			}
	}
}
