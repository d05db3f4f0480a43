/*
 * Defines the ACCT command-line argument that carries mainframe user account information, built
 * only from its keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MainframeUserAccountInformation extends CommandLineArgument
{
	private static final String keyword = "ACCT";
	private static final String explaination = "The mainframe user account information to use.";
	
	public MainframeUserAccountInformation()
	{
		super(keyword, explaination);
	}
}
