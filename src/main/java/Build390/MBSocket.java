package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends one command to the Build/390 server on the mainframe and writes its answer to
 * <code>base.out</code> (command/SYSTSPRT output) and <code>base.prt</code> (the CLRPRINT listing).
 * Host and port come from the current MBMainframeInfo of the setup, the password from
 * MBClient.GetPW(user@host); the stored password "CMVCSERV" is sent as is and tells the server
 * to log on with a pass ticket.
 * <p>
 * Wire format (UTF-8, lines end with LF). Request, then the client shuts down its output:
 * <pre>
 * B390 1
 * USER=uid
 * PASSWORD=pw            (CMVCSERV = pass ticket)
 * ACCOUNT=acct
 * LISTING=YES|NO         (the boolean constructor argument)
 * TSO=YES|NO
 * SYSTSPRT=YES|NO
 * CLROUT=YES|NO          (NO = do not clear the CLRPRT output dataset)
 * VERBFILE=dsn           (only when set)
 *                        (blank line)
 * command text, as built by the caller, up to the end of the stream
 * </pre>
 * Reply: a status line <code>RC=n</code>, <code>ABEND=text</code> (the command abended) or
 * <code>REJECT=text</code> (logon refused, nothing follows); after RC or ABEND the line
 * <code>OUT=bytes</code> and that many bytes of .out text, then <code>PRT=bytes</code> and the
 * .prt text. Cancelling closes the connection.
 */
public class MBSocket
{
    private String cmd;
    private String base;
    private String msg;
    private boolean listing = false;
    private MBStatus status;
    private MBSetup setup;
    private LogEventProcessor lep;
    private String verbFile = null;
    private boolean tso = false;
    private boolean systsprt = false;
    private boolean clrout = true;
    private int hostRc = -1;
    /**
     * Volatile because stop() sets it from another thread and the catch in run() reads it without
     * holding the lock.
     */
    private volatile boolean stopped = false;
    /**
     * Set and cleared only under this object's lock, so stop() either finds the open socket and
     * closes it, or run() sees stopped before it stores one.
     */
    private Socket sock = null;

    public MBSocket(String cmd, String base, String msg, MBStatus status, MBSetup setup,
        LogEventProcessor lep)
    {
        this(cmd, base, msg, false, status, setup, lep);
    }

    public MBSocket(String cmd, String base, String msg, boolean listing, MBStatus status,
        MBSetup setup, LogEventProcessor lep)
    {
        this.cmd = cmd;
        this.base = base;
        this.msg = msg;
        this.listing = listing;
        this.status = status;
        this.setup = setup;
        this.lep = lep;
    }

    /** The host reads the verb from this (just uploaded) dataset, member = BUILDID. */
    public void setPathToVerbFile(String dsn)
    {
        verbFile = dsn;
    }

    /** Return the SYSTSPRT output in .out. */
    public void setSystsprt()
    {
        systsprt = true;
    }

    /** Run the command under TSO. */
    public void setTSO()
    {
        tso = true;
    }

    /** Do not clear the CLRPRT output dataset before the command. */
    public void unset_clrout()
    {
        clrout = false;
    }

    /** The return code the host gave the last run, -1 before a run. */
    public int getHostReturnCode()
    {
        return hostRc;
    }

