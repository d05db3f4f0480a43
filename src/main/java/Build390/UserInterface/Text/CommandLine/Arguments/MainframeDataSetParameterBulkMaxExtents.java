package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BULKMAXEXT giving the bulk data sets' maximum extents.
 */
public class MainframeDataSetParameterBulkMaxExtents extends CommandLineArgument
{
	private static final String keyword = "BULKMAXEXT";
	private static final String explaination = "The maximum number of extents of the bulk data sets.";

	/**
	 * Kept as text; unlike BUILDCC, isValidValue is not overridden to require a number.
	 */
	public MainframeDataSetParameterBulkMaxExtents()
	{
		super(keyword, explaination);
	}
}
