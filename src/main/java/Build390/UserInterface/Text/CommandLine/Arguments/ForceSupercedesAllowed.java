package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Yes/no argument FSUPER allowing forced supersedes for the version.
 */
public class ForceSupercedesAllowed extends BinaryCommandLineArgument
{
	private static final String keyword = "FSUPER";
	private static final String explaination = "\n<yes/no>\nyes - Force superceding of PTFs is allowed for the version.";

	public ForceSupercedesAllowed()
	{
		// Default false: forced supersedes are off unless FSUPER=yes is given.
		super(keyword, explaination, false);
	}
}
