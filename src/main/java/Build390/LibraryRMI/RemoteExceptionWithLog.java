package Build390.LibraryRMI;

import java.rmi.RemoteException;

/**
 * A RemoteException that carries the SQL log of the connection it happened on, so the client sees
 * which statements ran.
 */
public class RemoteExceptionWithLog extends RemoteException
{
	private String log;

	public RemoteExceptionWithLog(String message, String tempLog)
	{
		super(message);
		log = tempLog;
	}

	public RemoteExceptionWithLog(RemoteException cause, String tempLog)
	{
		// The cause's nested exception becomes this one's detail.
		super(cause.getMessage(), cause.detail);
		log = tempLog;
	}

	public String getMessage()
	{
		// With no log the message is unchanged; otherwise the log follows under a header line.
		return log == null ? super.getMessage() : super.getMessage() + "\nSQL log:\n" + log;
	}
}
