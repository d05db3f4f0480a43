package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument MOD naming the module (part) for a PDT part report.
 */
public class Module extends CommandLineArgument
{
	private static final String keyword = "MOD";
	private static final String explaination = "The name of the module (part) to report on.";

	public Module()
	{
		super(keyword, explaination);
		// Upper-cased, so mod=abc and MOD=ABC ask for the same part.
		changeValueToUpperCase();
	}
}
