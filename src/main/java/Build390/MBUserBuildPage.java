/*
 * Shared part of the user build pages: the constructor registers the build's log listener and
 * takes the part class from a saved part, and the subclass then calls display(), which lays out
 * the build's read-only fields, the subclass's partsPanel(), a Save menu item, a View menu and the
 * Build and Help buttons. Save and Build both go through save(), which gathers the parts via
 * checkedParts, the subclass's collectParts and part(), and replaces the build's part hash only
 * when no error was found. saveNeeded gathers the parts the same way and compares them with those
 * the build holds.
 */
package Build390;

import Build390.Process.UserBuildProcess;
import Build390.Test.TestNotifyListener;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The part of the two user build pages they share: the build's release, driver, build type and
 * description (read only), the MVS class given to the parts, Build (runs UserBuildProcess on the
 * parts the page lists), Save, the build log and the host listing. The pages supply the part entry.
 */
public abstract class MBUserBuildPage extends MBInternalFrame implements MBSaveableFrame
{
    MBUBuild build;
    JTextField tfClass = new JTextField("ASM", 8);
    JButton btBuild = new JButton("Build");
    private String helpTopic;

    MBUserBuildPage(String title, MBUBuild tempBuild, Point location, String tempHelpTopic)
    {
        // The build id is appended to the title in parentheses, so each page names the build it
        // edits.
        super(title + " (" + tempBuild.get_buildid() + ")", true, null);
        build = tempBuild;
        helpTopic = tempHelpTopic;
        lep.addEventListener(build.getLogListener());
        if (location != null) setLocation(location);
        tfClass.setBackground(MBGuiConstants.ColorFieldBackground);
        // The class is taken from whichever saved part the hash yields first; part() gives every
        // part of a page the one class in tfClass, so parts saved from a page share it.
        if (build.getPartInfoHash() != null && !build.getPartInfoHash().isEmpty())
            tfClass.setText(((MBPartInfo) build.getPartInfoHash().values().iterator().next()).getMVSPartClass());
    }

    /** The part entry of the page, below the build's fields. */
    abstract JPanel partsPanel();

    /** Fills parts (member name to MBPartInfo) from the page; returns what is missing or wrong, "" if nothing. */
    abstract String collectParts(Hashtable parts);

