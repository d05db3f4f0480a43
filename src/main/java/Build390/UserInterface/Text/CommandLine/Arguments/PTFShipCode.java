/*
 * Defines the SHIPCODE argument used when building the PTF package and presets N, the default its
 * help text names.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PTFShipCode extends CommandLineArgument
{
	private static final String keyword = "SHIPCODE";
	private static final String explaination = "Sets the shipcode used when building the PTF package.\nDefault N.";

	public PTFShipCode()
	{
		super(keyword, explaination);
		setValue("N");
	}
}
