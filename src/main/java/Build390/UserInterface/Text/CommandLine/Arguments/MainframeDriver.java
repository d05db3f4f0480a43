/*
 * Declares DRIVER and calls changeValueToUpperCase once the base constructor has stored the
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument DRIVER naming the mainframe driver.
 */
public class MainframeDriver extends CommandLineArgument
{
	private static final String keyword = "DRIVER";
	private static final String explaination = "The name of the mainframe driver to use.";

	public MainframeDriver()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
