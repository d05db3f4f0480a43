/*
 * Handles the dialog's Ok button by passing the event to btOkDoAction, where validation and the
 * build start happen.
 */
package Build390;

import java.awt.event.ActionEvent;

class OkActionListener extends MBCancelableActionListener
{
	final MBNewUsermodDialog dialog;
	
	OkActionListener(MBNewUsermodDialog dialog, MBAnimationStatusWindow thisFrame)
	{
		super(thisFrame);
		
		this.dialog = dialog;
	}
	
	public void doAction(ActionEvent evt)
	{
		dialog.btOkDoAction(evt);
	}	
}
