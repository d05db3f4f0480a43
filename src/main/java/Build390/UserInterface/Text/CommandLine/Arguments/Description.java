/*
 * Passes the DESCRIPTION keyword and help text to CommandLineArgument, and never calls
 * changeValueToUpperCase, unlike the driver arguments.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument DESCRIPTION describing the build.
 */
public class Description extends CommandLineArgument
{
	private static final String keyword = "DESCRIPTION";
	private static final String explaination = "A description of the build.";

	public Description()
	{
		super(keyword, explaination);
	}
}
