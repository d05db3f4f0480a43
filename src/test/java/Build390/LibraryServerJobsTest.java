/*
 * Builds a fresh PostgreSQL database from the schema and sample SQL scripts, starts the library
 * server as a separate JVM on free ports, and waits until its output reports the service started.
 * It then points a client MBSetup at that server and gets the MBLibrary that every test calls.
 * State shared by the tests sits in static fields: the server process, its RMI port, the setup,
 * the library object and the saved Build390_path. They are set once in the @BeforeAll method and
 * restored in @AfterAll. The tests cover part lists of levels and tracks with their directory and
 * component filters, level and track queries, release config writes and their permission checks,
 * and the server's report and quit actions run as extra processes against the same registry port.
 */
package Build390;

import static Build390.ClientRun.freePort;
import static org.junit.jupiter.api.Assertions.*;

import Build390.LibraryRMI.LibraryOperationsServerInterface;
import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library jobs: a test database made from stubs/db/*.sql, the library server
 * (cmvcOperationsServer) started as its own program on free ports, and the client's MBCmvcLibrary
 * (MBSetup.GetLibrary) calling it and the library client API.
 */
class LibraryServerJobsTest {
    /**
     * DB is the database dropped and recreated on every run. FAMILY is passed both to the server's
     * arguments and to the client setup, and it forms the key of the system property that maps the
     * family to its JDBC URL.
     */
    static final String DB = "b390libtest", FAMILY = "cmvcfam";
    static Path dir;
    /**
     * Holds MBGlobals.Build390_path from before the tests change it, so stopServer can put it
     * back.
     */
    static String path;
    static Process server;
    static int rmiPort;
    static MBSetup setup;
    static MBLibrary lib;
    /**
     * One LogEventProcessor is shared by the library object and by every MBDBuild the tests
     * create.
     */
    static LogEventProcessor lep = new LogEventProcessor();


