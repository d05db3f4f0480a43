package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Versions SUPerceded (<=100): Versions SUPerceded by this version. Multiple entries can be supplied for this field
 * starting with SUV1 and ending with SUV100.
 *
 */
public class RetainVersionsSuperceded extends CommandLineArgument {
	private static final String keyword = "SUV";
	private static final String explaination = "Versions SUPerceded by this version.\n"
		 									+  "Multiple entries can be supplied for this field starting\n"
			  								+  "with SUV1 and ending with SUV100.";
	public RetainVersionsSuperceded() {
		// The keyword is the bare prefix SUV. The help text puts the numbered range at SUV1
		// through SUV100.
		super(keyword,explaination);
	}
}
