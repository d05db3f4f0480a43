package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Versions PREREQed (<=100) : Versions PREREQed by this version. Multiple entries can be supplied for this field
 * starting with VPR1 and ending with VPR100.
 *
 */
public class RetainVersionsPreReqed extends CommandLineArgument {
	private static final String keyword = "VPR";
	private static final String explaination = "Versions PREREQed by this version.\n"
               								 + "Multiple entries can be supplied for this field starting\n"
              								 + "with VPR1 and ending with VPR100.";
	public RetainVersionsPreReqed() {
		// The keyword is the bare prefix VPR. The help text puts the numbered range at VPR1
		// through VPR100.
		super(keyword,explaination);
	}
}
