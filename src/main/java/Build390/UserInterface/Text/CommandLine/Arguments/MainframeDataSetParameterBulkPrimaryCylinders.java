package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BULKPRICYL giving the bulk data sets' primary space in cylinders.
 */
public class MainframeDataSetParameterBulkPrimaryCylinders extends CommandLineArgument
{
	private static final String keyword = "BULKPRICYL";
	private static final String explaination = "The primary space in cylinders of the bulk data sets.";

	/**
	 * Kept as text; unlike BUILDCC, isValidValue is not overridden to require a number.
	 */
	public MainframeDataSetParameterBulkPrimaryCylinders()
	{
		super(keyword, explaination);
	}
}
