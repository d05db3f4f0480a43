/*
 * Writes the library data described in the class comment into AparJobsTest's database by SQL and
 * prepares drivers on the host before any page is built. The usermod test runs the page twice
 * through usermod(): first a dry run, then a real build, whose results and viewer tree are checked
 * against the requisite graph. The APAR driver test works NewAparDriverbuild through its table,
 * sees a missing base driver block the build, then follows the multiple-driver frame until the
 * saved build reports success in both releases.
 */
package Build390;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Build390.Info.MultiAparInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.Process.MVSReleaseAndDriversList;
import Build390.UserInterface.Graphic.Panels.MultipleDriverBuildFrame;
import Build390.UserInterface.Graphic.Panels.NewAparDriverbuild;
import Build390.UserInterface.Graphic.Panels.OneLibraryBuildPanel;
import Build390.UserInterface.Graphic.Widgets.TrackCombo;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A usermod of a staging level (build, results viewer) and an APAR driver build (over
 * two releases) through the pages, against the stand-ins of AparJobsTest. Library: level STG8 of
 * rel1 holds D601, D602 (needs D601) and D603 (needs D604, which is in no level); D600 is fixed in
 * rel1 and rel2.
 */
class UsermodAndAparDriverPagesTest {
    /**
     * One log processor is shared by the builds, the release and driver listing, and the build
     * loader.
     */
    static LogEventProcessor lep = new LogEventProcessor();

    @BeforeAll
    static void start() throws Exception {
        AparJobsTest.start();
        // Tracks 60 and 61 fix D600 in releases 1 and 2, and tracks 62 to 64 integrate D601 to
        // D603 in rel1 as members of level STG8. The Prereqs rows (63, 62) and (64, 65) make D602
        // need D601 and D603 need D604, whose track 65 is in no level.
        AparJobsTest.sql(AparJobsTest.FAM, "INSERT INTO Releases VALUES (2, 'rel2', 'track', 'comp1', 1);"
                + "INSERT INTO Defects VALUES (60, 'D600', 'd', 'working', 1, 'comp1'), (61, 'D601', 'd', 'working', 1, 'comp1'),"
                + " (62, 'D602', 'd', 'working', 1, 'comp1'), (63, 'D603', 'd', 'working', 1, 'comp1'), (64, 'D604', 'd', 'working', 1, 'comp1');"
                + "INSERT INTO Tracks VALUES (60, 60, 1, 'fix', 1), (61, 60, 2, 'fix', 1), (62, 61, 1, 'integrate', 1), (63, 62, 1, 'integrate', 1),"
                + " (64, 63, 1, 'integrate', 1), (65, 64, 1, 'fix', 1);"
                + "INSERT INTO Levels VALUES (8, 'STG8', 1, 'working', 'development', 1);"
                + "INSERT INTO LevelMembers VALUES (8, 62), (8, 63), (8, 64); INSERT INTO Prereqs VALUES (63, 62), (64, 65);"
                + "INSERT INTO Path VALUES (60, 'src/mod60.c'), (61, 'src/mod61.c'), (62, 'src/mac62.mac'), (63, 'src/mod63.c');"
                + "INSERT INTO Versions (id, SID, userId) VALUES (60, '1.1', 1), (61, '1.1', 1), (62, '1.1', 1), (63, '1.1', 1);"
                + "INSERT INTO Files VALUES (60, 1, 60, 60, 60, 'comp1', 'text', '819'), (61, 1, 61, 61, 61, 'comp1', 'text', '819'),"
                + " (62, 1, 62, 62, 62, 'comp1', 'text', '819'), (63, 2, 60, 60, 60, 'comp1', 'text', '819'),"
                + " (64, 1, 63, 63, 63, 'comp1', 'text', '819');"
                + "INSERT INTO Changes (fileId, trackId, versionId) VALUES (60, 60, 60), (63, 61, 60), (61, 62, 61), (62, 63, 62), (64, 64, 63)");
        // Defines a version for rel1 and creates the driver COPYSENT in rel2; the APAR driver test
        // later uses COPYSENT as rel2's base driver.
        AparJobsTest.host("DEFVER " + AparJobsTest.HOSTFAM + "'rel1', VERSION=HG6R100, DRIVER=COPYSENT");
        AparJobsTest.host("CRTDRVR " + AparJobsTest.HOSTFAM + "'rel2', DRIVER='COPYSENT'");
        BuildPagesTest.useStandIns();
    }

    @AfterAll
    static void stop() throws Exception {
        BuildPagesTest.stop();
    }

