/*
 * Handles the dialog's Help button by opening the new-usermod chapter of the usermod help through
 * MBUtilities.ShowHelp.
 */
package Build390;

import java.awt.event.ActionEvent;

class HelpActionListener extends MBCancelableActionListener
{
	final MBNewUsermodDialog dialog;
	
	HelpActionListener(MBNewUsermodDialog dialog, MBAnimationStatusWindow thisFrame)
	{
		super(thisFrame);
		
		this.dialog = dialog;
	}
	
	public void doAction(ActionEvent evt)
	{
		MBUtilities.ShowHelp("HDRUSERMOD", "chapter8_usermods_NewUserModDialog");
	}	
}
