/*
 * Runs the other Build390 programs as separate JVMs, or the settings editor in a window inside the
 * test JVM, and checks their output, exit codes, files and database rows. newDatabase recreates a
 * PostgreSQL database from SQL scripts; java builds a launch on the test's own class path, run
 * waits for the end and returns the exit code and merged output as one string, and start waits for
 * a server's ready line. find, window, click and message drive Swing by searching component trees
 * and polling the open windows. Each test works in its own JUnit temporary directory, so relative
 * file names written or read by a program land there.
 */
package Build390;

import static Build390.ClientRun.freePort;
import static org.junit.jupiter.api.Assertions.*;

import Build390.LogProcess.LogEventProcessor;
import Build390.configAdmin.configAdminFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.*;
import java.util.function.Predicate;

import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The other programs (A1 settings editor, A2 family server and client, A3 migrated PTF table,
 * A5 parser mains), each run as its own program or, for the editor, in its window.
 */
class OtherProgramsJobsTest {
    /**
     * JUnit injects a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;


    static Connection db(String name) throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + name, "build390", "build390");
    }

    /**
     * Connects to "postgres" to drop and create the database, then runs each script in the order
     * given as one statement; with no scripts the database is left empty, as the PTF table test
     * needs.
     */
    static void newDatabase(String name, String... sqlFiles) throws Exception {
        try (Connection c = db("postgres"); Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
            s.execute("CREATE DATABASE " + name);
        }
        try (Connection c = db(name); Statement s = c.createStatement()) {
            for (String f : sqlFiles)
                s.execute(Files.readString(Path.of(f)));
        }
    }

    /**
     * Joins every column of a row with single spaces; a null column is appended as the text
     * "null".
     */
    static List<String> rows(String dbName, String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = db(dbName); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? " " : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Uses the same java binary and class path as the test JVM, and merges stderr into stdout so
     * run and start see error output too.
     */
    static ProcessBuilder java(Path workDir, String... args) {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).directory(workDir.toFile()).redirectErrorStream(true);
    }

    /** Runs a program to its end; returns its exit code and output. */
    static String run(Path workDir, String... args) throws Exception {
        Process p = java(workDir, args).start();
        // All output is read before waitFor so the child cannot block on a full pipe; for exit
        // code 0 and output "x\n" the result is "0 x\n".
        String out = new String(p.getInputStream().readAllBytes());
        return p.waitFor() + " " + out;
    }

    /** Starts a server program and waits for the line ending with ready. */
    static Process start(Path workDir, String ready, String... args) throws Exception {
        Process p = java(workDir, args).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        // Reads until a line ends with the ready text; if the stream ends first, line is null and
        // the assert fails.
        while ((line = out.readLine()) != null && !line.endsWith(ready))
            ;
        assertNotNull(line, "the server did not start");
        return p;
    }

