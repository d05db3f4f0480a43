/*
 * Declares MVSRELEASE and calls changeValueToUpperCase after the base constructor has taken the
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument MVSRELEASE naming the mainframe release.
 */
public class MainframeRelease extends CommandLineArgument
{
	private static final String keyword = "MVSRELEASE";
	private static final String explaination = "The name of the mainframe (MVS) release to use.";

	public MainframeRelease()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
