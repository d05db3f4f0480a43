package Build390;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Build390.LogProcess.LogEventProcessor;
import Build390.UserInterface.Graphic.Panels.ProcessStepListPanel;
import Build390.Utilities.SetupLoader;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The driver build page (options, build, restart from a host phase) and the user builds (from
 * local parts and from a PDS) through the pages, against the stand-ins of AparJobsTest.
 */
class BuildPagesTest {
    static LogEventProcessor lep = new LogEventProcessor();
    static String path;
    static MBSetup setup;

    @BeforeAll
    static void start() throws Exception {
        AparJobsTest.start();
        // Adds level L700 to the library, with one LevelMembers row; the driver build names it
        // through setCLevels.
        AparJobsTest.sql(AparJobsTest.FAM, "INSERT INTO Levels VALUES (7, 'L700', 1, 'commit', 'other', 1); INSERT INTO LevelMembers VALUES (7, 30)");
        AparJobsTest.host("CRTDRVR " + AparJobsTest.HOSTFAM + "'rel1', DRIVER='G2DRV'");
        useStandIns();
    }

    /** points this process's client at the stand-ins of AparJobsTest; stop() puts it back */
    static void useStandIns() throws Exception {
        // The old values are kept so that stop can put them back.
        path = MBGlobals.Build390_path;
        setup = MBClient.setup;
        MBGlobals.Build390_path = AparJobsTest.dir + "/";
        System.setProperty("B390.MainframeFtpPort", "" + AparJobsTest.ftpPort);
        MBClient.setup = new SetupLoader(lep, new MBStatus(null)).load(new File(AparJobsTest.dir, "misc/client.ser"));
        // Registers the password the client uses for BUILDER@LOCALHOST.
        MBClient.SetPW("BUILDER@LOCALHOST", "pw");
    }

    @AfterAll
    static void stop() throws Exception {
        MBGlobals.Build390_path = path;
        MBClient.setup = setup;
        // the service client is shared by the process; later tests start their own service
        java.lang.reflect.Field service = MBSetup.class.getDeclaredField("service390");
        // service390 is a private static field, so it is opened by reflection and set on null.
        service.setAccessible(true);
        service.set(null, null);
        AparJobsTest.stop();
    }

    @Test
    void driverBuildTakesTheOptionsBuildsAndRestartsFromTheChosenPhase() throws Exception {
        MBDBuild build = new MBDBuild("F", lep);
        build.set_release("rel1");
        build.set_driver("G2DRV");
        build.set_buildtype("COMPILE");
        build.set_descr("g2");
        build.setCLevels("Commit L700");
        MBDriverBuildPage page = new MBDriverBuildPage(build, null);
        // The press blocks on the option dialog, so it runs on its own thread while the test
        // clicks Ok.
        Thread run = start(() -> page.btBuildAL.actionPerformed(null));
        click(frame(page, MBOptionDialog.class), "Ok");
        // A build still running after 60 seconds is not waited for any longer, and the assertions
        // below then fail.
        run.join(60000);
        File phase1 = new File(build.getBuildPath(), "DRVRBLD-1.out"), phase2 = new File(build.getBuildPath(), "DRVRBLD-2.out");
        assertTrue(build.get_optionsSet() && "YES".equals(build.get_purgeJobs()) && build.getProcessForThisBuild().hasCompletedSuccessfully());
        assertTrue(phase1.exists() && new File(build.getBuildPath(), "DRVRBLD-3.out").exists());

        // Removes the phase 1 and 2 outputs so the restart shows which phases ran again.
        phase1.delete();
        phase2.delete();
        run = start(() -> page.btBuildAL.actionPerformed(null));
        ProcessStepListPanel picker = frame(page, ProcessStepListPanel.class);
        SwingUtilities.invokeAndWait(() -> {
            // Picks list entry 4 and combo entry 2 on the event thread; the getters checked below
            // read them back.
            find(picker, JList.class).setSelectedIndex(4);
            find(picker, JComboBox.class).setSelectedIndex(2);
        });
        click(picker, "Ok");
        run.join(60000);
        assertEquals(4, picker.getStepToStartWith());
        assertEquals(2, picker.getIterationToStartWith());
        // Phase 2 output is back and phase 1 output is not, so the restart skipped phase 1.
        assertTrue(build.getProcessForThisBuild().hasCompletedSuccessfully() && phase2.exists() && !phase1.exists());
        page.dispose();
    }

