package Build390.UserInterface.Graphic.Panels;

import Build390.AnimationStatusPanel;
import Build390.MBDBuild;
import Build390.MBGuiConstants;
import Build390.MBInsetPanel;
import Build390.MBInternalFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * One release of an APAR driver build across releases: the release, the APAR driver and its base
 * (shown), the build type and description (editable), and the release's own status line, which
 * the driver creation and build of that release report to.
 */
public class OneLibraryBuildPanel extends AnimationStatusPanel {

    private MBDBuild build = null;
    private JTextField tfBuildtype = new JTextField();
    private JTextField tfDescription = new JTextField();

    public OneLibraryBuildPanel(MBDBuild tempBuild, String baseDriver, MBInternalFrame tempContainer) {
        super(null, tempContainer);
        build = tempBuild;
        // Events logged through this panel's processor also reach the build's log listener.
        lep.addEventListener(build.getLogListener());
        MBInsetPanel fields = new MBInsetPanel(new GridBagLayout(), 5, 5, 5, 5);
        fields.setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(), "Driver build " + build.get_buildid(), 0, 0, null,
                MBGuiConstants.ColorGroupHeading));
        tfBuildtype.setText(build.get_buildtype());
        tfDescription.setText(build.get_descr());
        // labels and values are parallel arrays; their order must match.
        String[] labels = {"Library Release", "APAR Driver", "Base Driver", "Buildtype", "Description"};
        // The APAR driver is shown as hlq.MVSRelease.driver.
        JTextField[] values = {new JTextField(build.get_release()), new JTextField(build.get_hlq() + "." + build.get_MVSRelease() + "." + build.get_driver()),
                new JTextField(baseDriver), tfBuildtype, tfDescription};
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 5, 2, 5);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < labels.length; i++) {
            // Each row puts its label in column 0, unstretched, and its field in column 1, which
            // takes the extra width.
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            fields.add(new JLabel(labels[i]), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            values[i].setColumns(24);
            // Only the rows after index 2 (build type and description) are editable. Reordering
            // the arrays changes which rows can be edited.
            values[i].setEditable(i > 2);
            values[i].setBackground(MBGuiConstants.ColorFieldBackground);
            fields.add(values[i], c);
        }
        add("Center", fields);
    }

    /** Copies the build type and description the user set into the release's driver build. */
    public void setBuildSettings() {
        // A blank build type keeps the build's current one; any other value is stored trimmed and
        // upper-cased.
        if (tfBuildtype.getText().trim().length() > 0) {
            build.set_buildtype(tfBuildtype.getText().trim().toUpperCase());
        }
        // The description is stored as typed, blanks included.
        build.set_descr(tfDescription.getText());
    }
}
