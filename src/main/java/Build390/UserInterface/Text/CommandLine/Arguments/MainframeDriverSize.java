/*
 * Defines the DRIVERSIZE command-line argument and also hands CDVRSIZE to addAlternativeName; its
 * help text asks for a site-dependent relative size.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class MainframeDriverSize extends CommandLineArgument
{
	private static final String keyword = "DRIVERSIZE";
	private static final String explaination = "The site dependent specification of relative size\nsuch as SMALL, MEDIUM, LARGE. Check with your administrator.\n";
	
	public MainframeDriverSize()
	{
		super(keyword, explaination);
		addAlternativeName("CDVRSIZE");
	}
}
