/*
 * Drives the client's PTFDEFINE and PTFBUILD commands end to end against the environment that
 * AparJobsTest starts. Results are checked through the client's return code and output, through
 * the PDT file of rel1 in the store directory, and through the Levels table of the family
 * database. start() runs once for the whole class: it seeds library and service rows, then defines
 * the version, the APARs and a PTF on the host. Every test therefore shares that state. defined
 * and built insist on return code 0 before handing back output, while ptfOf and levels read what a
 * command left behind.
 */
package Build390;

import static Build390.AparJobsTest.FAM;
import static Build390.AparJobsTest.HOSTFAM;
import static Build390.AparJobsTest.PG;
import static Build390.AparJobsTest.client;
import static Build390.AparJobsTest.host;
import static Build390.AparJobsTest.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PTFDEFINE and PTFBUILD (with SHIPCODE and REPACKAGE, and their /ODEBUILD forms)
 * from the client's start against the stand-ins and data that AparJobsTest starts, then the rules
 * they rest on.
 * Library rel1 (a service release): tracks AA40001 to AA40009, AA40002 needing AA40001; level
 * UQ10000 (committed, track AA40000). Service: RETAIN release R10 gives PTFs UQnnnnn, and AA40006
 * already has PTF UQ10000. Host: the PDT of rel1 with FMID HAA1100 and every APAR but AA40005.
 */
class PTFJobsTest {
    /**
     * Rereads the whole PDT on every call, so each check sees what the latest command wrote.
     */
    static String pdt() throws Exception {
        return Files.readString(new File(AparJobsTest.store, "B390.PDT.REL1").toPath());
    }

    static String ptfOf(String apar) throws Exception {
        // The APAR name goes into the regex unescaped, which works for the plain AA4000n names
        // used here. The PTF name is the first non-blank run after "APAR.<apar>.PTFS=", and a
        // missing entry fails with the APAR as the message.
        Matcher m = Pattern.compile("APAR\\." + apar + "\\.PTFS=(\\S+)").matcher(pdt());
        assertTrue(m.find(), apar);
        return m.group(1);
    }

    /**
     * run[0] is the return code and run[1] the output, which also serves as the failure message.
     * The returned build id comes from the first "PTFBUILD BUILD=" in the output, and the tests
     * pass it back to PTFBUILD.
     */
    static String defined(String... args) throws Exception {
        String[] run = client(args);
        assertEquals("0", run[0], run[1]);
        Matcher m = Pattern.compile("PTFBUILD BUILD=(\\S+)").matcher(run[1]);
        assertTrue(m.find(), run[1]);
        return m.group(1);
    }

    static String built(String... args) throws Exception {
        String[] run = client(args);
        assertEquals("0", run[0], run[1]);
        return run[1];
    }

