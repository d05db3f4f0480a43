package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Yes/no argument USERMOD packaging the APAR as a usermod; off by default.
 */
public class PackageAsUsermod extends BinaryCommandLineArgument
{
	private static final String keyword = "USERMOD";
	private static final String explaination = "\n<yes/(no)>\nyes - Package the apar as a ++USERMOD.";

	public PackageAsUsermod()
	{
		super(keyword, explaination, false);
	}
}
