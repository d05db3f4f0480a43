package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument AEAPAR naming the APAR that fixes the broken APAR.
 */
public class AparFixForBrokenApar extends CommandLineArgument
{
	private static final String keyword = "AEAPAR";
	/**
	 * Only the help text pairs this with BROKENAPAR; nothing here enforces it.
	 */
	private static final String explaination = "The APAR that fixes the broken APAR given by BROKENAPAR.\nMust be given together with BROKENAPAR.";

	public AparFixForBrokenApar()
	{
		super(keyword, explaination);
	}
}
