package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument VOLID naming the DASD volume for the data sets.
 */
public class MainframeVolumeID extends CommandLineArgument
{
	private static final String keyword = "VOLID";
	private static final String explaination = "The DASD volume to place the driver data sets on.";

	public MainframeVolumeID()
	{
		super(keyword, explaination);
		// Upper-cased so that lower-case input names the same volume.
		changeValueToUpperCase();
	}
}
