/*
 * Defines the REQ argument for numbered requisites starting at 1, with no alternative names or
 * defaults.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PtfRequisites extends CommandLineArgument
{
	private static final String keyword = "REQ";
	private static final String explaination = "The requisite number starting with 1";
	
	public PtfRequisites()
	{
		super(keyword, explaination);
	}
}
