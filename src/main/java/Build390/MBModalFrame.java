package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog on the desktop: setVisible(true) returns only when the dialog is disposed, and
 * meanwhile the parent frame takes no mouse input. On the event thread the events go on being
 * dispatched while it waits.
 */
public class MBModalFrame extends MBBasicInternalFrame
{
    public LogEventProcessor lep;
    protected MBModalFrame thisFrame;

    private boolean closed = false;
    private SecondaryLoop loop = null;
    private JComponent parentGlass = null;
    private boolean parentGlassVisible = false;

    /**
     * @param title      the dialog's title
     * @param tempParent the frame the dialog belongs to, or null
     * @param tempLep    the log processor, or null for one with the global listeners
     */
    public MBModalFrame(String title, JInternalFrame tempParent, LogEventProcessor tempLep)
    {
        super(title, true, true, false, false);
        thisFrame = this;
        parentFrame = tempParent;
        lep = tempLep != null ? tempLep : makeLogEventProcessor();
        setForeground(MBGuiConstants.ColorRegularText);
        setBackground(MBGuiConstants.ColorGeneralBackground);
    }

    /** Hook run once the dialog is on screen, e.g. to put the focus in the first field. */
    public void postVisibleInitialization()
    {
    }

    /** Showing blocks until the dialog is disposed. */
    public void setVisible(boolean show)
    {
        if (!show)
        {
            super.setVisible(false);
            return;
        }
        // Once disposed, the dialog is never shown again; the call returns at once without
        // blocking.
        if (closed) return;
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                blockParent();
            }
        });
        super.setVisible(true);
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                postVisibleInitialization();
            }
        });
        // On the event thread, a secondary loop keeps events dispatched, so the dialog itself
        // still works while the caller waits. A plain wait() there would freeze the window.
        if (EventQueue.isDispatchThread())
        {
            synchronized (this)
            {
                // dispose may already have run since the dialog was shown; entering the loop then
                // would never end.
                if (closed) return;
                // The loop is created under the lock, so a dispose that follows sees it and posts
                // the exit.
                loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            }
            loop.enter();
        }
        else
        {
            synchronized (this)
            {
                // The loop re-checks closed, so a spurious wakeup does not end the wait early.
                while (!closed)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException ie)
                    {
                        // An interrupt ends the wait before the dialog is disposed.
                        return;
                    }
                }
            }
        }
    }

    /** The parent's glass pane catches its mouse input while the dialog is open. */
    private void blockParent()
    {
        // Without a parent, or with a glass pane that is not a JComponent, the parent is not
        // blocked.
        if (parentFrame == null || !(parentFrame.getGlassPane() instanceof JComponent)) return;
        parentGlass = (JComponent) parentFrame.getGlassPane();
        // The previous visibility is saved so dispose can restore it.
        parentGlassVisible = parentGlass.isVisible();
        // A glass pane catches mouse input only while it has a mouse listener, so an empty one is
        // added when there is none.
        if (parentGlass.getMouseListeners().length == 0) parentGlass.addMouseListener(new MouseAdapter() {});
        parentGlass.setVisible(true);
    }

    public void dispose()
    {
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                superDispose();
                // Restores the parent's glass pane as it was, which gives the parent its mouse
                // input back.
                if (parentGlass != null) parentGlass.setVisible(parentGlassVisible);
            }
        });
        synchronized (this)
        {
            // closed is set and waiters are woken under the same lock that setVisible checks, so
            // no waiter misses the close.
            closed = true;
            notifyAll();
            if (loop != null)
            {
                final SecondaryLoop endLoop = loop;
                // posted, so it also works when dispose comes before the loop is entered
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        endLoop.exit();
                    }
                });
            }
        }
    }

    /**
     * Needed because super.dispose() inside the anonymous Runnable would call the Runnable's
     * superclass.
     */
    private void superDispose()
    {
        super.dispose();
    }
}
