/*
 * Runs an ordered chain of jobs against a HostServer that serves a temp store on a daemon thread;
 * each test uses what earlier ones defined. The chain goes from the PDT from INITPDTDB and the
 * version from DEFVER, through APARs and a PTF with requisites, to PDT reports. Setup happens once
 * per instance: a free port, CREATESETUP through the client entry, the saved MBSetup read back, a
 * password registered for the host user, and Build390_path set to the temp directory. Commands go
 * either through the client entry (ClientRun) or straight through an MBSocket in host(), which
 * checks the host return code. The last tests run the release and driver process classes, then
 * parse the report files that earlier jobs left, using the report parsers.
 */
package Build390;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Build390.LogProcess.LogEventProcessor;
import Build390.Mainframe.DriverContentsReportParser;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Mainframe.ReleaseInformation;
import Build390.Metadata.BuiltPartInfo;
import Build390.Process.DeleteMVSDriver;
import Build390.Process.DeleteMVSRelease;
import Build390.Process.MVSReleaseAndDriversList;
import Build390.Process.MVSServerStatus;
import Build390.Process.ODECreateMVSRelease;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.DriverReport;
import Build390.Service.shippedpart.ShippedPartInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import mainframe.HostServer;
import mainframe.HostStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * DEFREQ, DEFVER, INITPDTDB and PDTREPORT from the client's start against the
 * host stand-in, the release and driver processes, then the rules of the host report parsers
 * on text the stand-in wrote. Each job builds on what the one before it defined.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainframePDTJobsTest {
    /**
     * FAM is the family prefix put into each direct host command. LIB holds the library keywords
     * that client(String[], ...) appends after a command's own arguments.
     */
    private static final String FAM = "FAMILY='fam1', FAMADR='localhost@6700', ";
    private static final String[] LIB = {"LIBRARYNAME=fam1", "LIBRARYADDRESS=localhost", "LIBRELEASE=rel1"};

    /**
     * Static, so the store and the report files in misc stay in place across the ordered tests.
     */
    @TempDir
    static File dir;
    /**
     * The directory where HostServer keeps its data sets; tests also open it through HostStore to
     * check or write data sets directly.
     */
    private File store;
    private MBSetup setup;
    private String path;
    private final LogEventProcessor lep = new LogEventProcessor();

    @BeforeAll
    void startHost() throws Exception {
        store = new File(dir, "store");
        HostServer host = new HostServer(store);
        final int hostPort = ClientRun.freePort();
        // Runs as a daemon thread so it does not keep the JVM alive; an exception from serve is
        // only printed.
        Thread serve = new Thread(() -> {
            try {
                host.serve(hostPort);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serve.setDaemon(true);
        serve.start();
        // PORT is the host server's port, so the mainframe entry in the saved setup reaches it.
        ClientRun created = client("CREATESETUP", "HOSTNAME=localhost", "PORT=" + hostPort, "UID=builder", "ACCT=acct1",
                "FAMILY=fam1", "FAMADR=localhost", "FAMPORT=6700", "FAMUSER=builder", "LIBRARYRMIPORT=6701",
                "SVCHOST=localhost", "SVCPORT=5990", "SVCREL=rel1");
        assertEquals(0, created.exitCode, created.output);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "misc/client.ser")))) {
            setup = (MBSetup) in.readObject();
        }
        // The key is the user and address upper-cased, as the saved setup holds them, so MBSocket
        // connections use this password.
        MBClient.SetPW("BUILDER@LOCALHOST", "pw");
        path = MBGlobals.Build390_path;
        MBGlobals.Build390_path = dir.getAbsolutePath() + File.separator;
    }

    @AfterAll
    void restorePath() {
        MBGlobals.Build390_path = path;
    }

    private ClientRun client(String... args) throws Exception {
        return ClientRun.run(dir, "secret\n", args);
    }

    private ClientRun client(String[] lib, String... args) throws Exception {
        // The command and its arguments come first, then the library keywords. For example,
        // client(LIB, "DEFREQ", "PTF=T000001") gives DEFREQ, PTF=T000001, LIBRARYNAME=fam1,
        // LIBRARYADDRESS=localhost, LIBRELEASE=rel1.
        String[] all = new String[lib.length + args.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(lib, 0, all, args.length, lib.length);
        return client(all);
    }

    /** Sends one command through the client's MBSocket; returns the output base. */
    private String host(int expectedRc, String cmd) throws Exception {
        // nanoTime gives each call its own output base, so output files do not overwrite each
        // other; callers add ".out" to the returned base.
        String base = new File(dir, "host" + System.nanoTime()).getAbsolutePath();
        MBSocket socket = new MBSocket(cmd, base, "test", null, setup, lep);
        socket.run();
        // The command text serves as the failure message.
        assertEquals(expectedRc, socket.getHostReturnCode(), cmd);
        return base;
    }

    @Test
    @Order(1)
    void initPdtDbCreatesThePdtOnce() throws Exception {
        ClientRun run = client("INITPDTDB", "CPDT=b390.pdt1");
        assertEquals(0, run.exitCode, run.output);
        // The data set is checked under the upper-case name, although it was given in lower case.
        assertTrue(new HostStore(store).exists("B390.PDT1"));
        // A second INITPDTDB for the same PDT ends with a positive exit code.
        assertTrue(client("INITPDTDB", "CPDT=b390.pdt1").exitCode > 0);
    }

    @Test
    @Order(2)
    void defVerDefinesTheVersionOnce() throws Exception {
        String[] ver = {"DEFVER", "COMPID=ABC12", "RETREL=R01", "TEAM=T1", "FMID=hbb7710", "VFB1=hbb7700"};
        // The ver array fills the varargs, so the library keywords follow the DEFVER keywords.
        ClientRun run = client(LIB, ver);
        assertEquals(0, run.exitCode, run.output);
        // The FMID is given in lower case and appears upper-cased in the messages.
        assertTrue(run.output.contains("Defining fmid HBB7710 to PDT successful"), run.output);
        ClientRun again = client(LIB, ver);
        assertNotEquals(0, again.exitCode);
        assertTrue(again.output.contains("For FMID HBB7710 Already Exists"), again.output);
    }

    @Test
    @Order(3)
    void defReqSetsTheRequisitesOfADefinedPtf() throws Exception {
        // AP00002 names AP00001 with PRE1, and AP00003 names AP00002 with REQ1; the PTF defined
        // next carries AP00003.
        host(0, "DEFAPAR " + FAM + "APAR=AP00001, INTEGRTY=NO, CREL1='REL1'");
        host(0, "DEFAPAR " + FAM + "APAR=AP00002, INTEGRTY=NO, CREL1='REL1', PRE1=AP00001");
        host(0, "DEFAPAR " + FAM + "APAR=AP00003, INTEGRTY=NO, CREL1='REL1', REQ1=AP00002");
        host(0, "DEFPTF " + FAM + "CMVCREL='rel1', APR1=AP00003");
        ClientRun run = client(LIB, "DEFREQ", "PTF=T000001", "REQ1=UQ00002", "PREREQ1=UQ00003", "IFREQ1=UQ00009.HBB7799");
        assertEquals(0, run.exitCode, run.output);
        // DEFREQ for T000099, a PTF never defined, ends with a positive exit code.
        assertTrue(client(LIB, "DEFREQ", "PTF=T000099", "REQ1=UQ00002").exitCode > 0);
    }

    @Test
    @Order(4)
    void pdtReportShowsWhatWasDefined() throws Exception {
        ClientRun apar = client("PDTREPORT", "TYPE=APAR", "APAR=AP00002", "OPTION=ALLPTFS", "LIBRELEASE=rel1");
        assertTrue(apar.output.contains("PRE APARS AP00001"), apar.output);
        ClientRun ptf = client("PDTREPORT", "TYPE=PTF", "PTF=T000001", "OPTION=LASTPTF", "LIBRELEASE=rel1");
        // The PTF row must show T000001 with HBB7710, AP00003 and the two requisite numbers given
        // to DEFREQ; a later line shows the IFREQ's FMID and number.
        assertTrue(ptf.output.matches("(?s).*T000001 +PTF +HBB7710 +AP00003 +UQ00003 +UQ00002.*FMID HBB7799 Req  UQ00009.*"), ptf.output);
        ClientRun part = client("PDTREPORT", "TYPE=PART", "MOD=MODA", "CLASS=*", "FMID=*", "OPTION=ALLPTFS", "LIBRELEASE=rel1");
        assertTrue(part.output.contains("HBB7710  ABC12     R01"), part.output);
        ClientRun unptfed = client("PDTREPORT", "TYPE=UNPTFED", "LIBRELEASE=rel1");
        assertTrue(unptfed.output.contains("UNPTFED APAR: AP00002\n    PREDECESSOR: AP00001"), unptfed.output);
        // An unknown APAR still exits with 0; the error appears only in the output.
        ClientRun unknown = client("PDTREPORT", "TYPE=APAR", "APAR=AP09999", "OPTION=ALLPTFS", "LIBRELEASE=rel1");
        assertEquals(0, unknown.exitCode, unknown.output);
        assertTrue(unknown.output.contains("Error: *ERROR* APAR AP09999 is not defined in PDT B390.PDT1"), unknown.output);
        for (ClientRun r : new ClientRun[] {apar, ptf, part, unptfed})
            assertEquals(0, r.exitCode, r.output);
    }

    @Test
    @Order(5)
    void releaseAndDriverProcessesKeepTheSetupInStepWithTheHost() throws Exception {
        MBStatus status = new MBStatus(null);
        ReleaseAndDriverParameters parms = new ReleaseAndDriverParameters();
        parms.setPDTHeader("B390.PDT1");
        // Creates rel2 on the host with the PDT named in parms. CRTDRVR adds D2 directly, and
        // MVSReleaseAndDriversList then refreshes the setup's release list so that rel2 and D2 can
        // be found.
        new ODECreateMVSRelease(setup, setup.getCurrentLibraryInfo(), new ReleaseInformation("rel2", "R2", "B390"), parms, lep, status).externalRun();
        host(0, "CRTDRVR " + FAM + "CMVCREL='rel2', DRIVER='D2'");
        MBBuild build = new MBBuild(lep);
        build.setSetup(setup);
        new MVSReleaseAndDriversList(build, lep, status).externalRun();
        ReleaseInformation rel = setup.getCurrentMainframeInfo().getReleaseByCMVCName("rel2", setup.getCurrentLibraryInfo());
        DriverInformation driver = rel.getDriverByName("D2");
        assertTrue(driver.isFullDriver());
        // Deleting a release that still has a driver throws HostError. After the driver is
        // deleted, which also takes it off rel, the release delete succeeds.
        assertThrows(HostError.class, () -> new DeleteMVSRelease(setup, rel, lep, status).externalRun());
        new DeleteMVSDriver(setup, dir.getAbsolutePath(), driver, lep, status).externalRun();
        assertNull(rel.getDriverByName("D2"));
        new DeleteMVSRelease(setup, rel, lep, status).externalRun();
        new MVSServerStatus(setup, lep, status).externalRun();
        // The server status written to misc/svrstat.prt shows no releases after the delete.
        assertTrue(Files.readString(new File(dir, "misc/svrstat.prt").toPath()).contains("RELEASES: 0"));
    }

    @Test
    @Order(6)
    void reportParsersReadTheHostText() throws Exception {
        // Parses one of the report files left in misc by the PDTREPORT runs of order 4.
        MBPDTReportParser pdt = new MBPDTReportParser(new File(dir, "misc/PDTRPT-rel1-.prt"));
        Hashtable report = pdt.getParsedReport();
        assertEquals("B390.PDT1", pdt.getPdtName());
        assertEquals(List.of("AP00001", "AP00002"), report.get(MBPDTReportParser.ALLAPARS));
        // From PRE1 the parser links AP00001 as predecessor of AP00002 and AP00002 as its
        // successor; AP00001 has no predecessors.
        assertEquals(List.of("AP00002"), ((MBDependencyNode) report.get("AP00001")).getSuccessors());
        assertEquals(List.of("AP00001"), ((MBDependencyNode) report.get("AP00002")).getPredecessors());
        assertTrue(((MBDependencyNode) report.get("AP00001")).getPredecessors().isEmpty());

        // The .out file of the report on the unknown APAR has exactly one *ERROR* entry, and the
        // report on AP00002 has none.
        MBChkFileParser bad = new MBChkFileParser(new File(dir, "misc/PDTRPT-rel1-AP09999-DAP.out"), lep);
        assertEquals(1, bad.getTableEntriesContaining("*ERROR*").size());
        assertTrue(new MBChkFileParser(new File(dir, "misc/PDTRPT-rel1-AP00002-DAP.out"), lep).getTableEntriesContaining("*ERROR*").isEmpty());

        // a release with a driver built from orders of two parts; a third part only in the APAR's orders
        host(0, "CRTREL " + FAM + "CMVCREL='rel1', MVSREL='R1', HLQ='B390'");
        host(0, "CRTDRVR " + FAM + "CMVCREL='rel1', DRIVER='D1'");
        HostStore hs = new HostStore(store);
        // Two &ORDER entries, each over three CRLF lines joined by "&": moda.asm as MOD and
        // macb.mac as MAC, both under src/.
        String two = "&  &ORDER PHA='src/moda.asm',\r\n&  PHB='src/',\r\n&  VER='1.2',DAT=1,TYP=MOD\r\n"
                + "&  &ORDER PHA='src/macb.mac',\r\n&  PHB='src/',\r\n&  VER='1.1',DAT=1,TYP=MAC\r\n";
        hs.write("B390.R1.D1.ORDERS(BLD1)", two);
        host(0, "DRVRBLD CMVCREL='rel1', DRIVER='D1', BUILDID=BLD1, BLDTYPE=COMPILE");
        // The APAR order set adds modc.asm, which driver D1 never built, so the shadow check below
        // lists it as missing.
        hs.write("B390.R1.APAR.ORDERS(CHK1)", two + "&  &ORDER PHA='src/modc.asm',\r\n&  PHB='src/',\r\n&  VER='1.1',DAT=1,TYP=MOD\r\n");

        MBSocket check = new MBSocket("SHDWCHK CMVCREL='rel1', DRIVER='D1', BUILDID=CHK1", dir + "/shdw", "test", null, setup, lep);
        // The verb file path names the data set that holds member CHK1.
        check.setPathToVerbFile("B390.R1.APAR.ORDERS");
        check.run();
        Vector missing = new MBChkFileParser(new File(dir, "shdw.out"), lep).getMissingFiles();
        // A missing part is reported as "TYPE NAME path", here MOD MODC src/modc.asm.
        assertEquals(List.of("MOD MODC src/modc.asm"), missing);

        // host() returns the output base; the driver report is read from base + ".out".
        DriverContentsReportParser local = new DriverContentsReportParser(new File(host(0, "DRVRRPT " + FAM + "CMVCREL='rel1', DRIVER='D1', SUMMARY=LOCAL") + ".out"));
        local.parseReport();
        // The first parts row holds, in order, the type, build id, MVS name, directory, path and
        // the report flag.
        assertEquals(List.of("MAC", "BLD1", "MACB", "src/", "src/macb.mac", "ML"), local.getPartsVector().get(0));
        BuiltPartInfo built = (BuiltPartInfo) local.getPartsInfo().iterator().next();
        assertEquals("MACB", built.getMVSPartName());
        assertEquals("ML", built.getReportFlag());
        ShippedPartInfo[] shipped = local.getShippedPartInfo();
        // The second shipped entry is MODA with the hold action NEW.
        assertEquals(ShippedPartInfo.NEW, shipped[1].getShippedHoldAction());
        assertEquals("MODA", shipped[1].getShippedPartName());

        // clear report before and after the APAR is built
        String checkCmd = "SMODBLD " + FAM + "CMVCREL='rel1', DRIVER='AP00002', BUILDID=CHK1, OP=CHECK, TYPE=APAR";
        MBSocket smod = new MBSocket(checkCmd, dir + "/clr1", "test", true, null, setup, lep);
        smod.setPathToVerbFile("B390.R1.APAR.ORDERS");
        smod.run();
        MBClearReport first = new MBClearReport(dir + "/clr1.prt");
        assertEquals("AP00002", first.getDriver());
        // The HLQ and release from the report, joined with COMMENTS, give B390.R1.COMMENTS.
        assertEquals("B390.R1.COMMENTS", first.getHlq() + "." + first.getRel() + ".COMMENTS");
        assertEquals("APAR", first.getLogicType());
        assertNull(first.getLastBuildPrefix());
        assertTrue(first.getReqList().contains("SUPFMID HBB7710"), first.getReqList().toString());
        smod = new MBSocket(checkCmd.replace("OP=CHECK", "OP=BUILD"), dir + "/clr2", "test", true, null, setup, lep);
        smod.setPathToVerbFile("B390.R1.APAR.ORDERS");
        smod.run();
        smod = new MBSocket(checkCmd, dir + "/clr3", "test", true, null, setup, lep);
        smod.setPathToVerbFile("B390.R1.APAR.ORDERS");
        smod.run();
        MBClearReport built2 = new MBClearReport(dir + "/clr3.prt");
        assertEquals("CHK1", built2.getLastBuildPrefix());
        assertTrue(built2.getLastBuildTime().matches("\\d\\d:\\d\\d:\\d\\d"), built2.getLastBuildTime());

        // driver report: a driver in use by another build fails the lock check, not its own build
        host(0, "DRVRCTL OP=INUSE, DRIVER=D1, CMVCREL='rel1', BUILDID=OTHER");
        MBBuild build = new MBBuild(lep);
        build.setSetup(setup);
        build.set_release("rel1");
        build.set_driver("D1");
        ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(lep, new MBStatus(null));
        DriverReport drReport = new DriverReport(build, wrapper);
        drReport.setForceNewReport(true);
        drReport.setCheckForDriverLock(true);
        wrapper.setStep(drReport);
        // With the lock check on, the run throws HostError because OTHER holds D1. The parser
        // still holds the report, so its HLQ and build types can be read afterwards.
        assertThrows(HostError.class, wrapper::externalRun);
        assertTrue(drReport.isDriverLockedByBuild("OTHER"));
        assertEquals("B390", drReport.getDriverReportParser().getHlq());
        assertEquals(List.of("COMPILE", "ODE", "USERMOD"), drReport.getDriverReportParser().getBuildTypes());
    }
}
