/*
 * Defines the REPACKAGE yes/no argument that requests a PTF repackage, which its help text limits
 * to previously built PTFs.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PTFRepackage extends BinaryCommandLineArgument
{
	private static final String keyword = "REPACKAGE";
	private static final String explaination = "Indicates that a PTF repackage is to be done.\nThis can only be done on previously built PTFs\n.";
	
	public PTFRepackage()
	{
		super(keyword, explaination, false);
	}
}
