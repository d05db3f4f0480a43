/*
 * Builds a new setup from command line settings and hands it to CreateSetup to be saved. The
 * argument objects held in the fields are shared by two steps: setArgumentStructure arranges them
 * into groups that handle fills from the settings and checks, and runProcess then reads their
 * values into a Hashtable keyed by the setup keywords. From that table it builds an MBSetup and
 * puts it in the static MBClient.setup, which replaces the setup seen by all code in the process
 * before the CreateSetup step runs.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.CreateSetup;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryAddress;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryName;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryPasswordAuthentication;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryPort;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryRMIPort;
import Build390.UserInterface.Text.CommandLine.Arguments.LibraryUserID;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeHostName;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeServerPort;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeUserAccountInformation;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeUserID;
import Build390.UserInterface.Text.CommandLine.Arguments.Replace;
import Build390.UserInterface.Text.CommandLine.Arguments.ServiceHostName;
import Build390.UserInterface.Text.CommandLine.Arguments.ServiceRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.ServiceServerPort;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;
import Build390.Utilities.BooleanOr;

import java.util.Hashtable;

/**
 * CREATESETUP: makes a new setup from the mainframe, library and service keys and saves it as
 * misc/client.ser through Process.CreateSetup. An existing file is replaced only with REPLACE=YES.
 */
public class SetupCreate extends CommandLineProcess {

	/**
	 * Passed to the superclass, so getProcessTypeHandled returns it and it appears in the help
	 * text and in SyntaxError messages.
	 */
	public static final String PROCESSNAME = "CREATESETUP";

	/**
	 * These fields hold values only after handle has passed the settings to the argument
	 * structure, so runProcess must not be called before that.
	 */
	private MainframeHostName hostName = new MainframeHostName();
	private MainframeServerPort hostPort = new MainframeServerPort();
	private MainframeUserID userID = new MainframeUserID();
	private MainframeUserAccountInformation account = new MainframeUserAccountInformation();
	private LibraryName libName = new LibraryName();
	private LibraryAddress libAddress = new LibraryAddress();
	private LibraryPort libPort = new LibraryPort();
	private LibraryUserID libUser = new LibraryUserID();
	private LibraryRMIPort libRMIPort = new LibraryRMIPort();
	private LibraryPasswordAuthentication passAuth = new LibraryPasswordAuthentication();
	private ServiceHostName serviceHost = new ServiceHostName();
	private ServiceServerPort servicePort = new ServiceServerPort();
	private ServiceRelease serviceRelease = new ServiceRelease();
	private Replace replace = new Replace();

	public SetupCreate(LogEventProcessor tempLep, MBStatus tempStatus) {
		super(PROCESSNAME, tempLep, tempStatus);
	}

	public String getHelpDescription() {
		return new StringBuffer()
			.append("The ").append(getProcessTypeHandled())
			.append(" command creates the setup file misc/client.ser from the mainframe,\n")
			.append("library and service settings given. Each group is given completely or not at all.")
			.toString();
	}

	public String getHelpExamples() {
		return new StringBuffer()
			.append("1.To create a setup:\n")
			.append(getProcessTypeHandled()).append(" HOSTNAME=<host> PORT=<port> UID=<userid> ACCT=<account>\n")
			.append("        FAMILY=<library> FAMADR=<library host> FAMPORT=<library port> FAMUSER=<library user>\n")
			.append("        LIBRARYRMIPORT=<library operations server port>\n")
			.append("        SVCHOST=<service host> SVCPORT=<service port> SVCREL=<service release>\n\n")
			.append("2.To replace an existing setup:\n")
			.append(getProcessTypeHandled()).append(" <settings as above> REPLACE=YES\n\n")
			.append("Note :\n")
			.append("LIBRARYNAME and LIBRARYADDRESS are the same as FAMILY and FAMADR.\n")
			.toString();
	}

	/**
	 * At least one complete group is required; a group that is begun must be complete.
	 */
	protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
		// All four mainframe arguments are needed together, so a partly given mainframe group is
		// not satisfied.
		BooleanAnd mainframe = new BooleanAnd();
		mainframe.addBooleanInterface(hostName);
		mainframe.addBooleanInterface(hostPort);
		mainframe.addBooleanInterface(userID);
		mainframe.addBooleanInterface(account);
		BooleanAnd library = new BooleanAnd();
		library.addBooleanInterface(libName);
		library.addBooleanInterface(libAddress);
		library.addBooleanInterface(libPort);
		library.addBooleanInterface(libUser);
		// MBLibraryInfo parses the RMI port, so the library group needs it too
		library.addBooleanInterface(libRMIPort);
		BooleanAnd service = new BooleanAnd();
		service.addBooleanInterface(serviceHost);
		service.addBooleanInterface(servicePort);
		service.addBooleanInterface(serviceRelease);

		// The required part is satisfied as soon as any one group is complete; on its own it would
		// accept a second group that is only partly given.
		BooleanOr anyGroup = new BooleanOr();
		anyGroup.addBooleanInterface(mainframe);
		anyGroup.addBooleanInterface(library);
		anyGroup.addBooleanInterface(service);
		argumentStructure.setRequiredPart(anyGroup);

		// The same group objects are added again as options, so a group that has any input must be
		// complete. For example, four mainframe keys plus FAMILY alone meet the required part, but
		// the library option has input and is not complete, so handle throws SyntaxError. Shared
		// members are collected only once when values are set.
		argumentStructure.addOption(mainframe);
		argumentStructure.addOption(library);
		argumentStructure.addOption(service);
		argumentStructure.addOption(passAuth);
		argumentStructure.addOption(replace);
	}

	public void runProcess() throws MBBuildException {
		// the step saves a copy of MBClient.setup, so the new setup is put there first
		Hashtable setupValues = new Hashtable();
		// Only arguments that hold a value are copied, since Hashtable rejects null values.
		putValue(setupValues, "HOSTNAME", hostName);
		putValue(setupValues, "PORT", hostPort);
		putValue(setupValues, "UID", userID);
		putValue(setupValues, "ACCT", account);
		putValue(setupValues, "FAMILY", libName);
		putValue(setupValues, "FAMADR", libAddress);
		putValue(setupValues, "FAMPORT", libPort);
		putValue(setupValues, "FAMUSER", libUser);
		putValue(setupValues, "LIBRARYRMIPORT", libRMIPort);
		putValue(setupValues, "PASSAUTH", passAuth);
		putValue(setupValues, "SVCHOST", serviceHost);
		putValue(setupValues, "SVCPORT", servicePort);
		putValue(setupValues, "SVCREL", serviceRelease);
		// The setup is built only from the keys given; a group that was not entered leaves its
		// keys out of the table.
		MBSetup newSetup = new MBSetup();
		newSetup.setValuesFromHash(setupValues);
		MBClient.setup = newSetup;

		// The REPLACE value becomes the flag CreateSetup gets for overwriting an existing file.
		CreateSetup createSetup = new CreateSetup(new MBBuild(getLEP()), replace.getBooleanValue(),
			getLEP(), getStatusHandler());
		createSetup.externalRun();
	}

	/**
	 * The value is read twice, once for the null test and once to store it.
	 */
	private void putValue(Hashtable setupValues, String setupKey, CommandLineArgument argument) {
		if (argument.getValue() != null) setupValues.put(setupKey, argument.getValue());
	}
}
