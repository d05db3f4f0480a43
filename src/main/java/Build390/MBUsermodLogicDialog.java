package Build390;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Edits the IF requisites (usermod logic) of one track of a usermod build, one per line. The
 * constructor returns once the user has answered; getLogic gives the edited requisites, or the
 * track's old ones (none: an empty list) when the dialog was cancelled.
 */
public class MBUsermodLogicDialog
{
    private Vector logic = null;

    public MBUsermodLogicDialog(MBInternalFrame parent, MBUMBuild build, String track) throws MBBuildException
    {
        // a track never edited has none: an empty list, which its caller can store
        logic = build.getTrackIfReqs(track) != null ? build.getTrackIfReqs(track) : new Vector();
        // Starts from the track's current requisites, one per line.
        Vector entries = new MultipleTextEntryDialog("IF requisites of track " + track, logic, parent, JOptionPane.OK_OPTION, false).getEntries();
        // Null means the dialog was cancelled, and the old list stays.
        if (entries != null)
        {
            logic = entries;
        }
    }

    public Vector getLogic()
    {
        return logic;
    }
}
