/*
 * Declares the SVCHOST command-line argument naming the service host, passing keyword and help
 * text to the base class.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class ServiceHostName extends CommandLineArgument {
	private static final String keyword     = "SVCHOST";
	private static final String explaination = "The name of the service host to use";

	public ServiceHostName() {
		super(keyword, explaination);
	}
}
