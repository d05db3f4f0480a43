package Build390;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * An action listener whose work can be cancelled from its window. actionPerformed runs
 * startAction, doAction and postAction; while doAction runs, the window shows its animation,
 * disables its other components and lets Cancel stop this listener (stop, then stopAction).
 * Fired on the event thread, the work runs on its own thread while events go on being
 * dispatched; either way actionPerformed returns when the work is done.
 */
public abstract class MBCancelableActionListener implements ActionListener, MBStop
{
    /** the window the work runs for */
    protected MBAnimationStatusWindow statusWindow;
    /** the window as a frame (the parent of message boxes), or null */
    protected JInternalFrame parentFrame = null;
    private Object retrieveInfo = null;
    private Thread worker = null;

    public MBCancelableActionListener(MBAnimationStatusWindow tempWindow)
    {
        statusWindow = tempWindow;
        if (tempWindow instanceof JInternalFrame) parentFrame = (JInternalFrame) tempWindow;
    }

    /**
     * @param tempInfo an object the action works on, returned by getRetrieveInfo
     */
    public MBCancelableActionListener(MBAnimationStatusWindow tempWindow, Object tempInfo)
    {
        this(tempWindow);
        retrieveInfo = tempInfo;
    }

    public Object getRetrieveInfo()
    {
        return retrieveInfo;
    }

    /** The work of the action. */
    public abstract void doAction(ActionEvent e);

    /** Runs before doAction. */
    public void startAction()
    {
    }

    /** Runs after doAction, also when it was cancelled. */
    public void postAction()
    {
    }

    /** Runs on Cancel, after stop. */
    public void stopAction()
    {
    }

    /** Cancel: by default interrupts the thread running doAction. */
    public void stop() throws MBBuildException
    {
        // Read once, since worker can change on another thread between the check and the
        // interrupt.
        Thread running = worker;
        if (running != null) running.interrupt();
    }

    public void actionPerformed(final ActionEvent e)
    {
        // Off the event thread the work runs on the caller's own thread and blocks it.
        if (!EventQueue.isDispatchThread())
        {
            runAction(e);
            return;
        }
        // The secondary loop keeps dispatching events, such as repaints and Cancel, while this
        // event handler waits for the work.
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    runAction(e);
                }
                finally
                {
                    // posted, so the loop is always entered before it is left
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            loop.exit();
                        }
                    });
                }
            }
        }, "MBCancelableAction").start();
        // Blocks until the worker's posted exit runs, so the work is finished when this returns.
        loop.enter();
    }

    private void runAction(ActionEvent e)
    {
        // The earlier worker is restored afterwards, so a nested run on the same thread leaves
        // stop pointing at the outer run.
        Thread previous = worker;
        worker = Thread.currentThread();
        if (statusWindow != null) statusWindow.actionStarted(this);
        try
        {
            startAction();
            doAction(e);
        }
        catch (RuntimeException re)
        {
            // Runtime failures are logged, not thrown to the caller, and postAction still runs; an
            // Error is not caught and skips postAction.
            if (statusWindow != null) statusWindow.getLogEventProcessor().LogException("The action failed", re);
            else re.printStackTrace();
        }
        finally
        {
            if (statusWindow != null) statusWindow.actionEnded(this);
            worker = previous;
            // an interrupt from Cancel must not reach the caller's later waits
            Thread.interrupted();
        }
        // Runs after the window has restored its components and outside the try, so its exceptions
        // reach the caller.
        postAction();
    }
}
