package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BULKMAXCYL giving the bulk data sets' maximum size in cylinders.
 */
public class MainframeDataSetParameterBulkMaxCylinders extends CommandLineArgument
{
	private static final String keyword = "BULKMAXCYL";
	private static final String explaination = "The maximum size in cylinders of the bulk data sets.";

	/**
	 * Kept as text; unlike BUILDCC, isValidValue is not overridden to require a number.
	 */
	public MainframeDataSetParameterBulkMaxCylinders()
	{
		super(keyword, explaination);
	}
}
