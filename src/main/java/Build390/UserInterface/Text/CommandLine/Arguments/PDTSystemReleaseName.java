/*
 * Defines the SREL argument, the system release name placed in the ++VER record of the sysmods
 * generated for a version.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDTSystemReleaseName extends CommandLineArgument
{
	private static final String keyword = "SREL";

	private static final String explaination = "The system release name to be placed in the ++VER record\nof all sysmods generated for the version.\nDefaults to 'Z038'. Maximum length is 4 characters.\nIf the version has more than one system release name,\nthe additional names must be defined using PDT function 3.\n";
	
	public PDTSystemReleaseName()
	{
		super(keyword, explaination);
		// Presets Z038, the default named in the help text, which fits its four-character maximum.
		setValue("Z038");
	}
}
