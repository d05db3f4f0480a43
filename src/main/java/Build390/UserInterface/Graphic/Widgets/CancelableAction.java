package Build390.UserInterface.Graphic.Widgets;

import Build390.MBAnimationStatusWindow;
import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBStop;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A Swing Action (menu item, button, key binding) whose work can be cancelled from its window,
 * run as an MBCancelableActionListener runs: actionPerformed runs doAction under the window's
 * animation and Cancel, which calls stop, then postAction; it returns when they are done.
 */
public abstract class CancelableAction extends AbstractAction implements MBStop
{
    private MBCancelableActionListener runner;

    public CancelableAction(String name, MBAnimationStatusWindow window)
    {
        super(name);
        // One runner serves every actionPerformed. It forwards to this action's methods, so
        // subclasses override doAction, postAction and stop here.
        runner = new MBCancelableActionListener(window)
        {
            public void doAction(ActionEvent e)
            {
                CancelableAction.this.doAction(e);
            }

            public void postAction()
            {
                CancelableAction.this.postAction();
            }

            public void stop() throws MBBuildException
            {
                // stop comes from MBStop and is left to subclasses; Cancel reaches it through the
                // runner.
                CancelableAction.this.stop();
            }
        };
    }

    /** The work of the action. */
    public abstract void doAction(ActionEvent e);

    /** Runs after doAction, also when it was cancelled. */
    public void postAction()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        // The runner does the whole run: animation, Cancel, doAction, then postAction.
        runner.actionPerformed(e);
    }
}
