package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Yes/no argument DELTABUILD asking for a delta build; off by default.
 */
public class DeltaBuild extends BinaryCommandLineArgument
{
	private static final String keyword = "DELTABUILD";
	private static final String explaination = "\n<yes/(no)>\nyes - Run the driver build as a delta build.";

	public DeltaBuild()
	{
		// The false here is the default, matching the (no) shown in the help text.
		super(keyword, explaination, false);
	}
}
