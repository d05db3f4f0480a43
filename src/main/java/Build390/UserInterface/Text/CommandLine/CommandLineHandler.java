/*
 * Carries one parsed command line to the end: run fills a sorted table from process type to
 * CommandLineProcess, finds the command by upper-casing it, then either prints help for the HELP
 * switch or passes settings and switches to the process's handle. Four commands exist in a plain
 * and an ODE form, and only the form that matches MBClient.getODEBUILD() enters the table.
 * APARBUILD and PTFBUILD are built with a saved build that is loaded from the BUILD setting before
 * the lookup; for any other command, or with HELP, they get null.
 */
package Build390.UserInterface.Text.CommandLine;

import Build390.Info.PTFMultiSetInfo;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBBuildLoader;
import Build390.MBClient;
import Build390.SyntaxError;
import Build390.UserInterface.Text.CommandLine.Process.APARBuild;
import Build390.UserInterface.Text.CommandLine.Process.APARCheck;
import Build390.UserInterface.Text.CommandLine.Process.APARInspectionPackage;
import Build390.UserInterface.Text.CommandLine.Process.CommandLineProcess;
import Build390.UserInterface.Text.CommandLine.Process.DefinePTFRequisites;
import Build390.UserInterface.Text.CommandLine.Process.ODEAPARBuild;
import Build390.UserInterface.Text.CommandLine.Process.ODEAparCheck;
import Build390.UserInterface.Text.CommandLine.Process.ODEDrivenBuild;
import Build390.UserInterface.Text.CommandLine.Process.ODEMainframeDriverCreate;
import Build390.UserInterface.Text.CommandLine.Process.ODEPTFBuild;
import Build390.UserInterface.Text.CommandLine.Process.ODEPTFDefine;
import Build390.UserInterface.Text.CommandLine.Process.PDTFMIDInitialize;
import Build390.UserInterface.Text.CommandLine.Process.PDTInitialize;
import Build390.UserInterface.Text.CommandLine.Process.PDTReportRetrieval;
import Build390.UserInterface.Text.CommandLine.Process.PTFBuild;
import Build390.UserInterface.Text.CommandLine.Process.PTFDefine;
import Build390.UserInterface.Text.CommandLine.Process.SetupCreate;
import Build390.UserInterface.Text.CommandLine.Process.ValidateParmFile;
import Build390.UserInterface.Text.Utilities.OutputFormattingMethods;
import Build390.Utilities.BooleanInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Runs one command line command: finds the command's CommandLineProcess, prints its help for
 * /HELP, or checks its arguments and runs it.
 */
public class CommandLineHandler
{
	private String command = null;
	/**
	 * Maps keyword to value; the load methods read it with the exact key "BUILD".
	 */
	private Map settings = null;
	private Set switches = null;
	/** command name -> CommandLineProcess */
	private Map processes = new TreeMap();

	public CommandLineHandler(String command, Map settings, Set switches)
	{
		this.command = command;
		this.settings = settings;
		this.switches = switches;
	}

	/**
	 * The commands in the build. Where an ODE class shares its name with another class, both are
	 * added and /ODEBUILD picks the ODE one.
	 */
	private void addProcesses() throws MBBuildException
	{
		addProcess(new ValidateParmFile(MBClient.lep, MBClient.status));
		addProcess(new SetupCreate(MBClient.lep, MBClient.status));
		addProcess(new PDTInitialize(MBClient.lep, MBClient.status));
		addProcess(new PDTFMIDInitialize(MBClient.lep, MBClient.status));
		addProcess(new DefinePTFRequisites(MBClient.lep, MBClient.status));
		addProcess(new PDTReportRetrieval(MBClient.lep, MBClient.status));
		addProcess(new APARCheck(MBClient.lep, MBClient.status), false);
		addProcess(new ODEAparCheck(MBClient.lep, MBClient.status), true);
		// Loaded once and passed to both APAR build forms, even though addProcess keeps only one
		// of them.
		MBABuild aparBuild = loadAparBuild();
		addProcess(new APARBuild(aparBuild, MBClient.lep, MBClient.status), false);
		addProcess(new ODEAPARBuild(aparBuild, MBClient.lep, MBClient.status), true);
		addProcess(new APARInspectionPackage(MBClient.lep, MBClient.status));
		addProcess(new PTFDefine(MBClient.lep, MBClient.status), false);
		addProcess(new ODEPTFDefine(MBClient.lep, MBClient.status), true);
		// Loaded once and shared by PTFBuild and ODEPTFBuild, of which only one is kept.
		PTFMultiSetInfo ptfBuild = loadPTFBuild();
		addProcess(new PTFBuild(ptfBuild, MBClient.lep, MBClient.status), false);
		addProcess(new ODEPTFBuild(ptfBuild, MBClient.lep, MBClient.status), true);
		addProcess(new ODEDrivenBuild(MBClient.lep, MBClient.status));
		addProcess(new ODEMainframeDriverCreate(MBClient.lep, MBClient.status));
	}

