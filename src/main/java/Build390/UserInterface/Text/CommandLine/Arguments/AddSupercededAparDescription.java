package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Yes/no argument ADDSUP adding superseded APAR descriptions to PTFs.
 */
public class AddSupercededAparDescription extends BinaryCommandLineArgument
{
	private static final String keyword = "ADDSUP";
	private static final String explaination = "\n<yes/no>\nyes - Add the problem descriptions of superceded APARs to the PTF.";

	public AddSupercededAparDescription()
	{
		// Defaults to no: without ADDSUP, or with a value other than YES or NO, the descriptions
		// are not added.
		super(keyword, explaination, false);
	}
}
