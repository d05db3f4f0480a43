/*
 * Fills a combo box with track names for a build, and each choice the user makes is written to the
 * build as its driver. When the button is pressed, one track-listing step runs through a
 * single-step process wrapper, and the results go into fillComboBox. Which step runs depends on
 * sourceLevel, which is set through setSourceLevel. When a level is set, the user is asked whether
 * to list only that level's tracks or every unassigned integrate-state track in the release.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.CreateListOfTracksInBuild;
import Build390.Process.Steps.ListUnassignedTracksInCMVC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class MBTrackCombo extends MBRefreshableCombo {
    private final MBSetup setup;
    MBBuild build;
    
    /**
     * Null means no level is set, so the Yes/No prompt below is skipped and the release-wide query
     * always runs.
     */
    String sourceLevel = null;
 
    MBTrackCombo(final MBBuild tempBuild,
    final MBInternalFrame pFrame,
    final LogEventProcessor lep) {
        super(pFrame, lep);
        build = tempBuild;
		setup = build.getSetup();
		setup.getCurrentMainframeInfo();
		setup.getCurrentLibraryInfo();
		
        addButtonActionListener(
        new MBCancelableActionListener(pFrame) {
            public void doAction(ActionEvent evt) {
                // If the build has no release, pressing the button does nothing, because both
                // queries below depend on the release.
                if (build.get_release() != null) {
                	boolean onlyTracksInLevel = false;
                	
                	if(sourceLevel != null) {
	                	final StringBuffer wmsg =
	                    new StringBuffer(
	                    "To see only tracks in the selected level, press Yes.\n");
	                	wmsg.append("To see all unassigned tracks in integrate state, in ");
	                	wmsg.append(build.get_release());
	                	wmsg.append(", press No.");
	                	final MBMsgBox whichTracksBox = new MBMsgBox("Track source location", wmsg.toString(), pFrame, true);
	                	
	                	// Answering No leaves onlyTracksInLevel false, which selects the
	                	// release-wide branch.
	                	onlyTracksInLevel = whichTracksBox.isAnswerYes();
                	}
                	
                	if(onlyTracksInLevel) {
                		ProcessWrapperForSingleStep processWrapper = 
	            			new ProcessWrapperForSingleStep(lep, pFrame.getStatus());
                		CreateListOfTracksInBuild listGetter = 
                			new CreateListOfTracksInBuild(build, processWrapper);	
                		
                		listGetter.setSourceLevel(sourceLevel);
                		// With this set to false, the step only collects track names for the combo
                		// and does not write or upload a file.
                		listGetter.setWriteAndUploadFile(false);
                		processWrapper.setStep(listGetter);
                		processWrapper.run();
                		fillComboBox(new Vector(listGetter.getTracksFound()));
	            	} else {
	            		ProcessWrapperForSingleStep processWrapper = 
	                    new ProcessWrapperForSingleStep(lep, pFrame.getStatus());
	                    // The query is limited to tracks in the integrate state.
	                    final Set types = new HashSet();
	                    types.add("integrate");
	                    ListUnassignedTracksInCMVC listGetter =
	                    new ListUnassignedTracksInCMVC(build.getSetup().getCurrentLibraryInfo(),
	                    types, build.get_release(), processWrapper);
	                    listGetter.setAllowOpenFixRecords(false);
	                    processWrapper.setStep(listGetter);
	                    processWrapper.run();
	                    
	                    // If this query returns no list, the combo keeps its current items.
	                    if (listGetter.getTracksFound() != null) { 
	                    	fillComboBox(new Vector(listGetter.getTracksFound()));
	                    }
	            	}
                }	            
	         }
        });
        
        addListActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                build.set_driver(elementSelected());
            }
        });
        
        // Records the selection that exists at construction time, so the build's driver matches
        // the combo before the user picks anything.
        build.set_driver(elementSelected());
        setVisible(true);
    }
    
//Refreshes the combo box data while retaining the selected item.
    final void fillComboBox(Vector tracks) { 
    	String previousSelection = elementSelected();
    	setData(new Vector());   //Clears all strings
    	setData(tracks);  //Loads new strings
    	// For example, if "T1" was selected and the new list is ["T2"], "T1" is not reselected.
    	if (previousSelection != null && contains(previousSelection)) {
    		selectItem(previousSelection); //Reapplies current selection, if 
    										//it is still in the list.
    	}	    
    	repaint();
    }
    
    /**
     * Blank input is treated the same as null, so "  " clears the level and the next button press
     * lists the whole release.
     */
    public void setSourceLevel(String tempLev) {
		if(tempLev != null) {
			if(tempLev.trim().length() > 0) {
				sourceLevel = tempLev;
			} else {
				sourceLevel = null;
			}	
		} else {
			sourceLevel = null;
		}
	} 
}
