/*
 * Runs the client's APAR jobs end to end against separate processes. startStandIns creates two
 * fresh PostgreSQL databases, launches the service server and the library RMI server as child
 * JVMs, runs HostServer inside this JVM, and saves the client setup. Each test then runs MBClient
 * as a child JVM and checks its exit code and output. The helpers read the static fields dir,
 * ftpPort and smtpPort. LibraryExitRequestsTest reuses sql, await, startHost and stop from here.
 * The last test checks usermod names in-process, with no server.
 */
package Build390;

import static Build390.ClientRun.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.CheckApar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mainframe.HostServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * APARCHECK, APARBUILD and APARINSPECTIONPACKAGE from the client's start against the
 * host stand-in, the library server on its own database and the service stand-in, then the rules
 * of the APAR check. Library: D300 (APAR AA30001), D301 (no APAR), D302 (AA30002, whose driver
 * lacks one of its parts), all fixed in rel1.
 */
class AparJobsTest {
    /**
     * The process id in FAM keeps concurrent runs on one PostgreSQL apart. FAM serves as the
     * family name, the library database name and the library's RMI binding, which await(rmiPort,
     * FAM) waits for.
     */
    static final String PG = "jdbc:postgresql://localhost:5432/", FAM = "b390apar" + ProcessHandle.current().pid();
    /**
     * Ends in "CMVCREL=" so callers append the quoted release. For example, driver("rel1",
     * "AA30001") sends "CRTDRVR FAMILY='b390apar<pid>', FAMADR='localhost', CMVCREL='rel1',
     * DRIVER='AA30001', ...".
     */
    static final String HOSTFAM = "FAMILY='" + FAM + "', FAMADR='localhost', CMVCREL=";
    static File dir, store;
    static int hostPort, ftpPort, smtpPort;
    static Process service, library;


    /**
     * Opens a new connection for each call. Database "postgres" is used to create and drop the
     * test databases, because PostgreSQL cannot drop the database a session is connected to. The
     * text may hold several statements separated by semicolons, as the schema-plus-rows scripts
     * do.
     */
    static void sql(String db, String text) throws Exception {
        try (Connection c = DriverManager.getConnection(PG + db, "build390", "build390")) {
            c.createStatement().execute(text);
        }
    }

    /** a java program in folder in; its output goes to in/out.txt unless the caller reads it */
    static Process java(File in, boolean read, String... args) throws Exception {
        // The child uses this JVM's java.home and class path, so it runs the same compiled
        // classes. It is given dir (with a trailing slash) as MBGlobals.Build390_path, plus the
        // ftpPort and smtpPort values current at launch.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-DMBGlobals.Build390_path=" + dir + "/", "-DB390.MainframeFtpPort=" + ftpPort, "-Dbuild390.smtp.port=" + smtpPort,
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one stream, or one out.txt, hold everything. A child
        // that is not read writes to a file, so it never blocks on an unread pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(in).redirectErrorStream(true);
        return (read ? pb : pb.redirectOutput(new File(in, "out.txt"))).start();
    }