    @Test
    void userBuildsSendLocalPartsOrAPdsAndNeedTheirFields() throws Exception {
        File parts = new File(AparJobsTest.dir, "parts");
        parts.mkdirs();
        Files.writeString(new File(parts, "ua1.asm").toPath(), " UA1 CSECT");
        Files.writeString(new File(parts, "ua2.asm").toPath(), " UA2 CSECT");
        MBLocalPartsUserBuildPage local = new MBLocalPartsUserBuildPage(userBuild(MBUBuild.LOCALSOURCE), null);
        // With no parts added, save fails on the parts check first.
        assertTrue(assertThrows(SyntaxError.class, local::save).getMessage().contains("You must add at least one local part."));
        local.files.addElement(new File(parts, "ua1.asm").getPath());
        local.files.addElement(new File(parts, "ua2.asm").getPath());
        // Clears the class to reach the next check.
        local.tfClass.setText("");
        assertTrue(assertThrows(SyntaxError.class, local::save).getMessage().contains("You must fill in the part class."));
        local.tfClass.setText("asm");
        assertTrue(built(local).contains(" Part ASM UA1 from B390.REL1V1." + local.build.get_buildid() + ".ASM built, RC=0")
                && built(local).contains(" Part ASM UA2 "));

        Files.writeString(new File(AparJobsTest.store, "USER1.SRC(PA1)").toPath(), "x");
        MBPDSUserBuildPage pds = new MBPDSUserBuildPage(userBuild(MBUBuild.PDSSOURCE), null);
        pds.tfMembers.setText("pa1, pa2");
        assertTrue(assertThrows(SyntaxError.class, pds::save).getMessage().contains("You must fill in the PDS."));
        pds.tfPDS.setText("user1.src");
        // PA2 is not in the PDS: RC 8 is above the allowed 4
        assertTrue(built(pds).contains("*ERROR* Part ASM PA2: source USER1.SRC(PA2) not found"));
        assertFalse(pds.build.getProcessForThisBuild().hasCompletedSuccessfully());
        // With only the present member named, the build succeeds.
        pds.tfMembers.setText("pa1");
        assertTrue(built(pds).contains(" Part ASM PA1 from USER1.SRC built, RC=0"));
        assertTrue(pds.build.getProcessForThisBuild().hasCompletedSuccessfully());
    }

    static MBUBuild userBuild(int source) throws Exception {
        MBUBuild build = new MBUBuild(lep);
        build.set_release("rel1");
        build.set_driver("G2DRV");
        build.set_buildtype("COMPILE");
        build.set_descr("g3");
        build.setSourceType(source);
        return build;
    }

    /** presses Build; the host listing */
    static String built(MBUserBuildPage page) throws Exception {
        // Calls the first listener directly on the test thread, so the build has finished by the
        // time the host listing is read.
        page.btBuild.getActionListeners()[0].actionPerformed(null);
        return Files.readString(new File(page.build.getBuildPath(), "USERBLD.prt").toPath());
    }

    static Thread start(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    /**
     * Polls every 50 ms for up to 400 tries, about 20 seconds, and fails if nothing non-null
     * appears.
     */
    static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T found = what.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("not seen in time");
    }

    static <T extends JInternalFrame> T frame(JInternalFrame page, Class<T> type) throws InterruptedException {
        return waitFor(() -> {
            // Only a frame of the wanted type that is showing on the page's desktop counts.
            for (JInternalFrame f : page.getDesktopPane().getAllFrames())
                if (type.isInstance(f) && f.isShowing()) return type.cast(f);
            return null;
        });
    }

    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            // The subtree is searched a second time to return what the first search found.
            if (c instanceof Container && find((Container) c, type) != null) return find((Container) c, type);
        }
        return null;
    }

    static void click(Container root, String label) throws Exception {
        AbstractButton button = waitFor(() -> button(root, label));
        // The click is posted to the event thread and is not waited for.
        SwingUtilities.invokeLater(button::doClick);
    }

    static AbstractButton button(Container root, String label) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
            if (c instanceof Container && button((Container) c, label) != null) return button((Container) c, label);
        }
        return null;
    }
}
