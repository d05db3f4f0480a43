/*
 * Defines the HOSTNAME command-line argument that names the mainframe host, built only from its
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MainframeHostName extends CommandLineArgument
{
	private static final String keyword = "HOSTNAME";
	private static final String explaination = "The name of the mainframe host to use";
	
	public MainframeHostName()
	{
		super(keyword, explaination);
	}
}
