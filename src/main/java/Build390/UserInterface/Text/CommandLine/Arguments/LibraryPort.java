package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Setup argument FAMPORT giving the library family's port.
 */
public class LibraryPort extends CommandLineArgument
{
	private static final String keyword = "FAMPORT";
	private static final String explaination = "The port of the library (family) server.";

	public LibraryPort()
	{
		// The FAMPORT keyword pairs with the FAMADR and FAMUSER names of the same family.
		super(keyword, explaination);
	}
}
