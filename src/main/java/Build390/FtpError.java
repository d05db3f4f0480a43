/*
 * Reports an FTP failure message, with an optional cause, as an MBBuildException titled "FTP
 * Error" with code 7.
 */
package Build390;

public class FtpError extends MBBuildException
{
	public FtpError(String errorMessage)
	{
	    super("FTP Error", errorMessage, 7);
	}
	public FtpError(String errorMessage, Exception e)
	{
	    super("FTP Error", errorMessage, e, 7);
	}
}
