/*
 * Defines the PTFSITE argument, a one-to-three character code for the SITE field in SHIPPTF files,
 * and also hands SITE to addAlternativeName.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PTFSite extends CommandLineArgument
{
	private static final String keyword = "PTFSITE";
	private static final String explaination = "A 1 to 3 character code used for the value\nfor the SITE field in all SHIPPTF\nfiles generated. Defaults to the value of the SITE keyword\ngenerally defined in the #STLOCAL system order.";
	
	public PTFSite()
	{
		super(keyword, explaination);
		addAlternativeName("SITE");
	}
}