    // ---- A1 ----

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms up to 300 times, about 30 seconds, and considers only windows that are
     * showing.
     */
    static <T extends Window> T window(Class<T> type, Predicate<T> test) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
                    return type.cast(w);
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    static void click(Container c, String text) {
        JButton b = find(c, JButton.class, x -> text.equals(x.getText()));
        // invokeLater keeps the test thread free when the click opens a modal dialog; if no button
        // has the text, b is null and the method reference throws NullPointerException here.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Closes the message box the editor shows and returns its text. */
    static String message(String title) throws Exception {
        // The box is disposed on the event thread before its message is read; String.valueOf turns
        // a non-string message into text.
        JDialog box = window(JDialog.class, d -> title.equals(d.getTitle()));
        JOptionPane pane = find(box, JOptionPane.class, x -> true);
        SwingUtilities.invokeAndWait(box::dispose);
        return String.valueOf(pane.getMessage());
    }

    void logOn(configAdminFrame frame, String family, String user) throws Exception {
        click(frame, "Family...");
        JDialog logOn = window(JDialog.class, d -> d.getClass().getSimpleName().equals("FamilyInfoDialog"));
        SwingUtilities.invokeAndWait(() -> {
            // Fields are chosen by content: the first field that is empty or holds "@" gets the
            // family as name@host@port, and because it then holds "@", the second search skips it
            // and finds the user field, which is neither a password field nor holds "@".
            find(logOn, JTextField.class, f -> f.getText().isEmpty() || f.getText().contains("@")).setText(family);
            find(logOn, JTextField.class, f -> !f.getText().contains("@") && !(f instanceof JPasswordField)).setText(user);
        });
        click(logOn, "Ok");
    }

    @Test
    void settingsEditorReadsAndChangesReleaseAndComponentSettings() throws Exception {
        String dbName = "b390cfgtest";
        newDatabase(dbName, "stubs/db/library-schema.sql", "stubs/db/sample-family.sql");
        Files.createDirectories(dir.resolve("misc"));
        Files.writeString(dir.resolve("pw"), "build390\n");
        int port = freePort();
        // The library server reads this test's database through the family URL property.
        Process server = start(dir, "service started.", "-Dcmvc.family.cmvcfam.url=jdbc:postgresql://localhost:5432/" + dbName,
                "Build390.LibraryRMI.cmvcOperationsServer", "cmvcfam", dbName, "build390", "pw", "" + port, "" + freePort(), "localhost", "" + freePort(), "s");
        configAdminFrame[] frame = new configAdminFrame[1];
        try {
            // The frame is made and shown on the event thread; the one-element array lets the
            // lambda hand it back.
            SwingUtilities.invokeAndWait(() -> (frame[0] = new configAdminFrame()).setVisible(true));
            // a wrong family: the lookup fails and says so
            logOn(frame[0], "nofam@localhost@" + port, "build390");
            assertTrue(message("Error").contains("The releases of nofam@localhost@" + port + " could not be listed."));

            logOn(frame[0], "cmvcfam@localhost@" + port, "build390");
            JDialog choice = window(JDialog.class, d -> d.getClass().getSimpleName().equals("ChoiceDialog"));
            JList list = find(choice, JList.class, x -> true);
            // rel1 and rel2 come from the sample family data.
            assertEquals(List.of("rel1", "rel2"), List.of(list.getModel().getElementAt(0), list.getModel().getElementAt(1)));
            SwingUtilities.invokeAndWait(() -> list.setSelectedValue("rel1", false));
            click(choice, "Ok");
            JTable table = find(frame[0], JTable.class, x -> true);
            // The title naming rel1 shows the release has loaded; it has no settings yet.
            for (int i = 0; i < 100 && !frame[0].getTitle().contains("rel1"); i++)
                Thread.sleep(100);
            assertEquals(0, table.getRowCount());

            // Two empty rows are added and filled; the saved rows below show the key in upper case
            // and the component row linked to comp1, values the table was never given.
            click(frame[0], "Add setting");
            click(frame[0], "Add setting");
            SwingUtilities.invokeAndWait(() -> {
                String[][] values = {{"RELEASE", "METADATA", "usemetadata", "YES"}, {"COMPONENT", "SERVICE", "REUSEPTFNUMBERS", "NO"}};
                for (int r = 0; r < 2; r++)
                    for (int c = 0; c < 4; c++)
                        table.setValueAt(values[r][c], r, c);
            });
            click(frame[0], "Save");
            String settings = "SELECT realm, link, section, configKey, configValue FROM Build390Config ORDER BY realm";
            List<String> expected = List.of("COMPONENT comp1 SERVICE REUSEPTFNUMBERS NO", "RELEASE rel1 METADATA USEMETADATA YES");
            // Save is clicked through invokeLater, so the database is polled for up to 10 seconds.
            for (int i = 0; i < 100 && !rows(dbName, settings).equals(expected); i++)
                Thread.sleep(100);
            assertEquals(expected, rows(dbName, settings));

            // the client reads them back through the same server
            ConfigurationRealTime config = new ConfigurationRealTime();
            // The lookup is given the section and key in lower case and still finds YES.
            assertEquals("YES", config.getReleaseConfigurationSetting("cmvcfam", "localhost", "" + port, "build390", "rel1", "metadata", "usemetadata"));
            assertEquals("NO", config.getComponentConfigurationSetting("cmvcfam", "localhost", "" + port, "build390", "rel1", "SERVICE", "REUSEPTFNUMBERS"));

            // removing every COMPONENT row empties that realm; a user without S390Config may not save
            for (int i = 0; i < 100 && table.getRowCount() != 2; i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
            click(frame[0], "Remove setting");
            click(frame[0], "Save");
            List<String> after = List.of("RELEASE rel1 METADATA USEMETADATA YES");
            for (int i = 0; i < 100 && !rows(dbName, settings).equals(after); i++)
                Thread.sleep(100);
            assertEquals(after, rows(dbName, settings));
        } finally {
            // The frame is disposed and the server stopped even when an assert fails.
            if (frame[0] != null)
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            server.destroy();
        }
    }

    // ---- A2 ----

    @Test
    void familyServerTakesABuildASetupAndAFile() throws Exception {
        // createDirectories returns server/misc, so getParent gives the server directory the
        // program runs in.
        Path serverDir = Files.createDirectories(dir.resolve("server/misc")).getParent();
        Path clientDir = Files.createDirectories(dir.resolve("client"));
        int port = freePort();
        // without the policy file the security manager forbids listening
        String denied = run(serverDir, "Build390.MBFamilyServer", "" + port, "s");
        // The leading "1 " is the exit code that run puts before the output.
        assertTrue(denied.startsWith("1 ") && denied.contains("The socket name is already in use at port, " + port), denied);

        // Made absolute because the server runs in serverDir, not in the test's working directory.
        String policy = "-Djava.security.policy=" + new File("misc/MBFamilyServer.policy").getAbsolutePath();
        Process server = start(serverDir, "bound to the rmiregistry at " + port, policy, "Build390.MBFamilyServer", "" + port, "s");
        try {
            // Mode "r" starts a second program that lists the running registry's entries.
            assertTrue(run(serverDir, policy, "Build390.MBFamilyServer", "" + port, "r").contains("registry contains 1 entries\n  MBFamilyServer"));
            LogEventProcessor lep = new LogEventProcessor();
            String path = clientDir + File.separator;
            MBABuild build = new MBABuild(lep);
            build.set_release("rel1");
            // The build and setup are serialized into the client directory, where MBFamilyClient
            // reads them from path.
            build.save(path + "A1.ser");
            MBSetup setup = new MBSetup();
            setup.addFamilyInfo("cmvcfam", "localhost", "1", "build390", "6701", false);
            setup.SaveSetup(path + "client.ser");

            // Mode 'a' sends A1 to the server under the name A1copy, and mode 'c' sends the client
            // setup.
            new MBFamilyClient("localhost", "" + port, 'a', path, "A1", "A1copy", lep);
            new MBFamilyClient("localhost", "" + port, 'c', path, "client", null, lep);
            // A target name that climbs out of the directory is refused with ServiceError, and the
            // exact set of files below shows nothing was written elsewhere.
            assertThrows(ServiceError.class, () -> new MBFamilyClient("localhost", "" + port, 'a', path, "A1", "../A1", lep));
            assertEquals(Set.of("A1copy.ser", "A1.client.ser", "client.ser"), Set.of(serverDir.resolve("misc").toFile().list()));
            // The copy deserializes and still holds release rel1.
            assertEquals("rel1", ((MBABuild) new java.io.ObjectInputStream(Files.newInputStream(serverDir.resolve("misc/A1copy.ser"))).readObject()).get_release());
            // The setup file arrives byte for byte identical.
            assertArrayEquals(Files.readAllBytes(clientDir.resolve("client.ser")), Files.readAllBytes(serverDir.resolve("misc/client.ser")));

            // Mode 'q' throws ServiceError on the client, yet the server still exits within 10
            // seconds.
            assertThrows(ServiceError.class, () -> new MBFamilyClient("localhost", "" + port, 'q', path, null, null, lep));
            assertTrue(server.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            server.destroy();
        }
    }

    // ---- A3 ----

    @Test
    void migratedPTFTableIsMadeOnceFromTheList() throws Exception {
        String dbName = "b390migtest";
        newDatabase(dbName);
        // The second name has surrounding spaces and the third holds a single quote; both are
        // stored trimmed and with the quote intact.
        Files.writeString(dir.resolve("ptfs.txt"), "UQ10001\n  UQ10002  \nUQ1'003\n");
        String main = "Build390.Migration.InitializeMigratedPTFTable";
        // A missing list file shows FileNotFoundException in the output.
        assertTrue(run(dir, main, dbName, "build390", "build390", "missing.txt").contains("FileNotFoundException"));
        // The exit code is 0 and this is the whole output.
        assertEquals("0 initialization complete\n", run(dir, main, dbName, "build390", "build390", "ptfs.txt"));
        assertEquals(List.of("UQ10001", "UQ10002", "UQ1'003"), rows(dbName, "SELECT name FROM Build390MigPTFs"));
        // a second run fails on the existing table and adds nothing
        assertFalse(run(dir, main, dbName, "build390", "build390", "ptfs.txt").startsWith("0 "));
        // The table still holds exactly the three names from the first run.
        assertEquals(3, rows(dbName, "SELECT name FROM Build390MigPTFs").size());
    }

    // ---- A5 ----

    @Test
    void parserMainsReadTheirReports() throws Exception {
        // Column widths are 9 for Part, Class and Version and 8 for each later column, so the
        // first 43 characters run through both Apars columns.
        String header = "Part     Class    Version  Apars   Apars   PREs    SUPs    REQs    COREQs";
        String end = "------------------------- End of Current Record -------------------------";
        Files.writeString(dir.resolve("reqdefiner_bad.txt"), "READY\n");
        // Padding puts UQ10001 under PREs (16 wide, covering PREs and SUPs), UQ10002 under REQs
        // and UQ10003 under COREQs; on the B.H row UQ10004 sits under PREs, giving Pres [UQ10001,
        // UQ10004]. The FMID line yields the Ifs, each as PTF.FMID.
        Files.writeString(dir.resolve("reqdefiner_good.txt"), String.join("\n", "PDTRPT RPT=PTF, PTF=UQ20001, OP=DP", header,
                String.format("%-43s%-16s%-8s%-8s", "A.C      SRC      1.2      AA00001", "UQ10001", "UQ10002", "UQ10003"),
                String.format("%-43s%-32s", "B.H      MAC      1.1      AA00002", "UQ10004"),
                end, " FMID JKW2210 Req UQ12420 UR38555", end) + "\n");
        // The parser takes no arguments and reads its reports by fixed names from the working
        // directory.
        String out = run(dir, "Build390.Service.PTFReqReportParser");
        assertTrue(out.endsWith("reqdefiner_good.txt\n\n Pres [UQ10001, UQ10004]\n Cos  [UQ10003]\n Reqs [UQ10002]\n Ifs  [UQ12420.JKW2210, UR38555.JKW2210]\n"), out);
        // a row that ends with its last name, unpadded, is read as well
        Files.writeString(dir.resolve("reqdefiner_bad.txt"), header + "\n" + String.format("%-43s", "A.C      SRC      1.2      AA00001") + "UQ10001\n");
        out = run(dir, "Build390.Service.PTFReqReportParser");
        assertTrue(out.contains("reqdefiner_bad.txt\n\n Pres [UQ10001]\n Cos  []\n Reqs []\n"), out);

        // The name is passed as written, so where the backslash is not a path separator it names
        // one file in the working directory; only the AA00001 row before READY appears in the
        // result, as PTF, APAR, FMID.
        Files.writeString(dir.resolve("F:\\JaneDoe\\Clients\\Ver5.0\\090602\\misc\\pdtrpt.prt"),
                " APAR    REL FMID    REAL\n AA00001 R10 JKW2210 UQ20001\n READY\n AA00002 R10 HBB7703 UQ20002\n");
        assertEquals("0 parsed it.\nresult[0]=UQ20001 AA00001 JKW2210\n", run(dir, "Build390.Service.UnfrozenPTFReportParser"));

        assertTrue(run(dir, "Build390.XMITPTFParser").contains("File E:\\Acme\\temp\\xmitptf.prt does not exist"));
        // The last JOB id before READY is reported, with its trailing space removed.
        Files.writeString(dir.resolve("E:\\Acme\\temp\\xmitptf.prt"), " request scheduled JOB= JOB00001\n request scheduled JOB= JOB01234 \nREADY\n");
        assertEquals("0 JOB01234\n", run(dir, "Build390.XMITPTFParser"));

        // The good file has all four keywords; the bad one lacks UID and ACCT, and the output
        // names UID as not specified.
        Files.writeString(dir.resolve("good.parm"), "HOSTNAME=localhost\nPORT=3970\nUID=builder\nACCT=acct1\n");
        Files.writeString(dir.resolve("bad.parm"), "HOSTNAME=localhost\nPORT=3970\n");
        assertTrue(run(dir, "Build390.Utilities.ParmFileLoader", "good.parm").endsWith("The parmfile contains valid setup keywords.\n"));
        out = run(dir, "Build390.Utilities.ParmFileLoader", "bad.parm");
        assertTrue(out.contains("UID was not specified.") && out.contains("contains invalid setup keywords."), out);

        // the PTF define report: an APAR line per PTF, " *" lines add APARs to the last one
        Files.writeString(dir.resolve("defptf.txt"), String.join("\n", "1DEFPTF", " APAR    Component REL Temp PTF Group",
                " ------- --------- --- -------- -----", " AA00001 5752SC1XX R10 TMP00001", " *       AA00101", " AB00002 5752SC1XY R11 TMP00002", " READY", " AC00003 X R12 TMP3") + "\n");
        // The define report is read in this JVM, not as a separate program.
        MBPBuild build = new MBPBuild(new LogEventProcessor());
        List ptfs = new MBPTFDefineReport(build, dir.resolve("defptf.txt").toString(), new LogEventProcessor()).getPtfSet();
        // The AC00003 line after READY does not become a PTF, so there are two.
        assertEquals(2, ptfs.size());
        MBPTFInfo first = (MBPTFInfo) ptfs.get(0);
        assertEquals(List.of("AA00001", "AA00101"), first.getAparVector());
        // The component and release come from the first PTF's APAR line.
        assertEquals("5752SC1XX R10", first.getRetainComponent() + " " + first.getRetainRelease());
    }
}
