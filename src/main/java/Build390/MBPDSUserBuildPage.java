/*
 * Reads a PDS name and member list, prefilled from the build's existing parts, and turns them back
 * into parts. collectParts checks both fields and adds one part per valid member, keyed by member
 * name.
 */
package Build390;

import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A user build of members of a PDS on the host: the PDS and its members (blank or comma
 * separated) in the part class; Build builds them from the PDS.
 */
public class MBPDSUserBuildPage extends MBUserBuildPage
{
    JTextField tfPDS = new JTextField(30);
    JTextField tfMembers = new JTextField(30);

    public MBPDSUserBuildPage(MBUBuild tempBuild, Point location) throws MBBuildException
    {
        super("PDS User Build", tempBuild, location, "chapter8_user_build_PDSUserBuildPage");
        if (build.getPartInfoHash() != null)
        {
            String members = "";
            // Parts are read in sorted key order. The PDS field ends up with the last part's
            // directory, and the members are joined by blanks.
            for (Iterator parts = new TreeSet(build.getPartInfoHash().keySet()).iterator(); parts.hasNext();)
            {
                MBPartInfo onePart = (MBPartInfo) build.getPartInfoHash().get(parts.next());
                tfPDS.setText(onePart.getDirectory());
                members += onePart.getMVSPartName() + " ";
            }
            tfMembers.setText(members.trim());
        }
        display();
    }

    JPanel partsPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Parts in a PDS"));
        tfPDS.setBackground(MBGuiConstants.ColorFieldBackground);
        tfMembers.setBackground(MBGuiConstants.ColorFieldBackground);
        MBOptionDialog.addRow(panel, 0, "PDS", tfPDS);
        MBOptionDialog.addRow(panel, 1, "Members", tfMembers);
        return panel;
    }

    /**
     * Returns the error text, one line per problem, or an empty string when all is valid. Valid
     * members still go into parts when other entries fail. For example, PDS "my.lib" with members
     * "a1, 9x" gives MY.LIB, part A1 and an error for 9X.
     */
    String collectParts(Hashtable parts)
    {
        String pds = tfPDS.getText().trim().toUpperCase();
        String errorData = "";
        // Each dot-separated qualifier has 1 to 8 characters and starts with a letter, @, # or $.
        if (pds.length() == 0) errorData = "You must fill in the PDS.\n";
        else if (!pds.matches("[A-Z@#$][A-Z0-9@#$-]{0,7}(\\.[A-Z@#$][A-Z0-9@#$-]{0,7})*")) errorData = "The PDS " + pds + " is not a dataset name.\n";
        // Blanks and commas both separate, so "A,B C" gives A, B and C. A repeated member replaces
        // its earlier entry.
        StringTokenizer members = new StringTokenizer(tfMembers.getText().toUpperCase(), " ,");
        if (!members.hasMoreTokens()) errorData += "You must fill in at least one member.\n";
        while (members.hasMoreTokens())
        {
            String member = members.nextToken();
            if (!member.matches("[A-Z@#$][A-Z0-9@#$]{0,7}")) errorData += "The member " + member + " is not an MVS member name.\n";
            else parts.put(member, part(member, pds, member));
        }
        return errorData;
    }
}
