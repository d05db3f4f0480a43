/*
 * Runs on the event thread when passed to invokeAndWait, sets the frame's cancel-button status to
 * false, then fires a ReleaseRefreshAction synchronously with a synthetic action event.
 */
package Build390;

import Build390.UserInterface.Graphic.Widgets.CancelableAction;

import java.awt.event.ActionEvent;

class ReleaseRefreshInvoker implements Runnable
{
	final ReleaseRefreshRunnable releaseRunnable;
	
	ReleaseRefreshInvoker(ReleaseRefreshRunnable  releaseRunnable)
	{
		this.releaseRunnable = releaseRunnable;
	}
	
	public void run()
	{
		((MBNewUsermodDialog) releaseRunnable.dialog).thisFrame.setCancelButtonStatus(false);
		
		CancelableAction refreshAction =
				new ReleaseRefreshAction(this, "Release Refresh",
										 ((MBNewUsermodDialog) releaseRunnable.dialog).thisFrame);
		
		refreshAction.actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Refresh Release"));
	}
}
