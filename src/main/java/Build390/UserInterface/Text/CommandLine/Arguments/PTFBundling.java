/*
 * Defines the BUNDLEDPTF yes/no argument; when it is on, all APARs go into one PTF set, and
 * otherwise dependency information decides the bundling.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PTFBundling extends BinaryCommandLineArgument
{
	private static final String keyword = "BUNDLEDPTF";
	private static final String explaination = "If turned on, cause all APARs to be built\ninto one PTF set, regardless of dependencies.\nOtherwise, use dependency information to\ndecide what APARs to bundle together.";
	
	public PTFBundling()
	{
		super(keyword, explaination, false);
	}
}
