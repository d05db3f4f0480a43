package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument PURGE asking to purge the job output of successful mainframe build phases.
 */
public class PurgeJobOutputAfterSuccessfulMainframeBuildPhaseCompletion extends CommandLineArgument
{
	private static final String keyword = "PURGE";
	private static final String explaination = "\n<yes/no>\nyes - Purge the job output of each mainframe build phase\nthat completes successfully.";

	public PurgeJobOutputAfterSuccessfulMainframeBuildPhaseCompletion()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
