/*
 * Defines the RETAINBASEVERSION argument that names the base version when the version being
 * defined is a feature, and also hands BASE to addAlternativeName.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class RetainBaseVersion extends CommandLineArgument
{
	private static final String keyword = "RETAINBASEVERSION";
	private static final String explaination = "If the version being defined is a feature,\nlists the base version.";
	
	public RetainBaseVersion()
	{
		super(keyword, explaination);
		addAlternativeName("BASE");
	}
}
