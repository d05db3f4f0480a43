/*
 * Defines the SYS argument for the SYS field in generated SHIPPTF files and presets AS2, as its
 * help text states.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDTSystemName extends CommandLineArgument
{
	private static final String keyword = "SYS";
	private static final String explaination = "The system name to be used as the value for the\nSYS field in all SHIPPTF files generated.\nDefaults to 'AS2'.";
	
	public PDTSystemName()
	{
		super(keyword, explaination);
		setValue("AS2");
	}
}
