/*
 * Declares the SVCPORT command-line argument for the service server port, passing keyword and help
 * text to the base class.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

public class ServiceServerPort extends CommandLineArgument {
	private static final String keyword     = "SVCPORT";
	private static final String explaination = "The service server port to use";

	public ServiceServerPort() {
		super(keyword, explaination);
	}
}
