/*
 * Defines the SYNCDRIVER yes/no argument that asks for a full delta driver to be synchronized with
 * its base driver; unlike RUNSCAN, it sets no default value.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MainframeSynchronizeDeltaDriverWithBase extends BinaryCommandLineArgument
{
	private static final String keyword = "SYNCDRIVER";
	private static final String explaination = "\n<yes/no>\nyes - Synchronize a full delta driver with it's base driver";
	
	public MainframeSynchronizeDeltaDriverWithBase()
	{
		super(keyword, explaination, false);
	}
}
