/*
 * Builds the main window: a vertical split with the desktop of internal frames above and a
 * read-only log below, plus the File, Metadata, Service and Help menus. Menu items that open
 * screens hand a Runnable to openScreen, which runs it on a new thread while a shared counter
 * keeps the wait cursor up until every running opener has finished. Open Build and Open Usermod
 * first list the build folders that contain a build.ser. Both the window close box and Exit go
 * through exit, which asks about each saveable frame with unsaved changes before ending the
 * program. Log lines and cursor changes are handed to the event thread with invokeLater, so worker
 * threads may call them.
 */
package Build390;

import Build390.UserInterface.Graphic.Fascade.CursorControl;
import Build390.Utilities.help.HelpTopicID;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The main window: a desktop that holds the pages and dialogs (internal frames), the log of the
 * information shown to the user below it, and the menus that open the screens.
 */
public class MBGUI extends JFrame implements CursorControl, CursorOperations
{
    private JDesktopPane desktop = new JDesktopPane();
    private JTextArea logArea = new JTextArea(4, 80);
    /**
     * The number of setWaitCursor calls not yet matched by clearWaitCursor. It is changed only
     * inside the two synchronized methods, and the wait cursor shows while it is above zero.
     */
    private int waitCount = 0;

    public MBGUI()
    {
        super("Build/390");
        desktop.setBackground(MBGuiConstants.ColorGeneralBackground);
        desktop.setPreferredSize(new Dimension(1000, 640));
        logArea.setEditable(false);
        logArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, desktop, new JScrollPane(logArea));
        // A weight of 1.0 gives all extra height to the desktop when the window grows, so the log
        // keeps its four-row size.
        split.setResizeWeight(1.0);
        getContentPane().add(split, BorderLayout.CENTER);
        setJMenuBar(buildMenuBar());
        // The close box must not end the program directly; the window listener calls exit, which
        // can still be cancelled.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        });
        pack();
    }

    /**
     * The menus. Each screen's issue adds its items here: File holds the setup and Exit, Help the
     * help system.
     */
    private JMenuBar buildMenuBar()
    {
        JMenuBar bar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.add(menuItem("Setup...", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openScreen(new Runnable()
                {
                    public void run()
                    {
                        // The first time, with no setup yet, an MBSetup is created. Later choices
                        // open the setup dialog on the existing one.
                        if (MBClient.setup == null) MBClient.setup = new MBSetup();
                        else new MBSetupDlg(null, MBClient.setup);
                    }
                });
            }
        }));
        // The folder constant passed here is the only thing that tells the new build dialog
        // whether a driver or a user build is meant.
        fileMenu.add(menuItem("New Driver Build...", new NewBuildOpener(MBConstants.DRIVERBUILDDIRECTORY)));
        fileMenu.add(menuItem("New User Build...", new NewBuildOpener(MBConstants.USERBUILDDIRECTORY)));
        fileMenu.add(menuItem("Open Build...", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // the saved driver and user builds: driverbuilds/<id>/build.ser, userbuilds/<id>/build.ser
                java.util.Vector ids = new java.util.Vector();
                // Both folders are scanned and a subfolder counts only if it holds build.ser. All
                // names go into one list, so an id saved in both folders appears twice.
                String[] kinds = {MBConstants.DRIVERBUILDDIRECTORY, MBConstants.USERBUILDDIRECTORY};
                for (int k = 0; k < kinds.length; k++)
                {
                    java.io.File[] folders = new java.io.File(MBGlobals.Build390_path + kinds[k]).listFiles();
                    for (int i = 0; folders != null && i < folders.length; i++)
                        if (new java.io.File(folders[i], "build.ser").exists()) ids.add(folders[i].getName());
                }
                // Sorted in string order, and the last entry is preselected. For example, ids B1
                // and A2 sort to A2, B1, and B1 is offered first.
                java.util.Collections.sort(ids);
                if (ids.isEmpty())
                {
                    JOptionPane.showMessageDialog(MBGUI.this, "No driver or user build is saved.", "Open Build", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Returns null when the user cancels or closes the dialog; the next line then
                // stops without opening anything.
                final Object id = JOptionPane.showInputDialog(MBGUI.this, "Build", "Open Build", JOptionPane.QUESTION_MESSAGE, null,
                                                              ids.toArray(), ids.lastElement());
                if (id == null) return;
                openScreen(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // The loaded object's class picks the page. An MBDBuild gets the
                            // driver build page; anything else is treated as an MBUBuild, where
                            // PDS source picks the PDS page and other source types the local parts
                            // page.
                            Object build = MBBuildLoader.loadBuild(id.toString(), MBClient.lep);
                            if (build instanceof MBDBuild) new MBDriverBuildPage((MBDBuild) build, null);
                            else if (((MBUBuild) build).getSourceType() == MBUBuild.PDSSOURCE) new MBPDSUserBuildPage((MBUBuild) build, null);
                            else new MBLocalPartsUserBuildPage((MBUBuild) build, null);
                        }
                        catch (MBBuildException mbe)
                        {
                            // The error is logged inside the opener, so openScreen's finally block
                            // still clears the wait cursor.
                            MBClient.lep.LogException(mbe);
                        }
                    }
                });
            }
        }));
        fileMenu.add(menuItem("New Usermod...", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openScreen(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            new MBNewUsermodDialog();
                        }
                        catch (MBBuildException mbe)
                        {
                            MBClient.lep.LogException(mbe);
                        }
                    }
                });
            }
        }));
        fileMenu.add(menuItem("New APAR Driverbuild...", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openScreen(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            new Build390.UserInterface.Graphic.Panels.NewAparDriverbuild(MBClient.setup);
                        }
                        catch (MBBuildException mbe)
                        {
                            MBClient.lep.LogException(mbe);
                        }
                    }
                });
            }
        }));
        fileMenu.add(menuItem("Open Usermod...", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // the saved usermod builds: usermodbuilds/<id>/build.ser
                java.util.Vector ids = new java.util.Vector();
                // Only the usermod folder is listed here; the rules are the same as for Open
                // Build: a subfolder counts only with a build.ser, and the sorted last id is
                // preselected.
                java.io.File[] folders = new java.io.File(MBGlobals.Build390_path + MBConstants.USERMODBUILDDIRECTORY).listFiles();
                for (int i = 0; folders != null && i < folders.length; i++)
                    if (new java.io.File(folders[i], "build.ser").exists()) ids.add(folders[i].getName());
                java.util.Collections.sort(ids);
                if (ids.isEmpty())
                {
                    JOptionPane.showMessageDialog(MBGUI.this, "No usermod build is saved.", "Open Usermod", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                final Object id = JOptionPane.showInputDialog(MBGUI.this, "Usermod build", "Open Usermod", JOptionPane.QUESTION_MESSAGE, null,
                                                              ids.toArray(), ids.lastElement());
                if (id == null) return;
                openScreen(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            ((MBUMBuild) MBBuildLoader.loadBuild(id.toString(), MBClient.lep)).showPage(true, null);
                        }
                        catch (MBBuildException mbe)
                        {
                            MBClient.lep.LogException(mbe);
                        }
                    }
                });
            }
        }));
        fileMenu.addSeparator();
        fileMenu.add(menuItem("Exit", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                exit();
            }
        }));
        bar.add(fileMenu);

        JMenu metadataMenu = new JMenu("Metadata");
        metadataMenu.add(menuItem("Metadata Editor...", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openScreen(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            new Build390.Metadata.MainMetadataEditPartsChooserPage().display();
                        }
                        catch (MBBuildException mbe)
                        {
                            MBClient.lep.LogException(mbe);
                        }
                    }
                });
            }
        }));
        bar.add(metadataMenu);

        JMenu serviceMenu = new JMenu("Service");
        // A label's position in this array is the screen number tested in run, so the order
        // matters: 0 APAR, 1 bundled define, 2 unbundled define, 3 AE, 4 unfrozen PTFs.
        String[] serviceScreens = {"++APAR...", "PTF Define Bundled...", "PTF Define Unbundled...", "AE Process...", "Unfrozen PTFs..."};
        for (int i = 0; i < serviceScreens.length; i++)
        {
            // A final copy of the loop index, so each anonymous listener keeps its own screen
            // number.
            final int screen = i;
            serviceMenu.add(menuItem(serviceScreens[i], new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    openScreen(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // screen < 3 covers indexes 1 and 2, and screen == 1 is passed as
                                // the flag. Index 1 therefore opens MBPTFDefine with true and
                                // index 2 with false, both for the release in service of the
                                // current setup.
                                if (screen == 0) new MBAparBuildPage();
                                else if (screen < 3) new MBPTFDefine(MBClient.setup, MBClient.setup.getCurrentBPSInfo().getRelInService(), screen == 1);
                                else if (screen == 3) new Build390.Service.AEPTFPanel(MBClient.setup);
                                else new UnfrozenPtfChooser(MBClient.setup, MBClient.lep);
                            }
                            catch (MBBuildException mbe)
                            {
                                MBClient.lep.LogException(mbe);
                            }
                        }
                    });
                }
            }));
        }
        bar.add(serviceMenu);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);
        helpMenu.add(menuItem("Help Topics", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each help item passes a header key and a topic id to MBUtilities.ShowHelp.
                MBUtilities.ShowHelp("HDRHOME", HelpTopicID.HOME);
            }
        }));
        helpMenu.add(menuItem("Table of Contents", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MBUtilities.ShowHelp("HDRTOC", HelpTopicID.TABLE_OF_CONTENTS);
            }
        }));
        helpMenu.add(menuItem("Setup", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MBUtilities.ShowHelp("HDRSUY", HelpTopicID.SETUPDLG_HELP);
            }
        }));
        bar.add(helpMenu);
        return bar;
    }

    private JMenuItem menuItem(String label, ActionListener action)
    {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(action);
        return item;
    }

    /**
     * Runs a screen opener on its own thread under the wait cursor, so that openers that reach a
     * host leave the window live; menu items of the screens use it.
     */
    private void openScreen(final Runnable opener)
    {
        // The cursor is raised before the thread starts, so it changes at once. Two openers
        // running together raise the count to 2, and the normal cursor returns only after both
        // finish.
        setWaitCursor();
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    opener.run();
                }
                finally
                {
                    // Clearing in finally keeps the count balanced even if the opener throws an
                    // unchecked exception.
                    clearWaitCursor();
                }
            }
        }).start();
    }

    /** The desktop that holds the internal frames. */
    public JDesktopPane getDesktop()
    {
        return desktop;
    }

    /** Adds a line to the window's log. */
    public void appendLog(final String line)
    {
        // Callers may be worker threads such as those of openScreen, so the text area is changed
        // on the event thread. Moving the caret to the end keeps the newest line in view.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                logArea.append(line + "\n");
                logArea.setCaretPosition(logArea.getDocument().getLength());
            }
        });
    }

    /** Calls nest: the cursor comes back after as many clearWaitCursor calls. */
    public synchronized void setWaitCursor()
    {
        // Only the step from 0 to 1 changes the cursor. For example, set, set, clear leaves the
        // count at 1 and the wait cursor still showing.
        if (waitCount++ == 0) setCursorLater(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public synchronized void clearWaitCursor()
    {
        // The waitCount > 0 test stops extra clears from driving the count below zero, which would
        // otherwise make a later set fail to show the wait cursor.
        if (waitCount > 0 && --waitCount == 0) setCursorLater(Cursor.getDefaultCursor());
    }

    /**
     * The cursor is set on both the frame and the desktop so it shows over the internal frames as
     * well. It is done later on the event thread because the synchronized callers may run on any
     * thread.
     */
    private void setCursorLater(final Cursor cursor)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setCursor(cursor);
                desktop.setCursor(cursor);
            }
        });
    }

    /** Offers to save the pages with unsaved changes, then ends the program. */
    public void exit()
    {
        // Frames are checked in getAllFrames order. Cancel or closing the question stops the exit
        // with the remaining frames unchecked; No skips that frame. Yes saves it, and a failed
        // save is logged and also stops the exit. The program ends only after every frame has
        // passed.
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++)
        {
            if (frames[i] instanceof MBSaveableFrame && ((MBSaveableFrame) frames[i]).saveNeeded())
            {
                int answer = JOptionPane.showConfirmDialog(this, "Save the changes in " + frames[i].getTitle() + "?",
                                                           "Exit", JOptionPane.YES_NO_CANCEL_OPTION);
                if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) return;
                if (answer == JOptionPane.YES_OPTION)
                {
                    try
                    {
                        ((MBSaveableFrame) frames[i]).save();
                    }
                    catch (MBBuildException mbe)
                    {
                        MBClient.lep.LogException(mbe);
                        return;
                    }
                }
            }
        }
        MBClient.exitApplication(0);
    }

    /** Opens the new build dialog for driver or user builds (the build folder names the kind). */
    private class NewBuildOpener implements ActionListener
    {
        /**
         * One of the build folder constants, passed unchanged to MBNewBuildDialog.
         */
        private final String kind;

        NewBuildOpener(String tempKind)
        {
            kind = tempKind;
        }

        public void actionPerformed(ActionEvent e)
        {
            openScreen(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        new MBNewBuildDialog(kind);
                    }
                    catch (MBBuildException mbe)
                    {
                        MBClient.lep.LogException(mbe);
                    }
                }
            });
        }
    }
}
