/*
 * Defines the MODELNAME command-line argument that names the model parts, registered with only its
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class ModelFileName extends CommandLineArgument
{
	private static final String keyword = "MODELNAME";
	private static final String explaination = "Specifies the name of the model parts.";
	
	public ModelFileName()
	{
		super(keyword, explaination);
	}
}
