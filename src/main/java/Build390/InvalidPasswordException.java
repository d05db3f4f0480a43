/*
 * An MBBuildException titled "InvalidPasswordException" with code 3.
 */
package Build390;

public class InvalidPasswordException extends MBBuildException
{
	InvalidPasswordException(String emsg)
	{
	    super("InvalidPasswordException", emsg, 3);
	}
}
