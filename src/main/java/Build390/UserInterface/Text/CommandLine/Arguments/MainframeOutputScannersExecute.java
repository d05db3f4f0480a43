/*
 * Defines the RUNSCAN yes/no argument that controls whether output scanners run.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MainframeOutputScannersExecute extends BinaryCommandLineArgument
{
	private static final String keyword = "RUNSCAN";
	private static final String explaination = "\n<yes/(no)>\nyes - Indication that scanners (i.e. Oco scanner) should be run";
	
	public MainframeOutputScannersExecute()
	{
		super(keyword, explaination, false);
		// Sets NO as the default, which matches the parenthesised (no) the help text marks as the
		// default.
		setDefaultValue("NO");
	}
}
