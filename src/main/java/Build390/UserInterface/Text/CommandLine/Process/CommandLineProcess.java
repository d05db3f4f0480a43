package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.SyntaxError;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;

import java.util.Map;
import java.util.Set;

/**
 * Base of the command line commands. A subclass names its arguments in setArgumentStructure,
 * which is called once, after construction; handle feeds the settings to them, validates them
 * and runs the command.
 */
public abstract class CommandLineProcess
{
	private String processName = null;
	private LogEventProcessor lep = null;
	private MBStatus status = null;
	private RequiredAndOptionalArguments argumentStructure = null;

	public CommandLineProcess(String processName, LogEventProcessor lep, MBStatus status)
	{
		this.processName = processName;
		this.lep = lep;
		this.status = status;
	}

	public String getProcessTypeHandled() { return processName; }

	public LogEventProcessor getLEP() { return lep; }

	public MBStatus getStatusHandler() { return status; }

	public String getHelpDescription()
	{
		return "The " + getProcessTypeHandled() + " command.";
	}

	public String getHelpExamples()
	{
		return getProcessTypeHandled() + " <arguments>\n";
	}

	protected abstract void setArgumentStructure(RequiredAndOptionalArguments argumentStructure);

	public abstract void runProcess() throws MBBuildException;

	/** The argument structure, built on the first call. */
	public RequiredAndOptionalArguments getArgumentStructure()
	{
		// setArgumentStructure runs here on first use, not in the constructor, so a subclass's own
		// fields are already set when it builds its groups from them. It runs once per instance;
		// later calls return the same structure.
		if (argumentStructure == null)
		{
			argumentStructure = new RequiredAndOptionalArguments();
			setArgumentStructure(argumentStructure);
		}
		return argumentStructure;
	}

	/**
	 * Sets the arguments from the settings, throws SyntaxError listing what is wrong when they
	 * are not satisfied, else runs the command.
	 */
	public void handle(Map settings, Set switches) throws MBBuildException
	{
		RequiredAndOptionalArguments arguments = getArgumentStructure();
		// Values must be set before isSatisfied, which reads them from the arguments.
		arguments.setValuesOfArguments(settings, switches);
		// runProcess runs only when the required part and every begun option are satisfied.
		if (!arguments.isSatisfied())
			throw new SyntaxError("Wrong arguments for the " + getProcessTypeHandled() + " command:\n"
				+ arguments.getReasonNotSatisfied() + "\nFor the correct syntax enter "
				+ getProcessTypeHandled() + " /HELP");
		getLEP().LogSecondaryInfo("Debug", "Running command " + getProcessTypeHandled());
		runProcess();
	}
}
