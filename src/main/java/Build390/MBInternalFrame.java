package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Base of the pages and dialogs: a frame on the main window's desktop with a status line, an
 * animation while work runs, a Cancel button that stops the running item, a menu bar that starts
 * with a File menu, and the user's preferences.
 * <p>
 * While a cancelable action runs (actionStarted/actionEnded) the frame's other components are
 * disabled, except Cancel and those named by setNondisablableComponentClasses.
 */
public class MBInternalFrame extends MBBasicInternalFrame implements MBAnimationStatusWindow, InternalFrameListener
{
    public LogEventProcessor lep;
    public MBStatus status;
    /**
     * Lets anonymous listeners reach the frame, since "this" inside them is the listener.
     */
    protected MBInternalFrame thisFrame;
    protected JButton btnCancel;

    /** what the pages fill; getContentPane returns it */
    private JPanel userPane = new JPanel(new BorderLayout());
    private JPanel buttonRow = new JPanel(new BorderLayout());
    /**
     * Only the page pane and the button row are disabled while an action runs; the status line and
     * menu bar stay usable.
     */
    private MBCancelControl control = new MBCancelControl(this, new Container[] {userPane, buttonRow});

    /**
     * @param title    the frame's title
     * @param pageFlag true for pages (resizable, maximizable, iconifiable), false for dialogs
     * @param tempLep  the log processor, or null for one with the global listeners
     */
    public MBInternalFrame(String title, boolean pageFlag, LogEventProcessor tempLep)
    {
        super(title, pageFlag, true, pageFlag, pageFlag);
        thisFrame = this;
        // Every frame ends up with a log processor, so lep is never null after construction.
        lep = tempLep != null ? tempLep : makeLogEventProcessor();
        status = control.status;
        btnCancel = control.btnCancel;
        setForeground(MBGuiConstants.ColorRegularText);
        setBackground(MBGuiConstants.ColorGeneralBackground);

        JPanel south = new JPanel(new BorderLayout());
        south.add(buttonRow, BorderLayout.CENTER);
        south.add(control.statusRow, BorderLayout.SOUTH);
        JPanel outer = new JPanel(new BorderLayout());
        outer.add(userPane, BorderLayout.CENTER);
        outer.add(south, BorderLayout.SOUTH);
        // The real content pane is replaced by this outer panel. getContentPane is overridden to
        // return userPane, so whatever a page adds there lands above the buttons and status line.
        getRootPane().setContentPane(outer);

        JMenuBar bar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem closeItem = new JMenuItem("Close");
        closeItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The frame's default close operation decides what Close does, the same as the
                // title bar's close button.
                doDefaultCloseAction();
            }
        });
        fileMenu.add(closeItem);
        bar.add(fileMenu);
        setJMenuBar(bar);
        // The frame listens to itself. The listener methods below are empty, so subclasses
        // override only the events they need.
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
        // Clearing the row first means a second call replaces the buttons instead of adding a
        // second row.
        buttonRow.removeAll();
        buttonRow.add(new MBButtonPanel(help, btnCancel, actionButtons), BorderLayout.CENTER);
        // The row can change after the frame is shown, so the layout must be redone.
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
        control.setRunningItem(item);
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
        control.setNondisablable(components);
    }

    /**
     * A cancelable item starts: it becomes the running item, Cancel is enabled, the animation runs
     * and (for the first item) the other components are disabled.
     */
    public void actionStarted(MBStop item)
    {
        control.actionStarted(item);
    }

    /** The item ended; after the last one the components come back. A cancelled item is ignored. */
    public void actionEnded(MBStop item)
    {
        control.actionEnded(item);
    }

    /** Called by Cancel before the running item is stopped; pages override it to stop their own work. */
    public void stop() throws MBBuildException
    {
    }

    /**
     * Closes the frame.
     * @param offerSave for a page with unsaved changes, ask whether to save them first
     */
    public void dispose(boolean offerSave)
    {
        // Only frames implementing MBSaveableFrame with pending changes are asked; all others
        // close at once.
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
                    // A failed save is logged and the frame stays open, so the changes are not
                    // lost.
                    lep.LogException(mbe);
                    return;
                }
            }
        }
        // The close itself runs through runOnEventThread.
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
        // The plain dispose never offers to save.
        dispose(false);
    }

    /**
     * Needed because super.dispose() inside the anonymous Runnable would call the Runnable's
     * superclass, not this frame's.
     */
    private void superDispose()
    {
        super.dispose();
    }

    /**
     * The InternalFrameListener methods are empty hooks for subclasses.
     */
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
