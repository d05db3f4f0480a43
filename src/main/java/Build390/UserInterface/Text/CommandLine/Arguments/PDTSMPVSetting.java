/*
 * Defines the SMPV argument, a one-character code for the SMPV field in generated SHIPPTF files.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDTSMPVSetting extends CommandLineArgument
{
	private static final String keyword = "SMPV";
	private static final String explaination = "A one character code used for the value for the SMPV field\nin all SHIPPTF files generated.Defaults to 'E'.\nDo not change this value unless directed by PTF control.";

	public PDTSMPVSetting()
	{		
		super(keyword, explaination);
		// Presets E, the default the help text promises.
		setValue("E");
	}
}
