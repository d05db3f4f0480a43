package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument CLASS giving the part class for a PDT part report.
 */
public class PartClass extends CommandLineArgument
{
	private static final String keyword = "CLASS";
	private static final String explaination = "The class of the part to report on, * for any.";

	public PartClass()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
