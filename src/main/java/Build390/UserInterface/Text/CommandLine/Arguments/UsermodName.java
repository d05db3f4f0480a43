/*
 * Declares the USERMODNAME argument, the usermod name an APAR is packaged as; APARCheck passes its
 * value to the build's setAparName.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class UsermodName extends CommandLineArgument {
	private static final String keyword = "USERMODNAME";
	private static final String explaination = "Name of the Usermod the apar would be packaged as."+
	  " The format must be 7 characters, 2 alphas followed by 5 numerics. Default is a system chosen value";
	public UsermodName() {
		super(keyword, explaination);
	}
}
