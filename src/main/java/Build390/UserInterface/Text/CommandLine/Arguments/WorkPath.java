package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Work Path (WORKPATH) Specifies the work path prefix that appears in the
 * BLDORDER table. Valid for driver type of COPYSENT only. Valid indexes are
 * those in the following set {1,2,3}.
 */
public class WorkPath extends CommandLineArgument {
	private static final String keyword = "WORKPATH";
	private static final String explaination = "The work path prefix that appears in the BLDORDER\n"
			+ "Option valid during COPYSENT driver creation only.\n"
			+ "Valid indexes are 1,2,3 only.\n";

	public WorkPath() {
		// The help text limits this to COPYSENT drivers and indexes 1 to 3, but neither rule is
		// checked here.
		super(keyword, explaination);
		addAlternativeName("WPH");
	}

}
