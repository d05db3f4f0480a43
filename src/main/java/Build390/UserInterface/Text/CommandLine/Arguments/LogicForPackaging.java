package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument LOGIC naming the packaging logic file; absent means automatic logic.
 */
public class LogicForPackaging extends CommandLineArgument
{
	private static final String keyword = "LOGIC";
	private static final String explaination = "The name of the file in the build directory holding the packaging logic.\nIf not given, the logic is generated (auto).";

	/**
	 * Optional: leaving LOGIC out is what selects the generated (auto) logic.
	 */
	public LogicForPackaging()
	{
		super(keyword, explaination);
	}
}
