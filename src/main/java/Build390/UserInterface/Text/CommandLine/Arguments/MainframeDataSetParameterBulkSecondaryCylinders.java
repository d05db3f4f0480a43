package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BULKSECCYL giving the bulk data sets' secondary space in cylinders.
 */
public class MainframeDataSetParameterBulkSecondaryCylinders extends CommandLineArgument
{
	private static final String keyword = "BULKSECCYL";
	private static final String explaination = "The secondary space in cylinders of the bulk data sets.";

	/**
	 * Kept as text; unlike BUILDCC, isValidValue is not overridden to require a number.
	 */
	public MainframeDataSetParameterBulkSecondaryCylinders()
	{
		super(keyword, explaination);
	}
}
