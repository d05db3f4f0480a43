/*
 * A refreshable combo box listing the tracks of one library that are in the fix state. Pressing
 * the combo's button runs forceTrackComboPopulate through a cancelable listener tied to the frame.
 * The refresh reports progress in the status handler, fetches the track list from the library, and
 * refills the box, keeping the earlier selection when it is still present. Build failures during a
 * button refresh are logged rather than thrown.
 */
package Build390.UserInterface.Graphic.Widgets;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBInternalFrame;
import Build390.MBLibrary;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;

public class TrackCombo extends RefreshableCombo 
{
    private MBLibrary lib = null;
    private Collection trackSet = null;

    public TrackCombo(MBLibrary tempLib, MBInternalFrame pFrame, LogEventProcessor tempLep)
    {
        super( pFrame, tempLep );
        lib = tempLib;

        addButtonActionListener( new MBCancelableActionListener(pFrame)
        {
    	    public void doAction(ActionEvent evt)
            {
                try
                {
                    forceTrackComboPopulate();
                }
                catch (MBBuildException mbe)
                {
                    lep.LogException(mbe);
                }
            }
        } );
    
        setVisible(true);
    }

    public void forceTrackComboPopulate() throws MBBuildException
    {
        HashSet stateSet = new HashSet();
        stateSet.add("fix");

        getStatusHandler().updateStatus("Getting a list of tracks in fix state from " + 
            lib.getLibraryInfo().getLibraryAddress(), false);

        trackSet = lib.getListOfTracks( stateSet, null );
        fillComboBox( trackSet );
    }

    private void fillComboBox( Collection tracks )
    {
        // Read before setData, since replacing the data would lose the current choice.
        String previousSelection = elementSelected();

        setData(tracks);

        // If the previous selection is still in the list, reselect it.
        if(previousSelection != null && contains(previousSelection))
            selectItem(previousSelection);

        repaint();
    }
}
