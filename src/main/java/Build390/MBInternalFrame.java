package Build390;

import Build390.LogProcess.LogEventProcessor;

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
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.JTextComponent;

/**
 * Base of the pages and dialogs: a frame on the main window's desktop with a status line, an
 * animation while work runs, a Cancel button that stops the running item, a menu bar that starts
 * with a File menu, and the user's preferences.
 * <p>
 * While a cancelable action runs (actionStarted/actionEnded) the frame's other components are
 * disabled, except Cancel and those named by setNondisablableComponentClasses.
 */
public class MBInternalFrame extends MBBasicInternalFrame implements MBAnimationStatusWindow, MBStop, InternalFrameListener
{
    public LogEventProcessor lep;
    public MBStatus status;
    protected MBInternalFrame thisFrame;
    protected JButton btnCancel = new JButton("Cancel");

    /** what the pages fill; getContentPane returns it */
    private JPanel userPane = new JPanel(new BorderLayout());
    private JPanel buttonRow = new JPanel(new BorderLayout());
    private JTextField statusField = new JTextField();
    private JProgressBar animation = new JProgressBar();
    private MBStop runningItem = null;
    private Vector activeItems = new Vector();
    private Vector disabledComponents = new Vector();
    private Vector nondisablable = new Vector();

    /**
     * @param title    the frame's title
     * @param pageFlag true for pages (resizable, maximizable, iconifiable), false for dialogs
     * @param tempLep  the log processor, or null for one with the global listeners
     */
    public MBInternalFrame(String title, boolean pageFlag, LogEventProcessor tempLep)
    {
        super(title, pageFlag, true, pageFlag, pageFlag);
        thisFrame = this;
        lep = tempLep != null ? tempLep : makeLogEventProcessor();
        status = new MBStatus(statusField);
        statusField.setBackground(MBGuiConstants.ColorGeneralBackground);
        setForeground(MBGuiConstants.ColorRegularText);
        setBackground(MBGuiConstants.ColorGeneralBackground);

        animation.setIndeterminate(true);
        animation.setVisible(false);
        JPanel statusRow = new JPanel(new BorderLayout());
        statusRow.add(statusField, BorderLayout.CENTER);
        statusRow.add(animation, BorderLayout.EAST);
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttonRow, BorderLayout.CENTER);
        south.add(statusRow, BorderLayout.SOUTH);
        JPanel outer = new JPanel(new BorderLayout());
        outer.add(userPane, BorderLayout.CENTER);
        outer.add(south, BorderLayout.SOUTH);
        getRootPane().setContentPane(outer);

