/*
 * Builds a window with a row of buttons above a split pane holding the settings table and a log
 * area. Reading the release list, reading settings and writing settings each go through a worker
 * object whose run() is called directly, so the work happens on the calling thread; the buttons
 * that reach the server therefore start a new thread first. Results and errors come back as events
 * on lep, whose window listener posts them to the event thread. The fields family, user, password,
 * usePassAuth, release and releases are shared between the event thread and these worker threads.
 * A family must be set before releases can be listed, and a release must be loaded before a save;
 * after a save the table is reloaded from the server.
 */
package Build390.configAdmin;

import Build390.LogProcess.LogEvent;
import Build390.LogProcess.LogEventListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBLibraryInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The settings editor: connects to a family's library server (family@host@rmiPort), lists its
 * releases, shows the RELEASE and COMPONENT settings of the chosen release as rows of realm,
 * section, key and value, and saves the edited rows back (also to other releases). The library
 * calls run on their own threads, so the window stays live; results and errors go to the log pane.
 */
public class configAdminFrame extends JFrame {
    /**
     * The column-0 combo offers only these names, and save builds its outgoing tables from exactly
     * these names.
     */
    private static final String[] REALMS = {"RELEASE", "COMPONENT"};
    /**
     * An empty family means none has been chosen yet, and chooseRelease tests for that. save
     * splits family on '@' into three parts. release stays null until a load succeeds.
     */
    private String family = "", user = "", password = "", release = null;
    private boolean usePassAuth = false;
    /**
     * The release list from the last chooseRelease; the copy dialog offers these as targets.
     */
    private Vector releases = new Vector();
    /**
     * load replaces the rows and columns wholesale, and save reads the rows back one by one.
     */
    private DefaultTableModel settings = new DefaultTableModel(new String[] {"Realm", "Section", "Key", "Value"}, 0);
    private JTable table = new JTable(settings);
    private JTextArea logArea = new JTextArea(6, 60);
    /**
     * Sends each log call to the file listener, the database listener and guiListener, in the
     * order the constructor adds them.
     */
    private LogEventProcessor lep = new LogEventProcessor();
    private LogEventListener guiListener = new LogEventListener() {
        public void handleLogEvent(final LogEvent event) {
            // Only this listener drops SECONDARY events when detail debug is off; it does not stop
            // lep from passing them to the other listeners.
            if (event.getType() == LogEvent.SECONDARY && !configAdminTool.getDetailDebug()) {
                return;
            }
            // Events arrive on worker threads, so the text area and the dialog are touched only
            // from the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    logArea.append(event.getTitle() + " " + event.getMessage() + "\n");
                    // Exceptions and events flagged for the user also open a dialog, with the
                    // error icon only for exceptions.
                    if (event.getType() == LogEvent.EXCEPTION || event.isShowToUser()) {
                        JOptionPane.showMessageDialog(configAdminFrame.this, event.getMessage(), event.getTitle(),
                                event.getType() == LogEvent.EXCEPTION ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });
        }
    };

