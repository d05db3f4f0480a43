/*
 * Tests the metadata editor end to end against a PostgreSQL test database, a host server run on a
 * daemon thread, and a library server started as its own JVM, then checks the filter and criteria
 * classes and the library's metadata calls directly. start() recreates the database, writes the
 * host's store files, starts both servers, seeds library metadata and points MBSetup and MBClient
 * at them, and stop() tears the process and global settings down. The editor test drives its
 * dialogs through answer(), which polls the shared desktop pane from a helper thread and does its
 * work on the event thread. Every static field is set once in start() and shared by all three
 * tests.
 */
package Build390.Metadata;

import static Build390.ClientRun.freePort;
import static org.junit.jupiter.api.Assertions.*;

import Build390.*;
import Build390.Filter.*;
import Build390.Filter.Criteria.*;
import Build390.LogProcess.LogEventProcessor;
import Build390.Metadata.Criteria.*;
import Build390.Process.MVSReleaseAndDriversList;

import java.awt.Component;
import java.awt.Container;
import java.io.*;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.PatternSyntaxException;
import javax.swing.*;

import mainframe.HostServer;
import org.junit.jupiter.api.*;

/**
 * The metadata editor: the page on a release and driver of the host stand-in and a library
 * server (its own program) on a test database; then the filter and criteria rules and the library
 * server's metadata operations.
 */
class MetadataJobsTest {
    /**
     * Dropped and recreated in start(), and also named in the library server's JDBC URL property,
     * so both sides see the same data.
     */
    static final String DB = "b390mdtest";
    static Path dir;
    /**
     * Held only so stop() can destroy the library server process.
     */
    static Process server;
    static MBSetup setup;
    /**
     * One log processor shared by every build, list and library call in the tests.
     */
    static LogEventProcessor lep = new LogEventProcessor();
    /**
     * Assigned by the editor test once its page is shown; answer() reads it from a background
     * thread, so answer() may only be called after this is set.
     */
    static JDesktopPane desk;