    /**
     * Runs the command and waits for the answer. A non-zero return code is not an error here;
     * the caller checks getHostReturnCode().
     */
    public void run() throws MBBuildException
    {
        if (status != null) status.updateStatus(msg, false);
        MBMainframeInfo info = setup.getCurrentMainframeInfo();
        String host = info.getMainframeAddress();
        String user = info.getMainframeUsername();
        // The password is looked up per user@host; without one nothing is sent and no connection
        // is opened.
        String pw = MBClient.GetPW(user + "@" + host);
        if (pw == null) throw new noPasswordException();
        int port = Integer.parseInt(info.getMainframePort().trim());
        lep.LogSecondaryInfo("MBSocket", "Sending to " + host + ":" + port + ": " + cmd);

        StringBuffer req = new StringBuffer("B390 1\n");
        req.append("USER=").append(user).append("\n");
        req.append("PASSWORD=").append(pw).append("\n");
        req.append("ACCOUNT=").append(info.getMainframeAccountInfo()).append("\n");
        req.append("LISTING=").append(yesNo(listing)).append("\n");
        req.append("TSO=").append(yesNo(tso)).append("\n");
        req.append("SYSTSPRT=").append(yesNo(systsprt)).append("\n");
        req.append("CLROUT=").append(yesNo(clrout)).append("\n");
        if (verbFile != null) req.append("VERBFILE=").append(verbFile).append("\n");
        // The blank line ends the header lines. The command follows with no line end, because the
        // server reads it up to the end of the stream.
        req.append("\n").append(cmd);

        Socket s = null;
        try {
            s = new Socket(host, port);
            // A stop() that came while the connection was opening has already set stopped;
            // checking it here lets the finally block close the new socket unused.
            synchronized (this) {
                if (stopped) throw new StopError();
                sock = s;
            }
            OutputStream out = s.getOutputStream();
            out.write(req.toString().getBytes("UTF-8"));
            out.flush();
            // Half-closing tells the server the command text is complete, while the reply can
            // still be read.
            s.shutdownOutput();

            InputStream in = s.getInputStream();
            String first = readLine(in);
            if (first == null) throw new IOException("The Build/390 server closed the connection");
            // 7 is the length of "REJECT=". After a reject no sections follow, so .out and .prt
            // are not rewritten.
            if (first.startsWith("REJECT=")) throw new InvalidPasswordException(first.substring(7));
            boolean abend = first.startsWith("ABEND=");
            // 3 skips "RC=", so "RC=8" gives 8. After an abend hostRc stays as it was.
            if (!abend) hostRc = Integer.parseInt(first.substring(3).trim());
            // Both sections are read, in this order, even after an abend, so the files hold the
            // host output before HostError is thrown.
            writeSection(in, "OUT=", base + ".out");
            writeSection(in, "PRT=", base + ".prt");
            if (abend) throw new AbendError();
        } catch (AbendError ae) {
            throw new HostError(ae.getMessage() + " " + cmd, ae, base);
        } catch (IOException ioe) {
            // Closing the socket in stop() makes a blocked read fail with an IOException; stopped
            // turns that into a StopError instead of a communication error.
            if (stopped) throw new StopError();
            throw new GeneralError("Communication with the Build/390 server " + host + ":" + port
                + " failed", ioe);
        } finally {
            synchronized (this) {
                // Cleared before closing, so a later stop() finds no socket and only sets stopped.
                sock = null;
            }
            try {
                if (s != null) s.close();
            } catch (IOException e) {
            }
        }
        lep.LogSecondaryInfo("MBSocket", "Host return code " + hostRc + " for " + base);
        if (status != null) status.updateStatus(msg + " - RC=" + hostRc, false);
    }

    /**
     * Cancels a running request by closing its connection; may be called from another thread.
     */
    public synchronized void stop() throws MBBuildException
    {
        stopped = true;
        try {
            if (sock != null) sock.close();
        } catch (IOException e) {
        }
    }

    private static String yesNo(boolean b)
    {
        return b ? "YES" : "NO";
    }

    /** Reads "KEY=len" and then len bytes into the file, replacing what was there. */
    private void writeSection(InputStream in, String key, String path) throws IOException
    {
        String line = readLine(in);
        if (line == null || !line.startsWith(key))
            throw new IOException("Bad reply from the Build/390 server: " + line);
        int len = Integer.parseInt(line.substring(key.length()).trim());
        File f = new File(path);
        // Creates missing parent directories, so base may name a directory that does not exist
        // yet.
        if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream fo = new FileOutputStream(f);
        try {
            byte[] buf = new byte[8192];
            while (len > 0) {
                // Reads no more than len bytes, so the header line of the next section stays in
                // the stream. A length of 0 leaves an empty file.
                int n = in.read(buf, 0, Math.min(buf.length, len));
                if (n < 0) throw new IOException("The Build/390 server reply ended early");
                fo.write(buf, 0, n);
                len -= n;
            }
        } finally {
            fo.close();
        }
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') line.write(c);
        // Null only when the stream ends before any byte; a last line without LF is still
        // returned.
        if (c == -1 && line.size() == 0) return null;
        return line.toString("UTF-8");
    }
}
