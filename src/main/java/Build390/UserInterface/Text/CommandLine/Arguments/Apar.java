package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument APAR naming an APAR; also the pattern of the numbered APARn arguments.
 */
public class Apar extends CommandLineArgument
{
	private static final String keyword = "APAR";
	/**
	 * The text names the numbered APAR1, APAR2 forms used where several APARs are taken.
	 */
	private static final String explaination = "The name of the APAR to deal with.\nNumbered as APAR1=<apar name1> APAR2=<apar name2> ... where several are taken.";

	public Apar()
	{
		super(keyword, explaination);
	}
}
