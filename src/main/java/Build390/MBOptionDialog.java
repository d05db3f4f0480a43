package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The build options sent with each host build phase (DRVRBLD): automatic build of dependents,
 * the highest return code a phase may end with, force, listings, job purge, and whether the
 * driver check phase is skipped. A build whose options were never set starts from the driver's
 * "Default Control settings" of the driver report. Modal; Ok sets the options on the build (and
 * marks them set), Cancel leaves the build as it was.
 */
public class MBOptionDialog extends MBModalFrame
{
    private static final String[] YESNO = {"YES", "NO"};
    private MBBuild build;
    private JComboBox cbAutobuild = new JComboBox(YESNO);
    private JComboBox cbBuildcc = new JComboBox(new String[] {"0", "4", "8", "12", "16"});
    private JComboBox cbForce = new JComboBox(YESNO);
    private JComboBox cbListgen = new JComboBox(YESNO);
    private JComboBox cbPurge = new JComboBox(YESNO);
    private JCheckBox cbSkipDriverCheck = new JCheckBox("Skip Driver Check phase");

    public MBOptionDialog(MBInternalFrame pFrame, MBBuild tempBuild, LogEventProcessor tempLep) throws MBBuildException
    {
        super("Build Options (" + tempBuild.get_buildid() + ")", pFrame, tempLep);
        build = tempBuild;
        // The return code box is editable so values outside the list can be typed; accept checks
        // that the entry is a number.
        cbBuildcc.setEditable(true);
        // The build's own fields are the starting values. When the options were never set, the
        // driver's default settings overwrite them.
        Hashtable values = build.dumpFields();
        if (!build.get_optionsSet())
        {
            // Without a parent frame, the client's status is used.
            MBDrReport driverRep = new MBDrReport(build, pFrame != null ? pFrame.getStatus() : MBClient.status, lep);
            driverRep.initializeReport(false);
            if (driverRep.getDefSetting() != null)
            {
                for (Object key : driverRep.getDefSetting().keySet())
                    values.put(key.toString().trim().toUpperCase(), driverRep.getDefSetting().get(key));
            }
        }
        // A missing key keeps the box on its first item, "YES" or "0".
        select(cbAutobuild, values.get("AUTOBUILD"));
        select(cbBuildcc, values.get("BUILDCC"));
        select(cbForce, values.get("FORCE"));
        select(cbListgen, values.get("LISTGEN"));
        select(cbPurge, values.get("PURGEJOBS"));
        cbSkipDriverCheck.setSelected(build.get_skipdcheck());

        JPanel center = new JPanel(new GridBagLayout());
        addRow(center, 0, "Automatic build", cbAutobuild);
        addRow(center, 1, "Highest phase return code", cbBuildcc);
        addRow(center, 2, "Force build of all parts", cbForce);
        addRow(center, 3, "Generate listings", cbListgen);
        addRow(center, 4, "Purge successful jobs", cbPurge);
        addRow(center, 5, null, cbSkipDriverCheck);

        getContentPane().add("Center", center);
        getContentPane().add("South", okCancelHelp(this, this::accept, "HDROPTIONS", "chapter8_build_options_OptionDialog"));
        setVisible(true);
    }

    /** Takes the entries into the build; a return code that is not a number keeps the dialog open. */
    void accept()
    {
        // The item is a String whether it was picked from the list or typed.
        String cc = ((String) cbBuildcc.getSelectedItem()).trim();
        // The entry must be one or more digits: empty text, signs and inner blanks fail. There is
        // no range check, so "20" or "08" passes.
        if (!cc.matches("[0-9]+"))
        {
            // The message box is modal. After it closes, the dialog stays open for a correction.
            new MBMsgBox("Syntax Error", "The highest phase return code must be a number.", thisFrame);
            return;
        }
        Hashtable options = new Hashtable();
        options.put("AUTOBUILD", cbAutobuild.getSelectedItem());
        options.put("BUILDCC", cc);
        options.put("FORCE", cbForce.getSelectedItem());
        options.put("LISTGEN", cbListgen.getSelectedItem());
        options.put("PURGEJOBS", cbPurge.getSelectedItem());
        // The check box is stored as a "YES"/"NO" string, like the other options.
        options.put("SKIPDCHECK", cbSkipDriverCheck.isSelected() ? "YES" : "NO");
        build.setOptions(options);
        dispose();
    }

    private static void select(JComboBox box, Object value)
    {
        // The value is trimmed and upper-cased, so "yes " selects YES. In a non-editable box, a
        // value not in the list leaves the selection as it was.
        if (value != null) box.setSelectedItem(value.toString().trim().toUpperCase());
    }

    /**
     * Lays out one row: the label first, then the field, which stretches horizontally. A null
     * label leaves only the field in the row, as for the check box.
     */
    static void addRow(JPanel panel, int row, String label, JComponent field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 5, 2, 5);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(field, c);
    }

    /** The Ok/Cancel/Help row of the dialogs: Ok runs ok, Cancel disposes the dialog, Help shows the topic. */
    public static MBButtonPanel okCancelHelp(final MBModalFrame dialog, final Runnable ok, final String helpHeader, final String helpTopic)
    {
        JButton btOk = new JButton("Ok");
        JButton btCancel = new JButton("Cancel");
        JButton btHelp = new JButton("Help");
        btOk.setForeground(MBGuiConstants.ColorActionButton);
        btHelp.setForeground(MBGuiConstants.ColorHelpButton);
        // Ok only runs ok. Whether the dialog closes is up to ok; accept disposes only on valid
        // input.
        btOk.addActionListener(e -> ok.run());
        btCancel.addActionListener(e -> dialog.dispose());
        btHelp.addActionListener(e -> MBUtilities.ShowHelp(helpHeader, helpTopic));
        Vector buttons = new Vector();
        buttons.add(btOk);
        buttons.add(btCancel);
        return new MBButtonPanel(btHelp, null, buttons);
    }
}
