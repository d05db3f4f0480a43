/*
 * An editable refreshable combo box listing the tracks of a release in the given states, filled by
 * running a single CMVC listing step through a process wrapper. The library, release and states
 * come from setters before a refresh; without a library or release, the box is emptied. Selecting
 * an item stores it as the release and triggers the same list action as the refresh button.
 */
package Build390.UserInterface.Graphic.Widgets;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBAnimationStatusWindow;
import Build390.MBBuildException;
import Build390.MBInternalFrame;
import Build390.MBLibrary;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.ListUnassignedTracksInCMVC;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class TracksInReleaseCombo extends RefreshableCombo implements ItemListener
{
  private MBLibrary lib = null;
  private Collection trackSet = null;
  private Set states = null;
  private String release = null;
  private ListTracksInReleaseAction listTracks = null;

  public TracksInReleaseCombo(MBInternalFrame pFrame, LogEventProcessor tempLep)
  {
    super( pFrame, tempLep );
    setComboEditable(true);
    listTracks = new ListTracksInReleaseAction( this, pFrame );
    addButtonActionListener( listTracks );
    setVisible(true);
  }

  public void setLibrary( MBLibrary tempLib )
  {
    lib = tempLib;
  }

  public void setTrackStates( Set states )
  {
    this.states = states;
  }

  public void setRelease( String release )
  {
    this.release = release;
  }

  public void forceTrackComboPopulate() throws MBBuildException
  {
    // Defaults to fix and integrate when no states were set. The default set is stored in the
    // field, so later refreshes reuse it.
    if ( states == null )
    {
      states = new HashSet();
      states.add("fix");
      states.add("integrate");
    }
    
    if ( release != null && lib != null )
    {
      ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep( lep, getStatusHandler() );
      ListUnassignedTracksInCMVC listGetter = new ListUnassignedTracksInCMVC(lib.getLibraryInfo(), states, release, processWrapper );

      listGetter.setAllowOpenFixRecords( true );
      processWrapper.setStep( listGetter );
      processWrapper.run();

      // When the step returns null, trackSet keeps the tracks of the previous refresh, which is
      // null if no earlier refresh found any.
      if ( listGetter.getTracksFound() != null )
      {
        trackSet = listGetter.getTracksFound();
      }

    }
    else trackSet = new HashSet(); 

    fillComboBox( trackSet );
  }

  private void fillComboBox( Collection tracks )
  {
    String previousSelection = elementSelected();

    setData(tracks);

    // If the previous selection is still in the list, reselect it.
    if(previousSelection != null && contains(previousSelection))
      selectItem(previousSelection);

    repaint();
  }

  public void itemStateChanged( ItemEvent evt )
  {
    // Runs for deselection events too, so the release briefly becomes the item just deselected
    // until the matching selection event arrives.
    setRelease( (String) evt.getItem() );

    switch ( evt.getStateChange() )
    {
    case ItemEvent.SELECTED:
      // A new thread waits in invokeAndWait while the list action runs on the Swing event thread.
      // Interruption, or an exception from the action, ends the thread with no further handling.
      new Thread( new Runnable()
      {
        public void run()
        {
          try
          {
            SwingUtilities.invokeAndWait( new Runnable()
            {
              public void run()
              {
                listTracks.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "Name" ) );
              }
            } );
          }
          catch( InterruptedException ie )
          {}
          catch( InvocationTargetException ivte )
          {}
        }
      } ).start();


    case ItemEvent.DESELECTED:
    }
  }

  /**
   * Button action that refreshes the combo and logs build failures through the lep the combo
   * inherits; stop does nothing.
   */
  static class ListTracksInReleaseAction extends CancelableAction
  {
    private final TracksInReleaseCombo combo;

    ListTracksInReleaseAction( TracksInReleaseCombo combo, MBAnimationStatusWindow thisFrame )
    {
      super("List Tracks In Release ", thisFrame);
      this.combo = combo;
    }

    public void doAction( ActionEvent e )
    {
      try
      {
        combo.forceTrackComboPopulate();
        combo.repaint();
      }
      catch (MBBuildException mbe)
      {
        combo.lep.LogException(mbe);
      }
    }

    public void stop() {}
  }
}
