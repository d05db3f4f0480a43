package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument TEAM naming the change team of the version.
 */
public class ChangeTeam extends CommandLineArgument
{
	private static final String keyword = "TEAM";
	private static final String explaination = "The change team responsible for the version (FMID).";

	public ChangeTeam()
	{
		super(keyword, explaination);
		// The value is upper-cased before it is stored.
		changeValueToUpperCase();
	}
}
