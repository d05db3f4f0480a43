/*
 * Tests the library server's exit-request socket. start builds one shared fixture: both databases,
 * the service and library servers, HostServer, a mail listener, rel1 host records, and an APAR
 * built through the client plus two PTF sets sent in-process. Each test sends one-line requests
 * with send. It then checks the reply, host records in store, rows through query, and the mail
 * buffer. Tests change this shared state and run in name order: fixComplete..., repliesSay...,
 * testRecord..., then trackExits....
 */
package Build390;

import static Build390.AparJobsTest.*;
import static Build390.ClientRun.freePort;
import static org.junit.jupiter.api.Assertions.*;

import Build390.LogProcess.LogEventProcessor;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The library server's service socket takes the library's exit requests, runs them
 * against the library database, the host stand-in, the service stand-in and a local mail listener,
 * and queues what must wait (accepts pending on prereq PTFs). APAR AA10000 (defect AA10000, coreq D101, prereq D102) is checked and built by the
 * client and sent to the server; its PTFs T000001 (library level T000001) and T000002 are sent as PTFSetBuild does;
 * T000003 is frozen.
 */
@TestMethodOrder(MethodOrderer.MethodName.class) // TRACKINTEGRATE turns the integrate pre-exit off for its track
class LibraryExitRequestsTest {
    /**
     * PG, dir, store, hostPort, java, client and host are declared here, so they shadow the
     * statically imported AparJobsTest members of the same names.
     */
    static final String PG = "jdbc:postgresql://localhost:5432/", DB = "b390exit" + ProcessHandle.current().pid();
    static final String F = "FAMILY='cmvcfam', FAMADR='localhost', CMVCREL='rel1'";
    /**
     * A StringBuffer because the listener thread appends while test threads read and clear it.
     * AparJobsTest also reads it.
     */
    static final StringBuffer mail = new StringBuffer();
    static File dir, store;
    static int hostPort, ftpPort, exitPort, smtpPort;
    static Process service, library;

    /**
     * Joins rows as "col1[ col2];". For example, rows (6, MOD) and (8, HDR) give "6 MOD;8 HDR;".
     * No rows give "".
     */
    static String query(String db, String text) throws Exception {
        try (Connection c = DriverManager.getConnection(PG + db, "build390", "build390")) {
            ResultSet rs = c.createStatement().executeQuery(text);
            String out = "";
            while (rs.next())
                out += rs.getString(1) + (rs.getMetaData().getColumnCount() > 1 ? " " + rs.getString(2) : "") + ";";
            return out;
        }
    }

    static Process java(File in, String out, String... args) throws Exception {
        // Unlike AparJobsTest.java, this also passes the library database URL for family cmvcfam
        // and the SMTP host. Output always goes to the named file in the working folder.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-DMBGlobals.Build390_path=" + dir + "/", "-DB390.MainframeFtpPort=" + ftpPort, "-Dcmvc.family.cmvcfam.url=" + PG + DB,
                "-Dbuild390.smtp.host=localhost", "-Dbuild390.smtp.port=" + smtpPort, "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(in).redirectErrorStream(true).redirectOutput(new File(in, out)).start();
    }

    static String client(String... args) throws Exception {
        Process p = java(dir, "client.txt", Stream.concat(Stream.of("Build390.MBClient"), Stream.of(args)).toArray(String[]::new));
        try (OutputStream o = p.getOutputStream()) {
            o.write("pw\npw\npw\n".getBytes());
        }
        // Every client run here must exit 0. client.txt is overwritten on each run, so the text
        // returned belongs to this run only.
        assertEquals(0, p.waitFor());
        return Files.readString(new File(dir, "client.txt").toPath());
    }

