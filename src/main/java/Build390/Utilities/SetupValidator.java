/*
 * Checks the setup keywords of a parameter file without running anything. The constructor sets up
 * the mainframe, library and service groups and four single keywords as options of one
 * RequiredAndOptionalArguments. A caller must call setValuesOfArguments first; after that,
 * inputAvailable reports whether any setup keyword was given and isValid checks each group that
 * was begun.
 */
package Build390.Utilities;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBStatus;
import Build390.SyntaxError;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeHostName;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeServerPort;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeUserAccountInformation;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeUserID;
import Build390.UserInterface.Text.CommandLine.Arguments.ServiceHostName;
import Build390.UserInterface.Text.CommandLine.Arguments.ServiceRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.ServiceServerPort;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Checks the setup keywords of a parameter file, i.e. the keys MBSetup.setValuesFromHash reads:
 * the mainframe, library and service groups must each be given completely or not at all.
 * What is wrong is logged as a SyntaxError through the log event processor.
 */
public class SetupValidator
{
	private LogEventProcessor lep = null;
	private MBStatus status = null;
	/**
	 * Only options are added and no required part is set, so a file that gives none of these
	 * keywords passes isValid.
	 */
	private RequiredAndOptionalArguments setupArguments = new RequiredAndOptionalArguments();

	public SetupValidator(LogEventProcessor lep, MBStatus status)
	{
		this.lep = lep;
		this.status = status;

		// Each validator creates its own argument objects, so the values of one check are not
		// shared with another validator or with a command.
		BooleanAnd mainframe = new BooleanAnd();
		mainframe.addBooleanInterface(new MainframeHostName());
		mainframe.addBooleanInterface(new MainframeServerPort());
		mainframe.addBooleanInterface(new MainframeUserID());
		mainframe.addBooleanInterface(new MainframeUserAccountInformation());
		setupArguments.addOption(mainframe);

		BooleanAnd library = new BooleanAnd();
		// The library arguments are plain CommandLineArgument objects named with the keys the
		// setup table uses.
		library.addBooleanInterface(new CommandLineArgument("FAMILY", "The library family."));
		library.addBooleanInterface(new CommandLineArgument("FAMADR", "The library family address."));
		library.addBooleanInterface(new CommandLineArgument("FAMPORT", "The library family port."));
		library.addBooleanInterface(new CommandLineArgument("FAMUSER", "The library family user."));
		// not in MBSetup's all-or-none test, but MBLibraryInfo parses it as a number
		library.addBooleanInterface(new CommandLineArgument("LIBRARYRMIPORT", "The library operations server port."));
		setupArguments.addOption(library);

		BooleanAnd service = new BooleanAnd();
		service.addBooleanInterface(new ServiceHostName());
		service.addBooleanInterface(new ServiceServerPort());
		service.addBooleanInterface(new ServiceRelease());
		setupArguments.addOption(service);

		// Single keywords are options as well, so they count for inputAvailable.
		setupArguments.addOption(new CommandLineArgument("EDITOR", "The editor to use."));
		setupArguments.addOption(new CommandLineArgument("B390SERVICEPATH", "The Build390 service path."));
		setupArguments.addOption(new CommandLineArgument("DEFAULTVIEWER", "YES to use the default viewer."));
		setupArguments.addOption(new CommandLineArgument("DEFAULTEDITOR", "YES to use the default editor."));
	}

	public void setValuesOfArguments(Map properties, Set switches)
	{
		// Fills every argument from the properties; inputAvailable and isValid read only what this
		// call has set.
		setupArguments.setValuesOfArguments(properties, switches);
	}

	/** Whether any setup keyword is given. */
	public boolean inputAvailable()
	{
		for (Iterator options = setupArguments.getOptions().iterator(); options.hasNext();)
			if (((BooleanInterface) options.next()).inputAvailable()) return true;
		return false;
	}

	/** Whether every group begun is complete; if not, the SyntaxError is logged. */
	public boolean isValid()
	{
		StringBuffer reasons = new StringBuffer();
		for (Iterator options = setupArguments.getOptions().iterator(); options.hasNext();)
		{
			BooleanInterface option = (BooleanInterface) options.next();
			// For example, SVCHOST alone gives the service group input while it still lacks
			// complete members, so its reason is added and the method returns false.
			if (option.inputAvailable() && !option.isSatisfied())
				reasons.append("You must enter ALL or NONE of these fields: ").append(option.getNameOfBoolean())
					.append("\n").append(option.getReasonNotSatisfied()).append("\n");
		}
		if (reasons.length() == 0) return true;
		// The error is logged rather than thrown, so the caller sees only false and has to decide
		// for itself whether to stop.
		lep.LogException(new SyntaxError("Invalid setup keywords:\n" + reasons));
		return false;
	}
}
