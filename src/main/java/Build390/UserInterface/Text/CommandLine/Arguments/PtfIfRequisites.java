/*
 * Defines the IFREQ argument for numbered if-requisites starting at 1, whose values take the form
 * ifreq.fmid.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PtfIfRequisites extends CommandLineArgument
{
	private static final String keyword = "IFREQ";
	private static final String explaination = "The if requisite number starting with 1. The value must be <ifreq.fmid>";
	
	public PtfIfRequisites()
	{
		super(keyword, explaination);
	}
}