    /** a usermod of level STG8 built from its page, Ok taking the options */
    static MBUsermodBuildPage usermod(MBUMBuild build, boolean dryRun) throws Exception {
        build.set_release("rel1");
        build.set_driver("BASE1");
        build.set_buildtype("USERMOD");
        build.set_descr("g4");
        build.setStagingLevel("STG8");
        // The MVS release and driver list is fetched into the build before the MVS release is set
        // and the page is created.
        new MVSReleaseAndDriversList(build, lep, new MBStatus(null)).externalRun();
        build.set_MVSRelease("REL1V1");
        build.set_hlq("B390");
        MBUsermodBuildPage page = new MBUsermodBuildPage(build, false, null);
        // The three level tracks are those of D601, D602 and D603 in STG8.
        assertEquals(3, page.listLevelTracks.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> page.cbDryrun.setSelected(dryRun));
        // The build action runs on its own thread because it is held at the option dialog until Ok
        // is clicked from here; the thread is then given up to two minutes to end.
        Thread run = BuildPagesTest.start(() -> page.btBuild.getActionListeners()[0].actionPerformed(null));
        BuildPagesTest.click(BuildPagesTest.frame(page, MBOptionDialog.class), "Ok");
        run.join(120000);
        return page;
    }

    @Test
    void usermodBuildsTheTracksInRequisiteOrderAndTheViewerShowsWhatWasLeftUnbuilt() throws Exception {
        // a dry run first: it ends with the usermods it would build, and makes no driver
        String drivers = AparJobsTest.host("RELLIST FAMILY='" + AparJobsTest.FAM + "', FAMADR='localhost'");
        MBUMBuild dry = new MBUMBuild(lep);
        usermod(dry, true).dispose();
        // After the dry run D603 is still unbuilt and two usermods are planned; neither has a
        // name, and both stand at stage "Usermod build complete.".
        assertEquals(List.of("D603"), dry.getUnbuiltTracks());
        assertEquals(2, dry.getUsermodHash().size());
        for (Object um : dry.getUsermodHash().values())
            assertTrue(((Map) um).get("NAME") == null && "Usermod build complete.".equals(((Map) um).get("STAGE")), um.toString());
        assertEquals(drivers, AparJobsTest.host("RELLIST FAMILY='" + AparJobsTest.FAM + "', FAMADR='localhost'"));

        MBUMBuild build = new MBUMBuild(lep);
        MBUsermodBuildPage page = usermod(build, false);

        // D601 got the first usermod number, D602 (which needs it) the second; D603 lacks D604
        assertFalse(build.getProcessForThisBuild().hasCompletedSuccessfully());
        assertEquals(List.of("D603"), build.getUnbuiltTracks());
        List<String> built = new ArrayList<>();
        for (Object um : build.getUsermodHash().values()) {
            Map m = (Map) um;
            assertEquals(Boolean.TRUE, m.get("MERGE_STATUS"));
            // Each entry reads NAME=[members]. Sorting by name puts the lower usermod number
            // first, so D601 must have received the lower number.
            built.add(m.get("NAME") + "=" + ((MBLevelGraphNode) m.get("NODE")).getMembers());
        }
        Collections.sort(built);
        assertTrue(built.size() == 2 && built.get(0).matches("[A-Z]{2}\\d{5}=\\[D601]") && built.get(1).matches("[A-Z]{2}\\d{5}=\\[D602]"), built.toString());

        MBUsermodFailedViewer viewer = (MBUsermodFailedViewer) page.getViewer();
        // text() writes one node per line, indenting each level by one more space, so the expected
        // strings spell out the nesting.
        String tree = text((DefaultMutableTreeNode) viewer.tree.getModel().getRoot(), "");
        assertTrue(tree.contains("Missing Pre or Co reqs\n  Temp Usermod 1\n   Members\n    D603\n   Prereqs\n    D604 Not in staging level"), tree);
        assertTrue(tree.contains("Completed Usermod Builds\n  " + build.get_buildid() + File.separator + "usermod"), tree);
        viewer.dispose();
        page.dispose();
    }