	private void addProcess(CommandLineProcess process)
	{
		// Keyed by getProcessTypeHandled; run looks up the upper-cased command, so a key with any
		// lower-case letter could never be found, and the TreeMap makes the error message list the
		// names in sorted order.
		processes.put(process.getProcessTypeHandled(), process);
	}

	/** For APARBUILD, the saved build that BUILD= names (made by APARCHECK); else null. */
	private MBABuild loadAparBuild() throws MBBuildException
	{
		String buildId = (String) settings.get("BUILD");
		// Returns null before any load when the command is not APARBUILD, BUILD is absent or HELP
		// is given; for example, "PTFBUILD BUILD=X" gets null here.
		if (!"APARBUILD".equalsIgnoreCase(command) || buildId == null || switches.contains("HELP")) return null;
		Object build = MBBuildLoader.loadBuild(buildId, MBClient.lep);
		// A null result from loadBuild also fails instanceof, so a missing build gives this
		// SyntaxError as well.
		if (!(build instanceof MBABuild)) throw new SyntaxError("Build " + buildId + " is not an APAR build.");
		return (MBABuild) build;
	}

	/** For PTFBUILD, the saved PTF sets that BUILD= names (made by PTFDEFINE); else null. */
	private PTFMultiSetInfo loadPTFBuild() throws MBBuildException
	{
		String buildId = (String) settings.get("BUILD");
		if (!"PTFBUILD".equalsIgnoreCase(command) || buildId == null || switches.contains("HELP")) return null;
		Object build = MBBuildLoader.loadBuild(buildId, MBClient.lep);
		if (!(build instanceof PTFMultiSetInfo)) throw new SyntaxError("Build " + buildId + " is not a PTF build.");
		return (PTFMultiSetInfo) build;
	}

	/** Adds the ODE or the other form of a command, whichever the ODE mode asks for. */
	private void addProcess(CommandLineProcess process, boolean odeProcess)
	{
		// With getODEBUILD() true, ODEAparCheck (true) is added and APARCheck (false) is skipped;
		// with false, it is the other way round.
		if (odeProcess == MBClient.getODEBUILD()) addProcess(process);
	}

	public void run() throws MBBuildException
	{
		// The processes, including any saved-build load, are created before the lookup, so a bad
		// BUILD id for APARBUILD fails here even when the command itself is known.
		addProcesses();
		CommandLineProcess process =
			command == null ? null : (CommandLineProcess) processes.get(command.toUpperCase());
		// A missing command and an unknown one both list every available command in sorted order.
		if (process == null)
			throw new SyntaxError((command == null ? "No command was given." : "Unknown command " + command + ".")
				+ "\nThe commands are: " + processes.keySet()
				+ "\nFor the syntax of a command enter <command> /HELP");
		// HELP is checked only after a successful lookup, so help for an unknown command produces
		// the error above instead.
		if (switches.contains("HELP"))
			printHelp(process);
		else
			process.handle(settings, switches);
	}

	/** Prints the description, the examples and the arguments of the command. */
	private void printHelp(CommandLineProcess process)
	{
		RequiredAndOptionalArguments arguments = process.getArgumentStructure();
		List lines = new ArrayList();
		lines.add(process.getProcessTypeHandled());
		lines.add(process.getHelpDescription());
		lines.add("");
		lines.add("Examples:");
		lines.add(process.getHelpExamples());
		// A null required part is printed as "none", and so is a required part whose name is
		// empty.
		String required = arguments.getRequiredPart() == null ? "" : arguments.getRequiredPart().getNameOfBoolean();
		lines.add("Required: " + (required.length() == 0 ? "none" : required));
		for (Iterator options = arguments.getOptions().iterator(); options.hasNext();)
			lines.add("Optional: " + ((BooleanInterface) options.next()).getNameOfBoolean());
		lines.add("");
		lines.add("Arguments:");
		for (Iterator args = arguments.getArguments().iterator(); args.hasNext();)
		{
			BooleanInterface argument = (BooleanInterface) args.next();
			// Arguments with an empty name are left out; for example, a
			// MultipleAssociatedCommandLineArgument with no patterns has the name "".
			if (argument.getNameOfBoolean().length() > 0)
				lines.add("  " + argument.getDescriptionOfBoolean());
		}
		OutputFormattingMethods.formatList(lines, System.out);
	}
}
