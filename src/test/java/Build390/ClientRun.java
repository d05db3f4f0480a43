/*
 * Starts MBClient as a separate JVM in the given folder, with the test's classpath and the folder
 * passed as a system property. It writes any input to the child, reads all of its combined output,
 * then returns the exit code and that text.
 */
package Build390;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the client's start, MBClient.main, as its own program in a Build390 folder; freePort gives
 * the tests' servers their ports.
 */
public class ClientRun {
    final int exitCode;
    final String output;

    private ClientRun(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /** a port no program listens on now */
    public static int freePort() throws Exception {
        // Port 0 makes the system pick a free port. The socket closes on return, so the port stays
        // free only until something else binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static ClientRun run(File build390Path, String input, String... args) throws Exception {
        // Uses the same Java home and classpath as the test, headless, so no window is opened.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.awt.headless=true",
                "-DMBGlobals.Build390_path=" + build390Path.getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), "Build390.MBClient"));
        command.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(build390Path).redirectErrorStream(true);
        Process p = pb.start();
        if (input != null)
            p.getOutputStream().write(input.getBytes());
        // stdin is closed even with no input, so a client reading the console sees end of input.
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is read to its end before waitFor, so a full pipe cannot stall the child.
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        return new ClientRun(p.waitFor(), out.toString());
    }
}
