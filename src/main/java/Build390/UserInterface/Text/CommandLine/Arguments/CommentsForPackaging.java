package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument COMMENTS naming the comments file for the package.
 */
public class CommentsForPackaging extends CommandLineArgument
{
	private static final String keyword = "COMMENTS";
	private static final String explaination = "The name of the file in the build directory holding the comments\nto include in the package.";

	/**
	 * Does not call changeValueToUpperCase, unlike the arguments that name mainframe objects.
	 */
	public CommentsForPackaging()
	{
		super(keyword, explaination);
	}
}
