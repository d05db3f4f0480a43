package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument XMITTO naming the node.userid that receives the build output.
 */
public class TransmitOutputToUserID extends CommandLineArgument
{
	private static final String keyword = "XMITTO";
	private static final String explaination = "The NODE.USERID to transmit the build output to.";

	public TransmitOutputToUserID()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