    /**
     * Each entry reads "name state memberCount", for example "UQ10000 commit 1" for the level
     * seeded in start. Entries are sorted by level name.
     */
    static List<String> levels() throws Exception {
        try (Connection c = DriverManager.getConnection(PG + FAM, "build390", "build390")) {
            // The correlated subquery counts LevelMembers rows per level, so a level without
            // members shows 0 rather than dropping out of the list.
            ResultSet r = c.createStatement().executeQuery("SELECT l.name || ' ' || l.state || ' ' || "
                    + "(SELECT count(*) FROM LevelMembers m WHERE m.levelId=l.id) FROM Levels l ORDER BY l.name");
            List<String> l = new ArrayList<>();
            while (r.next())
                l.add(r.getString(1));
            return l;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Must come first, because the rows and host verbs below build on the data and running
        // services it sets up.
        AparJobsTest.start();
        // Level id 1, UQ10000, is committed and holds track 39, which belongs to AA40000. Track
        // ids are 39+i, so Prereqs (41, 40) makes AA40002's track need AA40001's.
        StringBuilder lib = new StringBuilder("UPDATE Releases SET relProcess='service' WHERE name='rel1';"
                + "INSERT INTO Levels VALUES (1, 'UQ10000', 1, 'commit', 'other', 1); INSERT INTO LevelMembers VALUES (1, 39);"
                + "INSERT INTO Prereqs VALUES (41, 40);");
        // Maps the family's rel1 to RETAIN release R10 with component 5752SC1XX and the value
        // 'UQ'.
        StringBuilder svc = new StringBuilder("INSERT INTO release_map VALUES ('" + FAM + "', 'rel1', 'R10', '5752SC1XX', 'UQ');");
        assertEquals("0", client("CREATEDRIVER", "MVSRELEASE=REL1V1", "NEWDRIVER=COPYSENT", "MVSHLQ=B390", "DRIVERTYPE=DELTA", "BASEDRIVER=BASE1")[0]);
        List<String> verbs = new ArrayList<>(List.of("DEFVER CMVCREL=rel1, COMPID=5752SC1XX, FAMILY=" + FAM + ", FAMADR=localhost, RETREL=R10, TEAM=T1, VERSION=HAA1100"));
        // i runs from 0 to 9, giving ten APARs, AA40000 to AA40009. APAR i uses id 39+i in every
        // library table; for example AA40003 uses id 42 and path src/mod43.c.
        for (int i = 0; i <= 9; i++) {
            String apar = "AA4000" + i;
            // Only AA40000's track is set to commit, matching the committed level; every other
            // track is set to integrate.
            lib.append("INSERT INTO Defects VALUES (" + (39 + i) + ", '" + apar + "', 'd', 'working', 1, 'comp1');"
                    + "INSERT INTO Tracks VALUES (" + (39 + i) + ", " + (39 + i) + ", 1, '" + (i == 0 ? "commit" : "integrate") + "', 1);"
                    + "INSERT INTO Path VALUES (" + (39 + i) + ", 'src/mod4" + i + ".c');"
                    + "INSERT INTO Versions (id, SID, userId) VALUES (" + (39 + i) + ", '1.1', 1);"
                    + "INSERT INTO Files VALUES (" + (39 + i) + ", 1, " + (39 + i) + ", " + (39 + i) + ", " + (39 + i) + ", 'comp1', 'text', '819');"
                    + "INSERT INTO Changes (fileId, trackId, versionId) VALUES (" + (39 + i) + ", " + (39 + i) + ", " + (39 + i) + ");");
            svc.append("INSERT INTO apar (apar_name, family, cmvc_release, defect, abstract, retain_component, pdt_enabled) VALUES ('"
                    + apar + "', '" + FAM + "', 'rel1', '" + apar + "', 'MOD4" + i + " WRONG', '5752SC1XX', TRUE);");
            // AA40005 gets no DEFAPAR, so it stays out of the PDT; the refusal test relies on
            // this.
            if (i != 5)
                verbs.add("DEFAPAR " + HOSTFAM + "'rel1', APAR=" + apar + ", INTEGRTY=N");
        }
        // Closing text for each AA4 APAR is copied from its abstract. The ptf row gives AA40006 an
        // open PTF UQ10000, which makes the later define of AA40006 fail.
        svc.append("INSERT INTO closing_text SELECT apar_name, 'All', 'Wrong result.', 'Apply.', abstract, 'Fixed.' FROM apar"
                + " WHERE apar_name LIKE 'AA4%'; INSERT INTO ptf VALUES ('UQ10000', 'AA40006', 'R10', 'build390', '" + FAM + "', 'OPEN', NULL)");
        sql(FAM, lib.toString());
        sql(FAM + "svc", svc.toString());
        // DEFPTF is appended after every DEFAPAR, so it runs last among the verbs.
        verbs.add("DEFPTF " + HOSTFAM + "'rel1', APR1=AA40000");
        for (String verb : verbs)
            assertTrue(host(verb).startsWith("RC=0"), verb);
        // DEFPTF leaves a temporary name (T plus six digits) in the PDT. DEFREAL then pairs the
        // first such name with UQ10000.
        Matcher temp = Pattern.compile("T\\d{6}").matcher(pdt());
        assertTrue(temp.find() && host("DEFREAL " + HOSTFAM + "'rel1', TMP1=" + temp.group() + "/UQ10000").startsWith("RC=0"), pdt());
    }

    @AfterAll
    static void stop() throws Exception {
        AparJobsTest.stop();
    }

    @Test
    void ptfDefineAndBuildShipThePrerequisiteSetFirst() throws Exception {
        // AA40002 is given first even though its track needs AA40001's track.
        String id = defined("PTFDEFINE", "APAR1=AA40002", "APAR2=AA40001");
        String first = ptfOf("AA40001"), second = ptfOf("AA40002");
        // PTFDEFINE makes one level per PTF, in state build with one member each.
        assertTrue(levels().containsAll(List.of(first + " build 1", second + " build 1")), levels().toString());
        String out = built("PTFBUILD", "BUILD=" + id, "SHIPCODE=XY");
        // The PTF for the prerequisite, AA40001, has its driver built before the PTF for AA40002.
        assertTrue(out.indexOf("PTF " + first + " driver built") < out.indexOf("PTF " + second + " driver built"), out);
        assertTrue(pdt().contains("PTF." + second + ".SHIPCODE=XY") && pdt().contains("PTF." + first + ".SHIPCODE=XY"), pdt());
        // After PTFBUILD, both levels have moved from build to certify.
        assertTrue(levels().containsAll(List.of(first + " certify 1", second + " certify 1")), levels().toString());
    }

    @Test
    void aparsWithoutRequisitesGetTheirPtfSetsMadeAndBuiltAtOnce() throws Exception {
        // AA40004 and AA40009 have no Prereqs row between them.
        String id = defined("PTFDEFINE", "APAR1=AA40004", "APAR2=AA40009");
        String first = ptfOf("AA40004"), second = ptfOf("AA40009");
        assertTrue(levels().containsAll(List.of(first + " build 1", second + " build 1")), levels().toString());
        built("PTFBUILD", "BUILD=" + id, "SHIPCODE=XY");
        assertTrue(pdt().contains("PTF." + first + ".SHIPCODE=XY") && pdt().contains("PTF." + second + ".SHIPCODE=XY"), pdt());
    }

    @Test
    void bundledPtfSupersedesAndIsRepackaged() throws Exception {
        // The superseded PTF is given in lowercase and is expected in the PDT in uppercase.
        String id = defined("PTFDEFINE", "APAR1=AA40003", "SUPERCEDE1=uq10000", "BUNDLEDPTF=YES");
        String ptf = ptfOf("AA40003");
        assertTrue(pdt().contains("PTF." + ptf + ".SUPS=UQ10000"), pdt());
        built("PTFBUILD", "BUILD=" + id, "SHIPCODE=AB");
        // Deleting the SHIPPTF data set makes the repackage below recreate it, as checked
        // afterwards.
        Files.delete(new File(AparJobsTest.store, "B390.PDT.REL1.SHIPPTF." + ptf).toPath());
        String out = built("PTFBUILD", "BUILD=" + id, "REPACKAGE=YES");
        // A repackage constructs SHIPPTF again without creating a new PTF delta driver.
        assertTrue(out.contains("Construct SHIPPTF - RC=0") && !out.contains("Creating PTF Delta driver"), out);
        assertTrue(new File(AparJobsTest.store, "B390.PDT.REL1.SHIPPTF." + ptf).exists());
    }

    @Test
    void odePtfDefineBuildAndRepackage() throws Exception {
        // BUNDLEDPTF=YES puts both APARs into a single PTF, which the next check compares.
        String id = defined("PTFDEFINE", "APAR1=AA40007", "APAR2=AA40008", "BUNDLEDPTF=YES", "/ODEBUILD");
        String ptf = ptfOf("AA40007");
        assertTrue(ptf.equals(ptfOf("AA40008")), pdt());
        assertTrue(built("PTFBUILD", "BUILD=" + id, "SHIPCODE=CD", "/ODEBUILD").contains("ODE PTF " + ptf + " driver built"));
        assertTrue(pdt().contains("PTF." + ptf + ".SHIPCODE=CD"), pdt());
        String repackaged = built("PTFBUILD", "BUILD=" + id, "REPACKAGE=YES", "/ODEBUILD");
        // a repackage reuses the PTF driver built before
        assertTrue(repackaged.contains("Construct SHIPPTF - RC=0") && !repackaged.contains("driver built"), repackaged);
    }

    @Test
    void aparOutsideThePdtAndBrokenAparWithoutFixAreRefused() throws Exception {
        // AA40005 was never defined on the host, so closing text cannot be defined for it.
        String[] outside = client("PTFDEFINE", "APAR1=AA40005");
        assertTrue(!outside[0].equals("0") && outside[1].contains("Error in defining APAR Closing Text"), outside[1]);
        // Asking for a broken APAR without naming the APAR that fixes it gives return code 2.
        String[] broken = client("PTFDEFINE", "APAR1=AA40004", "BROKENAPAR=AA40001");
        assertEquals("2", broken[0], broken[1]);
        assertTrue(broken[1].contains("AEAPAR was not specified."), broken[1]);
    }

    @Test
    void failedDefineBacksOutItsLevelAndTemporaryPtf() throws Exception {
        // AA40006 already has the open PTF UQ10000 in service, so setup fails with code 6 and is
        // backed out.
        String[] run = client("PTFDEFINE", "APAR1=AA40006");
        assertEquals("6", run[0], run[1]);
        assertTrue(run[1].contains("PTF setup failed. backout in progress."), run[1]);
        // No temporary T level remains after the backout, and UQ10000 still shows commit with one
        // member.
        assertTrue(levels().stream().noneMatch(l -> l.startsWith("T")) && levels().contains("UQ10000 commit 1"), levels().toString());
        assertTrue(!pdt().contains("APAR.AA40006.PTFS"), pdt());
    }
}