        btnCancel.setEnabled(false);
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        cancel();
                    }
                }).start();
            }
        });

        JMenuBar bar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem closeItem = new JMenuItem("Close");
        closeItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doDefaultCloseAction();
            }
        });
        fileMenu.add(closeItem);
        bar.add(fileMenu);
        setJMenuBar(bar);
        addInternalFrameListener(this);
    }

    /** The pane the page fills; the status line and button row sit below it. */
    public Container getContentPane()
    {
        return userPane;
    }

    public MBStatus getStatus()
    {
        return status;
    }

    public LogEventProcessor getLogEventProcessor()
    {
        return lep;
    }

    /** Puts the button row (action buttons, Cancel, help) under the page; a later call replaces it. */
    public void addButtonPanel(JButton help, Vector actionButtons)
    {
        buttonRow.removeAll();
        buttonRow.add(new MBButtonPanel(help, btnCancel, actionButtons), BorderLayout.CENTER);
        buttonRow.revalidate();
    }

    /** Shows a message in a box over this frame; the caller waits until the user closes it. */
    public void problemBox(String title, String msg)
    {
        new MBMsgBox(title, msg, this);
    }

    public Object getGeneric(String key)
    {
        return getGenericStatic(key);
    }

    public void putGeneric(String key, Object value)
    {
        putGenericStatic(key, value);
    }

    /** What Cancel stops from now on. */
    public void setRunningItem(MBStop item)
    {
        runningItem = item;
    }

    public void setCancelButtonStatus(boolean enabled)
    {
        btnCancel.setEnabled(enabled);
    }

    /**
     * Components (or, for Class entries, components of those classes) that stay enabled while an
     * action runs.
     */
    public void setNondisablableComponentClasses(Vector components)
    {
        nondisablable = components;
    }

    /**
     * A cancelable item starts: it becomes the running item, Cancel is enabled, the animation runs
     * and (for the first item) the other components are disabled.
     */
    public void actionStarted(MBStop item)
    {
        final boolean first;
        synchronized (this)
        {
            first = activeItems.isEmpty();
            activeItems.addElement(item);
            runningItem = item;
        }
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                if (first)
                {
                    disableComponents(userPane);
                    disableComponents(buttonRow);
                }
                btnCancel.setEnabled(true);
                animation.setVisible(true);
                animation.getParent().validate();
            }
        });
    }

    /** The item ended; after the last one the components come back. A cancelled item is ignored. */
    public void actionEnded(MBStop item)
    {
        synchronized (this)
        {
            if (!activeItems.removeElement(item) || !activeItems.isEmpty()) return;
        }
        restore();
    }

    private void restore()
    {
        runningItem = null;
        runOnEventThread(new Runnable()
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

    /** Disables the enabled input components under the container. */
    private void disableComponents(Container parent)
    {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            Component child = children[i];
            if (isNondisablable(child)) continue;
            if (child instanceof AbstractButton || child instanceof JTextComponent || child instanceof JComboBox
                || child instanceof JList || child instanceof JTable || child instanceof JTree)
            {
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
        if (child == btnCancel) return true;
        for (int i = 0; i < nondisablable.size(); i++)
        {
            Object entry = nondisablable.elementAt(i);
            if (entry == child || entry instanceof Class && ((Class) entry).isInstance(child)) return true;
        }
        return false;
    }

    /**
     * Cancel: the frame's stop hook, then the running item's stop (and a listener's stopAction);
     * the frame's components come back at once.
     */
    private void cancel()
    {
        MBStop item;
        synchronized (this)
        {
            item = runningItem;
            activeItems.removeAllElements();
        }
        try
        {
            stop();
            if (item != null && item != this)
            {
                item.stop();
                if (item instanceof MBCancelableActionListener) ((MBCancelableActionListener) item).stopAction();
            }
        }
        catch (MBBuildException mbe)
        {
            lep.LogException(mbe);
        }
        restore();
        status.updateStatus("Cancelled", false);
    }

    /** Called by Cancel; pages override it to stop their own work. */
    public void stop() throws MBBuildException
    {
    }

    /**
     * Closes the frame.
     * @param offerSave for a page with unsaved changes, ask whether to save them first
     */
    public void dispose(boolean offerSave)
    {
        if (offerSave && this instanceof MBSaveableFrame && ((MBSaveableFrame) this).saveNeeded())
        {
            MBMsgBox ask = new MBMsgBox("Save", "Save the changes in " + getTitle() + "?", this, true);
            if (ask.isAnswerYes())
            {
                try
                {
                    ((MBSaveableFrame) this).save();
                }
                catch (MBBuildException mbe)
                {
                    lep.LogException(mbe);
                }
            }
        }
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                superDispose();
            }
        });
    }

    public void dispose()
    {
        dispose(false);
    }

    private void superDispose()
    {
        super.dispose();
    }

    public void internalFrameOpened(InternalFrameEvent e)
    {
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
    }

    public void internalFrameClosed(InternalFrameEvent e)
    {
    }

    public void internalFrameIconified(InternalFrameEvent e)
    {
    }

    public void internalFrameDeiconified(InternalFrameEvent e)
    {
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
    }

    public void internalFrameDeactivated(InternalFrameEvent e)
    {
    }
}
