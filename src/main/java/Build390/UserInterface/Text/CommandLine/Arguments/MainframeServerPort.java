/*
 * Defines the PORT command-line argument that names the mainframe server port, built only from its
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MainframeServerPort extends CommandLineArgument
{
	private static final String keyword = "PORT";
	private static final String explaination = "The mainframe server port to use";
	
	public MainframeServerPort()
	{
		super(keyword, explaination);
	}
}
