/*
 * Runs the client's command-line entry through ClientRun in a fresh temp directory per test and
 * checks exit codes, output text and the misc/client.ser file that CREATESETUP writes. CREATESETUP
 * receives the twelve keyword=value pairs in SETUP_KEYS. The first test reads the serialized
 * MBSetup back, then shows that a second run fails unless REPLACE=YES is added. The other tests
 * check that a partial keyword group, a missing parm file, a missing PARMFILE argument and an
 * unknown command each end with exit code 2, and that /HELP describes each command.
 */
package Build390;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CREATESETUP, VALIDATEPARMFILE and each command's help run from the client's start. */
class MBClientSetupCommandsTest {
    /**
     * The keywords form groups by prefix (host and account, family and library, SVC service); the
     * incomplete-group test shows that a run giving only part of a group is refused.
     */
    private static final String[] SETUP_KEYS = {
        "HOSTNAME=localhost", "PORT=3970", "UID=builder", "ACCT=acct1",
        "FAMILY=cmvcfam", "FAMADR=localhost", "FAMPORT=6700", "FAMUSER=build390", "LIBRARYRMIPORT=6701",
        "SVCHOST=localhost", "SVCPORT=5990", "SVCREL=rel1"};

    /**
     * Each test gets its own directory, so a client.ser written by one test never makes another
     * test's CREATESETUP look like a second run.
     */
    @TempDir
    File dir;

    private ClientRun createSetup(String... extra) throws Exception {
        // Layout is the command, then SETUP_KEYS, then the extras; with extra {"REPLACE=YES"} that
        // gives 1 + 12 + 1 = 14 entries.
        String[] args = new String[SETUP_KEYS.length + 1 + extra.length];
        args[0] = "CREATESETUP";
        System.arraycopy(SETUP_KEYS, 0, args, 1, SETUP_KEYS.length);
        System.arraycopy(extra, 0, args, SETUP_KEYS.length + 1, extra.length);
        return ClientRun.run(dir, null, args);
    }

    @Test
    void createSetupWritesClientSerAndReplacesItOnlyWhenAsked() throws Exception {
        ClientRun first = createSetup();
        assertEquals(0, first.exitCode, first.output);
        File ser = new File(dir, "misc/client.ser");
        assertTrue(ser.exists());

        MBSetup saved;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ser))) {
            saved = (MBSetup) in.readObject();
        }
        // The mainframe address comes back upper-cased ("localhost" becomes "LOCALHOST"), while
        // the family name keeps its case.
        assertEquals("LOCALHOST", saved.getCurrentMainframeInfo().getMainframeAddress());
        assertEquals("cmvcfam", saved.getCurrentLibraryInfo().getLibraryName());

        ClientRun second = createSetup();
        // Without REPLACE=YES the second run fails, and its output names the keyword that would
        // allow the replace.
        assertTrue(second.exitCode != 0, second.output);
        assertTrue(second.output.contains("REPLACE=YES"), second.output);

        ClientRun replaced = createSetup("REPLACE=YES");
        assertEquals(0, replaced.exitCode, replaced.output);
        assertTrue(replaced.output.contains("OLD client.ser file was replaced"), replaced.output);
    }

    @Test
    void createSetupRefusesAnIncompleteGroup() throws Exception {
        ClientRun run = ClientRun.run(dir, null, "CREATESETUP", "HOSTNAME=localhost", "PORT=3970");
        assertEquals(2, run.exitCode, run.output);
        // The refusal happens before anything is written, so no client.ser exists afterwards.
        assertTrue(!new File(dir, "misc/client.ser").exists());
    }

    @Test
    void validateParmFileTellsGoodFromBad() throws Exception {
        // The good file holds the four host keywords; the bad one lacks UID and ACCT, and the
        // output must name UID.
        Files.writeString(new File(dir, "good.parm").toPath(), "HOSTNAME=localhost\nPORT=3970\nUID=builder\nACCT=acct1\n");
        Files.writeString(new File(dir, "bad.parm").toPath(), "HOSTNAME=localhost\nPORT=3970\n");

        ClientRun good = ClientRun.run(dir, null, "VALIDATEPARMFILE", "PARMFILE=good.parm");
        assertEquals(0, good.exitCode, good.output);
        assertTrue(good.output.contains("The parmfile contains valid setup keywords."), good.output);

        ClientRun bad = ClientRun.run(dir, null, "VALIDATEPARMFILE", "PARMFILE=bad.parm");
        // For the invalid file only the message is checked; its exit code is not asserted.
        assertTrue(bad.output.contains("The parmfile contains invalid setup keywords."), bad.output);
        assertTrue(bad.output.contains("UID"), bad.output);

        ClientRun missing = ClientRun.run(dir, null, "VALIDATEPARMFILE", "PARMFILE=nosuch.parm");
        assertEquals(2, missing.exitCode, missing.output);
    }

    @Test
    void helpDescribesEachCommandAndMissingArgumentsAreSyntaxErrors() throws Exception {
        // For each command, /HELP exits 0 and prints that command's description with an Arguments
        // section.
        for (String command : new String[] {"CREATESETUP", "VALIDATEPARMFILE"}) {
            ClientRun help = ClientRun.run(dir, null, command, "/HELP");
            assertEquals(0, help.exitCode, help.output);
            assertTrue(help.output.contains("The " + command + " command"), help.output);
            assertTrue(help.output.contains("Arguments:"), help.output);
        }
        ClientRun noParmFile = ClientRun.run(dir, null, "VALIDATEPARMFILE");
        assertEquals(2, noParmFile.exitCode, noParmFile.output);
        assertTrue(noParmFile.output.contains("PARMFILE"), noParmFile.output);

        ClientRun unknown = ClientRun.run(dir, null, "NOSUCHCOMMAND");
        assertEquals(2, unknown.exitCode, unknown.output);
    }
}
