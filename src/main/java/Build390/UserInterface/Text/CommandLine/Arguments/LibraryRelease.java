/*
 * Passes the LIBRELEASE keyword and help text to CommandLineArgument, with no value check and no
 * call to changeValueToUpperCase.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument LIBRELEASE naming the library release.
 */
public class LibraryRelease extends CommandLineArgument
{
	private static final String keyword = "LIBRELEASE";
	private static final String explaination = "The library release to use.";

	public LibraryRelease()
	{
		super(keyword, explaination);
	}
}
