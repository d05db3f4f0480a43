package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument MVSHLQ giving the high level qualifier of the release's data sets.
 */
public class MainframeHighLevelQualifier extends CommandLineArgument
{
	private static final String keyword = "MVSHLQ";
	private static final String explaination = "The high level qualifier of the mainframe data sets.";

	public MainframeHighLevelQualifier()
	{
		super(keyword, explaination);
		// Upper-cased, since mainframe data set qualifiers are upper case.
		changeValueToUpperCase();
	}
}
