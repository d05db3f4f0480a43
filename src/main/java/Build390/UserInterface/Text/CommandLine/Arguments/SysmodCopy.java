package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Sysmod Copy : Indicates that sysmods are to be copied.
 *
 */
public class SysmodCopy extends BinaryCommandLineArgument {
	private static final String keyword = "SYSMODCOPY";
	private static final String explaination = "Indicates that sysmods are to be copied.";
	public SysmodCopy() {
		// SYSMODS is an accepted alias, and the false passed to the base class means sysmods are
		// not copied unless this is given.
		super(keyword, explaination,false);
		addAlternativeName("SYSMODS");
	}
}
