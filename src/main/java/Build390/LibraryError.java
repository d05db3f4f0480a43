/*
 * Reports a library failure message, with an optional cause, as an MBBuildException titled
 * "Library Error" with code 6.
 */
package Build390;

public class LibraryError extends MBBuildException
{
	public LibraryError(String errorMessage)
	{
	    super("Library Error", errorMessage, 6);
	}
	public LibraryError(String errorMessage, Exception e)
	{
	    super("Library Error", errorMessage, e, 6);
	}
}
