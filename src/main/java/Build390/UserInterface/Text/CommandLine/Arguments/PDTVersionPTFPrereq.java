/*
 * Defines the PPI argument for PTFs prereqed by the version install; the help text allows numbered
 * entries from PPI1 through PPI150.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDTVersionPTFPrereq extends CommandLineArgument
{
	private static final String keyword = "PPI";
	private static final String explaination = "PTFs PREreqed by this version install.\nMultiple entries can be supplied for this field starting with PPI1\nand ending with PPI150.";

	public PDTVersionPTFPrereq()
	{
		super(keyword, explaination);
	}
}
