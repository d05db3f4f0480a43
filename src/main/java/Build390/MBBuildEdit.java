package Build390;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Base of the read-only build viewers. It shows the fields every build has (ID, release, driver,
 * build type, description, status) in rows 1 to getBottomRow() of centerPanel; subclasses add
 * their rows below in initializeDialog and fill them in displayBuildInfo. File/Open shows another
 * saved build of the kind (a build.ser under the buildDirectory()), View/Build.log its log.
 */
public abstract class MBBuildEdit extends MBInternalFrame
{
    protected GridBagLayout gridBag;
    protected JPanel centerPanel;
    protected JCheckBox cbControlled, cbDelta;

    private JTextField tfBuildid, tfRelease, tfDriver, tfBuildtype, tfDescription, tfStatus;
    private JMenuItem miBuildLog;
    private MBBuild shownBuild;

    /**
     * @param title     the frame's title
     * @param pFrame    the frame to place the viewer over, or null
     * @param tempBuild the build to show, or null to open one from the File menu
     */
    public MBBuildEdit(String title, JInternalFrame pFrame, MBBuild tempBuild) throws MBBuildException
    {
        super(title, true, null);
        parentFrame = pFrame;
        // Called from this constructor, so a subclass override runs before the subclass's own
        // field initializers. Fields set there with initializers in the subclass are overwritten
        // afterwards.
        initializeDialog();
        displayBuildInfo(tempBuild);
    }

    /** Builds the common rows and the menus; subclasses add their rows after calling it. */
    protected void initializeDialog()
    {
        gridBag = new GridBagLayout();
        centerPanel = new MBInsetPanel(gridBag, 10, 10, 10, 10);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(centerPanel), BorderLayout.CENTER);
        tfBuildid = addRow("Build ID", 1);
        tfRelease = addRow("Release", 2);
        tfDriver = addRow("Driver", 3);
        tfBuildtype = addRow("Build Type", 4);
        tfDescription = addRow("Description", 5);
        tfStatus = addRow("Status", 6);

        JMenuItem miOpen = new JMenuItem("Open...");
        miOpen.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { openBuild(); } });
        // Needs the menu bar to hold a first menu already; "Open..." goes at its top.
        getJMenuBar().getMenu(0).insert(miOpen, 0);
        JMenu viewMenu = new JMenu("View");
        miBuildLog = new JMenuItem("Build.log");
        miBuildLog.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // Uses the build shown at the time of the click. getBuildPath creates the
                        // build folder if it is missing.
                        String log = shownBuild.getBuildPath() + "Build.log";
                        // The check and the viewer run on a new thread, so the event thread does
                        // not wait on the file.
                        if (new File(log).exists()) new MBEdit(log, lep);
                        else problemBox("Information:", "Build.log empty");
                    }
                }).start();
            }
        });
        viewMenu.add(miBuildLog);
        getJMenuBar().add(viewMenu);
    }

    /** Adds a label and a read-only field on the row; returns the field. */
    private JTextField addRow(String label, int row)
    {
        JTextField field = new JTextField(24);
        addRow(label, row, field);
        return field;
    }

    /** Adds a label and its value on the row; a text field is shown read-only. */
    protected void addRow(String label, int row, javax.swing.JComponent value)
    {
        GridBagConstraints c = new GridBagConstraints();
        // Labels take column 1 and values span columns 2 and 3.
        c.gridx = 1;
        c.gridy = row;
        // Every row gets the same weight, so extra height is shared among the rows.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        JLabel rowLabel = new JLabel(label);
        gridBag.setConstraints(rowLabel, c);
        centerPanel.add(rowLabel);
        if (value instanceof JTextField)
        {
            ((JTextField) value).setEditable(false);
            value.setBackground(MBGuiConstants.ColorFieldBackground);
        }
        c.gridx = 2;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBag.setConstraints(value, c);
        centerPanel.add(value);
    }

    /** The last row the common fields use. */
    protected int getBottomRow()
    {
        // Subclasses start their rows at getBottomRow() + 1, so this must match the last row added
        // in initializeDialog.
        return 6;
    }

    /** Shows the build; null leaves the fields as they are. */
    public void displayBuildInfo(MBBuild tempBuild)
    {
        shownBuild = tempBuild;
        // Without a build there is no folder, so Build.log is disabled.
        miBuildLog.setEnabled(tempBuild != null);
        if (tempBuild == null) return;
        // Drops a trailing " (id)" before adding the new one. "View (B00000RS)" then becomes "View
        // (B00000RT)" rather than stacking ids.
        setTitle(getTitle().replaceFirst(" \\(.*\\)$", "") + " (" + tempBuild.get_buildid() + ")");
        tfBuildid.setText(tempBuild.get_buildid());
        tfRelease.setText(tempBuild.get_release());
        // Example: HLQ "ABC", MVS release "R1" and driver "D1" show as "ABC.R1.D1". A null part
        // shows as "null".
        tfDriver.setText(tempBuild.get_hlq() + "." + tempBuild.get_MVSRelease() + "." + tempBuild.get_driver());
        tfBuildtype.setText(tempBuild.get_buildtype());
        tfDescription.setText(tempBuild.get_descr());
        tfStatus.setText(tempBuild.get_status());
    }

    /** The folder, under MBGlobals.Build390_path, that holds the builds of this kind. */
    protected abstract String buildDirectory();

    /** Lets the user pick a saved build of this kind and shows it. */
    private void openBuild()
    {
        JFileChooser chooser = new JFileChooser(MBGlobals.Build390_path + buildDirectory());
        // The user picks the build folder; build.ser inside it is read.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Build folder");
        if (chooser.showOpenDialog(thisFrame) != JFileChooser.APPROVE_OPTION) return;
        final File saved = new File(chooser.getSelectedFile(), "build.ser");
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved));
                    // A file holding another class throws ClassCastException, which ends in the
                    // same error box.
                    MBBuild loaded = (MBBuild) in.readObject();
                    in.close();
                    displayBuildInfo(loaded);
                }
                catch (Exception e)
                {
                    problemBox("Error", "No build of this kind could be read from " + saved + ":\n" + e);
                }
            }
        }).start();
    }
}
