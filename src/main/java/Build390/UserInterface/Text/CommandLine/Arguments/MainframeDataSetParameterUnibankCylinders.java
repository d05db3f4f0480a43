package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument UNIBANKCYL giving the unibank data set's primary space in cylinders.
 */
public class MainframeDataSetParameterUnibankCylinders extends CommandLineArgument
{
	private static final String keyword = "UNIBANKCYL";
	private static final String explaination = "The primary space in cylinders of the unibank data set.";

	/**
	 * Kept as text; unlike BUILDCC, isValidValue is not overridden to require a number.
	 */
	public MainframeDataSetParameterUnibankCylinders()
	{
		super(keyword, explaination);
	}
}
