package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument HLCOMP giving the component id header of a COPYSENT driver.
 */
public class COMPIDHeader extends CommandLineArgument
{
	private static final String keyword = "HLCOMP";
	private static final String explaination = "The component id header (HLCOMP) of a COPYSENT driver.";

	public COMPIDHeader()
	{
		super(keyword, explaination);
		// The value is upper-cased before it is stored.
		changeValueToUpperCase();
	}
}
