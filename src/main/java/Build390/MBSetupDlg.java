/*
 * Edits three kinds of server entries, each kept in a working vector with a current index, plus
 * the editor choice and the service path. The constructor copies the vectors and indexes from
 * MBSetup, builds a list panel per kind and the editor panel, then draws the lists. Each list's
 * buttons and double-click lead to editEntry, removeEntry or makeCurrent, which change entries and
 * current and then call refreshLists. doSave passes the vectors and indexes to the setup in one
 * hash, sets the editor fields and writes the setup.
 */
package Build390;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The setup: the library servers (families), build servers (mainframes) and service servers, one
 * of each being the current one, the editor and the service path. It edits copies of the lists;
 * Save puts them in the setup and writes it to the setup file (misc/client.ser), Close drops
 * them. It does not block its opener.
 */
public class MBSetupDlg extends MBInternalFrame
{
    /**
     * These index entries, current and lists, and pick the word in KINDS used in messages and
     * button names.
     */
    private static final int LIBRARY = 0, MAINFRAME = 1, SERVICE = 2;
    private static final String[] KINDS = {"library", "build server", "service server"};

    private MBSetup setup;
    private Vector[] entries = new Vector[3];
    /**
     * Current index per kind. It is -1 after the current entry is removed from a kind that is then
     * empty, and adding an entry sets a negative index to 0.
     */
    private int[] current = new int[3];
    private JList[] lists = new JList[3];

    private JCheckBox cbDefaultEditor = new JCheckBox("Use the built-in editor");
    private JTextField tfEditor = new JTextField(30);
    private JTextField tfServicePath = new JTextField(30);
    private JButton btSave = new JButton("Save");
    private JButton btClose = new JButton("Close");
    private JButton btHelp = new JButton("Help");

