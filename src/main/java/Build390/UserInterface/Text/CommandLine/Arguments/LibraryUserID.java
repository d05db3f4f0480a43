package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Setup argument FAMUSER naming the library user id.
 */
public class LibraryUserID extends CommandLineArgument
{
	private static final String keyword = "FAMUSER";
	private static final String explaination = "The library (family) user id to use.";

	/**
	 * The case is kept, since changeValueToUpperCase is not called.
	 */
	public LibraryUserID()
	{
		super(keyword, explaination);
	}
}