    /**
     * Every connection uses the same fixed local credentials; start() passes "postgres" here so it
     * is not connected to the database it drops.
     */
    static Connection db(String name) throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + name, "build390", "build390");
    }

    /**
     * Returns the first column of each row in query order, or an empty list when nothing matches;
     * the callers concatenate their columns with || so one column is enough.
     */
    static List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection c = db(DB); ResultSet r = c.createStatement().executeQuery(sql)) {
            while (r.next()) out.add(r.getString(1));
        }
        return out;
    }

    @BeforeAll
    static void start() throws Exception {
        try (Connection c = db("postgres"); Statement s = c.createStatement()) {
            // WITH (FORCE) ends any sessions still open on the old database, so a run left behind
            // by an earlier test does not block the drop.
            s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            s.execute("CREATE DATABASE " + DB);
        }
        try (Connection c = db(DB); Statement s = c.createStatement()) {
            // The schema script runs before the sample family script because the sample rows go
            // into the schema's tables.
            s.execute(Files.readString(Path.of("stubs/db/library-schema.sql")));
            s.execute(Files.readString(Path.of("stubs/db/sample-family.sql")));
        }
        // The temporary directory becomes both Build390_path and the library server's working
        // directory, so relative names such as pw and misc resolve inside it.
        dir = Files.createTempDirectory("mdjobs");
        Files.createDirectories(dir.resolve("misc"));
        Files.createDirectories(dir.resolve("store"));
        // release rel1 on the host with driver DRV1: src/a.c, src/b.h and doc/readme.txt and their host metadata
        Files.writeString(dir.resolve("store/B390.REL.REL1"), "NAME=rel1\nMVSREL=MVS1\nHLQ=B390\nFAMILY=cmvcfam\n");
        // Both a.c and readme.txt carry DESC=mainprog in their host metadata; the editor test
        // depends on this, because the host search then finds two parts while only a.c has a
        // library row.
        Files.writeString(dir.resolve("store/B390.DRV.MVS1.DRV1"), "NAME=DRV1\nCMVCREL=rel1\nTYPE=FULL\nBUILDID=B1\n"
            + "PART.C.ACOBJ=C B1 ACOBJ src/ a.c -\nMD.C.ACOBJ=DESC=mainprog;DISTNAME=ACOBJ\nPART.H.BH=H B1 BH src/ b.h -\n"
            + "MD.H.BH=DESC=header\nPART.TXT.README=TXT B1 README doc/ readme.txt -\nMD.TXT.README=DESC=mainprog\n");
        // The host serves the store directory on a free port; its thread is a daemon so it cannot
        // keep the JVM alive after the tests, and an IOException is only printed.
        HostServer host = new HostServer(dir.resolve("store").toFile());
        int hostPort = freePort();
        Thread serve = new Thread(() -> {
            try {
                host.serve(hostPort);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        serve.setDaemon(true);
        serve.start();
        // The server's "pw" argument names this file, read relative to its working directory.
        Files.writeString(dir.resolve("pw"), "build390\n");
        int rmiPort = freePort();
        // The server runs on the same java binary and class path as the tests, with stderr merged
        // so the ready line can be read from one stream.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dcmvc.family.cmvcfam.url=jdbc:postgresql://localhost:5432/" + DB,
            "-cp", System.getProperty("java.class.path"), "Build390.LibraryRMI.cmvcOperationsServer", "cmvcfam", DB, "build390", "pw",
            "" + rmiPort, "" + freePort(), "localhost", "" + freePort(), "s").directory(dir.toFile()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks until a line ends with "service started."; if the server exits first, readLine
        // returns null and the loop ends without failing, so later calls fail instead.
        while ((line = out.readLine()) != null && !line.endsWith("service started."))
            ;
        // the release uses part metadata; a.c (version id 2) and b.h (3) have library metadata, readme.txt (4) none
        try (Connection c = db(DB); Statement s = c.createStatement()) {
            // Turns on metadata use for rel1 in the library's configuration.
            s.execute("INSERT INTO Build390Config VALUES ('RELEASE','rel1','METADATA','USEMETADATA','TRUE')");
            // Version 3 gets a second DSC1 row dated a day earlier, which
            // libraryServerMetadataOperations uses to show that only the newest row counts;
            // version 4 gets no rows.
            s.execute("INSERT INTO Build390Metadata VALUES (2, now(), 'DSC1', 'mainprog'), (2, now(), 'DNM1', 'ACOBJ'), (3, now(), 'DSC1', 'header'),"
                + " (3, now() - interval '1 day', 'DSC1', 'older')");
        }
        // The same family URL is set in this JVM so client-side lookups reach the test database.
        System.setProperty("cmvc.family.cmvcfam.url", "jdbc:postgresql://localhost:5432/" + DB);
        // Ends with a separator because file names are appended straight to this path.
        MBGlobals.Build390_path = dir.toString() + File.separator;
        setup = new MBSetup();
        // The family entry points at the RMI port of the server started above, and index 0 selects
        // it.
        setup.addFamilyInfo("cmvcfam", "localhost", "1", "build390", "" + rmiPort, false);
        setup.SetFamilyInfo(0);
        // The mainframe entry points at the host thread's port; SetPW keys the password by
        // user@host.
        setup.addMainframeInfo("localhost", "" + hostPort, "builder", "acct1");
        setup.SetMainframeInfo(0);
        MBClient.setup = setup;
        MBClient.SetPW("builder@localhost", "pw");
    }

    @AfterAll
    static void stop() {
        // Only the library server is stopped; the host thread is a daemon, and the database stays
        // until the next start() drops it.
        if (server != null) server.destroy();
        System.clearProperty("cmvc.family.cmvcfam.url");
        MBClient.setup = null;
    }

    /** Waits for a shown frame with the title and works on it on the event thread. */
    static void answer(String title, Consumer<JInternalFrame> work) {
        // Polls up to 400 times at 50 ms, about 20 seconds, and returns at once so the caller can
        // go on to the action that opens the frame; if no frame with the title shows, nothing
        // happens and the test's later asserts fail.
        Thread t = new Thread(() -> {
            for (int i = 0; i < 400; i++) {
                for (JInternalFrame f : desk.getAllFrames())
                    if (f.isShowing() && f.getTitle().equals(title)) {
                        try {
                            SwingUtilities.invokeAndWait(() -> work.accept(f));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Depth-first, in component order; a matching component that is also a container is searched
     * as well.
     */
    static <T extends Component> List<T> all(Container c, Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (kind.isInstance(k)) found.add(kind.cast(k));
            if (k instanceof Container) found.addAll(all((Container) k, kind));
        }
        return found;
    }

    /**
     * Clicks every button with the label, not only the first, on the calling thread, which inside
     * answer() is the event thread.
     */
    static void click(JInternalFrame f, String label) {
        for (JButton b : all(f.getRootPane(), JButton.class))
            if (label.equals(b.getText())) b.doClick();
    }

    @Test
    void editorFindsByHostMetadataAndReplacesInTheLibrary() throws Exception {
        // The release and driver list is fetched through the host first, with this setup, so the
        // page has a release and driver to list from.
        MBMetadataBuild listBuild = new MBMetadataBuild(lep);
        listBuild.setSetup(setup);
        new MVSReleaseAndDriversList(listBuild, lep, null).externalRun();
        MainMetadataEditPartsChooserPage page = new MainMetadataEditPartsChooserPage();
        page.display();
        desk = page.getDesktopPane();
        // The mapper matches host field names case-insensitively, so "desc" maps to the library
        // keyword DSC, while BUILDTYPE has no library keyword and maps to null.
        assertEquals("DSC", page.getMetadataKeywordsMapper().getRealKeyword("desc"), "the fields of the host's MDRPT");
        assertNull(page.getMetadataKeywordsMapper().getRealKeyword("BUILDTYPE"));
        page.getActionMap().get("LIST_PARTS_DRIVER").actionPerformed(null);
        // Tab 3 holds the driver's parts: a.c, b.h and readme.txt.
        assertEquals(3, ((SingleMetadataDisplay) page.tab.getComponentAt(3)).getCompositor().getData().size());
        // Replace (Host & CMVC) DESC=mainprog by newprog: the host finds a.c and readme.txt; a.c's DSC1 is
        // updated, readme.txt (no library match) gets DSC1 inserted; the new tab lists a.c
        answer("Replace metadata (Host and CMVC)", f -> {
            for (JComboBox box : all(f.getContentPane(), JComboBox.class))
                if (box.isEditable()) box.getEditor().setItem(box.getParent() instanceof ComboWithMetadataKeywordsPanel ? "mainprog" : "newprog");
            click(f, "OK");
            answer("Replace ", box -> click(box, "OK"));
        });
        page.getActionMap().get("REPLACE_HOST_AND_CMVC_METADATA_IN_CMVC").actionPerformed(null);
        // Sorted as strings: version 2 keeps DNM1 and has DSC1 changed in place, and version 4
        // gains a DSC1 row it did not have before.
        assertEquals(List.of("2 DNM1 ACOBJ", "2 DSC1 newprog", "4 DSC1 newprog"),
            rows("SELECT versionId || ' ' || metadataKeyword || ' ' || metadataValue FROM Build390Metadata WHERE versionId IN (2, 4) ORDER BY 1"));
        // Waits up to 5 seconds for the result tab, which arrives after the replace returns.
        for (int i = 0; i < 50 && page.tab.getTabCount() < 5; i++) Thread.sleep(100);
        // The fifth tab, index 4, holds the result and is titled with the search.
        SingleMetadataDisplay result = (SingleMetadataDisplay) page.tab.getComponentAt(4);
        assertEquals("DESC=mainprog", result.getTitle());
        assertEquals(List.of("src/a.c"), result.getCompositor().getData().stream().map(p -> MetadataCollection.getKey((MBPartInfo) p)).toList());
        page.dispose();
    }

    /**
     * Works on the filter and criteria objects in memory only; no server or database call is made.
     */
    @Test
    void filterAndCriteriaRules() {
        // AND criteria: every criteria must pass an element; the multi-criteria filter takes an element any one passes
        CmvcMetadataFilterCriteria dsc = new CmvcMetadataFilterCriteria("DSC", "a.c"), dnm = new CmvcMetadataFilterCriteria("DNM", "X");
        dsc.usePatternAsStringLiteral();
        dsc.compile();
        dnm.compile();
        AndOperationCriteria both = new AndOperationCriteria();
        both.addFilterCriteria(dsc);
        both.addFilterCriteria(dnm);
        // e1 holds DSC1=a.c, e2 DSC1=abc and e3 DNM2=XY; the criteria name DSC and DNM and still
        // match these suffixed keywords.
        MetadataReplaceResultElement e1 = new MetadataReplaceResultElement("p1", new MetadataElement("DSC1", "a.c", null)),
            e2 = new MetadataReplaceResultElement("p2", new MetadataElement("DSC1", "abc", null)),
            e3 = new MetadataReplaceResultElement("p3", new MetadataElement("DNM2", "XY", null));
        DefaultFilter and = new DefaultFilter(both);
        and.filter(List.of(e1, e2, e3));
        // No element has both a DSC and a DNM keyword, so AND matches none.
        assertEquals(List.of(), and.matched());
        MultiCriteriaFilter any = new MultiCriteriaFilter(both);
        any.filter(List.of(e1, e2, e3));
        // e1 passes the literal DSC criteria and e3 passes DNM because X is found in XY, while e2
        // passes neither.
        assertEquals(List.of(e1, e3), any.matched(), "literal a.c does not match abc");
        assertEquals(List.of(e2), any.unmatched());
        // the replace gives each matched element a copy of its old element with the new value
        ReplaceableFilter replace = new ReplaceableFilter(new RegularExpressionFilter(dnm), new CmvcMetadataReplaceHandler("Z"));
        replace.filter(List.of(e1, e3));
        assertEquals("DNM2=Z", e3.getNewElement().getKeyword() + "=" + e3.getNewElement().getValue());
        assertEquals("XY", e3.getOldElement().getValue());
        assertNull(e1.getNewElement());
        // merged duplicates filter: the search list, then the input parts not in it
        EliminateDuplicatePartsCriteria dups = new EliminateDuplicatePartsCriteria();
        // The input's first part equals a in every field but is a separate object; it is dropped
        // as a duplicate and b is appended after the search list.
        BuiltPartInfo a = new BuiltPartInfo("A", "C", "src/", "a.c", "L"), b = new BuiltPartInfo("B", "C", "src/", "b.c", "L");
        dups.setSearchList(new ArrayList(List.of(a)));
        EliminateDuplicatesFilter merge = new EliminateDuplicatesFilter(dups);
        merge.mergeSearchList();
        merge.filter(List.of(new BuiltPartInfo("A", "C", "src/", "a.c", "L"), b));
        assertEquals(List.of(a, b), new ArrayList(merge.matched()));
        // criteria from filter entries: keywords without a library keyword are reported, values are literal unless regex
        MetadataKeywordsMapper mapper = new MetadataKeywordsMapper(new MetadataType[] {new MetadataType("DESC", "DSC", ""), new MetadataType("BUILDTYPE", null, "")});
        MetadataCriteriaGenerator literal = new MetadataCriteriaGenerator(mapper, false);
        // The BUILDTYPE entry yields no criteria and is reported instead, leaving one criteria
        // built from the desc entry.
        MultiFilterCriteria generated = literal.generateCriteria(new Vector(List.of("desc EQ a.c,", "BUILDTYPE EQ x|")));
        assertEquals("BUILDTYPE", literal.foundNonMetadataKeywords());
        assertEquals(1, generated.getAllFilterCriteria().size());
        assertTrue(generated.passes(e1));
        assertFalse(generated.passes(e2));
        // With regular expressions on, the "." in a.c matches the b in abc, so e2 now passes.
        assertTrue(new MetadataCriteriaGenerator(mapper, true).generateCriteria(new Vector(List.of("DESC EQ a.c,"))).passes(e2));
        // "a(" is not a valid regular expression, so generateCriteria itself throws.
        assertThrows(PatternSyntaxException.class, () -> new MetadataCriteriaGenerator(mapper, true).generateCriteria(new Vector(List.of("DESC EQ a(,"))));
        // The suffix is appended to the library keyword: DSC and 1 give DSC1.
        assertEquals("DSC1", mapper.getRealKeywordWithSuffix("DESC", 1));
    }

    @Test
    void libraryServerMetadataOperations() throws Exception {
        // The library is reached through the RMI server registered in start().
        MBLibrary lib = setup.GetLibrary(lep);
        MetadataCollection parts = new MetadataCollection();
        // The part is keyed by directory plus name, src/b.h, which is the key getPartMetadata's
        // result is read by.
        MBPartInfo bh = new MBPartInfo("BH", "H");
        bh.setDirectory("src/");
        bh.setName("b.h");
        parts.add(bh, null);
        // only the newest metadata of a version id counts
        Vector elements = lib.getPartMetadata(parts, "rel1").get("src/b.h").getElements();
        assertEquals(1, elements.size());
        assertEquals("DSC1=header", ((MetadataElement) elements.get(0)).getKeyword() + "=" + ((MetadataElement) elements.get(0)).getValue());
        // the library's search and replace: a regular expression, only the matching values change
        MetadataReplaceResults results = lib.searchAndReplacePartMetadata(parts, new ReplaceParameters(new String[] {"DSC=^h.*r$", "hdr"}, true, false), "rel1");
        assertEquals(1, results.getResults().size());
        assertEquals(List.of("3 DSC1 hdr", "3 DSC1 older"), rows("SELECT versionId || ' ' || metadataKeyword || ' ' || metadataValue FROM Build390Metadata WHERE versionId=3 ORDER BY 1"));
        // a literal pattern matches only itself; nothing matched changes nothing
        assertTrue(lib.searchAndReplacePartMetadata(parts, new ReplaceParameters(new String[] {"DSC=h.r", "x"}, false, false), "rel1").getResults().isEmpty());
        // an update replaces all metadata of the part's version id
        MetadataCollection update = new MetadataCollection();
        // After the update, version 3 has only the LKD1 row; both DSC1 rows are gone.
        update.add(bh, new HashMap(Map.of("LKD1", "AMODE=31")));
        lib.updatePartMetadata(update, "rel1");
        assertEquals(List.of("3 LKD1 AMODE=31"), rows("SELECT versionId || ' ' || metadataKeyword || ' ' || metadataValue FROM Build390Metadata WHERE versionId=3"));
    }
}
