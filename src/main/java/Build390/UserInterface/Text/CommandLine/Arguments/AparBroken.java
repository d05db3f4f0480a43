package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BROKENAPAR naming the APAR in error that a PTF fixes.
 */
public class AparBroken extends CommandLineArgument
{
	private static final String keyword = "BROKENAPAR";
	/**
	 * Only the help text pairs this with AEAPAR; this class does not check it.
	 */
	private static final String explaination = "The APAR that is broken (in error).\nMust be given together with AEAPAR.";

	public AparBroken()
	{
		super(keyword, explaination);
	}
}
