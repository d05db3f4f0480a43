/*
 * Cancelable action listener, tied to a status window, whose action calls helpAction on the owning
 * metadata chooser page.
 */
package Build390.Metadata;

import Build390.MBAnimationStatusWindow;
import Build390.MBCancelableActionListener;

import java.awt.event.ActionEvent;

class HelpActionListener extends MBCancelableActionListener
{
	private final AbstractMetadataChooserPage page;

	HelpActionListener(AbstractMetadataChooserPage page, MBAnimationStatusWindow statusWindow)
	{
		super(statusWindow);
		this.page= page;
	}

	public void doAction(ActionEvent evt)
	{
		page.helpAction();
	}
}
