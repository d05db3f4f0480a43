/*
 * Defines the PDSNAME argument for a fully qualified partitioned data set name and asks the
 * superclass to upper-case the value.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDSName extends CommandLineArgument
{
	private static final String keyword = "PDSNAME";
	private static final String explaination = "Specify the is the fully qualified name\nof a partitioned data set on mvs\n.";
	
	public PDSName()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}

}
