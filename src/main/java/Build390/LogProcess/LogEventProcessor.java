package Build390.LogProcess;

import Build390.MBBuildException;
import Build390.MBClient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Hands every logged event to its listeners (a log file, the log database, the main window).
 * Without the main window (MBClient.mbgui == null, the command-line client) primary information is
 * also printed to stdout and exceptions to stderr, so the user sees them.
 * The listeners are not serialized: an owner read back from a file adds its listeners again.
 */
public class LogEventProcessor implements Serializable, Cloneable
{
    /**
     * Fixed, so logs saved earlier can still be read back after compatible changes to the class.
     */
    static final long serialVersionUID = 1111111111111111L;
    /**
     * Transient: the listeners are not written with the owner, and readObject gives an empty list.
     */
    private transient Vector listeners = new Vector();

    public LogEventProcessor()
    {
    }

    public void addEventListener(LogEventListener listener)
    {
        // Null and an equal listener already present are ignored, so each listener gets an event
        // once.
        if (listener != null && !listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
    }

    /**
     * Information the user should see. A debug message (debugMessage true, as the "Debug:" callers
     * pass) only goes to the log unless the client runs with /DEBUG.
     */
    public void LogPrimaryInfo(String title, String msg, boolean debugMessage)
    {
        // A debug message without /DEBUG becomes secondary: it is not printed and never reaches
        // the main window.
        if (debugMessage && !MBClient.isDebug())
        {
            LogSecondaryInfo(title, msg);
            return;
        }
        if (MBClient.mbgui == null)
        {
            System.out.println(title + ": " + msg);
        }
        // Not marked for the user, so the main window logs it but opens no box.
        fireEvent(new LogEvent(LogEvent.PRIMARY, title, msg, null, false));
    }

    /** Detail for the log only. */
    public void LogSecondaryInfo(String title, String msg)
    {
        fireEvent(new LogEvent(LogEvent.SECONDARY, title, msg, null, false));
    }

    public void LogException(MBBuildException mbe)
    {
        if (MBClient.mbgui == null)
        {
            System.err.println(mbe.getTitle() + ": " + mbe.getUserMessage());
        }
        // Marked for the user, so the main window also opens a box.
        fireEvent(new LogEvent(LogEvent.EXCEPTION, mbe.getTitle(), mbe.getUserMessage(), mbe, true));
    }

    public void LogException(String msg, Exception e)
    {
        String text = msg;
        if (e != null)
        {
            // An MBBuildException adds its user message, any other exception its toString. With a
            // null exception the text is msg alone.
            text = msg + "\n" + (e instanceof MBBuildException ? ((MBBuildException) e).getUserMessage() : e.toString());
        }
        if (MBClient.mbgui == null)
        {
            System.err.println("Error: " + text);
        }
        fireEvent(new LogEvent(LogEvent.EXCEPTION, "Error", text, e, true));
    }

    /** A copy with its own listener list holding the same listeners. */
    public Object clone()
    {
        try
        {
            LogEventProcessor copy = (LogEventProcessor) super.clone();
            // A new list, so adding a listener to the copy does not change the original; the
            // listeners themselves are shared.
            copy.listeners = new Vector(listeners);
            return copy;
        }
        catch (CloneNotSupportedException cnse)
        {
            // Not expected, as the class is Cloneable.
            throw new InternalError(cnse.toString());
        }
    }

    private void fireEvent(LogEvent event)
    {
        // A snapshot, so a listener added while the event goes out does not receive this event.
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++)
        {
            try
            {
                ((LogEventListener) current[i]).handleLogEvent(event);
            }
            catch (RuntimeException re)
            {
                // one broken listener must not stop the others or the caller
                System.err.println("Log listener " + current[i].getClass().getName() + " failed: " + re);
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // defaultReadObject leaves the transient list null; without a new one, addEventListener
        // would fail on a read-back owner.
        listeners = new Vector();
    }
}
