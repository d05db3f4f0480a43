/*
 * Defines the CPDT argument that holds the PDT stem name, with its value marked for conversion to
 * upper case.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PDTStem extends CommandLineArgument
{
	private static final String keyword = "CPDT";
	private static final String explaination = "The PDT Stem Name eg:<HLQ>.(PDT NAME>";

	public PDTStem()
	{		
		super(keyword, explaination);
		changeValueToUpperCase();
	}
}
