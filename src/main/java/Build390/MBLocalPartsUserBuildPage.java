/*
 * Lets a user list local files for a build and turns them into parts keyed by member name. The
 * files model is the shared state: the constructor seeds it from the build's part hash, the Add
 * and Remove buttons from partsPanel edit it, and collectParts reads it. collectParts derives and
 * checks each member name, puts accepted parts into the caller's Hashtable and returns the
 * problems as text.
 */
package Build390;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A user build of local files: Add... picks files, each becomes the member of its base name (upper
 * case, at most 8 characters) in the part class; Build uploads and builds them.
 */
public class MBLocalPartsUserBuildPage extends MBUserBuildPage
{
    /**
     * Entries must be path Strings, since collectParts casts each one to String.
     */
    DefaultListModel files = new DefaultListModel();
    private JList fileList = new JList(files);

    public MBLocalPartsUserBuildPage(MBUBuild tempBuild, Point location) throws MBBuildException
    {
        super("Local Parts User Build", tempBuild, location, "chapter8_user_build_LocalPartsUserBuildPage");
        if (build.getPartInfoHash() != null)
        {
            for (Iterator parts = build.getPartInfoHash().values().iterator(); parts.hasNext();)
            {
                MBPartInfo onePart = (MBPartInfo) parts.next();
                // Rebuilds each stored part's path from its directory and name, so a reopened
                // build shows its files.
                files.addElement(new File(onePart.getDirectory(), onePart.getName()).getPath());
            }
        }
        display();
    }

    JPanel partsPanel()
    {
        JButton btAdd = new JButton("Add...");
        JButton btRemove = new JButton("Remove");
        btAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                MBFileChooser chooser = new MBFileChooser();
                chooser.setMultiSelectionEnabled(true);
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setDialogTitle("Select the local parts");
                if (chooser.showDialog(thisFrame, "Add") == JFileChooser.APPROVE_OPTION)
                {
                    File[] chosen = chooser.getSelectedFiles();
                    // A file already listed under the same absolute path is skipped, so choosing
                    // it again adds no duplicate.
                    for (int i = 0; i < chosen.length; i++)
                        if (!files.contains(chosen[i].getAbsolutePath())) files.addElement(chosen[i].getAbsolutePath());
                }
            }
        });
        btRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                Object[] selected = fileList.getSelectedValues();
                // Removal is by value, not index, so taking out earlier entries does not shift
                // which ones go next.
                for (int i = 0; i < selected.length; i++) files.removeElement(selected[i]);
            }
        });
        JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
        buttons.add(btAdd);
        buttons.add(btRemove);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createTitledBorder("Local parts"));
        panel.add(new JScrollPane(fileList), BorderLayout.CENTER);
        panel.add(east, BorderLayout.EAST);
        return panel;
    }

    String collectParts(Hashtable parts)
    {
        // An empty list gives one error line and adds nothing to parts.
        if (files.isEmpty()) return "You must add at least one local part.\n";
        String errorData = "";
        for (int i = 0; i < files.size(); i++)
        {
            File file = new File((String) files.get(i));
            // Cuts at the first dot only when it is past position 0: pay.main.c gives pay, while
            // .profile keeps its whole name.
            String member = file.getName().indexOf('.') > 0 ? file.getName().substring(0, file.getName().indexOf('.')) : file.getName();
            // Example: my-prog_v2 becomes MY-PROG_V2, then loses every character outside A-Z, 0-9,
            // @, # and $ to give MYPROGV2.
            member = member.toUpperCase().replaceAll("[^A-Z0-9@#$]", "");
            // Longer names keep their first 8 characters: CUSTOMERREPORT gives CUSTOMER.
            member = member.length() > 8 ? member.substring(0, 8) : member;
            // Checks run in order, and the first that fails adds a line and skips the file:
            // missing file, then a name that is empty or starts with a digit (9lives.c gives
            // 9LIVES), then a member already in parts.
            if (!file.isFile()) errorData += "The local part " + file + " does not exist.\n";
            else if (member.length() == 0 || Character.isDigit(member.charAt(0))) errorData += "The name of " + file + " gives no MVS member name.\n";
            else if (parts.containsKey(member)) errorData += "The local parts " + file + " and " + ((MBPartInfo) parts.get(member)).getName() + " both give member " + member + ".\n";
            else parts.put(member, part(file.getName(), file.getParent(), member));
        }
        // Empty when every file became a part; otherwise parts still holds the files that passed.
        return errorData;
    }
}
