/*
 * Runs on the worker thread from handleReleaseChange and blocks until the invoker finishes on the
 * event thread; interruption or an invoker exception just ends the wait.
 */
package Build390;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

class ReleaseRefreshRunnable implements Runnable
{
	final MBNewUsermodDialog dialog;
	
	ReleaseRefreshRunnable(MBNewUsermodDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void run()
	{
		try
		{
			SwingUtilities.invokeAndWait(new ReleaseRefreshInvoker(this));
		}
		catch (InterruptedException ale)
		{}
		catch (InvocationTargetException inte)
		{}
	}
}