    @Test
    void aparDriverBuildCreatesAndBuildsTheDriverInEachReleaseWithThePanelsSettings() throws Exception {
        NewAparDriverbuild page = new NewAparDriverbuild(MBClient.setup);
        List<TrackCombo> defects = new ArrayList<>();
        List<JTable> tables = new ArrayList<>();
        collect(page, TrackCombo.class, defects);
        collect(page, JTable.class, tables);
        JTable table = tables.get(0);
        List<JComboBox> combos = new ArrayList<>();
        collect(defects.get(0), JComboBox.class, combos);
        // Waits until the first defect combo lists D600. The status is then cleared before
        // selecting it, so the "Refresh complete." check below only sees the refresh this
        // selection starts.
        int d600 = BuildPagesTest.waitFor(() -> {
            for (int i = 0; i < combos.get(0).getItemCount(); i++) if ("D600".equals(combos.get(0).getItemAt(i).toString())) return i;
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            page.getStatus().clearStatus();
            combos.get(0).setSelectedIndex(d600);
        });
        // the table is filled, base driver combos included, once the status reads so
        BuildPagesTest.waitFor(() -> table.getRowCount() == 2 && page.getStatus().getStatus().contains("Refresh complete.") ? true : null);
        // The order of the two release rows is not fixed, so rel1's row is found from column 1.
        int rel1 = table.getValueAt(0, 1).equals("rel1") ? 0 : 1;
        // a release ticked without a base driver stops the build
        SwingUtilities.invokeAndWait(() -> {
            // Column 0 ticks a release and column 2 holds its base driver.
            for (int row = 0; row < 2; row++) table.setValueAt(Boolean.TRUE, row, 0);
            table.setValueAt("", rel1, 2);
            table.setValueAt("COPYSENT", 1 - rel1, 2);
        });
        // The first OK, with rel1's base driver blank, must leave the page open and no build frame
        // showing. BASE1 is then filled in and OK repeated.
        page.doOkAction(null);
        assertTrue(page.isShowing() && showing(MultipleDriverBuildFrame.class) == null);
        table.setValueAt("BASE1", rel1, 2);
        page.doOkAction(null);

        MultipleDriverBuildFrame frame = (MultipleDriverBuildFrame) BuildPagesTest.waitFor(() -> showing(MultipleDriverBuildFrame.class));
        List<OneLibraryBuildPanel> panels = new ArrayList<>();
        collect(frame, OneLibraryBuildPanel.class, panels);
        assertEquals(2, panels.size());
        BuildPagesTest.click(frame, "Submit");
        // Both panels must report freeing driver D600 before the saved build is loaded.
        BuildPagesTest.waitFor(() -> panels.get(0).getStatus().getStatus().contains("Free driver D600") && panels.get(1).getStatus()
                .getStatus().contains("Free driver D600") ? true : null);
        // The build id is the text inside the final parentheses of the frame title; a title "X
        // (B1)" would give B1.
        String id = frame.getTitle().replaceAll(".*\\((.*)\\)", "$1");
        MultiAparInfo info = BuildPagesTest.waitFor(() -> {
            try {
                // Loading fails while the build is still being saved, so an exception counts as
                // not yet.
                MultiAparInfo saved = (MultiAparInfo) MBBuildLoader.loadBuild(id, lep);
                return saved.getProcessForThisBuild().hasCompletedSuccessfully() ? saved : null;
            } catch (MBBuildException e) {
                return null;
            }
        });
        for (String rel : new String[] {"rel1", "rel2"}) {
            // Each release must have a COMPILE driver build, and the host report must show D600's
            // base driver as BASE1 in rel1 and COPYSENT in rel2, as set in the table.
            assertEquals("COMPILE", info.getDriverBuildForRelease(rel).get_buildtype());
            assertTrue(AparJobsTest.host("DRVRRPT " + AparJobsTest.HOSTFAM + "'" + rel + "', DRIVER='D600'")
                    .contains("Drivers in base:\n" + (rel.equals("rel1") ? "BASE1" : "COPYSENT")));
        }
        frame.dispose();
    }

    static JInternalFrame showing(Class<? extends JInternalFrame> type) {
        // Returns the first showing frame of the type on the desktop, or null.
        for (JInternalFrame f : MBBasicInternalFrame.getDesktop().getAllFrames())
            if (type.isInstance(f) && f.isShowing()) return f;
        return null;
    }

    static <T> void collect(Container root, Class<T> type, List<T> all) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) all.add(type.cast(c));
            if (c instanceof Container) collect((Container) c, type, all);
        }
    }

    /** the tree as indented lines */
    static String text(DefaultMutableTreeNode node, String indent) {
        // For example, a root "A" with one child "B" gives "A\n B\n".
        StringBuilder b = new StringBuilder(indent + node.getUserObject() + "\n");
        for (Enumeration e = node.children(); e.hasMoreElements();) b.append(text((DefaultMutableTreeNode) e.nextElement(), indent + " "));
        return b.toString();
    }
}
