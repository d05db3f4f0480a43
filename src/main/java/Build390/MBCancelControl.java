/*
 * Tracks the cancelable items running for one window and switches its controls between a running
 * and an idle state. actionStarted and actionEnded keep a shared list of active items under the
 * object's lock; only the first start disables the input components under the roots, and only the
 * removal of the last item restores them. Cancel, on its own thread, clears that list, stops the
 * window and the item recorded last, then restores, so ends reported later by the cancelled items
 * are ignored. Visible changes are handed to the event thread.
 */
package Build390;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

/**
 * The Cancel button, status line and animation of an MBAnimationStatusWindow (MBInternalFrame,
 * AnimationStatusPanel). While cancelable items run, the animation shows, Cancel is enabled and the
 * window's other input components are disabled, except those named by setNondisablable. Cancel runs
 * the window's stop, then the running item's (and a listener's stopAction); the components come
 * back at Cancel or when the last item ends.
 */
class MBCancelControl
{
    final JButton btnCancel = new JButton("Cancel");
    final JPanel statusRow = new JPanel(new BorderLayout());
    final MBStatus status;
    private JTextField statusField = new JTextField();
    private JProgressBar animation = new JProgressBar();
    private MBAnimationStatusWindow window;
    private Container[] roots;
    /**
     * The item Cancel stops; each start overwrites it, so with nested items it is the one started
     * last, and restore sets it back to null.
     */
    private MBStop runningItem = null;
    private Vector activeItems = new Vector();
    /**
     * Holds only the components this class itself turned off, so restore leaves components that
     * were disabled beforehand as they were.
     */
    private Vector disabledComponents = new Vector();
    private Vector nondisablable = new Vector();

    /**
     * @param tempRoots the containers whose input components are disabled while items run
     */
    MBCancelControl(MBAnimationStatusWindow tempWindow, Container[] tempRoots)
    {
        window = tempWindow;
        roots = tempRoots;
        status = new MBStatus(statusField);
        statusField.setBackground(MBGuiConstants.ColorGeneralBackground);
        animation.setIndeterminate(true);
        animation.setVisible(false);
        statusRow.add(statusField, BorderLayout.CENTER);
        statusRow.add(animation, BorderLayout.EAST);
        btnCancel.setEnabled(false);
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Cancel runs on a new thread, so the window's and the item's stop calls do not
                // run on the event thread that delivered the click.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        cancel();
                    }
                }).start();
            }
        });
    }

    void setRunningItem(MBStop item)
    {
        runningItem = item;
    }

    /** Components (or, for Class entries, components of those classes) left enabled. */
    void setNondisablable(Vector components)
    {
        nondisablable = components;
    }

    void actionStarted(MBStop item)
    {
        final boolean first;
        synchronized (this)
        {
            // Example: A starts with the list empty, so first is true and controls are disabled; B
            // starts inside it with first false; A ends leaving B, so nothing changes; B ends, the
            // list is empty and restore runs.
            first = activeItems.isEmpty();
            activeItems.addElement(item);
            runningItem = item;
        }
        MBBasicInternalFrame.runOnEventThread(new Runnable()
        {
            public void run()
            {
                if (first)
                    for (int i = 0; i < roots.length; i++) disableComponents(roots[i]);
                btnCancel.setEnabled(true);
                animation.setVisible(true);
                statusRow.validate();
            }
        });
    }

    /** After the last item the components come back; an item already cancelled is ignored. */
    void actionEnded(MBStop item)
    {
        synchronized (this)
        {
            // removeElement returns false for an item that cancel already cleared, so that item's
            // late end returns here without a second restore.
            if (!activeItems.removeElement(item) || !activeItems.isEmpty()) return;
        }
        restore();
    }

    private void restore()
    {
        runningItem = null;
        MBBasicInternalFrame.runOnEventThread(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < disabledComponents.size(); i++)
                    ((Component) disabledComponents.elementAt(i)).setEnabled(true);
                disabledComponents.removeAllElements();
                btnCancel.setEnabled(false);
                animation.setVisible(false);
            }
        });
    }

    private void disableComponents(Container parent)
    {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            Component child = children[i];
            if (isNondisablable(child)) continue;
            // Input components are disabled themselves and not searched inside; any other
            // container is searched recursively, and an exempt container is skipped along with all
            // its children.
            if (child instanceof AbstractButton || child instanceof JTextComponent || child instanceof JComboBox
                || child instanceof JList || child instanceof JTable || child instanceof JTree)
            {
                // The isEnabled check keeps already-disabled components off the list, so restore
                // will not enable them.
                if (child.isEnabled())
                {
                    child.setEnabled(false);
                    disabledComponents.addElement(child);
                }
            }
            else if (child instanceof Container)
            {
                disableComponents((Container) child);
            }
        }
    }

    private boolean isNondisablable(Component child)
    {
        // The Cancel button and status field are always exempt, so Cancel stays usable while items
        // run.
        if (child == btnCancel || child == statusField) return true;
        for (int i = 0; i < nondisablable.size(); i++)
        {
            Object entry = nondisablable.elementAt(i);
            // An entry matches the same instance or, for a Class entry, any component of that
            // class or a subclass.
            if (entry == child || entry instanceof Class && ((Class) entry).isInstance(child)) return true;
        }
        return false;
    }

    private void cancel()
    {
        MBStop item;
        synchronized (this)
        {
            item = runningItem;
            // Clearing the list under the lock makes the cancelled items' later actionEnded calls
            // return early.
            activeItems.removeAllElements();
        }
        try
        {
            window.stop();
            // The window was stopped just above, so an item that is the window itself is not
            // stopped twice.
            if (item != null && item != window)
            {
                item.stop();
                if (item instanceof MBCancelableActionListener) ((MBCancelableActionListener) item).stopAction();
            }
        }
        catch (MBBuildException mbe)
        {
            // A failing stop is only logged, and the controls are still restored below.
            window.getLogEventProcessor().LogException(mbe);
        }
        restore();
        status.updateStatus("Cancelled", false);
    }
}
