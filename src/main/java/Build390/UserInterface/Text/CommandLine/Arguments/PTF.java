/*
 * Defines the PTF command-line argument that names the PTF to act on, built only from its keyword
 * and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PTF extends CommandLineArgument
{
	private static final String keyword = "PTF";
	private static final String explaination = "The PTF to deal with.";
	
	public PTF()
	{
		super(keyword, explaination);
	}
}
