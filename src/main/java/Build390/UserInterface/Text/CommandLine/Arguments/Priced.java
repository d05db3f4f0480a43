package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Yes/no argument PRICED marking the version as priced.
 */
public class Priced extends BinaryCommandLineArgument
{
	private static final String keyword = "PRICED";
	private static final String explaination = "\n<yes/no>\nyes - The version is a priced feature.";

	public Priced()
	{
		super(keyword, explaination, false);
	}
}