    /** a mail listener keeping what it is sent in mail */
    static int smtp() throws Exception {
        // Port 0 lets the system choose a free port, and that port is returned for the servers'
        // smtp property.
        ServerSocket server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (true)
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintStream out = new PrintStream(s.getOutputStream(), true);
                    out.print("220 ready\r\n");
                    boolean data = false;
                    for (String l; (l = in.readLine()) != null;) {
                        // Every line is kept, both SMTP commands and message body lines, so tests
                        // can match RCPT TO, Subject or body text.
                        mail.append(l).append('\n');
                        // Commands get 250, DATA gets 354 and QUIT gets 221. Body lines get no
                        // reply until the lone "." that ends the message, which gets 250.
                        if (!data || l.equals("."))
                            out.print((data ? "250" : l.startsWith("DATA") ? "354" : l.startsWith("QUIT") ? "221" : "250") + " ok\r\n");
                        // For example: after "DATA" this becomes true, body lines keep it true,
                        // and "." sets it back to false.
                        data = data ? !l.equals(".") : l.startsWith("DATA");
                    }
                } catch (IOException e) {
                    // An IOException on a connection returns from the thread, which ends the
                    // accept loop.
                    return;
                }
        });
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /**
     * Needed here because AparJobsTest.host reads AparJobsTest.hostPort, which this class never
     * sets.
     */
    static String host(String verb) throws Exception {
        try (Socket s = new Socket("localhost", hostPort)) {
            s.getOutputStream().write(("B390 1\nUSER=BUILDER\nPASSWORD=pw\n\n" + verb).getBytes());
            s.shutdownOutput();
            return new String(s.getInputStream().readAllBytes());
        }
    }

    /** sends one exit request line to the library server's service socket; its reply */
    static String send(String line) throws Exception {
        try (Socket s = new Socket("localhost", exitPort)) {
            s.setSoTimeout(120000); // fails, not hangs, when the server's handler dies
            // One request per connection. The reply is everything until the server closes the
            // socket, and the tests read an empty reply as success.
            s.getOutputStream().write((line + "\n").getBytes());
            return new String(s.getInputStream().readAllBytes());
        }
    }

    static String record(String name) throws Exception {
        return Files.readString(new File(store, name).toPath());
    }

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("libexits").toFile();
        store = new File(dir, "host");
        for (String db : new String[] {DB, DB + "svc"}) {
            sql("postgres", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            sql("postgres", "CREATE DATABASE " + db);
        }
        // After the sample family loads: defect 1 becomes AA10000, track 1 goes to fix, and level
        // 10 (T000001) becomes the only level with a member. An env2 test record in state accept
        // is added.
        sql(DB, Files.readString(Path.of("stubs/db/library-schema.sql")) + Files.readString(Path.of("stubs/db/sample-family.sql"))
                + "UPDATE Defects SET name='AA10000' WHERE id=1; UPDATE Tracks SET state='fix' WHERE id=1; DELETE FROM LevelMembers;"
                + "INSERT INTO Levels VALUES (10, 'T000001', 1, 'build', 'other', 1); INSERT INTO LevelMembers VALUES (10, 1);"
                + "INSERT INTO Environments VALUES (5, 'env2', 1, 1); INSERT INTO Tests VALUES (1, 5, 1, 'accept');");
        // AA10002 has no closing text, and its defect never gets a driver or a build.
        // repliesSayWhatIsMissingAndFailuresAreMailedToTheOwner relies on this.
        sql(DB + "svc", Files.readString(Path.of("stubs/db/service-schema.sql"))
                + "INSERT INTO apar (apar_name, family, cmvc_release, defect, abstract, retain_component, integrity_flag, pdt_enabled,"
                + " submitter_text) VALUES ('AA10000', 'cmvcfam', 'rel1', 'AA10000', 'WRONG A', '5752SC1XX', 'N', TRUE, 'x'),"
                + " ('AA10002', 'cmvcfam', 'rel1', 'AA10002', 'B', '5752SC1XX', 'N', TRUE, 'y');"
                + "INSERT INTO closing_text VALUES ('AA10000', 'All users', 'A is wrong.', 'Apply the fix.', 'A', 'A fixed.');"
                + "INSERT INTO release_map VALUES ('cmvcfam', 'rel1', 'R110', '5752SC1XX', 'UQ')");
        int svcPort = freePort(), rmiPort = freePort();
        hostPort = freePort();
        ftpPort = freePort();
        exitPort = freePort();
        smtpPort = smtp();
        service = java(dir, "service.txt", "bpsstub.ServiceServer", "" + svcPort, PG + DB + "svc?user=build390&password=build390");
        File lib = new File(dir, "lib");
        new File(lib, "misc").mkdirs();
        Files.writeString(new File(lib, "pw").toPath(), "build390\n");
        // The library is started only after the service has bound Service390.
        await(svcPort, "Service390");
        library = java(lib, "out.txt", "Build390.LibraryRMI.cmvcOperationsServer", "cmvcfam", DB, "build390", "pw", "" + rmiPort, "" + exitPort,
                "localhost", "" + svcPort, "s");
        startHost(store, hostPort, ftpPort);
        await(rmiPort, "cmvcfam");
        host("INITDB PDTDB NO CPDT=B390.PDT.REL1 CSTGCLS=S CMGTCLS=M CUBKP=5");
        // Each verb must answer RC=0. XBLDPTF and XSHIPPTF act on T000001, and FRZPTF freezes
        // T000003, which the accept test counts as already frozen.
        for (String verb : new String[] {"CRTREL " + F + ", MVSREL='REL1V1', HLQ='B390', PDT='B390.PDT.REL1'", "DEFAPAR " + F + ", APAR=AA10000, INTEGRTY=N",
                "CRTDRVR " + F + ", DRIVER='BASE1'", "CRTDRVR " + F + ", DRIVER='AA10000', BASE='BASE1', TYPE=DELTA",
                "DEFVER " + F + ", VERSION=HBB7790, COMPID=5752SC1XX, RETREL=R110", "DEFPTF " + F + ", APR1=AA10000",
                "XBLDPTF " + F + ", PTF=T000001", "XSHIPPTF " + F + ", PTF=T000001, SHIPCODE=N", "DEFPTF " + F + ", APR1=AA10000",
                "DEFPTF " + F + ", APR1=AA10000", "FRZPTF " + F + ", PTF=T000003, FRZONLY=YES"})
            assertTrue(host(verb).startsWith("RC=0"), verb);
        // Driver AA10000 gets one part, a.c, and is then built with DRVRBLD.
        Files.writeString(new File(store, "B390.REL1V1.AA10000.ORDERS(D0)").toPath(), "&  &ORDER PHA='a.c',\r\n&  PHB='src/',\r\n&  VER='1.2',DAT=20260102100000,TYP=DELTA\r\n");
        host("DRVRBLD " + F + ", DRIVER='AA10000', BUILDID=D0");
        client("CREATESETUP", "HOSTNAME=localhost", "PORT=" + hostPort, "UID=builder", "ACCT=acct1", "FAMILY=cmvcfam", "FAMADR=localhost",
                "FAMPORT=1", "FAMUSER=build390", "LIBRARYRMIPORT=" + rmiPort, "SVCHOST=localhost", "SVCPORT=" + svcPort, "SVCREL=rel1");
        String check = client("APARCHECK", "LIBRELEASE=rel1", "DEFECT=AA10000");
        // 16 is the length of "APARBUILD BUILD=". The first whitespace-separated token after it is
        // the build id.
        String id = check.substring(check.indexOf("APARBUILD BUILD=") + 16).split("\\s")[0];
        assertTrue(client("APARBUILD", "BUILD=" + id).contains("Copying AA10000 to library server localhost successful."));
        // the PTF sets T000001 and T000002 as PTFSetBuild sends them once built
        String path = MBGlobals.Build390_path;
        // The in-process send reads MBGlobals.Build390_path and MBClient.setup. Both are set here
        // from the setup the client saved under misc/client.ser. The finally block restores the
        // path and clears the setup.
        MBGlobals.Build390_path = dir + "/";
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "misc/client.ser")))) {
            LogEventProcessor lep = new LogEventProcessor();
            MBClient.setup = (MBSetup) in.readObject();
            for (String name : new String[] {"T000001", "T000002"}) {
                // Each PTF gets its own MBPBuild holding a one-element PTF set for APAR AA10000.
                MBPBuild set = new MBPBuild(lep);
                MBPTFInfo ptf = new MBPTFInfo("AA10000", name, set, lep);
                set.setSetup(MBClient.setup);
                ptf.setSetup(MBClient.setup);
                ptf.set_release("rel1");
                ptf.setPTFName(name);
                ptf.addApar("AA10000");
                ptf.setRetainRelease("R110");
                ptf.setRetainComponent("5752SC1XX");
                set.setPtfSet(new ArrayList(List.of(ptf)));
                MBClient.setup.GetLibrary(lep).sendPTFToServer(set);
            }
        } finally {
            MBGlobals.Build390_path = path;
            MBClient.setup = null;
        }
    }

    @AfterAll
    static void stop() throws Exception {
        AparJobsTest.stop(DB, dir, library, service);
    }

    @Test
    void trackExitsLockTheDriverAndDefineTheAparToThePDT() throws Exception {
        // TRACKREVIEW locks the driver and records D101 as AA10000's logical dependency in the
        // service database.
        assertEquals("", send("TRACKREVIEW DEFECT=AA10000 RELEASE=rel1"));
        assertTrue(record("B390.DRV.REL1V1.AA10000").contains("LOCK=ON"));
        assertEquals("D101;", query(DB + "svc", "SELECT dependent_apar FROM logical_dependency WHERE apar_name='AA10000'"), "the coreq");
        assertEquals("", send("TRACKFIX DEFECT=AA10000 RELEASE=rel1"));
        assertTrue(record("B390.DRV.REL1V1.AA10000").contains("LOCK=OFF"));
        assertEquals("", send("TRACKINTEGRATEPRE DEFECT=AA10000 RELEASE=rel1"));
        assertEquals("", send("PREPCLOSINGTEXT DEFECT=AA10000 RELEASE=rel1"));
        assertTrue(record("B390.PDT.REL1").contains("APAR.AA10000.DESC="));
        // The track is moved to integrate in the library database before TRACKINTEGRATE is sent.
        sql(DB, "UPDATE Tracks SET state='integrate' WHERE id=1");
        assertEquals("", send("TRACKINTEGRATE DEFECT=AA10000 RELEASE=rel1"));
        assertTrue(record("B390.PDT.REL1").contains("APAR.AA10000.INTEGRTY=NO"));
    }

    @Test
    void testRecordAndLevelExitsKeepTheLibraryAndThePTFInStep() throws Exception {
        String accept = "TESTACCEPT DEFECT=AA10000 RELEASE=rel1 ENVIRONMENT=env1 TESTER=tester";
        // T000001 now requires T000002 and T000003. Only T000002 is unfrozen, so it alone is
        // listed in the QUEUED reply.
        assertTrue(host("DEFREQ " + F + ", PTF=T000001, PRE1=T000002, PRE2=T000003").startsWith("RC=0"));
        assertEquals("QUEUED:Accepts pending on freeze of prereq PTFs:\nT000002\n", send(accept), "T000003 is frozen already");
        assertEquals("B390Internal ready;env1 ready;env2 accept;", query(DB, "SELECT envName, state FROM TestView ORDER BY 1"));
        assertEquals("certify;", query(DB, "SELECT state FROM Levels WHERE id=10"));
        // With T000003 as the only requirement, the same accept passes, and the B390Internal
        // record becomes abstain.
        host("DEFREQ " + F + ", PTF=T000001, PRE1=T000003");
        assertEquals("", send(accept));
        assertEquals("B390Internal abstain;env1 ready;env2 accept;", query(DB, "SELECT envName, state FROM TestView ORDER BY 1"));
        // The level must be in commit before LEVELCOMMIT is sent.
        sql(DB, "UPDATE Levels SET state='commit' WHERE id=10");
        // with no SHIPPTF to send, the XMIT job fails and the PTF is not frozen
        Path shipped = new File(store, "B390.PDT.REL1.SHIPPTF.T000001").toPath(), aside = Path.of(shipped + ".ASIDE");
        // Moving the SHIPPTF record aside forces the send step to fail. It is moved back before
        // the retry.
        Files.move(shipped, aside);
        String failed = send("LEVELCOMMIT LEVEL=T000001 RELEASE=rel1");
        assertTrue(failed.contains("failed with a return code of 0008") && !record("B390.PDT.REL1").contains("PTF.T000001.FROZEN"), failed);
        Files.move(aside, shipped);
        assertEquals("", send("LEVELCOMMIT LEVEL=T000001 RELEASE=rel1"));
        assertTrue(record("B390.PDT.REL1").contains("PTF.T000001.FROZEN=YES"));
        assertTrue(record("B390.HOST.CONTROL").contains("PTF=T000001"), "the PTF is sent (XMITPTF) before it is frozen");
        // Cleared so the assertions below see only mail from the reject.
        mail.setLength(0);
        // T000001 and T000002 require each other, so each is the other's dependent
        host("DEFREQ " + F + ", PTF=T000001, PRE1=T000002");
        host("DEFREQ " + F + ", PTF=T000002, PRE1=T000001");
        assertEquals("", send("TESTREJECT DEFECT=AA10000 RELEASE=rel1 ENVIRONMENT=env1 TESTER=tester"));
        assertEquals("reject;", query(DB, "SELECT state FROM TestView WHERE envName='env2'"));
        assertTrue(mail.toString().contains("RCPT TO:<build390@localhost>") && mail.toString().contains("Subject: Test record rejected for AA10000"), mail.toString());
        assertTrue(mail.toString().contains("This was due to the rejection of defect AA10000"), "the dependent T000002 is rejected too");
    }

    @Test
    void fixCompleteCarriesMetadataAndCheckinAndTrackCreateAreChecked() throws Exception {
        // Sets metadata on versions 5 and 7 of files 3 and 2. It turns on
        // RESTRICTCHECKINBYDEFECTCOMPONENT for rel1 and moves file 3 to comp2, which the
        // FILECHECKIN checks below rely on.
        sql(DB, "INSERT INTO Versions (id, SID, userId) VALUES (5, 'v.1', 1), (6, '1.2', 1), (7, 'v.1', 1), (8, '1.2', 1);"
                + "INSERT INTO Changes VALUES (3, 3, 5, '2026-02-01 10:00:00'), (2, 3, 7, '2026-02-01 08:00:00');"
                + "INSERT INTO Build390Metadata VALUES (5, '2026-02-01 10:00:00', 'BUILDTYPE', 'MOD'), (7, '2026-02-01 08:00:00', 'BUILDTYPE', 'HDR');"
                + "INSERT INTO Build390Config VALUES ('RELEASE', 'rel1', 'SERVICE', 'RESTRICTCHECKINBYDEFECTCOMPONENT', 'true');"
                + "UPDATE Files SET compName='comp2' WHERE id=3");
        assertEquals("", send("FIXCOMPLETEPRE DEFECT=F200 RELEASE=rel1"));
        // Newer versions 6 and 8 arrive, each at a different time.
        sql(DB, "INSERT INTO Changes VALUES (3, 3, 6, '2026-02-02 10:00:00'), (2, 3, 8, '2026-02-01 12:00:00')");
        assertEquals("", send("FIXCOMPLETEPOST DEFECT=F200 RELEASE=rel1"));
        // each part's newest version gets that part's metadata, though the parts changed at different times
        assertEquals("6 MOD;8 HDR;", query(DB, "SELECT versionId, metadataValue FROM Build390Metadata WHERE versionId IN (6, 8) AND metadataKeyword='BUILDTYPE' ORDER BY 1"));
        assertEquals("", send("FILECHECKIN PATHNAME=/src/a.c RELEASE=rel1 DEFECT=AA10000"));
        assertTrue(send("FILECHECKIN PATHNAME=/doc/readme.txt RELEASE=rel1 DEFECT=AA10000").contains("File is associated with comp2"));
        assertEquals("", send("TRACKCREATEPRE DEFECT=AA10000 RELEASE=rel1"));
        // The same track on rel2 is refused with an ExitError reply.
        assertTrue(send("TRACKCREATEPRE DEFECT=AA10000 RELEASE=rel2").startsWith("ExitError:"));
    }

    @Test
    void repliesSayWhatIsMissingAndFailuresAreMailedToTheOwner() throws Exception {
        assertEquals("ERROR:The apar AA10002 for release rel1 was not found on the server.  Please reload it from the client on which it was built.",
                send("TRACKREVIEW DEFECT=AA10002 RELEASE=rel1"));
        // D101 has no PDT APAR, so the request succeeds with nothing done.
        assertEquals("", send("TRACKREVIEW DEFECT=D101 RELEASE=rel1"), "not a PDT apar: nothing to do");
        // a prereq still in fix stops the integrate, though the track is a coreq of D101
        sql(DB, "UPDATE Tracks SET state='fix' WHERE id=4");
        mail.setLength(0);
        String reply = send("TRACKINTEGRATEPRE DEFECT=AA10000 RELEASE=rel1");
        // Track 4 goes back to integrate right after the request, because later tests in name
        // order expect it there.
        sql(DB, "UPDATE Tracks SET state='integrate' WHERE id=4");
        assertTrue(reply.startsWith("ExitError:") && reply.contains("The Track AA10000 has Pre Req Tracks D102"), reply);
        assertTrue(mail.toString().contains("RCPT TO:<build390@localhost>") && mail.toString().contains("Subject: Service failure"), mail.toString());
        // LEVELCOMMIT without a LEVEL= value is refused with an ExitError reply.
        assertTrue(send("LEVELCOMMIT RELEASE=rel1").startsWith("ExitError:"));
    }
}
