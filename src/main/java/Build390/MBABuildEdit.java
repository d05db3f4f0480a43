/*
 * Adds the APAR-specific rows below the common build viewer's rows and fills them from an
 * MBABuild, so the base class sets up the shared layout and fields and this class only extends
 * them.
 */
package Build390;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Read-only viewer of an APAR build: the common fields plus the defect, APAR, ship-to, PDT,
 * rebuild flag, packaging logic and comments. It shows itself.
 */
public class MBABuildEdit extends MBBuildEdit
{
    JTextField tfDefect, tfApar, tfShipTo, tfPdt, tfRebuild;
    JTextArea taLogics, taComments;
    JCheckBox cbUsermod;

    public MBABuildEdit(JInternalFrame pFrame, MBABuild tempBuild) throws MBBuildException
    {
        super("APAR Build Viewer", pFrame, tempBuild);
        // pack sizes the window to the rows already laid out before it is made visible.
        pack();
        setVisible(true);
    }

    protected void initializeDialog()
    {
        super.initializeDialog();
        // Each new row goes one below the previous, so a bottom row of 5 puts Defect at 6,
        // Comments at 12 and the checkbox at 13.
        int row = getBottomRow();
        tfDefect = field("Defect", ++row);
        tfApar = field("APAR", ++row);
        tfShipTo = field("Ship To", ++row);
        tfPdt = field("PDT", ++row);
        tfRebuild = field("Rebuild", ++row);
        taLogics = area("Logic", ++row);
        taComments = area("Comments", ++row);
        cbUsermod = new JCheckBox("Output as usermod");
        // Disabled, so the checkbox only shows the build's usermod flag and cannot be changed.
        cbUsermod.setEnabled(false);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = ++row;
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(cbUsermod, c);
        centerPanel.add(cbUsermod);
    }

    private JTextField field(String label, int row)
    {
        JTextField field = new JTextField();
        addRow(label, row, field);
        return field;
    }

    private JTextArea area(String label, int row)
    {
        JTextArea area = new JTextArea(3, 24);
        area.setEditable(false);
        area.setBackground(MBGuiConstants.ColorFieldBackground);
        // The scroll pane lets longer text scroll inside the three visible rows.
        addRow(label, row, new JScrollPane(area));
        return area;
    }

    public void displayBuildInfo(MBBuild tempBuild)
    {
        super.displayBuildInfo(tempBuild);
        // A null build passes the cast and leaves the APAR fields as they are; a build of another
        // class makes the cast throw ClassCastException.
        MBABuild build = (MBABuild) tempBuild;
        if (build != null)
        {
            tfDefect.setText(build.getDefect());
            tfApar.setText(build.getAparName());
            tfShipTo.setText(build.getShipTo());
            tfPdt.setText(build.getPdtName());
            tfRebuild.setText(build.getRebuildFlag());
            taLogics.setText(build.getLogics());
            taComments.setText(build.getComments());
            cbUsermod.setSelected(build.getOutputUsermod());
        }
    }

    protected String buildDirectory()
    {
        return MBConstants.APARBUILDDIRECTORY;
    }
}
