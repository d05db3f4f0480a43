package Build390;

import static Build390.AparJobsTest.client;
import static Build390.AparJobsTest.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.ODEDriverBuildProcess;
import Build390.Utilities.SetupLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * DRIVERBUILD and CREATEDRIVER from the client's start against the host stand-in,
 * the library server and the service stand-in (started with AparJobsTest's helpers, pointed at
 * this test's folder), then a restart from a later host phase and the driver freed on failure.
 * Library: defect D400 in rel1, whose APAR AA40001 is known to the service.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DriverJobsTest {
    /**
     * REL is the keyword text naming the family, its address and the library release, reused in
     * host commands.
     */
    static final String FAM = AparJobsTest.FAM, REL = "FAMILY='" + FAM + "', FAMADR='localhost', CMVCREL='rel1'";
    /**
     * Set by the build test and read by the restart test.
     */
    static String buildId;

    @BeforeAll
    static void start() throws Exception {
        // The first SQL fills the library with a user, release rel1 and defect D400, and the
        // second adds APAR AA40001 to the service database.
        AparJobsTest.startStandIns("driverjobs", "INSERT INTO Users VALUES (1, 'build390', 'B', 'b@localhost');"
                + "INSERT INTO Releases VALUES (1, 'rel1', 'track', 'comp1', 1);INSERT INTO Defects VALUES (40, 'D400', 'd', 'working', 1, 'comp1')",
                "INSERT INTO apar (apar_name, family, cmvc_release, defect, abstract, retain_component, integrity_flag, pdt_enabled,"
                + " submitter_text) VALUES ('AA40001', '" + FAM + "', 'rel1', 'D400', 'X', '5752SC1XX', 'N', TRUE, 'x')");
        // Defines MVS release REL1V1 with high level qualifier B390, which CREATEDRIVER checks
        // against.
        host("CRTREL " + REL + ", MVSREL='REL1V1', HLQ='B390'");
    }

    @AfterAll
    static void stop() throws Exception {
        AparJobsTest.stop();
    }

    static String driverReport() throws Exception {
        // Summary report for driver AA40001; the tests look at its CONTROL and BUILDID lines.
        return host("DRVRRPT SUMMARY=ONLY," + REL + ", DRIVER='AA40001'");
    }

    @Test
    @Order(1)
    void createDriverMakesAFullDriverThenADeltaOnIt() throws Exception {
        // Names are given in lower case here and upper case below, and RELLIST shows both drivers
        // in upper case.
        String[] full = client("CREATEDRIVER", "MVSRELEASE=rel1v1", "NEWDRIVER=base1", "MVSHLQ=b390", "WPH1=/u/b", "WPH2=", "STORCLAS=S1");
        // On failure, the client output is the assertion message.
        assertEquals("0", full[0], full[1]);
        String[] delta = client("CREATEDRIVER", "MVSRELEASE=REL1V1", "NEWDRIVER=AA40001", "MVSHLQ=B390", "DRIVERTYPE=delta", "BASEDRIVER=BASE1");
        assertEquals("0", delta[0], delta[1]);
        String list = host("RELLIST");
        assertTrue(list.contains("DRIVER REL1V1 BASE1 FULL -") && list.contains("DRIVER REL1V1 AA40001 DELTA BASE1"), list);
        // a named SMS class gets the other from the site defaults; a work path ends in a slash, an empty one stays empty
        String base = Files.readString(new File(AparJobsTest.store, "B390.DRV.REL1V1.BASE1").toPath());
        assertTrue(base.contains("WPH1=/u/b/") && base.contains("WPH2=\n") && base.contains("STGCLS=S1") && base.contains("MGTCLS=B390MGT") && !base.contains("VOLID"), base);
        // REL9V1 was never defined on the host.
        String[] noRelease = client("CREATEDRIVER", "MVSRELEASE=REL9V1", "NEWDRIVER=X", "MVSHLQ=B390");
        assertTrue(!noRelease[0].equals("0") && noRelease[1].contains("MVS release REL9V1 is not defined on the host"), noRelease[1]);
        // REL1V1 was defined with B390, so B391 is refused.
        String[] otherHlq = client("CREATEDRIVER", "MVSRELEASE=REL1V1", "NEWDRIVER=X", "MVSHLQ=B391");
        assertTrue(!otherHlq[0].equals("0") && otherHlq[1].contains("has the high level qualifier B390, not B391"), otherHlq[1]);
    }

    @Test
    @Order(2)
    void driverBuildRunsThePhasesSendsModMacsAndFreesTheDriver() throws Exception {
        // Puts member MOD40 in the driver's MOD data set, so the build has a ModMac to send.
        Files.writeString(new File(AparJobsTest.store, "B390.REL1V1.AA40001.MOD(MOD40)").toPath(), "x");
        String[] run = client("DRIVERBUILD", "LIBRELEASE=rel1", "DRIVER=AA40001", "DESCRIPTION=first");
        assertEquals("0", run[0], run[1]);
        // The build id is taken from the phase 3 line of the output.
        Matcher id = Pattern.compile("Phase 3 PACKAGE of build (\\S+) - RC=0").matcher(run[1]);
        assertTrue(id.find() && run[1].contains("Copying AA40001 to library server localhost successful."), run[1]);
        buildId = id.group(1);
        // After a successful build, the driver's control is off again.
        assertTrue(driverReport().contains("CONTROL: OFF"));
        String[] unknown = client("DRIVERBUILD", "LIBRELEASE=rel1", "DRIVER=NODRV", "DESCRIPTION=x");
        assertNotEquals("0", unknown[0], unknown[1]);
        // ModMacs went to the service for the APAR
        try (var c = java.sql.DriverManager.getConnection(AparJobsTest.PG + FAM + "svc", "build390", "build390")) {
            var rs = c.createStatement().executeQuery("SELECT mod_macs FROM mod_macs WHERE apar_name = 'AA40001'");
            assertTrue(rs.next() && rs.getString(1).trim().equals("MOD40"));
        }
    }

    @Test
    @Order(3)
    void restartRunsFromTheChosenPhase() throws Exception {
        String path = MBGlobals.Build390_path;
        MBSetup setup = MBClient.setup;
        // Same redirection as BuildPagesTest.useStandIns; the finally block restores both statics.
        MBGlobals.Build390_path = AparJobsTest.dir + "/";
        System.setProperty("B390.MainframeFtpPort", "" + AparJobsTest.ftpPort);
        try {
            LogEventProcessor lep = new LogEventProcessor();
            MBClient.setup = new SetupLoader(lep, new MBStatus(null)).load(new File(AparJobsTest.dir, "misc/client.ser"));
            MBClient.SetPW("BUILDER@LOCALHOST", "pw");
            MBDBuild build = (MBDBuild) MBBuildLoader.loadBuild(buildId, lep);
            File phase1 = new File(build.getBuildPath(), "DRVRBLD-1.out"), phase2 = new File(build.getBuildPath(), "DRVRBLD-2.out");
            // Removes the phase 1 and 2 outputs so the restart shows which phases ran.
            phase1.delete();
            phase2.delete();
            ODEDriverBuildProcess process = (ODEDriverBuildProcess) build.getProcessForThisBuild();
            // Arguments are given as the restart step and iteration. Afterwards phase 2 output is
            // back and phase 1 output is not.
            process.prepareRestart(3, 2, lep, new MBStatus(null));
            // Runs the process on this thread, so its result is known on return.
            process.externalRun();
            assertTrue(process.hasCompletedSuccessfully() && phase2.exists() && !phase1.exists());
        } finally {
            MBGlobals.Build390_path = path;
            MBClient.setup = setup;
        }
    }

    @Test
    @Order(4)
    void aFailedBuildFreesOnlyItsOwnUseOfTheDriver() throws Exception {
        // An undefined build type ends with RC 12, and the driver's control is still set back to
        // off.
        String[] failed = client("DRIVERBUILD", "LIBRELEASE=rel1", "DRIVER=AA40001", "DESCRIPTION=x", "BUILDTYPE=NOSUCH");
        assertTrue(!failed[0].equals("0") && failed[1].contains("RC=12") && failed[1].contains("Build type NOSUCH is not defined"), failed[1]);
        assertTrue(driverReport().contains("CONTROL: OFF"));
        // Marks the driver as in use by build OTHER. The next build is refused, and the report
        // still names OTHER, so the failed build did not free that use.
        host("DRVRCTL OP=INUSE, DRIVER=AA40001, BUILDID=OTHER, " + REL);
        String[] inUse = client("DRIVERBUILD", "LIBRELEASE=rel1", "DRIVER=AA40001", "DESCRIPTION=x");
        assertTrue(!inUse[0].equals("0") && inUse[1].contains("is in use by build OTHER"), inUse[1]);
        assertTrue(driverReport().contains("BUILDID: OTHER"));
    }
}
