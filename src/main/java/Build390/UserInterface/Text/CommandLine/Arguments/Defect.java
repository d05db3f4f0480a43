/*
 * Passes the fixed DEFECT keyword and help text to CommandLineArgument, and adds no validation or
 * case change of its own.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument DEFECT naming the library defect.
 */
public class Defect extends CommandLineArgument
{
	private static final String keyword = "DEFECT";
	private static final String explaination = "The name of the library defect to deal with.";

	public Defect()
	{
		super(keyword, explaination);
	}
}
