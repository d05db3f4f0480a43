package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BUILDTYPE naming the build type of a driver build.
 */
public class BuildType extends CommandLineArgument
{
	private static final String keyword = "BUILDTYPE";
	/**
	 * The ODE default exists only in the help text. No value is preset, so getValue is null when
	 * BUILDTYPE is absent.
	 */
	private static final String explaination = "The build type to use. Defaults to ODE.";

	public BuildType()
	{
		super(keyword, explaination);
	}
}
