/*
 * Defines the argument entry whose keyword is blank and whose help text simply reads No arguments.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class NoArguments extends CommandLineArgument
{
	private static final String keyword = "";
	private static final String explaination = "No arguments.";

	public NoArguments()
	{
		super(keyword, explaination);
	}
}
