/*
 * Declares the SVCREL command-line argument naming the service release for pdt selection, passing
 * keyword and help text upward.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class ServiceRelease extends CommandLineArgument {
	private static final String keyword = "SVCREL";
	private static final String explaination = "The name of the service release (for pdt selection) to use";
	
	public ServiceRelease() {
		super(keyword,explaination);
	}
}
