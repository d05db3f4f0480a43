/*
 * Declares MGMTCLAS and calls changeValueToUpperCase after the base constructor has stored the
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument MGMTCLAS naming the SMS management class.
 */
public class SMSManagementClass extends CommandLineArgument
{
	private static final String keyword = "MGMTCLAS";
	private static final String explaination = "The SMS management class of the data sets.";

	public SMSManagementClass()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
