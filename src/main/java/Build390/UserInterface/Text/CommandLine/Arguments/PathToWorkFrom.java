package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument PATH naming the directory the comment and logic files are read from.
 */
public class PathToWorkFrom extends CommandLineArgument
{
	private static final String keyword = "PATH";
	private static final String explaination = "The directory holding the comment and logic files.";

	public PathToWorkFrom()
	{
		super(keyword, explaination);
	}
}
