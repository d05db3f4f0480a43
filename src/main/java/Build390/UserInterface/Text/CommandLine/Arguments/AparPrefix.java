package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument PREFIX giving the APAR prefix of the version.
 */
public class AparPrefix extends CommandLineArgument
{
	private static final String keyword = "PREFIX";
	private static final String explaination = "The one character APAR prefix for the version.";

	public AparPrefix()
	{
		super(keyword, explaination);
		// The value is upper-cased; its length of one character is not checked here.
		changeValueToUpperCase();
	}
}
