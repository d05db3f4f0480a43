package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument LIBRARYNAME naming the library family; FAMILY is the same argument.
 */
public class LibraryName extends CommandLineArgument
{
	private static final String keyword = "LIBRARYNAME";
	private static final String explaination = "The name of the library (family) to use.";

	public LibraryName()
	{
		super(keyword, explaination);
		// FAMILY is accepted in place of LIBRARYNAME and sets the same value.
		addAlternativeName("FAMILY");
	}
}
