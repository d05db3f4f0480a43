package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP transfers to and from datasets of the mainframe in the current setup. Dataset names are
 * sent fully qualified ('HLQ.NAME' or 'HLQ.NAME(MEMBER)'). The FTP port is 21 unless the system
 * property B390.MainframeFtpPort says otherwise. One session is opened on the first transfer;
 * it is closed after each transfer except by put(local, dsn, attrs, true), which leaves it
 * open for logout().
 */
public class MBFtp
{
    private MBSetup setup;
    private LogEventProcessor lep;
    private String user;
    private String password;
    private String host;
    private FTPClient ftp = null;
    /**
     * Volatile, so a stop() from another thread is seen by the thread doing the transfer.
     */
    private volatile boolean stopped = false;

    public MBFtp(MBSetup setup, LogEventProcessor lep) throws MBBuildException
    {
        this(setup, null, lep);
    }

    /** Logs on with the pass ticket instead of the stored password. */
    public MBFtp(MBSetup setup, String passTicket, LogEventProcessor lep) throws MBBuildException
    {
        this.setup = setup;
        this.lep = lep;
        MBMainframeInfo info = setup.getCurrentMainframeInfo();
        host = info.getMainframeAddress();
        user = info.getMainframeUsername();
        // The stored password is looked up under user@host. Without a password or a pass ticket,
        // noPasswordException is thrown.
        password = passTicket != null ? passTicket : MBClient.GetPW(user + "@" + host);
        if (password == null) throw new noPasswordException();
    }

    /** Uploads a file; ascii = text transfer. */
    public boolean put(String localPath, String dsn, boolean ascii) throws MBBuildException
    {
        return transfer(true, localPath, dsn, ascii ? "ASCII" : "BINARY", null, null, false);
    }

    /** Uploads a file with the record attributes and transfer type of attrs. */
    public boolean put(String localPath, String dsn, MBVersionedFile attrs) throws MBBuildException
    {
        return put(localPath, dsn, attrs, false);
    }

    /** As put(localPath, dsn, attrs); with stayLoggedOn the session stays open for logout(). */
    public boolean put(String localPath, String dsn, MBVersionedFile attrs, boolean stayLoggedOn)
        throws MBBuildException
    {
        return transfer(true, localPath, dsn, attrs.fileType, attrs.recordType, attrs.recordLength,
            stayLoggedOn);
    }

    /** Downloads a dataset to a local file; ascii = text transfer. */
    public boolean get(String dsn, String localPath, boolean ascii) throws MBBuildException
    {
        return transfer(false, localPath, dsn, ascii ? "ASCII" : "BINARY", null, null, false);
    }

    /** Ends the session. */
    public synchronized void logout()
    {
        if (ftp == null) return;
        try {
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException e) {
            lep.LogSecondaryInfo("MBFtp", "logout: " + e.getMessage());
        }
        ftp = null;
    }

    /** Cancels a transfer in progress; may be called from another thread. */
    public void stop()
    {
        stopped = true;
        // A local copy is used because logout() on another thread can set ftp to null between the
        // check and the call.
        FTPClient f = ftp;
        if (f != null) {
            try {
                // Disconnecting makes the blocked transfer fail with an IOException. Since stopped
                // is set, transfer() then throws StopError.
                f.disconnect();
            } catch (IOException e) {
            }
        }
    }

    private boolean transfer(boolean upload, String localPath, String dsn, String fileType,
        String recfm, String lrecl, boolean stayLoggedOn) throws MBBuildException
    {
        // The quotes make the server take the name as fully qualified. For example, HLQ.SRC(MOD1)
        // is sent as 'HLQ.SRC(MOD1)'.
        String remote = "'" + dsn + "'";
        lep.LogSecondaryInfo("MBFtp", (upload ? "put " : "get ") + localPath + (upload ? " -> " : " <- ")
            + remote + " on " + host);
        boolean ok = false;
        try {
            login();
            ftp.setFileType("ASCII".equals(fileType) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
            // SITE is sent only for uploads with a record format, e.g. "RECFM=FB LRECL=80". A
            // refused SITE is only logged, and the upload goes on.
            if (upload && recfm != null) {
                String site = "RECFM=" + recfm + (lrecl != null ? " LRECL=" + lrecl : "");
                if (!ftp.sendSiteCommand(site))
                    lep.LogSecondaryInfo("MBFtp", "SITE " + site + ": " + ftp.getReplyString().trim());
            }
            if (upload) {
                InputStream in = new FileInputStream(localPath);
                try {
                    ok = ftp.storeFile(remote, in);
                } finally {
                    in.close();
                }
            } else {
                OutputStream out = new FileOutputStream(localPath);
                try {
                    ok = ftp.retrieveFile(remote, out);
                } finally {
                    out.close();
                }
                // The FileOutputStream already created the local file, so a failed download
                // removes it.
                if (!ok) new File(localPath).delete();
            }
            // A refused transfer returns false instead of throwing, and the server's reply is
            // logged.
            if (!ok) lep.LogSecondaryInfo("MBFtp", "Transfer failed: " + ftp.getReplyString().trim());
        } catch (IOException ioe) {
            if (stopped) throw new StopError();
            throw new FtpError("FTP of " + remote + " with " + host + " failed", ioe);
        } finally {
            // In finally, the session is closed after failures as well, except for a put with
            // stayLoggedOn.
            if (!stayLoggedOn) logout();
        }
        return ok;
    }

    private synchronized void login() throws IOException, MBBuildException
    {
        // An open session is reused, for example the one left open by put(..., true).
        if (ftp != null && ftp.isConnected()) return;
        ftp = new FTPClient();
        // A non-numeric B390.MainframeFtpPort throws NumberFormatException here.
        ftp.connect(host, Integer.parseInt(System.getProperty("B390.MainframeFtpPort", "21")));
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new FtpError("The FTP server on " + host + " refused the connection");
        }
        if (!ftp.login(user, password)) {
            String reply = ftp.getReplyString().trim();
            ftp.disconnect();
            throw new InvalidPasswordException("FTP logon to " + host + " as " + user + " failed: "
                + reply);
        }
        // Passive mode is set after logon, so the client opens the data connections.
        ftp.enterLocalPassiveMode();
    }
}
