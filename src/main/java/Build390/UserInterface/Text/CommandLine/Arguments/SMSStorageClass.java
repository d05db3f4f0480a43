/*
 * Declares STORCLAS and calls changeValueToUpperCase after the base constructor has stored the
 * keyword and help text.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument STORCLAS naming the SMS storage class.
 */
public class SMSStorageClass extends CommandLineArgument
{
	private static final String keyword = "STORCLAS";
	private static final String explaination = "The SMS storage class of the data sets.";

	public SMSStorageClass()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
