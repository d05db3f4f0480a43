/*
 * Drives the running main window as a user would: each test opens a Service menu item, fills in
 * fields and clicks buttons through the helpers below, then waits until the PDT data or a dialog
 * shows the result. The tests run in method-name order, g5 to g9, because they share one client
 * and one data set. g8 rejects the set for AA40002 that g7 built, and g9 repackages that same PTF.
 * Clicks go through invokeLater so that a modal dialog opened by a click cannot block the test
 * thread, and waitFor polls each condition for up to two minutes.
 */
package Build390;

import static Build390.AparJobsTest.FAM;
import static Build390.AparJobsTest.sql;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Build390.Service.AEPTFPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The service screens in the main window against the stand-ins and data of PTFJobsTest, each
 * opened from the Service menu: ++APAR, PTF define and build, the AE process for the set a test
 * reject failed, and unfrozen PTFs to requisites and repackage.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ServiceScreensTest {
    @BeforeAll
    static void start() throws Exception {
        // This brings up the servers and data the screens work against; the rows below are added
        // on top of them.
        PTFJobsTest.start();
        // Adds a Part hold on AA30001 for MOD30 in rel1. g5 ticks a hold in the hold dialog and
        // then expects PARTNAME=C.MOD30 in the PDT data.
        sql(FAM + "svc", "INSERT INTO hold VALUES (9102, 'AA30001', 'Part', 'K', 'Common', '{}', '5752SC1XX', '', 'rel1', 'MOD30', 'C');"
                + "INSERT INTO hold_text VALUES (9102, 1, 'Relink MOD30.', NULL)");
        sql(FAM, "INSERT INTO Users VALUES (2, '" + FAM + "', 'Family', 'f@localhost'); INSERT INTO Environments VALUES (9, 'B390Internal', 1, 2)");
        // Both properties must be set before MBClient.main runs, which happens on the event thread
        // because it builds Swing components.
        System.setProperty("MBGlobals.Build390_path", AparJobsTest.dir.getPath());
        System.setProperty("B390.MainframeFtpPort", "" + AparJobsTest.ftpPort);
        SwingUtilities.invokeAndWait(() -> MBClient.main(new String[0]));
        MBMainframeInfo host = MBClient.setup.getCurrentMainframeInfo();
        // Stores a password for the current mainframe, keyed as user@address from the loaded
        // setup, before any screen submits work to it.
        MBClient.SetPW(host.getMainframeUsername() + "@" + host.getMainframeAddress(), "pw");
    }

    @AfterAll
    static void stop() throws Exception {
        // The path property is cleared so that later test classes in the same JVM do not inherit
        // it.
        MBClient.mbgui.dispose();
        MBClient.mbgui = null;
        System.clearProperty("MBGlobals.Build390_path");
        PTFJobsTest.stop();
    }

    @Test
    void g5_aparCheckThenLogicHoldsClosingTextAndSubmit() throws Exception {
        MBAparBuildPage check = open("++APAR...", MBAparBuildPage.class);
        // D300 goes into the first text field. List then opens a list box, whose first entry is
        // picked and confirmed.
        SwingUtilities.invokeAndWait(() -> find(check, JTextField.class, 0).setText("D300"));
        click(check, "List");
        MBListBox list = frame(MBListBox.class);
        SwingUtilities.invokeAndWait(() -> find(list, JList.class, 0).setSelectedIndex(0));
        click(list, "OK");
        click(check, "Build APAR");
        AparPkgLogicDisplayAndBuildPage page = frame(AparPkgLogicDisplayAndBuildPage.class);
        SwingUtilities.invokeAndWait(() -> page.tfAddReq.setText("AA30002"));
        click(page, "Add");
        // Waits until the requisite list holds two entries, that is until AA30002 has been added,
        // before the hold and text views are opened.
        waitFor(() -> page.lReqLogic.getModel().getSize() == 2 ? true : null);
        // invokeLater rather than invokeAndWait is used because the menu item opens a dialog, and
        // waiting here could block until that dialog closes.
        SwingUtilities.invokeLater(page.miViewPartHold::doClick);
        AparHoldDataDialog holds = frame(AparHoldDataDialog.class);
        // Ticks the first column of row 0 of the hold table.
        SwingUtilities.invokeAndWait(() -> find(holds, JTable.class, 0).setValueAt(true, 0, 0));
        click(holds, "OK");
        SwingUtilities.invokeLater(page.miViewText::doClick);
        MBViewClosingTextDialog text = frame(MBViewClosingTextDialog.class);
        assertTrue(find(text, JTextArea.class, 0).getText().contains("MOD30 is wrong."));
        SwingUtilities.invokeAndWait(() -> find(text, JCheckBox.class, 0).setSelected(true));
        click(text, "OK");
        click(page, "Submit Build");
        // The build runs in the background; it has ended once APAR.AA30001.LASTBUILD= appears in
        // the PDT data. Only after that are the part from the ticked hold and the description
        // checked.
        waitFor(() -> pdt().contains("APAR.AA30001.LASTBUILD=") ? true : null);
        assertTrue(pdt().contains("PARTNAME=C.MOD30") && pdt().contains("APAR.AA30001.DESC="), pdt());
        // The logic file is read from the build's own folder; a first line starting with PRE
        // AA30002 shows the added requisite was written.
        assertTrue(Files.readString(new File(page.build.getBuildPath(), "D300.logic").toPath()).startsWith("PRE AA30002"));
    }

    @Test
    void g7_ptfDefineForTwoAparsThenBuild() throws Exception {
        MBPTFDefine define = open("PTF Define Unbundled...", MBPTFDefine.class);
        // Both AA40001 and AA40002 must be in the table before they can be ticked, so this waits
        // for more than one row.
        JTable table = waitFor(() -> define.ptfAparTable.getRowCount() > 1 ? define.ptfAparTable : null);
        tick(table, "AA40001", 1);
        tick(table, "AA40002", 1);
        click(define, "OK");
        MultiplePTFFrame ptfs = frame(MultiplePTFFrame.class);
        // Waits until the frame enables btSubmit, then clicks Build.
        waitFor(() -> ptfs.btSubmit.isEnabled() ? true : null);
        click(ptfs, "Build");
        String first = PTFJobsTest.ptfOf("AA40001"), second = PTFJobsTest.ptfOf("AA40002");
        // Waits for the second PTF's ship code, then checks the first. ptfOf gives the PTF number
        // assigned to each APAR.
        waitFor(() -> pdt().contains("PTF." + second + ".SHIPCODE=N") ? true : null);
        assertTrue(pdt().contains("PTF." + first + ".SHIPCODE=N"), pdt());
    }

    @Test
    void g8_aeProcessRedefinesTheFailedSetWithTheAeApar() throws Exception {
        List<String> args = List.of(AparJobsTest.library.info().arguments().get());
        // The exit port is the sixth argument after the main class name on the library server's
        // command line; if that name sits at index 10, the port is at index 16.
        int exitPort = Integer.parseInt(args.get(args.indexOf("Build390.LibraryRMI.cmvcOperationsServer") + 6));
        // the reject finds the set once the build has copied it to the library server
        waitFor(() -> {
            // Each try opens a new connection, sends one TESTREJECT line and shuts down output so
            // the server sees the end of input. An empty reply counts as success; any reply text
            // or a refused connection means the reject is retried.
            try (Socket s = new Socket("localhost", exitPort)) {
                s.getOutputStream().write("TESTREJECT DEFECT=AA40002 RELEASE=rel1 ENVIRONMENT=env1 TESTER=tester\n".getBytes());
                s.shutdownOutput();
                return new String(s.getInputStream().readAllBytes()).isEmpty() ? true : null;
            } catch (Exception e) {
                return null;
            }
        });
        AEPTFPanel ae = open("AE Process...", AEPTFPanel.class);
        // Row 0 is the tree's root, so more than one row means at least one entry has loaded; row
        // 1 is the first of them.
        JTree tree = waitFor(() -> find(ae, JTree.class, 0).getRowCount() > 1 ? find(ae, JTree.class, 0) : null);
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
        JTable table = waitFor(() -> find(ae, JTable.class, 0).getRowCount() > 0 ? find(ae, JTable.class, 0) : null);
        tick(table, "AA40003", 1);
        // Column 2 of the row turns true after the tick in column 1 has been handled, and only
        // then is Submit clicked.
        waitFor(() -> Boolean.TRUE.equals(table.getValueAt(row(table, "AA40003"), 2)) ? true : null);
        click(ae, "Submit");
        // The transfer message is a JOptionPane in a top-level window rather than a desktop frame,
        // so every showing window is searched.
        JOptionPane transfer = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, JOptionPane.class, 0) != null) return find(w, JOptionPane.class, 0);
            return null;
        });
        // The message must name, after "TO", the PTF of the AE APAR AA40003.
        assertTrue(transfer.getMessage().toString().contains("TO " + PTFJobsTest.ptfOf("AA40003")), transfer.getMessage().toString());
        click(transfer, "OK");
    }

    @Test
    void g9_unfrozenPtfsToRequisitesAndRepackage() throws Exception {
        // Select with nothing chosen must bring up the Selection Error frame. That chooser is then
        // disposed and a fresh one opened.
        UnfrozenPtfChooser empty = open("Unfrozen PTFs...", UnfrozenPtfChooser.class);
        click(empty, "Select");
        JInternalFrame error = waitFor(() -> {
            for (JInternalFrame f : MBClient.mbgui.getDesktop().getAllFrames())
                if ("Selection Error".equals(f.getTitle()) && f.isShowing()) return f;
            return null;
        });
        assertTrue(find(error, JTextArea.class, 0).getText().contains("You must select something from the list"));
        click(error, "OK");
        SwingUtilities.invokeAndWait(empty::dispose);
        String ptf = PTFJobsTest.ptfOf("AA40002"), pre = PTFJobsTest.ptfOf("AA40001");
        UnfrozenPtfChooser chooser = open("Unfrozen PTFs...", UnfrozenPtfChooser.class);
        // Selects the entry whose text starts with AA40002's PTF number; get() fails the test if
        // no entry matches.
        SwingUtilities.invokeAndWait(() -> chooser.unfrozenPtfs.setSelectedValue(chooser.ptfVect.stream()
                .filter(p -> p.toString().startsWith(ptf)).findFirst().get(), false));
        click(chooser, "Select");
        RequisiteDefiner definer = frame(RequisiteDefiner.class);
        SwingUtilities.invokeAndWait(() -> find(definer, JTextField.class, 0).setText(pre));
        click(definer, "Add");
        click(definer, "Repackage");
        // Completion is read from the definer's status line, after which PTF.<ptf>.REQ=<pre> must
        // be in the PDT data.
        waitFor(() -> definer.getStatus().getStatus().contains("PTF repackage completed successfully") ? true : null);
        assertTrue(pdt().contains("PTF." + ptf + ".REQ=" + pre), pdt());
    }

    /**
     * Any failure yields "", so a polling condition sees no match and simply tries again.
     */
    static String pdt() {
        try {
            return PTFJobsTest.pdt();
        } catch (Exception e) {
            return "";
        }
    }

    /** the frame opened by the Service menu item */
    static <T extends JInternalFrame> T open(String item, Class<T> type) throws Exception {
        // The menu is found by its text. If there is none, service stays null and the loop below
        // throws.
        JMenu service = null;
        for (int i = 0; i < MBClient.mbgui.getJMenuBar().getMenuCount(); i++)
            if ("Service".equals(MBClient.mbgui.getJMenuBar().getMenu(i).getText())) service = MBClient.mbgui.getJMenuBar().getMenu(i);
        // Every item with the exact text is clicked later on the event thread, and the helper then
        // waits for a frame of the requested type.
        for (Component c : service.getMenuComponents())
            if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
        return frame(type);
    }

    /**
     * Returns the first row whose column 0 equals the APAR, or -1 if there is none.
     */
    static int row(JTable table, String apar) {
        for (int i = 0; i < table.getRowCount(); i++)
            if (apar.equals(table.getValueAt(i, 0))) return i;
        return -1;
    }

    /** clicks the check box of the APAR's row as a user does */
    static void tick(JTable table, String apar, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int r = row(table, apar);
            // Selecting and editing the cell and then clicking the editor's check box goes through
            // the table's own editor, so its listeners fire as they would for a mouse click. The
            // cast requires that column's editor to be a JCheckBox.
            table.changeSelection(r, col, false, false);
            table.editCellAt(r, col);
            ((JCheckBox) table.getEditorComponent()).doClick();
        });
        // The fixed half-second pause gives listeners time to react to the tick before the next
        // step.
        Thread.sleep(500);
    }

    static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        // 1200 tries with a 100 ms sleep give about two minutes. A null result means "not yet", so
        // conditions return true or null, never false.
        for (int i = 0; i < 1200; i++) {
            T found = what.get();
            if (found != null) return found;
            Thread.sleep(100);
        }
        throw new AssertionError("not seen in time");
    }

    static <T extends JInternalFrame> T frame(Class<T> type) throws InterruptedException {
        return waitFor(() -> {
            for (JInternalFrame f : MBClient.mbgui.getDesktop().getAllFrames())
                if (type.isInstance(f) && f.isShowing() && f.getParent() != null) return type.cast(f);
            return null;
        });
    }

    /**
     * Collects depth-first in pre-order, so index 0 is the first match in that order; returns null
     * when there are too few matches.
     */
    static <T> T find(Container root, Class<T> type, int index) {
        List<T> all = new ArrayList<>();
        collect(root, type, all);
        return all.size() > index ? all.get(index) : null;
    }

    static <T> void collect(Container root, Class<T> type, List<T> all) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) all.add(type.cast(c));
            if (c instanceof Container) collect((Container) c, type, all);
        }
    }

    static void click(Container root, String label) throws Exception {
        AbstractButton button = waitFor(() -> {
            List<AbstractButton> all = new ArrayList<>();
            collect(root, AbstractButton.class, all);
            // Only an enabled button with the exact label counts, so click also waits for the
            // button to become enabled.
            for (AbstractButton b : all) if (label.equals(b.getText()) && b.isEnabled()) return b;
            return null;
        });
        // invokeLater keeps a modal dialog opened by the button from blocking the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }
}
