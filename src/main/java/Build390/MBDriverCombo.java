/*
 * Shows the driver names of the build's release in an editable combo box and keeps the build's
 * driver set to the current selection. The list comes from the release information cached in the
 * setup's mainframe info. The Refresh button first re-fetches releases and drivers from the host
 * and then refills the list. An item event refills it for the release named by the event.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.MVSReleaseAndDriversList;
import Build390.UserInterface.Graphic.Widgets.CancelableProcessAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;

public class MBDriverCombo extends MBRefreshableCombo implements ItemListener {
	private final MBSetup setup;
	MBBuild build;
	private JCheckBox cc = null;


	private static final String DELTADRIVERTYPE = "DELTADRIVERTYPE";
	private CancelableProcessAction refreshDriversAction = null;
	
	
	public MBDriverCombo(MBBuild tempBuild, MBInternalFrame pFrame, LogEventProcessor lep){
		super(pFrame, lep);
		build = tempBuild;  
		this.setup = build.getSetup();
		setComboEditable(true);
		fillComboBox(build.get_release());
		MVSReleaseAndDriversList releaseAndDriverGetter = new MVSReleaseAndDriversList(build,lep, pFrame.getStatus());
		// The refill runs only after the host fetch, so newly created drivers show up.
		refreshDriversAction = new CancelableProcessAction("Refresh",releaseAndDriverGetter, pFrame){
			public void postAction(){
				fillComboBox(build.get_release());
			}
		};
		addButtonActionListener(refreshDriversAction);
		addListActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				build.set_driver((String)(elementSelected()));			
			}
		});
		// Sets the build's driver at once, so the build has one before the user picks anything.
		build.set_driver((String)(elementSelected()));
		setVisible(true);
	}
	
	final void fillComboBox(String release){
		// Saved before the list is cleared, so the user's choice survives a refill if that driver
		// still exists.
		String previousSelection = elementSelected();
		
		this.setData(new Vector<String>());
		MBMainframeInfo mainInfo = this.setup.getCurrentMainframeInfo();
		MBLibraryInfo libInfo = this.setup.getCurrentLibraryInfo();
		// If the release is unknown, the combo stays empty.
		ReleaseInformation relInfo = mainInfo.getReleaseByCMVCName(release, libInfo);
		if (relInfo != null){
			List driverList =new ArrayList();
			Iterator driverIterator = relInfo.getDrivers().iterator();
			while(driverIterator.hasNext()){
				DriverInformation oneDriver = (DriverInformation)driverIterator.next();
				driverList.add(oneDriver.getName());
			}
			setData(driverList);
			if (driverList.size()> 0){
				selectItem((String)driverList.get(0));
			}
		}
		if ((previousSelection != null) && (contains(previousSelection))){
			
			this.selectItem(previousSelection);
		}
		
		build.set_driver((String)(elementSelected()));
		this.repaint();
	}
		
	/**
	 * The changed item is taken as the new release name.
	 */
	public void itemStateChanged(ItemEvent evt){
		fillComboBox((String)evt.getItem());
	}
}
