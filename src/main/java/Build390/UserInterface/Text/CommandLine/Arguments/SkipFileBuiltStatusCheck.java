package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Skip Driver Check: Indicates whether or not the driver check phase is to be skipped by Build/390
 * 		Values:
 * 			yes - Indication that the driver check phase is to be skipped
 * 			no  - Indication that the driver check phase is to be performed
 *
 */
public class SkipFileBuiltStatusCheck extends BinaryCommandLineArgument {
	private static final String keyword = "SKIPDCHECK";
	private static final String explaination = "\n<yes/(no)>\n"
			                         +"yes - Indication that the driver check phase is to be skipped";
	public SkipFileBuiltStatusCheck() {
		// The false passed here and the "NO" default both leave the driver check on unless yes is
		// given.
		super(keyword, explaination,false);
		setDefaultValue("NO");
	}
}
