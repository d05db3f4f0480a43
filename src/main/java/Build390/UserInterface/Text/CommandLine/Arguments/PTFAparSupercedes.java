/*
 * Defines the SUPERCEDE argument that lists PTFs to be superseded by whatever PTF the APAR ends up
 * in; entries are numbered from SUPERCEDE1 onward and may hold comma-separated values.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class PTFAparSupercedes extends CommandLineArgument
{
	private static final String keyword = "SUPERCEDE";
	private static final String explaination = "Specify PTFs that are to be superseded\nby whatever PTF the apar ends up in.\nSUPERCEDE1=<supercede1,supercede0> SUPERCEDE2=<supercede2> \n...SUPERCEDEn=<supercede..).\n";

	public PTFAparSupercedes()
	{
		super(keyword, explaination);
	}
}
