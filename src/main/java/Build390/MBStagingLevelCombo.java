/*
 * A combo box lists the integrate, working and build levels of the build's release. Pressing its
 * button runs a ListLevelsInCMVC step through a ProcessWrapperForSingleStep against the selected
 * library entry. The combo is then refilled with one token from each level found, and the earlier
 * selection is kept if it is still present. Setting the stopped flag through the listener's stop
 * ends a fill in progress.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.ListLevelsInCMVC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This Swing class implements a staging level combo.
 * The combo is filled with the integrate, working and build
 * levels of the build's release found in the library.
  */

public class MBStagingLevelCombo extends MBRefreshableCombo implements ItemListener {

	private final MBSetup setup;
	MBBuild           build;
	MBStagingLevelCombo stagingCombo;
	/**
	 * These are the level types passed to the library query.
	 */
	Set types = new HashSet();	
	
	/**
	 * Creates a new instance of the staging level combo 
	 */
	MBStagingLevelCombo( MBBuild tempBuild, MBInternalFrame pFrame, LogEventProcessor lep )
	{
		super( pFrame, lep );
		
		build   = tempBuild;
		setup   = build.getSetup();
		// Keeps a named reference to the combo so the anonymous listener's stop can set its
		// stopped flag.
		stagingCombo = this;
		types.add("integrate");
		types.add("working");
		types.add("build");
		
		setComboEditable(true);

		// Starts with an empty list until the button asks the library for levels.
		fillComboBox(new HashSet().iterator());
		
		addButtonActionListener( new MBCancelableActionListener( pFrame ) {

									public void doAction( ActionEvent evt ) { 
										// With no release set, the button does nothing.
										if (build.get_release() != null) 
										{
											ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(  lep, 
																																						  pFrame.getStatus() );
											ListLevelsInCMVC listGetter =
												 new ListLevelsInCMVC( build.getSetup().getCurrentLibraryInfo(),
																									build.get_release(),
																									types,
																									processWrapper);
											processWrapper.setStep(listGetter);
											processWrapper.run();
																									 							
											// The found levels are read once run returns; a null
											// result leaves the combo as it was.
											if ( listGetter.getLevelsFound() != null) fillComboBox(listGetter.getLevelsFound().iterator()); 
										}
					} 
										
							public void stop() { stagingCombo.stopped = true; } 
					} );
		// An empty listener, so picking an entry from the list triggers nothing extra.
		addListActionListener( new ActionListener() {

								  public void actionPerformed( ActionEvent evt ) 
								  { 

								  	} 

								} ); 
		
		setVisible(true);
	}

	  /**
	   * Fill the combo box from the iterator
	   */
	 
	  final void fillComboBox(Iterator levels) {
		// The selection is saved before setData clears the entries, so it can be restored after
		// the refill.
		String previousSelection = (String) elementSelected();
		setData(new Vector());
		
	        Vector newLevels = new Vector();
		  
		  // Checking stopped on each pass lets stop end the fill early, keeping only the levels
		  // already read.
		  while (levels.hasNext() & !stopped) 
		  {
			  String levelName = (String)levels.next();
				// Only token 1 of each entry, as split by MBUtilities.getNthToken, is shown.
				levelName = MBUtilities.getNthToken(levelName,1);
			  newLevels.addElement(levelName);
		  }
		  setData(newLevels);
		  // The first level becomes the default; the earlier selection then overrides it if it is
		  // still in the new list.
		  if (newLevels.size() > 0) selectItem((String) newLevels.elementAt(0));
		  if(previousSelection != null && contains(previousSelection)) selectItem(previousSelection);
		  repaint();
	}

	
  /**
   *  Method is invoked when an item state changes; the combo box is refilled.
   */
  public void itemStateChanged(ItemEvent evt) 
  {
      // Refilling with an empty iterator clears every entry.
      fillComboBox(new HashSet().iterator());
  }


}
