/*
 * Defines the CRITERIA argument for filtering parts from the driver; its help text shows numbered
 * forms such as CRITERIA1 that hold a quoted selection expression.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MetadataCriteria extends CommandLineArgument
{
	private static final String keyword = "CRITERIA";
	private static final String explaination = "The selection criteria for filtering parts from the driver\n in the format CRITERIA=VALUE.\n Example: CRITERIA1=\"DESC EQ DESCRIPTION,\"";

	public MetadataCriteria()
	{
		super(keyword, explaination);
	}
}