    /** runs MBClient; [exit code, output] */
    static String[] client(String... args) throws Exception {
        List<String> a = new ArrayList<>(List.of("Build390.MBClient"));
        a.addAll(Arrays.asList(args));
        Process p = java(dir, true, a.toArray(new String[0]));
        try (OutputStream o = p.getOutputStream()) {
            // Supplies three "pw" lines and then closes stdin, so any further read by the client
            // hits end of input instead of waiting.
            o.write("pw\npw\npw\n".getBytes());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is drained to the end before waitFor, so a child writing more than a pipe buffer
        // cannot stall. The exit code is kept as a string for comparison with "0" or "8".
        p.getInputStream().transferTo(out);
        return new String[] {"" + p.waitFor(), out.toString()};
    }

    /** sends a verb to the host stand-in as MBSocket does; its .out text */
    static String host(String verb) throws Exception {
        try (Socket s = new Socket("localhost", hostPort)) {
            // The request is a "B390 1" header, USER and PASSWORD lines, a blank line, then the
            // verb. shutdownOutput marks the end of the request, and readAllBytes returns once the
            // server closes the socket.
            s.getOutputStream().write(("B390 1\nUSER=BUILDER\nPASSWORD=pw\n\n" + verb).getBytes());
            s.shutdownOutput();
            return new String(s.getInputStream().readAllBytes());
        }
    }

    /**
     * Builds a delta driver on BASE1 from an orders member listing each file. The member name
     * uppercases the release and adds "V1": rel1 and AA30001 give B390.REL1V1.AA30001.ORDERS(D0),
     * matching MVSREL REL1V1. With no files, as for AA30003, the member is empty.
     */
    static void driver(String rel, String name, String... files) throws Exception {
        host("CRTDRVR " + HOSTFAM + "'" + rel + "', DRIVER='" + name + "', BASE='BASE1', TYPE=DELTA");
        StringBuilder orders = new StringBuilder();
        for (String f : files)
            orders.append("&  &ORDER PHA='" + f + "',\r\n&  PHB='src/',\r\n&  VER='1.1',DAT=20260201,TYP=CREATE\r\n");
        Files.writeString(new File(store, "B390." + rel.toUpperCase() + "V1." + name + ".ORDERS(D0)").toPath(), orders);
        host("DRVRBLD " + HOSTFAM + "'" + rel + "', DRIVER='" + name + "', BUILDID=D0");
    }

    /**
     * Any failure, such as no registry listening yet, counts as not bound.
     */
    static boolean bound(int port, String name) {
        try {
            return Arrays.asList(LocateRegistry.getRegistry(port).list()).contains(name);
        } catch (Exception e) {
            return false;
        }
    }

    static void await(int port, String name) throws Exception {
        // Polls up to 150 times, 200 ms apart, so about 30 s. It then checks once more, so a
        // server that never binds fails with a message.
        for (int i = 0; i < 150 && !bound(port, name); i++)
            Thread.sleep(200);
        assertTrue(bound(port, name), name + " did not start");
    }

    /** the host stand-in on store, in this process */
    static void startHost(File store, int hostPort, int ftpPort) throws Exception {
        HostServer hostServer = new HostServer(store);
        // FTP starts first. serve blocks, so it runs on a daemon thread that does not keep the
        // test JVM alive. Its exceptions are only printed.
        hostServer.startFtp(ftpPort);
        Thread serve = new Thread(() -> {
            try {
                hostServer.serve(hostPort);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serve.setDaemon(true);
        serve.start();
    }

    /**
     * In a new folder: fresh databases FAM (the library) and FAM + "svc" (the service) with their
     * schemas and the given rows, the service, library and host stand-ins, a mail listener, and
     * the client's setup naming them.
     */
    static void startStandIns(String folder, String libraryRows, String serviceRows) throws Exception {
        // Order of steps: databases, then the service, then a wait for its Service390 binding.
        // Next the library (given svcPort), then the host, then a wait for the library's binding,
        // and last CREATESETUP.
        dir = Files.createTempDirectory(folder).toFile();
        store = new File(dir, "host");
        for (String db : new String[] {FAM, FAM + "svc"}) {
            // FORCE ends open sessions, so leftovers from an earlier run with the same name are
            // dropped too.
            sql("postgres", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            sql("postgres", "CREATE DATABASE " + db);
        }
        sql(FAM, Files.readString(Path.of("stubs/db/library-schema.sql")) + ";" + libraryRows);
        sql(FAM + "svc", Files.readString(Path.of("stubs/db/service-schema.sql")) + ";" + serviceRows);
        int svcPort = freePort(), rmiPort = freePort();
        // This listener appends to LibraryExitRequestsTest.mail, which
        // inspectionPackageMailsTheSubmitterText reads.
        smtpPort = LibraryExitRequestsTest.smtp();
        service = java(dir, false, "bpsstub.ServiceServer", "" + svcPort, PG + FAM + "svc?user=build390&password=build390");
        // The library runs with lib as its working folder, holding an empty misc folder and a
        // one-line pw file.
        File lib = new File(dir, "lib");
        new File(lib, "misc").mkdirs();
        Files.writeString(new File(lib, "pw").toPath(), "build390\n");
        await(svcPort, "Service390");
        library = java(lib, false, "Build390.LibraryRMI.cmvcOperationsServer", FAM, FAM, "build390", "pw", "" + rmiPort, "" + freePort(),
                "localhost", "" + svcPort, "s");
        hostPort = freePort();
        ftpPort = freePort();
        startHost(store, hostPort, ftpPort);
        await(rmiPort, FAM);
        assertEquals("0", client("CREATESETUP", "HOSTNAME=localhost", "PORT=" + hostPort, "UID=builder", "ACCT=acct1", "FAMILY=" + FAM,
                "FAMADR=localhost", "FAMPORT=1", "FAMUSER=build390", "LIBRARYRMIPORT=" + rmiPort, "SVCHOST=localhost",
                "SVCPORT=" + svcPort, "SVCREL=rel1")[0]);
    }

    @BeforeAll
    static void start() throws Exception {
        // Library rows: track 30 (D300) changes mod30.c and mac31.mac. Track 31 (D301) changes
        // mod30.c. Track 32 (D302) changes mod32.c and mac32.mac. Service rows give APARs only to
        // D300 (AA30001, with closing text) and D302 (AA30002), not to D301.
        startStandIns("aparjobs", "INSERT INTO Users VALUES (1, 'build390', 'Build User', 'build390@localhost');"
                + "INSERT INTO Releases VALUES (1, 'rel1', 'track', 'comp1', 1);"
                + "INSERT INTO Defects VALUES (30, 'D300', 'd', 'working', 1, 'comp1'), (31, 'D301', 'd', 'working', 1, 'comp1'),"
                + " (32, 'D302', 'd', 'working', 1, 'comp1');"
                + "INSERT INTO Tracks VALUES (30, 30, 1, 'fix', 1), (31, 31, 1, 'fix', 1), (32, 32, 1, 'fix', 1);"
                + "INSERT INTO Path VALUES (30, 'src/mod30.c'), (31, 'src/mac31.mac'), (32, 'src/mod32.c'), (33, 'src/mac32.mac');"
                + "INSERT INTO Versions (id, SID, userId) VALUES (30, '1.1', 1), (31, '1.1', 1), (32, '1.1', 1), (33, '1.1', 1);"
                + "INSERT INTO Files VALUES (30, 1, 30, 30, 30, 'comp1', 'text', '819'), (31, 1, 31, 31, 31, 'comp1', 'text', '819'),"
                + " (32, 1, 32, 32, 32, 'comp1', 'text', '819'), (33, 1, 33, 33, 33, 'comp1', 'text', '819');"
                + "INSERT INTO Changes (fileId, trackId, versionId) VALUES (30, 30, 30), (31, 30, 31), (30, 31, 30), (32, 32, 32), (33, 32, 33)",
                "INSERT INTO apar (apar_name, family, cmvc_release, defect, abstract, retain_component, integrity_flag,"
                + " pdt_enabled, submitter_text) VALUES ('AA30001', '" + FAM + "', 'rel1', 'D300', 'WRONG RESULT FROM MOD30', '5752SC1XX',"
                + " 'N', TRUE, 'MOD30 returns 29 instead of 30'), ('AA30002', '" + FAM + "', 'rel1', 'D302', 'MOD32', '5752SC1XX', 'N', TRUE, 'x');"
                + "INSERT INTO closing_text VALUES ('AA30001', 'All users', 'MOD30 is wrong.', 'Apply the fix.', 'MOD30', 'MOD30 returns 30.')");
        // Only rel1 gets a PDT, and only AA30001 is defined to it. This is the PDT file that
        // aparCheckPrintsTheBuildThatAparBuildPackagesAndSends reads LASTBUILD from.
        host("INITDB PDTDB NO CPDT=B390.PDT.REL1 CSTGCLS=S CMGTCLS=M CUBKP=5");
        host("CRTREL " + HOSTFAM + "'rel1', MVSREL='REL1V1', HLQ='B390', PDT='B390.PDT.REL1'");
        host("CRTREL " + HOSTFAM + "'rel2', MVSREL='REL2V1', HLQ='B390'");
        host("DEFAPAR " + HOSTFAM + "'rel1', APAR=AA30001, INTEGRTY=N");
        // BASE1 must exist in both MVS releases before the delta drivers below name it as their
        // BASE.
        for (String rel : new String[] {"REL1V1", "REL2V1"})
            assertEquals("0", client("CREATEDRIVER", "MVSRELEASE=" + rel, "NEWDRIVER=BASE1", "MVSHLQ=B390")[0]);
        driver("rel1", "AA30001", "mod30.c", "mac31.mac");
        // AA30002's driver holds mod32.c but not mac32.mac, which D302 also changes. This gives
        // the partlist mismatch. AA30003 gets no parts at all.
        driver("rel1", "AA30002", "mod32.c");
        driver("rel1", "AA30003");
        driver("rel2", "AA31001", "mod30.c");
    }

    @AfterAll
    static void stop() throws Exception {
        stop(FAM, dir, library, service);
    }

    /** ends the servers, drops the databases db and db + "svc" and deletes dir */
    static void stop(String db, File dir, Process... servers) throws Exception {
        // Null entries are skipped, so stop also works when start failed before a server was
        // launched.
        for (Process p : servers)
            if (p != null)
                p.destroy();
        // Gives the servers a moment to exit before their databases are dropped. FORCE ends any
        // session still open.
        Thread.sleep(500);
        sql("postgres", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
        sql("postgres", "DROP DATABASE IF EXISTS " + db + "svc WITH (FORCE)");
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            // Reverse order sorts children before their folders, so each folder is empty by the
            // time it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    static String buildIdOf(String[] run) {
        // The client output is the failure message, so a failed check shows why.
        assertEquals("0", run[0], run[1]);
        // Takes the token after "APARBUILD BUILD=". For example, "... APARBUILD BUILD=X1 done"
        // gives "X1".
        Matcher m = Pattern.compile("APARBUILD BUILD=(\\S+)").matcher(run[1]);
        assertTrue(m.find(), run[1]);
        return m.group(1);
    }

    @Test
    void aparCheckPrintsTheBuildThatAparBuildPackagesAndSends() throws Exception {
        String id = buildIdOf(client("APARCHECK", "LIBRELEASE=rel1", "DEFECT=D300"));
        String[] build = client("APARBUILD", "BUILD=" + id);
        assertEquals("0", build[0], build[1]);
        assertTrue(build[1].contains("APAR AA30001 packaged") && build[1].contains("to library server localhost successful."), build[1]);
        // APARBUILD records the build id as the APAR's LASTBUILD in the rel1 PDT file kept in
        // store.
        assertTrue(Files.readString(new File(store, "B390.PDT.REL1").toPath()).contains("APAR.AA30001.LASTBUILD=" + id));
        String[] unknown = client("APARBUILD", "BUILD=A0NOSUCH");
        // An unknown id must give a non-zero exit and name the missing build.
        assertTrue(!unknown[0].equals("0") && unknown[1].contains("No saved build A0NOSUCH"), unknown[1]);
    }

    @Test
    void odeAparCheckAndBuildNameTheApar() throws Exception {
        String id = buildIdOf(client("APARCHECK", "LIBRELEASE=rel1", "APAR=AA30001", "/ODEBUILD"));
        String[] build = client("APARBUILD", "BUILD=" + id, "/ODEBUILD");
        assertEquals("0", build[0], build[1]);
        assertTrue(build[1].contains("APAR AA30001 packaged"), build[1]);
        // The same APAR checked as a usermod must still print a build id.
        String[] usermod = client("APARCHECK", "LIBRELEASE=rel1", "APAR=AA30001", "USERMOD=YES", "USERMODNAME=AB12345", "/ODEBUILD");
        buildIdOf(usermod);
        assertTrue(usermod[1].contains("Building usermod AB12345"), usermod[1]);
    }

    @Test
    void inspectionPackageMailsTheSubmitterText() throws Exception {
        String[] run = client("APARINSPECTIONPACKAGE", "LIBRELEASE=rel1", "APAR=AA30001");
        assertEquals("0", run[0], run[1]);
        // mail is shared and not cleared here, so contains also matches mail left by earlier runs.
        String mail = LibraryExitRequestsTest.mail.toString();
        assertTrue(mail.contains("Inspection package for APAR AA30001") && mail.contains("MOD30 returns 29 instead of 30"), mail);
    }

    @Test
    void defectWithoutAparIsRefused() throws Exception {
        String[] run = client("APARCHECK", "LIBRELEASE=rel1", "DEFECT=D301");
        // Exactly 8, not merely non-zero.
        assertEquals("8", run[0], run[1]);
        assertTrue(run[1].contains("No APAR found for this defect, D301"), run[1]);
    }

    @Test
    void checkPassesWarningsAndFailsOnErrorsAndOnAPartlistTheDriverLacks() throws Exception {
        // AA30003's empty driver gives only warnings (RC=4), and a build id is still printed.
        String[] warned = client("APARCHECK", "LIBRELEASE=rel1", "APAR=AA30003", "/ODEBUILD");
        buildIdOf(warned);
        assertTrue(warned[1].contains("for APAR build - RC=4"), warned[1]);
        String[] error = client("APARCHECK", "LIBRELEASE=rel2", "APAR=AA31001", "/ODEBUILD");
        assertNotEquals("0", error[0]);
        assertTrue(error[1].contains("There were errors in the Clear report."), error[1]);
        String[] mismatch = client("APARCHECK", "LIBRELEASE=rel1", "DEFECT=D302");
        assertNotEquals("0", mismatch[0]);
        assertTrue(mismatch[1].contains("The partlist built into the driver does not match the partlist in CMVC."), mismatch[1]);
    }

    @Test
    void usermodNamesAreTwoLettersAndFiveDigits() throws Exception {
        // Runs in-process with no server. CheckApar writes the usermod into the MBABuild it was
        // given.
        MBABuild build = new MBABuild(new LogEventProcessor());
        CheckApar check = new CheckApar(build, new LogEventProcessor(), new MBStatus(null));
        // The name is uppercased, so "ab12345x" becomes "AB12345X", and usermod output is switched
        // on.
        check.setUsermod("ab12345x");
        assertEquals("AB12345X", build.getAparName());
        assertTrue(build.getOutputUsermod());
        // Each bad name throws SyntaxError giving the first bad position. "A112345" gives 2 (a
        // digit where a letter belongs). "AB12C45" gives 5. "AB1234" gives 7, where a digit is
        // missing.
        for (String[] bad : new String[][] {{"A112345", "2"}, {"AB12C45", "5"}, {"AB1234", "7"}})
            assertTrue(assertThrows(SyntaxError.class, () -> check.setUsermod(bad[0])).getMessage().contains("POSITION = " + bad[1]), bad[0]);
        // The failed calls left the earlier accepted name in place.
        assertEquals("AB12345X", build.getAparName());
    }
}
