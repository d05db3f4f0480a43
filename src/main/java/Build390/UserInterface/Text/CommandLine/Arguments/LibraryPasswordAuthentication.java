package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Yes/no setup argument PASSAUTH choosing password authentication for the library.
 */
public class LibraryPasswordAuthentication extends BinaryCommandLineArgument
{
	private static final String keyword = "PASSAUTH";
	private static final String explaination = "\n<yes/(no)>\nyes - The library uses password authentication.";

	public LibraryPasswordAuthentication()
	{
		// Default false, matching the (no) in the help text, so password authentication is off
		// unless asked for.
		super(keyword, explaination, false);
	}
}
