/*
 * Defines the PDSMEMBER command-line argument that names the member to include, without the
 * upper-casing that PDSName requests.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDSMember extends CommandLineArgument
{
	private static final String keyword = "PDSMEMBER";
	private static final String explaination = "Specify the member name of the member\nto be included.";
	
	public PDSMember()
	{
		super(keyword, explaination);
	}

}