    /** Lays the page out and shows it; the subclass calls it once its own fields exist. */
    void display()
    {
        JPanel top = new JPanel(new GridBagLayout());
        addField(top, 0, "Library Release", build.get_release());
        addField(top, 1, "S/390 Driver", build.get_driver());
        // A fast-tracked build is built without a build type, so "(fast track)" is shown in place
        // of the type.
        addField(top, 2, "BuildType", build.getFastTrack() ? "(fast track)" : build.get_buildtype());
        addField(top, 3, "Description", build.get_descr());
        MBOptionDialog.addRow(top, 4, "Part class", tfClass);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(partsPanel(), BorderLayout.CENTER);

        JMenuItem btSave = new JMenuItem("Save");
        btSave.addActionListener(new MBCancelableActionListener(thisFrame)
        {
            public void doAction(ActionEvent evt)
            {
                try
                {
                    save();
                }
                catch (MBBuildException mbe)
                {
                    lep.LogException(mbe);
                }
            }
        });
        // Save goes to the top of the first menu of the frame's menu bar.
        getJMenuBar().getMenu(0).insert(btSave, 0);
        JMenu viewMenu = new JMenu("View");
        viewMenu.add(viewItem("View Build Log", "Build.log"));
        viewMenu.add(viewItem("View Host Listing", "USERBLD.prt"));
        getJMenuBar().add(viewMenu);

        btBuild.setForeground(MBGuiConstants.ColorActionButton);
        btBuild.addActionListener(new MBCancelableActionListener(thisFrame)
        {
            UserBuildProcess process;

            public void doAction(ActionEvent evt)
            {
                try
                {
                    // Build saves first: a page with missing or wrong entries throws a SyntaxError
                    // that is logged and no process starts, and otherwise the process runs on the
                    // parts just saved.
                    save();
                    // The process is kept in a field so that stop() can halt the running one;
                    // before the first Build it is null and stop() does nothing.
                    process = new UserBuildProcess(build, lep, getStatus());
                    process.addProcessActionListener(new TestNotifyListener());
                    process.externalRun();
                    // The status says complete only when externalRun returned without throwing; a
                    // failure is logged instead.
                    getStatus().updateStatus("User build " + build.get_buildid() + " complete", false);
                }
                catch (MBBuildException mbe)
                {
                    lep.LogException(mbe);
                }
            }

            public void stop() throws MBBuildException
            {
                if (process != null) process.haltProcess();
            }
        });
        JButton btHelp = new JButton("Help");
        btHelp.setForeground(MBGuiConstants.ColorHelpButton);
        btHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                MBUtilities.ShowHelp("HDRUB", helpTopic);
            }
        });
        Vector actionButtons = new Vector();
        actionButtons.addElement(btBuild);
        addButtonPanel(btHelp, actionButtons);
        setVisible(true);
    }

    private JMenuItem viewItem(String label, final String fileName)
    {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The path is built at each click from the build path and the file name, e.g.
                // Build.log or USERBLD.prt, and checked then, so a file written by a later build
                // is found.
                final String path = build.getBuildPath() + fileName;
                // The file check and the editor run on a new thread, not on the event thread that
                // delivered the click.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        if (new File(path).exists()) new MBEdit(path, lep);
                        else problemBox("Information:", fileName + " empty");
                    }
                }).start();
            }
        });
        return item;
    }

    private static void addField(JPanel panel, int row, String label, String value)
    {
        JTextField field = new JTextField(value == null ? "" : value);
        field.setEditable(false);
        field.setBackground(MBGuiConstants.ColorFieldBackground);
        MBOptionDialog.addRow(panel, row, label, field);
    }

    /** The page's parts, checked: the class and member names must be MVS names. */
    String checkedParts(Hashtable parts)
    {
        // The class is trimmed and upper-cased, the same way part() stores it, so " asm" is
        // checked and saved as ASM.
        String partClass = tfClass.getText().trim().toUpperCase();
        String errorData = "";
        if (partClass.length() == 0) errorData = "You must fill in the part class.\n";
        else if (!partClass.matches("[A-Z@#$][A-Z0-9@#$]{0,7}")) errorData = "The part class " + partClass + " is not an MVS name.\n";
        // collectParts runs even when the class is wrong, so the class error and every part error
        // are reported together, the class error first.
        return errorData + collectParts(parts);
    }

    /** A part of the page as the build keeps it. */
    MBPartInfo part(String name, String directory, String member)
    {
        MBPartInfo onePart = new MBPartInfo();
        onePart.setName(name);
        onePart.setDirectory(directory);
        onePart.setMVSPartName(member);
        onePart.setMVSPartClass(tfClass.getText().trim().toUpperCase());
        // The part's type is set to its class, so both always hold the same value.
        onePart.setType(onePart.getMVSPartClass());
        return onePart;
    }

    /** Takes the page's parts into the build and saves it; missing entries throw a SyntaxError. */
    public void save() throws MBBuildException
    {
        Hashtable parts = new Hashtable();
        String errorData = checkedParts(parts);
        // On any error the build's parts are left as they were and nothing is saved.
        if (errorData.length() > 0) throw new SyntaxError(errorData);
        build.setPartInfoHash(parts);
        build.save();
    }

    public boolean saveNeeded()
    {
        Hashtable parts = new Hashtable();
        // Errors are ignored here; whatever parts collectParts filled are compared, so an
        // incomplete page can still count as changed.
        checkedParts(parts);
        Hashtable saved = build.getPartInfoHash();
        // Without a saved part hash a save is needed only when the page lists parts.
        if (saved == null) return !parts.isEmpty();
        // A member added or removed on the page means the build must be saved.
        if (!saved.keySet().equals(parts.keySet())) return true;
        for (Iterator it = parts.keySet().iterator(); it.hasNext();)
        {
            Object key = it.next();
            MBPartInfo now = (MBPartInfo) parts.get(key);
            MBPartInfo old = (MBPartInfo) saved.get(key);
            // Name, directory, MVS name and class are compared; the type is not, as part() derives
            // it from the class, and Objects.equals counts two nulls as equal.
            if (!Objects.equals(now.getName(), old.getName()) || !Objects.equals(now.getDirectory(), old.getDirectory())
                || !Objects.equals(now.getMVSPartName(), old.getMVSPartName()) || !Objects.equals(now.getMVSPartClass(), old.getMVSPartClass()))
                return true;
        }
        // Same members with the same four values: nothing to save.
        return false;
    }
}
