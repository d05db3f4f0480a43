package Build390;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Additional build settings sent with the host build phases: where the build output is
 * transmitted (node.userid and the transmit type) and the one host phase to run (ALL runs every
 * phase of the build type; the phases come from the driver report). Modal; Ok sets them on the build, Cancel leaves the build as it was.
 */
public class MBDriverAddBuildSettings extends MBModalFrame
{
    private MBBuild build;
    private JTextField tfXmitTo = new JTextField(20);
    private JComboBox cbXmitType = new JComboBox(new String[] {"", "LOAD", "OBJECT", "LISTING"});
    /**
     * ALL comes first. The phases of the build type from the driver report are appended after it.
     */
    private JComboBox cbPhase = new JComboBox(new String[] {"ALL"});

    public MBDriverAddBuildSettings(MBBuild tempBuild, MBInternalFrame pFrame) throws MBBuildException
    {
        super("Additional build settings (" + tempBuild.get_buildid() + ")", pFrame, pFrame != null ? pFrame.lep : null);
        build = tempBuild;
        cbXmitType.setEditable(true);
        cbPhase.setEditable(true);
        // The phase list is read once, when the dialog is built. An exception from the report
        // leaves the constructor before the dialog is shown.
        MBDrReport driverRep = new MBDrReport(build, pFrame != null ? pFrame.getStatus() : MBClient.status, lep);
        driverRep.initializeReport(false);
        for (Object phase : driverRep.getPhaseInforamtion(build.get_buildtype()))
            cbPhase.addItem(((Build390.Mainframe.PhaseInformation) phase).getName());
        tfXmitTo.setText(build.get_xmitTo() == null ? "" : build.get_xmitTo());
        cbXmitType.setSelectedItem(build.get_xmitType() == null ? "" : build.get_xmitType());
        // A null phase shows as ALL, which matches accept(), where ALL is stored back as null.
        cbPhase.setSelectedItem(build.get_hostBuildPhase() == null ? "ALL" : build.get_hostBuildPhase());
        tfXmitTo.setBackground(MBGuiConstants.ColorFieldBackground);

        JPanel center = new JPanel(new java.awt.GridBagLayout());
        MBOptionDialog.addRow(center, 0, "Transmit output to (node.userid)", tfXmitTo);
        MBOptionDialog.addRow(center, 1, "Transmit type", cbXmitType);
        MBOptionDialog.addRow(center, 2, "Host build phase to run", cbPhase);

        getContentPane().add("Center", center);
        getContentPane().add("South", MBOptionDialog.okCancelHelp(this, this::accept, "HDRADDSETTINGS", "chapter8_driver_build_options_DriverAddBuildSettings"));
        setVisible(true);
    }

    /** A transmit target must be node.userid; empty entries clear the setting. */
    void accept()
    {
        String xmitTo = tfXmitTo.getText().trim().toUpperCase();
        // The check runs after upper-casing. For example, "node1.user1" passes as NODE1.USER1,
        // while "NODE1" or "A.B.C" fail and the dialog stays open.
        if (xmitTo.length() > 0 && !xmitTo.matches("[A-Z0-9@#$]+\\.[A-Z0-9@#$]+"))
        {
            new MBMsgBox("Syntax Error", "Transmit output to must be node.userid, e.g. NODE1.USER1.", thisFrame);
            return;
        }
        // The combos are editable, so the selected item can be text the user typed in any case.
        String xmitType = ((String) cbXmitType.getSelectedItem()).trim().toUpperCase();
        String phase = ((String) cbPhase.getSelectedItem()).trim().toUpperCase();
        build.set_xmitTo(xmitTo.length() > 0 ? xmitTo : null);
        build.set_xmitType(xmitType.length() > 0 ? xmitType : null);
        // ALL typed in any case is stored as null, meaning every phase runs.
        build.set_hostBuildPhase(phase.length() > 0 && !phase.equals("ALL") ? phase : null);
        dispose();
    }
}
