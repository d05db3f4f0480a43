package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Versions negative PREREQed (<=25) - Versions negative PREREQed by this version. Multiple entries can be supplied for
 * this field starting with VNB1 and ending with VNB25.
 *
 */
public class RetainVersionsNegativePrereqed extends CommandLineArgument {
	private static final String keyword = "VNB";
	private static final String explaination = "Versions negative PREREQed by this version.\n"
	                                         +"Multiple entries can be supplied for this field starting\n"
	                                         +"with VNB1 and ending with VNB25.";
	public RetainVersionsNegativePrereqed() {
		// The keyword is the bare prefix VNB. The help text puts the numbered range at VNB1
		// through VNB25.
		super(keyword,explaination);
	}
}
