/*
 * Defines the MODELROOT argument, the root path of a model in the source library, for use when the
 * model part exists in the development library.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class ModelRoot extends CommandLineArgument
{
	private static final String keyword = "MODELROOT";
	private static final String explaination = "Specifies the root path of the model in the source library.\nUse this when specifying a model part\nthat exists in the development library.";
	
	public ModelRoot()
	{
		super(keyword, explaination);
	}
}