    /**
     * Connects to the named database on the local server with fixed credentials; the "postgres"
     * database is used to drop and create the test database from outside it.
     */
    static Connection db(String name) throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + name, "build390", "build390");
    }

    @BeforeAll
    static void startDatabaseAndServer() throws Exception {
        try (Connection c = db("postgres"); Statement s = c.createStatement()) {
            // WITH (FORCE) ends any other sessions on the database, so a connection left over from
            // an earlier run cannot block the drop.
            s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            s.execute("CREATE DATABASE " + DB);
        }
        try (Connection c = db(DB); Statement s = c.createStatement()) {
            // The schema runs before the sample data, which fills its tables; each script is sent
            // as one multi-statement string.
            s.execute(Files.readString(Path.of("stubs/db/library-schema.sql")));
            s.execute(Files.readString(Path.of("stubs/db/sample-family.sql")));
            // a committed level of rel1 holding D102 (src/b.h 1.1)
            s.execute("INSERT INTO Levels VALUES (3, 'L00', 1, 'commit', 'other', 1); INSERT INTO LevelMembers VALUES (3, 4)");
        }
        // The server runs with this directory as its working directory, so its relative "pw" file
        // and "misc" directory resolve here.
        dir = Files.createTempDirectory("libsrv");
        Files.createDirectories(dir.resolve("misc"));
        // The server reads its password from this file; the assertion after startup checks that
        // the file was deleted.
        Files.writeString(dir.resolve("pw"), "build390\n");
        rmiPort = freePort();
        // After the fixed arguments from server() come the password file name, the RMI port, two
        // more free ports with a host name between them, and the action letter "s".
        server = server("pw", "" + rmiPort, "" + freePort(), "localhost", "" + freePort(), "s").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Reads the merged output line by line until the startup message appears. If the process
        // ends first, readLine returns null and the assertion below fails instead of waiting
        // forever.
        while ((line = out.readLine()) != null && !line.endsWith("service started."))
            ;
        assertNotNull(line, "the server did not start");
        assertFalse(dir.resolve("pw").toFile().exists(), "the password file is deleted once read");

        // The client looks up the family's JDBC URL from the same value that server() passes to
        // the server with -D.
        System.setProperty("cmvc.family." + FAMILY + ".url", "jdbc:postgresql://localhost:5432/" + DB);
        path = MBGlobals.Build390_path;
        // Points the client's base path at the temp directory, with a trailing separator, for the
        // whole class; the old value stays in path.
        MBGlobals.Build390_path = dir.toString() + File.separator;
        setup = new MBSetup();
        // The family is registered with the server's RMI port, and SetFamilyInfo(0) selects it as
        // the current library that GetLibrary uses. The setup is also published through the static
        // MBClient.setup, which stopServer clears.
        setup.addFamilyInfo(FAMILY, "localhost", "1", "build390", "" + rmiPort, false);
        setup.SetFamilyInfo(0);
        MBClient.setup = setup;
        lib = setup.GetLibrary(lep);
    }

    static ProcessBuilder server(String... args) {
        // The command uses the JVM that runs the tests, the same class path, and the family URL as
        // a system property. The server main class then gets family, database and user, followed
        // by the caller's arguments.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Dcmvc.family." + FAMILY + ".url=jdbc:postgresql://localhost:5432/" + DB,
                "-cp", System.getProperty("java.class.path"), "Build390.LibraryRMI.cmvcOperationsServer", FAMILY, DB, "build390"));
        cmd.addAll(List.of(args));
        // Merging stderr into stdout lets one reader see the startup message, the report output
        // and any error text.
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
    }

    @AfterAll
    static void stopServer() {
        // The null check covers a failure in @BeforeAll before the process was started.
        if (server != null)
            server.destroy();
        System.clearProperty("cmvc.family." + FAMILY + ".url");
        MBGlobals.Build390_path = path;
        MBClient.setup = null;
    }

    /**
     * Makes an MBDBuild for release rel1 from a level or a track, with the other one null, plus
     * the delta flag. Component and directory lists start empty, so no filter applies until a test
     * sets one.
     */
    MBDBuild build(String level, String track, boolean delta) throws Exception {
        MBDBuild build = new MBDBuild(lep);
        build.setSetup(setup);
        build.set_release("rel1");
        build.setCLevels(level);
        build.setUTracks(track);
        build.set_deltaBuild(delta);
        build.setComponents(new Vector());
        build.setDirectories(new Vector());
        return build;
    }

    /**
     * Turns each MBPartInfo into "directory+name version codepage". For example, directory "src/",
     * name "a.c", version 1.2 and code page 819 give "src/a.c 1.2 819", so lists compare as plain
     * strings.
     */
    static List<String> parts(Vector parts) {
        List<String> names = new ArrayList<>();
        for (Object p : parts) {
            MBPartInfo part = (MBPartInfo) p;
            names.add(part.getDirectory() + part.getName() + " " + part.getVersion() + " " + part.getCodePage());
        }
        return names;
    }

    @Test
    void partListOfALevelAndOfATrack() throws Exception {
        MBDBuild build = build("L1", null, true);
        // A delta build of level L1 yields only a.c at 1.2; the writer over a StringWriter just
        // absorbs trace output.
        assertEquals(List.of("src/a.c 1.2 819"), parts(lib.makeListOfParts(build, new BufferedWriter(new StringWriter()))));
        // In the part list file written to the build path, directory and name are separated by a
        // space, unlike the strings from parts().
        assertEquals("src/ a.c 1.2 819", Files.readString(Path.of(build.getBuildPath(), "partlist1.parts")).trim());
        assertEquals(List.of("doc/readme.txt 1.1 819"), parts(lib.makeListOfParts(build(null, "F200", true), new BufferedWriter(new StringWriter()))));
    }

    @Test
    void partListRules() throws Exception {
        BufferedWriter tout = new BufferedWriter(new StringWriter());
        // full: the level's tracks and those of committed levels; each file at its newest such version
        assertEquals(List.of("src/a.c 1.2 819", "src/b.h 1.1 819"), parts(lib.makeListOfParts(build("L1", null, false), tout)));
        // A full build of track D101 takes a.c at its track version 1.1 plus b.h from the
        // committed level L00; the delta build below takes only a.c.
        assertEquals(List.of("src/a.c 1.1 819", "src/b.h 1.1 819"), parts(lib.makeListOfParts(build(null, "D101", false), tout)));
        assertEquals(List.of("src/a.c 1.1 819"), parts(lib.makeListOfParts(build(null, "D101", true), tout)));
        // the lists include when the exclude flags are off, exclude when on
        MBDBuild build = build("L1", null, false);
        build.setDirectories(new Vector(List.of("src/")));
        build.setExcludeDirectory(true);
        // Excluding src/ removes both parts, and an empty result throws LibraryError; the third
        // argument is only the failure message.
        assertThrows(LibraryError.class, () -> lib.makeListOfParts(build, tout), "No Parts were found");
        build.setDirectories(new Vector(List.of("doc/")));
        // Excluding doc/ leaves both src parts.
        assertEquals(2, lib.makeListOfParts(build, tout).size());
        build.setExcludeDirectory(false);
        build.setComponents(new Vector(List.of("comp1")));
        build.setExcludeComponent(false);
        // With include mode, directory doc/ and component comp1 have no part in common, so the
        // list is empty and throws.
        assertThrows(LibraryError.class, () -> lib.makeListOfParts(build, tout));
        build.setDirectories(new Vector(List.of("src/")));
        // Both src parts are in comp1, so including src/ finds two parts and excluding comp1 below
        // finds none.
        assertEquals(2, lib.makeListOfParts(build, tout).size());
        build.setExcludeComponent(true);
        assertThrows(LibraryError.class, () -> lib.makeListOfParts(build, tout));
        // a level that is not in the release is an error of the server
        LibraryError e = assertThrows(LibraryError.class, () -> lib.makeListOfParts(build("L0", null, true), tout));
        assertTrue(e.getMessage().contains("The level L0 was not found in the release rel1"), e.getMessage());
    }

    @Test
    void levelsAndUnassignedTracksOfARelease() throws Exception {
        // Each entry is "state name" for a level of rel1 in one of the given states, including
        // L00, which startDatabaseAndServer inserted.
        assertEquals(Set.of("working L1", "commit L00"), lib.QueryLevelMembers(Set.of("working", "commit"), "rel1"));
        assertEquals(Set.of("D101", "F200"), lib.QueryUnassigned(Set.of("integrate", "fix"), "rel1", true));
        // without open fix records allowed, F200 (its fix record is active) drops out
        assertEquals(Set.of("D101"), lib.QueryUnassigned(Set.of("integrate", "fix"), "rel1", false));
    }

    @Test
    void releaseCheck() throws Exception {
        // A valid release returns 0, and an unknown one throws with the release name in the
        // message.
        assertEquals(0, lib.CheckRelease("rel1"));
        LibraryError e = assertThrows(LibraryError.class, () -> lib.CheckRelease("norel"));
        assertTrue(e.getMessage().contains("norel is invalid"), e.getMessage());
    }

    @Test
    void releaseSettingWrittenAndReadBack() throws Exception {
        // Calls the RMI interface directly to write and read release config values.
        LibraryOperationsServerInterface op = lib.getLibraryOpServer();
        // The config is a nested Hashtable: section name to a table of key to value.
        Hashtable section = new Hashtable(Map.of("METADATA", new Hashtable(Map.of("USEMETADATA", "TRUE"))));
        op.updateConfigInformation("RELEASE", "rel1", section, "build390", "me", null, false);
        // The value is read back through an MBDBuild using the key in lower case, and it is still
        // found.
        assertEquals("TRUE", build("L1", null, true).getConfigInfo("METADATA", "usemetadata"));
        // a section left with no keys is written with the others
        op.updateConfigInformation("RELEASE", "rel1", new Hashtable(Map.of("METADATA", new Hashtable(Map.of("USEMETADATA", "FALSE")), "SERVICE", new Hashtable())), "build390", "me", null, false);
        assertEquals("FALSE", op.getConfigInformation("RELEASE", "rel1", "METADATA", "USEMETADATA", "build390", "me"));
        // only a user with S390Config on the release's component may write
        Exception denied = assertThrows(java.rmi.RemoteException.class,
                () -> op.updateConfigInformation("RELEASE", "rel1", section, "tester", "me", null, false));
        assertTrue(denied.getMessage().contains("tester does not have the permission S390Config on the component comp1"), denied.getMessage());
        // The same write is also refused when the sixth argument is "wrong" and the flag is true.
        assertThrows(java.rmi.RemoteException.class, () -> op.updateConfigInformation("RELEASE", "rel1", section, "build390", "me", "wrong", true));
        // executeQuery returns the rows as lists of column values.
        assertEquals(List.of(List.of("comp1")), op.executeQuery("SELECT compName FROM ReleaseView WHERE name='rel1'", "build390", "me"));
        assertFalse(op.isTableMissing("Build390Config"));
        assertTrue(op.isTableMissing("Build390MigPTFs"));
        // The server reports the same program version as the client.
        assertEquals(MBConstants.getProgramVersion(), op.getServerVersion());
    }

    @Test
    void outputParsing() throws Exception {
        // The cast reaches the methods that only MBCmvcLibrary has.
        MBCmvcLibrary cmvc = (MBCmvcLibrary) lib;
        // LevelCheck lines "LEVEL needs TRACK, prereq|coreq of MEMBER": the third token without its comma
        assertEquals(Set.of("D101", "D102"), new HashSet(cmvc.checkLevel("L1", "rel1", "S390DriverBuild")));
        assertEquals(new Vector(List.of("D100")), cmvc.listTracksInLevel("L1", "rel1"));
        assertTrue(cmvc.viewTrack("D100", "rel1"));
        // For a release that does not exist, viewTrack returns false instead of throwing.
        assertFalse(cmvc.viewTrack("D100", "norel"));
    }

    @Test
    void reportAndQuitActions() throws Exception {
        // The password file must be written again because the running server deleted it after
        // reading it at startup.
        Files.writeString(dir.resolve("pw"), "x\n");
        // A second server process with the action "r" reads the registry on rmiPort; its report
        // lists one entry, the running server's FAMILY.
        Process r = server("pw", "" + rmiPort, "r").start();
        String out = new String(r.getInputStream().readAllBytes());
        assertEquals(0, r.waitFor());
        assertTrue(out.contains("registry contains 1 entries\n  " + FAMILY), out);
        Files.writeString(dir.resolve("pw"), "x\n");
        // The action "q" makes the output show termination, and the process exits with 0.
        Process q = server("pw", "" + rmiPort, "q").start();
        assertTrue(new String(q.getInputStream().readAllBytes()).contains("MetadataServer is terminating..."));
        assertEquals(0, q.waitFor());
    }
}
