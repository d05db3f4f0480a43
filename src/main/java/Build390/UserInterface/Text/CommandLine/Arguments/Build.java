package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BUILD naming the saved build (build id) to work on.
 */
public class Build extends CommandLineArgument
{
	private static final String keyword = "BUILD";
	private static final String explaination = "The build id of a saved build to work on.";

	public Build()
	{
		// Any value is accepted; isValidValue is not overridden.
		super(keyword, explaination);
	}
}
