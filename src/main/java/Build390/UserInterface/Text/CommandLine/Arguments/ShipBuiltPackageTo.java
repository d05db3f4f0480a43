/*
 * Declares the SHIPTO argument whose value, a VMNODE.ID, APARBuild hands to the build as the place
 * the built package is sent.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class ShipBuiltPackageTo extends CommandLineArgument {
	private static final String keyword = "SHIPTO";
	private static final String explaination = "Specifies a VMNODE.ID to send the built package to.";
	
	public ShipBuiltPackageTo() {
		super(keyword,explaination);   
	}
}
