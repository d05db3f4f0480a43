package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Setup argument LIBRARYRMIPORT giving the library operations server's RMI port.
 */
public class LibraryRMIPort extends CommandLineArgument
{
	private static final String keyword = "LIBRARYRMIPORT";
	private static final String explaination = "The port of the library operations (RMI) server.";

	/**
	 * This is a separate port from FAMPORT and is the one for the RMI library operations server.
	 */
	public LibraryRMIPort()
	{
		super(keyword, explaination);
	}
}
