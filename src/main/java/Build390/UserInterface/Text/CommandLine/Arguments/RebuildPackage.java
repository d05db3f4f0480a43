package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Yes/no argument REBUILD asking to rebuild an already built package; off by default.
 */
public class RebuildPackage extends BinaryCommandLineArgument
{
	private static final String keyword = "REBUILD";
	private static final String explaination = "\n<yes/(no)>\nyes - Rebuild a package that was built before.";

	public RebuildPackage()
	{
		super(keyword, explaination, false);
	}
}
