/*
 * Defines the VFB argument that lists base versions force-reqed by this version; the help text
 * allows numbered entries from VFB1 through VFB10.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class RetainBaseVersionsForceReqed extends CommandLineArgument
{
	private static final String keyword = "VFB";
	private static final String explaination = "Base versions force REQed by this version.\nMultiple entries can be supplied for this field starting\nwith VFB1 and ending with VFB10.";

	public RetainBaseVersionsForceReqed()
	{
		super(keyword, explaination);
	}
}
