/*
 * Defines the PPA argument that lists PTFs prereqed by all PTFs of a version; the help text allows
 * numbered entries up to PPA100.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDTUniversalPTFPrereq extends CommandLineArgument
{
	private static final String keyword = "PPA";
	private static final String explaination = "PTFs PREreqed by all PTFs for this version.\nMultiple entries can be supplied for this field\nstarting with PPA and ending with PPA100.";
	
	public PDTUniversalPTFPrereq()
	{
		super(keyword, explaination);
	}
}
