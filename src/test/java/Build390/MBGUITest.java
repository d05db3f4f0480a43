/*
 * Drives the real Swing main window, which MBClient.main starts on the event thread, with the
 * client's base path set to a temp directory through a system property. The first test relies on
 * there being no client.ser, so the setup dialog opens by itself. It fills the family, build
 * server and service server dialogs through their text fields, saves, and reads the serialized
 * MBSetup back. The second test copies the misc tree with the help set, reuses the window if it is
 * already open, and checks that Help opens at the home page. The helpers poll the component tree
 * every 50 ms, match buttons by name or text and fields by depth-first index, and click through
 * invokeLater so the test thread keeps polling while the handler runs.
 */
package Build390;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window under a display: the setup and help from the client's start. */
class MBGUITest {
    @TempDir
    static File dir;

    @AfterAll
    static void closeTheWindow() {
        // Disposing the window and clearing the static reference means later test classes do not
        // find this window; the property cleared is the one both tests set.
        if (MBClient.mbgui != null) MBClient.mbgui.dispose();
        MBClient.mbgui = null;
        System.clearProperty("MBGlobals.Build390_path");
    }

    @Test
    void setupDialogAddsLibraryMainframeAndServiceServerAndSavesThem() throws Exception {
        // The base path is given to MBClient.main through this property, which is set before main
        // runs.
        System.setProperty("MBGlobals.Build390_path", dir.getPath());
        // invokeAndWait returns only after main has run on the event thread, so frame() below
        // polls a desktop that already exists.
        SwingUtilities.invokeAndWait(() -> MBClient.main(new String[0]));
        // no client.ser yet: the setup opens by itself
        MBSetupDlg setupDlg = frame(MBSetupDlg.class);

        // Labels such as "library Add..." are matched against component names as well as texts,
        // which tells apart the dialog's several Add... buttons.
        click(setupDlg, "library Add...");
        JInternalFrame family = frame(MBNewFamilyDialog.class);
        // Pressing OK with empty fields brings up an MBMsgBox about the family name; once that is
        // dismissed, the same dialog is filled and accepted.
        click(family, "OK");
        JInternalFrame error = frame(MBMsgBox.class);
        assertTrue(text(error).contains("You must enter a family name."), text(error));
        click(error, "OK");
        // Values go into the dialog's text fields in depth-first order; the first and last come
        // back below as the library name and its RMI port.
        type(family, "fam1", "fam.example.com", "6700", "builder", "6701");
        click(family, "OK");
        gone(family);

        click(setupDlg, "build server Add...");
        // The build server entry is a JOptionPane on the desktop, not an internal frame class, so
        // it is found by type.
        JOptionPane pane = waitFor(() -> find(MBClient.mbgui.getDesktop(), JOptionPane.class));
        type(pane, "mvs1.example.com", "6711", "bld", "acct1");
        click(pane, "OK");

        click(setupDlg, "service server Add...");
        JInternalFrame bps = frame(MBNewBpsDialog.class);
        type(bps, "svc.host.example.com", "6720", "rel1");
        click(bps, "OK");
        gone(bps);
        // Before saving, waits until the dialog's third JList (index 2) holds one entry, the
        // service server just added.
        waitFor(() -> ((JList) find(setupDlg, JList.class, 2)).getModel().getSize() == 1 ? true : null);
        click(setupDlg, "Save");
        gone(setupDlg);

        MBSetup saved;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "misc/client.ser")))) {
            saved = (MBSetup) in.readObject();
        }
        assertEquals("fam1", saved.getCurrentLibraryInfo().getLibraryName());
        assertEquals("6701", saved.getCurrentLibraryInfo().getLibraryRMIPortAsString());
        // The mainframe address and account come back upper-cased, while the service host keeps
        // the case it was typed in.
        assertEquals("MVS1.EXAMPLE.COM", saved.getCurrentMainframeInfo().getMainframeAddress());
        assertEquals("ACCT1", saved.getCurrentMainframeInfo().getMainframeAccountInfo());
        assertEquals("svc.host.example.com", saved.getCurrentBPSInfo().getHost());

        // File/Setup... opens the saved setup again
        SwingUtilities.invokeLater(() -> ((JMenuItem) MBClient.mbgui.getJMenuBar().getMenu(0).getItem(0)).doClick());
        MBSetupDlg again = frame(MBSetupDlg.class);
        // The second JList (index 1) shows the build server as "ADDRESS:PORT" from the saved
        // setup.
        assertTrue(((JList) find(again, JList.class, 1)).getModel().getElementAt(0).toString().contains("MVS1.EXAMPLE.COM:6711"));
        click(again, "Close");
    }

    @Test
    void helpTopicsOpenTheHelpWindowAtTheHomeTopic() throws Exception {
        // the helpset is installed in <Build390_path>/misc, as README says
        try (Stream<Path> files = Files.walk(Path.of("misc"))) {
            // Casting the stream's iterator method to Iterable lets the stream feed a for-each
            // loop; .log files are not copied.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                if (!f.getFileName().toString().endsWith(".log")) {
                    // Parent directories are created first, because Files.copy fails when the
                    // target's parent does not exist.
                    Files.createDirectories(dir.toPath().resolve(f).getParent());
                    Files.copy(f, dir.toPath().resolve(f), StandardCopyOption.REPLACE_EXISTING);
                }
        }
        // If the other test already opened the window, main is not started a second time.
        if (MBClient.mbgui == null) {
            System.setProperty("MBGlobals.Build390_path", dir.getPath());
            SwingUtilities.invokeAndWait(() -> MBClient.main(new String[0]));
        }
        // The Help menu is taken from the last position of the menu bar, and its text is checked.
        JMenu help = MBClient.mbgui.getJMenuBar().getMenu(MBClient.mbgui.getJMenuBar().getMenuCount() - 1);
        assertEquals("Help", help.getText());
        SwingUtilities.invokeLater(() -> ((JMenuItem) help.getItem(0)).doClick());
        // The help window is a top-level JFrame, not an internal frame, so it is looked up among
        // Frame.getFrames() by its title.
        JFrame window = waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f instanceof JFrame && "Build/390 Help".equals(f.getTitle())) return (JFrame) f;
            return null;
        });
        JEditorPane page = find(window.getContentPane(), JEditorPane.class);
        // The page URL must point into the misc tree copied above, at help/top.htm.
        assertTrue(page.getPage().toString().endsWith("misc/help/top.htm"), "" + page.getPage());
        window.dispose();
    }

    /**
     * Calls the supplier up to 200 times, 50 ms apart (about ten seconds), and returns its first
     * non-null result. Conditions are written as suppliers that give true or null.
     */
    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T found = what.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("not seen in time");
    }

    /**
     * Returns the first showing internal frame of the given class. MBClient.mbgui is read again on
     * every poll.
     */
    private static <T extends JInternalFrame> T frame(Class<T> type) throws InterruptedException {
        return waitFor(() -> {
            for (JInternalFrame f : MBClient.mbgui.getDesktop().getAllFrames())
                if (type.isInstance(f) && f.isShowing()) return type.cast(f);
            return null;
        });
    }

    /**
     * A closed internal frame is removed from its parent, so a null parent means the dialog has
     * gone.
     */
    private static void gone(JInternalFrame f) throws InterruptedException {
        waitFor(() -> f.getParent() == null ? true : null);
    }

    /** The index-th component of the type under root, depth first, or null. */
    private static <T> T find(Container root, Class<T> type, int index) {
        // Every match is gathered before indexing, so the index counts over the whole subtree in
        // visiting order.
        List<T> all = new ArrayList<>();
        collect(root, type, all);
        return all.size() > index ? all.get(index) : null;
    }

    private static <T> T find(Container root, Class<T> type) {
        return find(root, type, 0);
    }

    /**
     * Each child is tested before its own children (pre-order), and a matching container is still
     * searched below.
     */
    private static <T> void collect(Container root, Class<T> type, List<T> all) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) all.add(type.cast(c));
            if (c instanceof Container) collect((Container) c, type, all);
        }
    }

    private static void click(Container root, String label) throws Exception {
        // Retries until a button with that name or text exists, so a click can target a dialog
        // that is still opening.
        AbstractButton button = waitFor(() -> {
            List<AbstractButton> all = new ArrayList<>();
            collect(root, AbstractButton.class, all);
            for (AbstractButton b : all) if (label.equals(b.getName()) || label.equals(b.getText())) return b;
            return null;
        });
        // invokeLater returns without waiting for the click handler, so a dialog the click opens
        // does not hold up the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void type(Container root, String... values) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Runs on the event thread; the i-th value goes into the i-th JTextField in
            // depth-first order.
            for (int i = 0; i < values.length; i++) find(root, JTextField.class, i).setText(values[i]);
        });
    }

    private static String text(Container root) {
        // A message box's text is read from its first JTextArea.
        return ((JTextComponent) find(root, JTextArea.class)).getText();
    }
}
