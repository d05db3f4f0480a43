/*
 * Defines the RETAINCOMPID argument for the last five characters of the version's RETAIN component
 * ID, with COMPID as an alternative name and upper-casing requested.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class RetainComponentID extends CommandLineArgument
{
	private static final String keyword = "RETAINCOMPID";
	private static final String explaination = "The last five characters of the RETAIN Component ID for the version (FMID).";
	
	public RetainComponentID()
	{
		super(keyword, explaination);
		addAlternativeName("COMPID");
		changeValueToUpperCase();
	}
}
