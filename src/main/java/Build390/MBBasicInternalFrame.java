package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Base of the client's internal frames: shows itself on the desktop of the main window and keeps
 * the user's preferences (values that persist between dialogs and runs, in misc/guiprefs.ser).
 */
public class MBBasicInternalFrame extends JInternalFrame
{
    /**
     * Loaded from the preferences file on first use; null means not loaded yet. Every access goes
     * through the synchronized static methods, so the class lock guards it.
     */
    private static Hashtable generics = null;
    /** holds the frames when there is no main window (tools and tests) */
    private static JDesktopPane standaloneDesktop = null;
    /**
     * Step of the next cascaded frame. It cycles 0 to 9, so offsets run 0, 25, ... 225 pixels and
     * then start again at 0.
     */
    private static int cascade = 0;

    /** the frame this one is placed over, or null */
    protected JInternalFrame parentFrame = null;

    public MBBasicInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
    }

    /** The preference stored under the key, or null. */
    public static synchronized Object getGenericStatic(String key)
    {
        return getGenerics().get(key);
    }

    /** Stores the preference and writes the preferences file. */
    public static synchronized void putGenericStatic(String key, Object value)
    {
        getGenerics().put(key, value);
        try
        {
            // The whole table is rewritten on every put. If the write fails the error is only
            // printed, and the value still holds for this run.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(genericsFile()));
            oos.writeObject(generics);
            oos.close();
        }
        catch (Exception e)
        {
            System.err.println("error saving " + genericsFile() + ": " + e);
        }
    }

    private static Hashtable getGenerics()
    {
        if (generics == null)
        {
            // The empty table is set before reading. A missing or unreadable file therefore leaves
            // an empty table, and no later call reads the file again.
            generics = new Hashtable();
            if (genericsFile().exists())
            {
                try
                {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(genericsFile()));
                    generics = (Hashtable) ois.readObject();
                    ois.close();
                }
                catch (Exception e)
                {
                    System.err.println("error reading " + genericsFile() + ": " + e);
                }
            }
        }
        return generics;
    }

    private static File genericsFile()
    {
        return new File(MBGlobals.Build390_path + "misc" + File.separator + "guiprefs.ser");
    }

    /**
     * A log processor for a frame given none: the global file, database and main window listeners.
     */
    protected static LogEventProcessor makeLogEventProcessor()
    {
        LogEventProcessor newLep = new LogEventProcessor();
        newLep.addEventListener(MBClient.getGlobalLogFileListener());
        newLep.addEventListener(MBClient.getGlobalLogDBListener());
        // The main window listener is added only when a main window exists.
        if (MBClient.mbgui != null) newLep.addEventListener(MBClient.getGlobalLogGUIListener());
        return newLep;
    }

    /** The desktop of the main window; without one, a plain window with a desktop is opened. */
    static synchronized JDesktopPane getDesktop()
    {
        if (MBClient.mbgui != null) return MBClient.mbgui.getDesktop();
        if (standaloneDesktop == null)
        {
            JFrame holder = new JFrame("Build/390");
            standaloneDesktop = new JDesktopPane();
            holder.getContentPane().add(standaloneDesktop);
            holder.setSize(900, 700);
            holder.setVisible(true);
        }
        return standaloneDesktop;
    }

    /**
     * Showing puts the frame on the desktop (over its parent frame, else cascaded) and selects it.
     * It runs on the event thread whichever thread calls it.
     */
    public void setVisible(final boolean show)
    {
        // Hiding, or showing a frame already visible on a desktop, skips placement. This reads as
        // !show || (isVisible() && getParent() != null).
        if (!show || isVisible() && getParent() != null)
        {
            super.setVisible(show);
            return;
        }
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                showOnDesktop();
            }
        });
    }

    private void showOnDesktop()
    {
        // Only a frame not yet on a desktop is sized and placed; a frame already added keeps its
        // size and place.
        if (getParent() == null)
        {
            JDesktopPane desk = getDesktop();
            // at least the size its contents want (a page may have grown itself from 0x0 to 1x1)
            Dimension wanted = getPreferredSize();
            setSize(Math.max(getWidth(), wanted.width), Math.max(getHeight(), wanted.height));
            Dimension room = desk.getSize();
            // A desktop not yet laid out reports 0x0; then the frame is not capped to it.
            if (room.width > 0 && room.height > 0)
                setSize(Math.min(getWidth(), room.width), Math.min(getHeight(), room.height));
            Point where = getLocation();
            if (parentFrame != null && parentFrame.isShowing())
            {
                where = new Point(parentFrame.getX() + (parentFrame.getWidth() - getWidth()) / 2,
                                  parentFrame.getY() + (parentFrame.getHeight() - getHeight()) / 2);
            }
            else if (this instanceof MBModalFrame)
            {
                where = new Point((room.width - getWidth()) / 2, (room.height - getHeight()) / 3);
            }
            else if (where.x == 0 && where.y == 0)
            {
                where = new Point(cascade * 25, cascade * 25);
                // A frame placed anywhere other than the origin keeps its own location.
                cascade = (cascade + 1) % 10;
            }
            // Keeps the whole frame inside the desktop. Width and height were capped to the room
            // above, so both bounds stay at 0 or more.
            if (room.width > 0 && room.height > 0)
            {
                where.x = Math.max(0, Math.min(where.x, room.width - getWidth()));
                where.y = Math.max(0, Math.min(where.y, room.height - getHeight()));
            }
            setLocation(where);
            // The frame is added to the desktop before it is shown, brought to front and selected.
            desk.add(this);
        }
        super.setVisible(true);
        toFront();
        try
        {
            // A vetoed selection leaves the frame shown but not selected.
            setSelected(true);
        }
        catch (PropertyVetoException pve)
        {
        }
    }

    /** Runs the code on the event thread and waits for it. */
    protected static void runOnEventThread(Runnable code)
    {
        // invokeAndWait throws an Error when called on the event thread itself, so there the code
        // runs directly.
        if (EventQueue.isDispatchThread())
        {
            code.run();
            return;
        }
        try
        {
            SwingUtilities.invokeAndWait(code);
        }
        catch (Exception e)
        {
            // Failures and interruption are only printed; the caller goes on as if the code had
            // run.
            e.printStackTrace();
        }
    }
}
