/*
 * Defines the PREREQ argument for numbered prerequisites starting at 1, built only from its
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PtfPreRequisites extends CommandLineArgument
{
	private static final String keyword = "PREREQ";
	private static final String explaination = "The prerequisite number starting with 1";
	
	public PtfPreRequisites()
	{
		super(keyword, explaination);
	}
}
