package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument COPYRT giving the copyright year of the version.
 */
public class Copyright extends CommandLineArgument
{
	private static final String keyword = "COPYRT";
	private static final String explaination = "The copyright year (yyyy) for the version.";

	/**
	 * The yyyy form is stated in the help text only; isValidValue is not overridden here.
	 */
	public Copyright()
	{
		super(keyword, explaination);
	}
}
