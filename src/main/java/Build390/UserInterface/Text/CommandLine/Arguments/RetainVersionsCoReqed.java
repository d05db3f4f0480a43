package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Versions COREQed (<=100): Versions COREQed by this version. Multiple entries can be supplied for this field starting
 * with VCO1 and ending with VCO100.
 *
 */
public class RetainVersionsCoReqed extends CommandLineArgument {
	private static final String keyword = "VCO";
	private static final String explaination = "Versions COREQed by this version.\n"
	                                            +"Multiple entries can be supplied for this field starting\n"
	                                            +"with VCO1 and ending with VCO100.";
	public RetainVersionsCoReqed() {
		// The keyword is the bare prefix VCO. The help text tells users to supply numbered forms
		// from VCO1 up to VCO100.
		super(keyword,explaination);
	}
}