    /**
     * @param pFrame    the frame to place the dialog over, or null
     * @param tempSetup the setup to edit
     */
    public MBSetupDlg(JInternalFrame pFrame, MBSetup tempSetup)
    {
        super("Build/390 Setup", true, null);
        parentFrame = pFrame;
        setup = tempSetup;
        // Vector.clone is shallow, so adding, removing or replacing entries here leaves the
        // setup's own vectors unchanged until doSave hands these over.
        entries[LIBRARY] = (Vector) setup.GetFamilyInfoVector().clone();
        entries[MAINFRAME] = (Vector) setup.GetMainframeInfoVector().clone();
        entries[SERVICE] = (Vector) setup.GetBpsInfoVector().clone();
        current[LIBRARY] = setup.getCurrentFamIndex();
        current[MAINFRAME] = setup.getCurrentMainframeIndex();
        current[SERVICE] = setup.getCurrentBpsIndex();

        // gridx 0 with the default relative gridy stacks each panel below the one before. The
        // three lists share extra height through weighty 1, and the editor panel keeps its
        // preferred height.
        JPanel center = new MBInsetPanel(new GridBagLayout(), 5, 5, 5, 5);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        center.add(listPanel("Library servers (families)", LIBRARY), c);
        center.add(listPanel("Build servers (mainframes)", MAINFRAME), c);
        center.add(listPanel("Service servers", SERVICE), c);
        c.weighty = 0;
        center.add(otherPanel(), c);
        getContentPane().add(center, BorderLayout.CENTER);
        // This must come after the listPanel calls, because refreshLists uses the JList of each
        // kind, which is null until then.
        refreshLists();

        btSave.setForeground(MBGuiConstants.ColorActionButton);
        btHelp.setForeground(MBGuiConstants.ColorHelpButton);
        btSave.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { doSave(); } });
        btClose.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { dispose(); } });
        btHelp.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { MBUtilities.ShowHelp("HDRSUY", "chapter4_settingup_server"); } });
        Vector actionButtons = new Vector();
        actionButtons.addElement(btSave);
        actionButtons.addElement(btClose);
        addButtonPanel(btHelp, actionButtons);
        // Close already leaves without saving, so the Cancel button of the base button panel is
        // hidden.
        btnCancel.setVisible(false);
        pack();
        setVisible(true);
    }

    /** A titled list with Add, Edit, Remove and Make Current. */
    private JPanel listPanel(String title, final int kind)
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        lists[kind] = new JList();
        lists[kind].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lists[kind].setVisibleRowCount(3);
        lists[kind].setBackground(MBGuiConstants.ColorFieldBackground);
        // A double-click does the same as Edit... on the row under the selection.
        lists[kind].addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2) editEntry(kind, false);
            }
        });
        panel.add(new JScrollPane(lists[kind]), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 2));
        String[] labels = {"Add...", "Edit...", "Remove", "Make Current"};
        for (int i = 0; i < labels.length; i++)
        {
            // which keeps this button's position in labels for its listener: 0 Add, 1 Edit, 2
            // Remove, 3 Make Current.
            final int which = i;
            JButton button = new JButton(labels[i]);
            // Names are unique across the dialog, for example "build server Remove".
            button.setName(KINDS[kind] + " " + labels[i]);
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (which == 0) editEntry(kind, true);
                    else if (which == 1) editEntry(kind, false);
                    else if (which == 2) removeEntry(kind);
                    else makeCurrent(kind);
                }
            });
            buttons.add(button);
        }
        panel.add(buttons, BorderLayout.EAST);
        return panel;
    }

    /** The editor and the service path. */
    private JPanel otherPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Editor and service"));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 5, 2, 5);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        cbDefaultEditor.setSelected(setup.IsDefaultEditorSelected());
        panel.add(cbDefaultEditor, c);
        c.gridwidth = 1;
        c.gridy = 1;
        panel.add(new JLabel("Editor program"), c);
        c.gridy = 2;
        panel.add(new JLabel("Service path"), c);
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        tfEditor.setText(setup.GetEditor());
        tfEditor.setBackground(MBGuiConstants.ColorFieldBackground);
        panel.add(tfEditor, c);
        c.gridy = 2;
        tfServicePath.setText(setup.GetB390ServicePath());
        tfServicePath.setBackground(MBGuiConstants.ColorFieldBackground);
        panel.add(tfServicePath, c);
        c.gridx = 2;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridy = 1;
        // The editor browse button picks a file, and the service path browse button picks a
        // directory.
        panel.add(browseButton(tfEditor, JFileChooser.FILES_ONLY), c);
        c.gridy = 2;
        panel.add(browseButton(tfServicePath, JFileChooser.DIRECTORIES_ONLY), c);
        // The editor field can be used only when the built-in editor is off, and the listener
        // keeps it in step.
        tfEditor.setEnabled(!cbDefaultEditor.isSelected());
        cbDefaultEditor.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { tfEditor.setEnabled(!cbDefaultEditor.isSelected()); } });
        return panel;
    }

    private JButton browseButton(final JTextField field, final int mode)
    {
        JButton button = new JButton("Browse...");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The chooser opens at the path already in the field, and the field is left as it
                // was unless a choice is approved.
                JFileChooser chooser = new JFileChooser(field.getText());
                chooser.setFileSelectionMode(mode);
                if (chooser.showOpenDialog(thisFrame) == JFileChooser.APPROVE_OPTION)
                    field.setText(chooser.getSelectedFile().getPath());
            }
        });
        return button;
    }

    /** The list lines; the current entry is marked with a star. */
    private void refreshLists()
    {
        // setListData clears the selection, so the old index is restored when it is still in
        // range. With three rows and row 2 selected, removing row 2 leaves two lines, and nothing
        // is selected.
        for (int kind = 0; kind < 3; kind++)
        {
            Vector lines = new Vector();
            for (int i = 0; i < entries[kind].size(); i++)
                lines.addElement((i == current[kind] ? "* " : "   ") + describe(kind, entries[kind].elementAt(i)));
            int selected = lists[kind].getSelectedIndex();
            lists[kind].setListData(lines);
            if (selected < lines.size()) lists[kind].setSelectedIndex(selected);
        }
    }

    /**
     * Casts the entry by kind. Any kind other than LIBRARY or MAINFRAME is treated as a service
     * server.
     */
    private String describe(int kind, Object entry)
    {
        if (kind == LIBRARY)
        {
            MBLibraryInfo lib = (MBLibraryInfo) entry;
            return lib.getLibraryAddressFullFormat() + "  user " + lib.getLibraryUsername()
                   + "  config RMI port " + lib.getLibraryRMIPortAsString()
                   + (lib.isUsingPasswordAuthentication() ? "  password authentication" : "");
        }
        if (kind == MAINFRAME)
        {
            MBMainframeInfo mf = (MBMainframeInfo) entry;
            return mf.getMainframeAddress() + ":" + mf.getMainframePort() + "  user " + mf.getMainframeUsername()
                   + "  account " + mf.getMainframeAccountInfo();
        }
        MBBpsInfo bps = (MBBpsInfo) entry;
        return bps.getHost() + ":" + bps.getPort() + "  release in service " + bps.getRelInService();
    }

    /** Adds an entry, or edits the selected one, through the entry dialog of its kind. */
    private void editEntry(int kind, boolean add)
    {
        // Add ignores the selection, while Edit needs one.
        int index = lists[kind].getSelectedIndex();
        if (!add && index < 0)
        {
            problemBox("Setup", "Select a " + KINDS[kind] + " first.");
            return;
        }
        Object entry = null;
        if (kind == LIBRARY)
        {
            MBNewFamilyDialog dialog;
            if (add) dialog = new MBNewFamilyDialog(thisFrame);
            else
            {
                MBLibraryInfo old = (MBLibraryInfo) entries[kind].elementAt(index);
                dialog = new MBNewFamilyDialog(thisFrame, old.getLibraryName(), old.getLibraryAddress(),
                                               old.getLibraryCMVCPortAsString(), old.getLibraryUsername(),
                                               old.getLibraryRMIPortAsString(), Boolean.valueOf(old.isUsingPasswordAuthentication()));
            }
            // When the dialog yields no family name, entry stays null and nothing changes.
            if (dialog.getFamName() != null)
                entry = new MBLibraryInfo(dialog.getFamName(), dialog.getFamAdr(), dialog.getFamPort(),
                                          dialog.getFamUsername(), dialog.getFamRMIPort(), dialog.isUsingPasswordAuth());
        }
        else if (kind == MAINFRAME)
        {
            entry = askMainframe(add ? null : (MBMainframeInfo) entries[kind].elementAt(index));
        }
        else
        {
            MBNewBpsDialog dialog;
            // The service dialog does not ask for the RMI server port. An edit keeps the old one,
            // and a new entry gets an empty string.
            String rmiPort = "";
            if (add) dialog = new MBNewBpsDialog(thisFrame);
            else
            {
                MBBpsInfo old = (MBBpsInfo) entries[kind].elementAt(index);
                rmiPort = old.getRmiServerPort();
                dialog = new MBNewBpsDialog(thisFrame, old.getHost(), old.getPort(), old.getRelInService());
            }
            if (dialog.getHost() != null)
                entry = new MBBpsInfo(dialog.getHost(), dialog.getPort(), dialog.getRelService(), rmiPort);
        }
        // A null entry from any dialog leaves the lists as they are.
        if (entry == null) return;
        if (add)
        {
            entries[kind].addElement(entry);
            // The first entry added to a kind with no current entry becomes current.
            if (current[kind] < 0) current[kind] = 0;
            index = entries[kind].size() - 1;
        }
        else entries[kind].setElementAt(entry, index);
        refreshLists();
        // The added or edited row is selected after the redraw, since refreshLists may have
        // restored a different index.
        lists[kind].setSelectedIndex(index);
    }

    /**
     * Asks for a build server (host, port, user ID and account) until the values are valid; null
     * when cancelled. Stored upper-case, as the HOSTNAME, UID and ACCT keys are.
     */
    private MBMainframeInfo askMainframe(MBMainframeInfo old)
    {
        String[] labels = {"Hostname", "Port", "User ID", "Account"};
        JTextField[] fields = new JTextField[labels.length];
        // The same panel is shown again after an error, so the user's typing is kept between
        // tries.
        JPanel panel = new JPanel(new GridLayout(labels.length, 2, 10, 5));
        for (int i = 0; i < labels.length; i++)
        {
            panel.add(new JLabel(labels[i]));
            panel.add(fields[i] = new JTextField(20));
        }
        if (old != null)
        {
            fields[0].setText(old.getMainframeAddress());
            fields[1].setText(old.getMainframePort());
            fields[2].setText(old.getMainframeUsername());
            fields[3].setText(old.getMainframeAccountInfo());
        }
        // The loop repeats while OK is pressed with invalid values. Cancel or closing ends it with
        // null.
        while (JOptionPane.showInternalConfirmDialog(thisFrame, panel, "Build Server Setup Information",
                                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            String errorMessage = "";
            for (int i = 0; i < labels.length; i++)
                if (fields[i].getText().trim().length() == 0) errorMessage += "You must enter the " + labels[i] + ".\n";
            if (fields[0].getText().trim().indexOf(' ') > -1) errorMessage += "The hostname must not contain spaces.\n";
            // Empty text matches [0-9]*, but the check above already reports it. For example,
            // "80a" fails here.
            if (!fields[1].getText().trim().matches("[0-9]*")) errorMessage += "The port must be numerical.\n";
            // The port is stored trimmed but not upper-cased.
            if (errorMessage.length() == 0)
                return new MBMainframeInfo(fields[0].getText().trim().toUpperCase(), fields[1].getText().trim(),
                                           fields[2].getText().trim().toUpperCase(), fields[3].getText().trim().toUpperCase());
            problemBox("Error", errorMessage);
        }
        return null;
    }

    private void removeEntry(int kind)
    {
        int index = lists[kind].getSelectedIndex();
        if (index < 0)
        {
            problemBox("Setup", "Select a " + KINDS[kind] + " first.");
            return;
        }
        entries[kind].removeElementAt(index);
        // Removing a row above the current one moves current down by one, so the star stays on the
        // same entry. For example, with current 2, removing row 0 makes current 1. Removing the
        // current row makes the first row current, or -1 when the list is empty.
        if (index < current[kind]) current[kind]--;
        else if (index == current[kind]) current[kind] = entries[kind].isEmpty() ? -1 : 0;
        refreshLists();
    }

    private void makeCurrent(int kind)
    {
        int index = lists[kind].getSelectedIndex();
        if (index < 0)
        {
            problemBox("Setup", "Select a " + KINDS[kind] + " first.");
            return;
        }
        // This changes only the working index and becomes part of the setup when Save is pressed.
        current[kind] = index;
        refreshLists();
    }

    /** Puts the lists, the current entries, the editor and the service path in the setup and saves it. */
    private void doSave()
    {
        // The trim is used only for this emptiness check. The editor text is stored as typed
        // below.
        if (!cbDefaultEditor.isSelected() && tfEditor.getText().trim().length() == 0)
        {
            problemBox("Error", "You must enter an editor program, or use the built-in editor.");
            return;
        }
        Hashtable values = new Hashtable();
        values.put("FAMSETTINGS", entries[LIBRARY]);
        values.put("MAINFRAMESETTINGS", entries[MAINFRAME]);
        values.put("BPSSETTINGS", entries[SERVICE]);
        values.put("CURRENTFAMINFO", new Integer(current[LIBRARY]));
        values.put("CURRENTMAINFRAMEINFO", new Integer(current[MAINFRAME]));
        values.put("CURRENTBPSINFO", new Integer(current[SERVICE]));
        // If the setup rejects the hash, the exception is logged and the dialog stays open with
        // the editor and path not yet set.
        try
        {
            setup.setValuesFromHash(values);
        }
        catch (MBBuildException mbe)
        {
            lep.LogException(mbe);
            return;
        }
        // The editor fields are set only after the lists are accepted, and then SaveSetup writes
        // everything to the setup file.
        setup.SetDefaultEditorSelected(cbDefaultEditor.isSelected());
        setup.SetEditor(tfEditor.getText());
        setup.SetB390ServicePath(tfServicePath.getText());
        setup.SaveSetup();
        lep.LogPrimaryInfo("Setup", "The setup was saved in " + MBClient.iniFile, false);
        dispose();
    }
}
