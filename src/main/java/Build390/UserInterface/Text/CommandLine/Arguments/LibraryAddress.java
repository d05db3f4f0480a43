package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument LIBRARYADDRESS giving the library family's host address; FAMADR is the same argument.
 */
public class LibraryAddress extends CommandLineArgument
{
	private static final String keyword = "LIBRARYADDRESS";
	private static final String explaination = "The address (host) of the library (family) to use.";

	public LibraryAddress()
	{
		super(keyword, explaination);
		// FAMADR is accepted in place of LIBRARYADDRESS and sets the same value.
		addAlternativeName("FAMADR");
	}
}
