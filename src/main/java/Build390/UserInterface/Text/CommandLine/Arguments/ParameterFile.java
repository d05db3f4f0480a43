/*
 * Declares PARMFILE with no value check; the bare-name lookup in the Build390 directory that the
 * help text describes is not done here.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument PARMFILE naming a parameter file.
 */
public class ParameterFile extends CommandLineArgument
{
	private static final String keyword = "PARMFILE";
	private static final String explaination = "The parameter file; a name without a path is looked up\nin the Build390 directory.";

	public ParameterFile()
	{
		super(keyword, explaination);
	}
}
