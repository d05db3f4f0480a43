/*
 * Defines the UID command-line argument that gives the mainframe userid, with no alternative names
 * or value changes.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MainframeUserID extends CommandLineArgument
{
	private static final String keyword = "UID";
	private static final String explaination = "The name of the mainframe userid to use";
	
	public MainframeUserID()
	{
		super(keyword, explaination);
	}
}
