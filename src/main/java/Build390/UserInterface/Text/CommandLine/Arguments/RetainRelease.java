package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Retain Release (3 Characters): Specifies the three character Retain release for the current version.
 *
 */
public class RetainRelease extends CommandLineArgument {
	private static final String keyword = "RETAINRELEASE";
	private static final String explaination = "The three character Retain release for the version (FMID).";
	
	public RetainRelease() {
		// RETREL is accepted as a second spelling of the keyword, and the value is stored in upper
		// case whatever case was typed.
		super(keyword,explaination);
		addAlternativeName("RETREL");
		changeValueToUpperCase();
	}
}
