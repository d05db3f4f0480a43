package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Versions IF-REQed (<=25): Versions IF-REQed by this version. Multiple entries can be supplied for this field starting
 * with FPI1 and ending with FPI25. Note: FPI stands for forward pointing IF-REQs.
 *
 */
public class RetainVersionsIfReqed extends CommandLineArgument {
	private static final String keyword = "FPI";
	private static final String explaination = "Versions IF-REQed by this version (Forward pointing IF-REQs).\n"
	                                           +"Multiple entries can be supplied for this field starting\n"
	                                           +"with FPI1 and ending with FPI25.";
	
	public RetainVersionsIfReqed() {
		// The keyword is the bare prefix FPI. The help text puts the numbered range at FPI1
		// through FPI25, a quarter of the VCO range.
		super(keyword,explaination);
	}
}
