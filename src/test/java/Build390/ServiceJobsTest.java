/*
 * Each test launches a main class in a fresh JVM through java(), which uses this JVM's class path
 * and runs in the per-test temporary folder, then checks the exit code and the combined output
 * text. One database is created before the server starts and dropped after all tests, so every
 * test shares it along with the server port in the static field port. The pull test also reads the
 * apar_pull table directly to see what the job wrote.
 */
package Build390;

import static Build390.ClientRun.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service jobs against the service stand-in server, started here on a free port with its own
 * database made from stubs/db/service-schema.sql and service-sample.sql.
 */
class ServiceJobsTest {
    private static final String PG = "jdbc:postgresql://localhost:5432/";
    private static final String LOGIN = "?user=build390&password=build390";
    /**
     * The process id keeps two test JVMs on one PostgreSQL instance from dropping each other's
     * database; pid 4242, for example, gives bps390_test_4242.
     */
    private static final String DB = "bps390_test_" + ProcessHandle.current().pid();
    private static String port;

    @TempDir
    File dir;

    @BeforeAll
    static void startServer() throws Exception {
        // A database can only be created or dropped from a connection to another one, so the
        // maintenance database postgres is used. Dropping first clears what an earlier run with
        // the same name left behind.
        try (Connection c = DriverManager.getConnection(PG + "postgres" + LOGIN)) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
            c.createStatement().execute("CREATE DATABASE " + DB);
        }
        try (Connection c = DriverManager.getConnection(PG + DB + LOGIN)) {
            // Only the schema is loaded here; the sample-data script is handed to the server as
            // its third argument instead.
            c.createStatement().execute(Files.readString(Path.of("stubs/db/service-schema.sql")));
        }
        // The port is kept as text because it goes straight into the command-line arguments of the
        // child JVMs.
        port = String.valueOf(freePort());
        bpsstub.ServiceServer.main(new String[] {port, PG + DB + LOGIN, "stubs/db/service-sample.sql"});
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection(PG + "postgres" + LOGIN)) {
            // WITH (FORCE) ends sessions still connected to the database, such as the server's,
            // which would otherwise make the drop fail.
            c.createStatement().execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
        }
    }


    /**
     * Returns {exit code as text, all output}. Error output is merged into standard output so
     * failure traces appear in assertion messages. The output is read to its end before waitFor,
     * so a child that writes a lot cannot stall on a full pipe.
     */
    private String[] java(String mainClass, String... args) throws Exception {
        // Headless mode lets classes that touch AWT start without a display.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        return new String[] {String.valueOf(p.waitFor()), out.toString()};
    }

    @Test
    void serviceClientMainPrintsTheComponentsOfAnAparAndARelease() throws Exception {
        // The APAR is expected to have a single component. The release's two components may come
        // in either order, so the second check uses a regex alternation that covers both.
        String[] run = java("Build390.MBServiceClient", "localhost", port, "OA10001", "rel1", "fam1");
        assertEquals("0", run[0], run[1]);
        assertTrue(run[1].contains("about to apar comp OA10001\n5752SC1XX\n"), run[1]);
        assertTrue(run[1].matches("(?s).*about to rel comp\n\\[5752SC1(XX, 5752SC1YY|YY, 5752SC1XX)\\].*"), run[1]);
    }

    @Test
    void pullAparsRecordsTheKnownOnesAndFailsOnAnUnknownOne() throws Exception {
        // The file mixes a blank line and a padded name, which the job must skip and trim. OA99999
        // is not in the sample data, so a non-zero exit is expected, yet the two known APARs must
        // still be recorded.
        Files.writeString(new File(dir, "apars").toPath(), "OA10001\n\n  OA10002 \nOA99999\n");
        String[] run = java("Build390.Migration.BPSPullAPAR", "localhost", port, "apars", "PULLTGT");
        assertNotEquals("0", run[0], run[1]);
        assertTrue(run[1].contains("APARs not known to the service server: OA99999"), run[1]);
        try (Connection c = DriverManager.getConnection(PG + DB + LOGIN)) {
            // string_agg with ORDER BY gives one space-separated line sorted by name, so the check
            // does not depend on insert order; a duplicate row would show as a repeated name.
            ResultSet rs = c.createStatement().executeQuery(
                    "SELECT string_agg(apar_name, ' ' ORDER BY apar_name) FROM apar_pull WHERE target = 'PULLTGT'");
            rs.next();
            assertEquals("OA10001 OA10002", rs.getString(1));
        }
    }

    @Test
    void setupGivesAServiceClientOrSaysTheServerWasNotFound() throws Exception {
        // keys[2] is the port entry, which is swapped below to point the setup at a port nothing
        // listens on.
        String[] keys = {"CREATESETUP", "SVCHOST=localhost", "SVCPORT=" + port, "SVCREL=rel1"};
        assertEquals(0, ClientRun.run(dir, null, keys).exitCode);
        String[] run = java("Build390.ServiceClientOfSetup", dir.getPath(), "OA10001");
        assertEquals("0", run[0], run[1]);
        assertTrue(run[1].contains("localhost:" + port + " ABEND0C4 IN MODULE XYZ"), run[1]);

        // freePort gives a port that is free at that moment, so the connection fails and
        // ServiceClientOfSetup prints the error and exits with 1.
        keys[2] = "SVCPORT=" + freePort();
        // REPLACE=YES lets the second CREATESETUP overwrite the setup written above.
        assertEquals(0, ClientRun.run(dir, null, keys[0], keys[1], keys[2], keys[3], "REPLACE=YES").exitCode);
        run = java("Build390.ServiceClientOfSetup", dir.getPath(), "OA10001");
        assertEquals("1", run[0], run[1]);
        assertTrue(run[1].contains("The BPS server was not found."), run[1]);
    }

    @Test
    void holdStepSortsTheServersHoldsByCategoryIntoHoldsAndSyncVerbs() throws Exception {
        // HoldsOfApar prints each hold as its class name plus its text, and each sync entry as
        // "sync", keyword and verb. The hold lines are matched as prefixes, while the trailing
        // "\n" makes each sync check exact up to the line end.
        String[] run = java("Build390.Service.Holddata.HoldsOfApar", dir.getPath(), port, "OA10001");
        assertEquals("0", run[0], run[1]);
        for (String line : new String[] {"AparHoldInfo OA10001, A,", "PartHoldInfo OA10001, K,", "VersionHoldInfo OA10001, D,",
                "sync TYPE=APAR A1=A, FMID=rel1\n", "sync TYPE=APAR FMID=ALL\n", "sync TYPE=VERSION V1=D, FMID=rel1\n"})
            assertTrue(run[1].contains(line), line + " in\n" + run[1]);
    }
}
