package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument NUMPARTS giving the expected number of parts in the driver.
 */
public class NumberOfPartsInDriver extends CommandLineArgument
{
	private static final String keyword = "NUMPARTS";
	private static final String explaination = "The expected number of parts in the driver.";

	public NumberOfPartsInDriver()
	{
		super(keyword, explaination);
	}
}
