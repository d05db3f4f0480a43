/*
 * A Swing action labelled "Help" that, when fired, passes the two locations it was built with to
 * MBUtilities.ShowHelp.
 */
package Build390.UserInterface.Graphic.Widgets;

import Build390.MBUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAction extends AbstractAction
{
    private String location = null;
    private String oldLocation = null;

    /**
     * The old location comes first here and is also passed first to ShowHelp.
     */
    public HelpAction( String tempOldLocation, String tempLocation )
    {
        super("Help");

        location = tempLocation;
        oldLocation = tempOldLocation;
    }

    public void actionPerformed(ActionEvent e)
    {
        MBUtilities.ShowHelp(oldLocation, location);
    }
}
