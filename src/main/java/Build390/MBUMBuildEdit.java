/*
 * Shows a usermod build read-only in a dialog built on MBBuildEdit: initializeDialog adds the
 * usermod rows below the common ones, and displayBuildInfo fills the common fields through the
 * base class and then these rows from an MBUMBuild.
 */
package Build390;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Read-only viewer of a usermod build: the common fields plus the source (staging level or
 * track), ship-to, destination PDS, the usermods built and the tracks not yet built. The caller
 * shows it.
 */
public class MBUMBuildEdit extends MBBuildEdit
{
    JTextField tfSource, tfShipTo, tfPds;
    JList usermodList, unbuiltList;
    JCheckBox cbDryRun, cbOneUsermod;

    public MBUMBuildEdit(JInternalFrame pFrame, MBUMBuild tempBuild) throws MBBuildException
    {
        super("Usermod Build Viewer", pFrame, tempBuild);
        pack();
    }

    protected void initializeDialog()
    {
        super.initializeDialog();
        // getBottomRow is the last row the base class used, and each ++row puts the next field
        // below it, so the rows added here never overlap the common fields.
        int row = getBottomRow();
        tfSource = new JTextField();
        addRow("Source", ++row, tfSource);
        tfShipTo = new JTextField();
        addRow("Ship To", ++row, tfShipTo);
        tfPds = new JTextField();
        addRow("Destination PDS", ++row, tfPds);
        usermodList = new JList();
        addRow("Usermods", ++row, new JScrollPane(usermodList));
        unbuiltList = new JList();
        addRow("Unbuilt Tracks", ++row, new JScrollPane(unbuiltList));
        JPanel flags = new JPanel();
        cbDryRun = new JCheckBox("Dry run");
        // Both check boxes are disabled, so they only show the build's flags and the user cannot
        // change them.
        cbDryRun.setEnabled(false);
        flags.add(cbDryRun);
        cbOneUsermod = new JCheckBox("One usermod");
        cbOneUsermod.setEnabled(false);
        flags.add(cbOneUsermod);
        addRow("", ++row, flags);
    }

    public void displayBuildInfo(MBBuild tempBuild)
    {
        super.displayBuildInfo(tempBuild);
        // A build that is not an MBUMBuild makes this cast throw ClassCastException; a null build
        // passes the cast and the check below leaves the usermod fields as they were.
        MBUMBuild build = (MBUMBuild) tempBuild;
        if (build != null)
        {
            // The source reads "Level " plus the staging level for a level source, otherwise
            // "Track " plus the track to build.
            if (build.isLevelSource()) tfSource.setText("Level " + build.getStagingLevel());
            else tfSource.setText("Track " + build.getTrackToBuild());
            tfShipTo.setText(build.getShipTo());
            // A build without a destination PDS shows an empty field rather than a stale name.
            tfPds.setText(build.isDestinationPDS() ? build.getDestinationPDSName() : "");
            // Only the usermod names, the keys of the usermod hash, are listed, in the order the
            // hash's key set gives.
            usermodList.setListData(new Vector(build.getUsermodHash().keySet()));
            unbuiltList.setListData(build.getUnbuiltTracks());
            cbDryRun.setSelected(build.getUsermodDryRun());
            cbOneUsermod.setSelected(build.isBuildOneUsermod());
        }
    }

    protected String buildDirectory()
    {
        return MBConstants.USERMODBUILDDIRECTORY;
    }
}
