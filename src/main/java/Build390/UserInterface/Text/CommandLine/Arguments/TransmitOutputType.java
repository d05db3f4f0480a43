package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument XMITTYPE giving the kind of output transmitted.
 */
public class TransmitOutputType extends CommandLineArgument
{
	private static final String keyword = "XMITTYPE";
	private static final String explaination = "The type of build output to transmit to XMITTO.";

	public TransmitOutputType()
	{
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
