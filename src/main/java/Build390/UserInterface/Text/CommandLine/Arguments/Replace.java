/*
 * Defines the REPLACE yes/no argument for replacing existing items, which its help text says is
 * off by default.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class Replace extends BinaryCommandLineArgument
{
	private static final String keyword = "REPLACE";
	private static final String explaination = "Replace existing (by default, don't).";
	
	public Replace()
	{
		super(keyword, explaination, false);
	}

}