    public configAdminFrame() {
        super("Build390 Configuration");
        // Registration order is the order in which lep delivers to the listeners.
        lep.addEventListener(configAdminTool.getGlobalLogFileListener());
        lep.addEventListener(configAdminTool.getGlobalLogDBListener());
        lep.addEventListener(guiListener);
        // With a combo as the editor, a realm cell can only be set to RELEASE or COMPONENT. load
        // sets this editor again after it rebuilds the columns.
        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox(REALMS)));
        logArea.setEditable(false);

        Box buttons = Box.createHorizontalBox();
        // Runs on the event thread because it opens a dialog. chooseFamily then starts its own
        // thread for the server call.
        buttons.add(button("Family...", false, new Runnable() {
            public void run() { chooseFamily(); }
        }));
        // Release, Save and Copy call the library server, so each click gets a new thread.
        buttons.add(button("Release...", true, new Runnable() {
            public void run() { chooseRelease(); }
        }));
        buttons.add(button("Add setting", false, new Runnable() {
            // New rows start in the RELEASE realm with an empty section, key and value.
            public void run() { settings.addRow(new String[] {"RELEASE", "", "", ""}); }
        }));
        buttons.add(button("Remove setting", false, new Runnable() {
            public void run() {
                int[] rows = table.getSelectedRows();
                // Rows are removed from the highest index down so that earlier removals do not
                // shift the ones still pending. For example, with rows 1 and 3 selected, row 3
                // goes first and row 1 is still row 1.
                for (int i = rows.length - 1; i >= 0; i--) {
                    settings.removeRow(rows[i]);
                }
            }
        }));
        buttons.add(button("Save", true, new Runnable() {
            // Saves only to the loaded release. If no release is loaded, this is a one-element
            // vector holding null, and save stops before using it.
            public void run() { save(new Vector(Arrays.asList(release))); }
        }));
        buttons.add(button("Copy to releases...", true, new Runnable() {
            public void run() {
                // Opens with no target preselected and offers the last listed releases; a null
                // result skips the save.
                Vector targets = new EnumeratedSelectionDialog("Copy settings of " + release + " to", configAdminFrame.this,
                        new Vector(), releases).getSelectedStrings();
                if (targets != null) {
                    save(targets);
                }
            }
        }));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add("North", buttons);
        // The table sits on top and the log sits below, each in its own scroll pane.
        panel.add("Center", new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(logArea)));
        setContentPane(panel);
        // Closing the window ends the whole process.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    /** The listener that shows log events in this window (for the dialogs it opens). */
    public LogEventListener getGlobalLogConfigGUIListener() {
        return guiListener;
    }

    /** A button whose action runs on the event thread, or on its own thread when it talks to the server. */
    private JButton button(String text, final boolean ownThread, final Runnable action) {
        JButton b = new JButton(text);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (table.isEditing()) {
                    // Commits a cell still being edited before the action reads the model. Without
                    // this, a value typed but not yet confirmed would be left out of a save.
                    table.getCellEditor().stopCellEditing();
                }
                if (ownThread) {
                    // Each click starts a fresh thread, and the action runs to its end on that
                    // thread.
                    new Thread(action).start();
                } else {
                    action.run();
                }
            }
        });
        return b;
    }

    private void chooseFamily() {
        // The dialog opens filled with the current values, and whatever it returns replaces all
        // four fields.
        FamilyInfoDialog dialog = new FamilyInfoDialog(this, family, user, password, usePassAuth, lep);
        family = dialog.getFamilyName();
        user = dialog.getUserName();
        password = dialog.getPassword();
        usePassAuth = dialog.isUsingPasswordAuth();
        // Listing releases calls the server, so it runs off the event thread.
        new Thread(new Runnable() {
            public void run() { chooseRelease(); }
        }).start();
    }

    private void chooseRelease() {
        // With no family yet, it asks for one on the event thread and returns. chooseFamily then
        // starts a new thread that comes back here.
        if (family.length() == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { chooseFamily(); }
            });
            return;
        }
        ReleaseListRetrievalThread listThread = new ReleaseListRetrievalThread(family, user, lep);
        // run() is called directly, so the list is fetched here before the results are read.
        listThread.run();
        if (listThread.getExceptionEncountered() != null) {
            lep.LogException("The releases of " + family + " could not be listed.", listThread.getExceptionEncountered());
            return;
        }
        releases = listThread.getListOfReleases();
        lep.LogPrimaryInfo("Releases:", releases.toString(), false);
        // The current release is passed in for the dialog to preselect. A null result leaves the
        // loaded release as it was.
        String chosen = new ChoiceDialog(this, releases, release, lep).getSelectedString();
        if (chosen != null) {
            load(chosen);
        }
    }

    private void load(final String newRelease) {
        ConfigurationSettingsRetrievalThread getThread = new ConfigurationSettingsRetrievalThread(family, user, newRelease, lep);
        getThread.run();
        if (getThread.getExceptionEncountered() != null) {
            lep.LogException("The settings of " + newRelease + " could not be read.", getThread.getExceptionEncountered());
            return;
        }
        // Flattens the nested realm to section to key to value tables into four-cell rows.
        final Vector rows = new Vector();
        Hashtable realms = getThread.getSettingHash();
        for (Enumeration r = realms.keys(); r.hasMoreElements();) {
            String realm = (String) r.nextElement();
            Hashtable sections = (Hashtable) realms.get(realm);
            for (Enumeration s = sections.keys(); s.hasMoreElements();) {
                String section = (String) s.nextElement();
                Hashtable keys = (Hashtable) sections.get(section);
                for (Enumeration k = keys.keys(); k.hasMoreElements();) {
                    String key = (String) k.nextElement();
                    rows.addElement(new Vector(Arrays.asList(realm, section, key, keys.get(key))));
                }
            }
        }
        // Hashtable enumeration has no set order, so rows are sorted by their text. For example,
        // "[COMPONENT, s, k, v]" comes before "[RELEASE, a, b, c]", which mostly groups rows by
        // realm, then section, then key.
        rows.sort((a, b) -> ((Vector) a).toString().compareTo(((Vector) b).toString()));
        lep.LogPrimaryInfo("Settings of " + newRelease + ":", rows.size() + " read.", false);
        // release and the model change only after a successful read and only on the event thread,
        // so a failed load keeps the old release and table.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                release = newRelease;
                setTitle("Build390 Configuration - release " + newRelease + " of " + family);
                // setDataVector also rebuilds the columns, which drops the column-0 editor; the
                // next line sets it again.
                settings.setDataVector(rows, new Vector(Arrays.asList("Realm", "Section", "Key", "Value")));
                table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox(REALMS)));
            }
        });
    }

    /**
     * Replaces the settings of each target release with the rows shown. Both realms are always
     * sent, so a realm whose rows were all removed is emptied on the server.
     */
    private void save(Vector targets) {
        if (release == null) {
            lep.LogPrimaryInfo("Save:", "Choose a release first.", true);
            return;
        }
        // Builds the same nested realm, section and key shape that load reads.
        Hashtable realms = new Hashtable();
        for (int i = 0; i < REALMS.length; i++) {
            realms.put(REALMS[i], new Hashtable());
        }
        for (int i = 0; i < settings.getRowCount(); i++) {
            // Each row is filed under its realm and section. When two rows share a realm, section
            // and key, the later row's value is the one sent.
            Hashtable sections = (Hashtable) realms.get(settings.getValueAt(i, 0));
            Hashtable keys = (Hashtable) sections.get(settings.getValueAt(i, 1));
            if (keys == null) {
                keys = new Hashtable();
                sections.put(settings.getValueAt(i, 1), keys);
            }
            keys.put(settings.getValueAt(i, 2), settings.getValueAt(i, 3));
        }
        // family is split on '@' into name, host and a third part, which goes in as the fifth
        // argument. A family with fewer than three parts makes nextToken throw.
        StringTokenizer famToke = new StringTokenizer(family, "@");
        MBLibraryInfo info = new MBLibraryInfo(famToke.nextToken(), famToke.nextToken(), "0", user, famToke.nextToken(), usePassAuth);
        // Targets are written in order, and the loop stops at the first failure; targets written
        // before it stay written.
        for (int i = 0; i < targets.size(); i++) {
            String target = (String) targets.elementAt(i);
            ConfigurationSettingsUpdateThread putThread = new ConfigurationSettingsUpdateThread(info, password, target, realms);
            putThread.run();
            if (putThread.getExceptionEncountered() != null) {
                lep.LogException("The settings of " + target + " could not be saved.", putThread.getExceptionEncountered());
                return;
            }
            lep.LogPrimaryInfo("Saved:", "The settings of " + target + " were saved.", false);
        }
        // Reloads the loaded release so the table shows what the server now holds, even after
        // copying to other releases.
        load(release);
    }
}
