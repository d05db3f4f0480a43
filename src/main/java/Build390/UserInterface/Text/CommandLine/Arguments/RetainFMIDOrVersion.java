/*
 * Defines the FMID argument that names the version to handle, hands VERSION to addAlternativeName,
 * and marks its value for upper-casing.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class RetainFMIDOrVersion extends CommandLineArgument
{
	private static final String keyword = "FMID";
	private static final String explaination = "The name of the Version (FMID) to handle.";
	
	public RetainFMIDOrVersion()
	{
		super(keyword, explaination);
		addAlternativeName("VERSION");
		changeValueToUpperCase();
	}
}
