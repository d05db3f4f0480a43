/*
 * Declares NEWDRIVER, the name of the driver to create, and calls changeValueToUpperCase after the
 * base constructor.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument NEWDRIVER naming the driver to create.
 */
public class MainframeDriverNew extends CommandLineArgument
{
	private static final String keyword = "NEWDRIVER";
	private static final String explaination = "The name of the new mainframe driver to create.";

	public MainframeDriverNew()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
