/*
 * Declares BASEDRIVER and calls changeValueToUpperCase; the help allows <driver> or
 * <mvsrelease>.<driver>, but no isValidValue override checks either form.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BASEDRIVER naming the base driver, optionally as release.driver.
 */
public class MainframeDriverBase extends CommandLineArgument
{
	private static final String keyword = "BASEDRIVER";
	private static final String explaination = "The driver the new driver is based on, as <driver>\nor <mvsrelease>.<driver> for a driver of another release.";

	public MainframeDriverBase()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
