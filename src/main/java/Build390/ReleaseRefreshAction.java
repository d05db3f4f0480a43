/*
 * Reads the selected release's USERMOD settings from the configuration manager and pushes them
 * into the dialog's combos. It reaches the dialog through invoker.releaseRunnable.dialog and runs
 * on the event thread when started by ReleaseRefreshInvoker.
 */
package Build390;

import Build390.UserInterface.Graphic.Widgets.CancelableAction;

import java.awt.event.ActionEvent;

class ReleaseRefreshAction extends CancelableAction
{
	private final ReleaseRefreshInvoker invoker;

	ReleaseRefreshAction(ReleaseRefreshInvoker invoker, String string, MBAnimationStatusWindow thisFrame)
	{
		super(string, thisFrame);
		
		this.invoker = invoker;
	}

	public void doAction(ActionEvent e)
	{
	    String family = null, famDNS = null, port = null, famUser = null;
	    String tempSetting;
	    
	    try
	    {
	        // The library name, address, RMI port and username identify the library and are passed
	        // with each settings lookup.
	        family = invoker.releaseRunnable.dialog.build.getSetup().getCurrentLibraryInfo().getLibraryName();
	        famDNS = invoker.releaseRunnable.dialog.build.getSetup().getCurrentLibraryInfo().getLibraryAddress();
	        port = invoker.releaseRunnable.dialog.build.getSetup().getCurrentLibraryInfo().getLibraryRMIPortAsString();
	        famUser = invoker.releaseRunnable.dialog.build.getSetup().getCurrentLibraryInfo().getLibraryUsername();
	        
	        ((MBNewUsermodDialog) invoker.releaseRunnable.dialog).lep.LogPrimaryInfo(
				"Debug: MBNewUsermodDialog", "Getting configuration settings for " 
					+ invoker.releaseRunnable.dialog.releaseCombo.elementSelected(), false);
	        
			invoker.releaseRunnable.dialog.getStatus().updateStatus("Getting configuration settings for " 
	        		+ invoker.releaseRunnable.dialog.releaseCombo.elementSelected(), false);
	        
	        // When the release has no buildtype setting, the buildtype combo is registered again
	        // to follow driver item events.
	        if (MBClient.configurationManager.getReleaseConfigurationSetting(family, 
        					famDNS, port, famUser,
            				invoker.releaseRunnable.dialog.releaseCombo.elementSelected(), "USERMOD", "buildtype") == null) 
	        {
	            invoker.releaseRunnable.dialog.driverCombo.addListItemListener(invoker.releaseRunnable.dialog.buildtypeCombo);
	        }

	        // Each setting is looked up separately with the same arguments except the key; found
	        // buildtype and staging level values are loaded into their combos.
	        if ((tempSetting = MBClient.configurationManager.getReleaseConfigurationSetting(family, 
	        					famDNS, port, famUser,
	            				invoker.releaseRunnable.dialog.releaseCombo.elementSelected(), "USERMOD", "buildtype")) != null) 
	        {      	    
	            invoker.releaseRunnable.dialog.buildtypeCombo.initData(tempSetting);
	        }
	        
	        if ((tempSetting = MBClient.configurationManager.getReleaseConfigurationSetting(family, 
						famDNS, port, famUser,
	            		invoker.releaseRunnable.dialog.releaseCombo.elementSelected(), "USERMOD", "staging_level")) != null) 
	        {            
	            invoker.releaseRunnable.dialog.stagingLevelCombo.initData(tempSetting);
	        }
	        
	        if ((tempSetting = MBClient.configurationManager.getReleaseConfigurationSetting(family, 
	        					famDNS, port, famUser,
	            				invoker.releaseRunnable.dialog.releaseCombo.elementSelected(), "USERMOD", "staging_level_editable")) != null) 
	        {            
	            // Only the exact text true makes the staging level editable; TRUE or yes make it
	            // read-only. The value is kept in the dialog so later radio changes reuse it.
	            invoker.releaseRunnable.dialog.isLevelEditable = tempSetting.equals("true");
	            invoker.releaseRunnable.dialog.stagingLevelCombo.setComboEditable(invoker.releaseRunnable.dialog.isLevelEditable);
	        }
	        else
	        {
	            // A release with no staging_level_editable setting leaves the staging level
	            // editable.
	            invoker.releaseRunnable.dialog.isLevelEditable = true;
	            invoker.releaseRunnable.dialog.stagingLevelCombo.setComboEditable(true);
	        }
	        			        
			invoker.releaseRunnable.dialog.getStatus().updateStatus("Configuration settings retrieved for " 
	        		+ invoker.releaseRunnable.dialog.releaseCombo.elementSelected(), false);
			
	    }
		catch (LibraryError le)
		{
			((MBNewUsermodDialog) invoker.releaseRunnable.dialog).lep.LogException(le);
		}
	}

	/* (non-Javadoc)
     * @see Build390.UserInterface.Graphic.Widgets.CancelableAction#stop()
     */
    public void stop()
    {
    }
}
