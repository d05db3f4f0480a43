/*
 * STAND-IN for the mainframe build server (the Build/390 server on MVS and the host's FTP
 * server). It is not the real product: it takes Build390.MBSocket requests on a port, keeps
 * datasets (uploaded by FTP or made by verbs) as files in one store folder, and answers each
 * verb with a return code, .out and .prt text worked out from that store. Nothing is really
 * compiled, packaged or shipped.
 *
 * Run: java -cp <classes and jars> mainframe.HostServer <socketPort> <ftpPort> <storeFolder>
 */
package mainframe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The stand-in host: a socket server for MBSocket requests (wire format in MBSocket's class
 * comment) plus an embedded Apache FtpServer whose files are the store's datasets.
 */
public class HostServer
{
    private final HostStore store;
    private final PdtVerbs pdt;
    private final DriverVerbs drivers;
    private final MetadataVerbs metadata;

    public HostServer(File storeDir)
    {
        store = new HostStore(storeDir);
        pdt = new PdtVerbs(store);
        drivers = new DriverVerbs(store);
        metadata = new MetadataVerbs(store, drivers);
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 3) {
            System.err.println("usage: mainframe.HostServer <socketPort> <ftpPort> <storeFolder>");
            System.exit(2);
        }
        HostServer host = new HostServer(new File(args[2]));
        host.startFtp(Integer.parseInt(args[1]));
        host.serve(Integer.parseInt(args[0]));
    }

    /** Accepts requests for ever, one thread each. */
    public void serve(int port) throws IOException
    {
        ServerSocket server = new ServerSocket(port);
        System.out.println("Build/390 host stand-in: requests on port " + port + ", store "
            + store.getFolder().getAbsolutePath());
        while (true) {
            final Socket s = server.accept();
            new Thread() {
                public void run()
                {
                    handle(s);
                }
            }.start();
        }
    }

    /** Reads one request, runs the verb and writes the reply. */
    void handle(Socket s)
    {
        try {
            InputStream in = s.getInputStream();
            Map<String, String> head = new HashMap<String, String>();
            String line = readLine(in);
            if (line == null || !line.startsWith("B390 ")) return;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int eq = line.indexOf('=');
                if (eq > 0) head.put(line.substring(0, eq), line.substring(eq + 1));
            }
            ByteArrayOutputStream cmd = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) cmd.write(buf, 0, n);
            String reply = answer(head, cmd.toString("UTF-8").trim());
            OutputStream out = s.getOutputStream();
            out.write(reply.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            System.err.println("request ended: " + e.getMessage());
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** Works out the whole reply text for one request. */
    String answer(Map<String, String> head, String cmdText) throws IOException
    {
        String user = head.get("USER");
        String pw = head.get("PASSWORD");
        // The logon here only requires a user and a password that are not empty; the real host
        // checks the password before it runs any verb.
        if (user == null || user.length() == 0 || pw == null || pw.length() == 0)
            return "REJECT=Logon refused: user and password are required\n";
        HostCommand cmd = new HostCommand(cmdText);
        HostAnswer ans = new HostAnswer(cmd.getVerb());
        boolean systsprt = "YES".equals(head.get("SYSTSPRT"));
        if (systsprt) ans.outLine(" READY").outLine(" " + cmdText);
        boolean abend = false;
        synchronized (store) {
            try {
                run(cmd, ans, user.toUpperCase(), head.get("VERBFILE"));
            } catch (RuntimeException e) {
                abend = true;
                ans.msg("*ABEND*", e.toString());
                e.printStackTrace();
            }
            if (systsprt) ans.outLine(" READY");
            // The listing goes to the user's CLRPRT dataset, cleared first unless CLROUT=NO.
            String clrprt = user.toUpperCase() + ".B390.CLRPRT";
            String old = "NO".equals(head.get("CLROUT")) ? store.read(clrprt) : null;
            store.write(clrprt, (old == null ? "" : old) + ans.getPrt());
            String prt = store.read(clrprt);
            System.out.println(user + ": " + cmdText + " -> " + (abend ? "ABEND" : "RC " + ans.getRc()));
            byte[] o = ans.getOut().getBytes("UTF-8");
            byte[] p = prt.getBytes("UTF-8");
            return (abend ? "ABEND=" + cmd.getVerb() : "RC=" + ans.getRc()) + "\nOUT=" + o.length + "\n"
                + ans.getOut() + "PRT=" + p.length + "\n" + prt;
        }
    }

    private void run(HostCommand cmd, HostAnswer ans, String user, String verbFile)
    {
        String v = cmd.getVerb();
        if (v.equals("INITDB")) pdt.initdb(cmd, ans);
        else if (v.equals("DEFVER")) pdt.defver(cmd, ans);
        else if (v.equals("DEFREQ")) pdt.defreq(cmd, ans);
        else if (v.equals("DEFAPAR")) pdt.defapar(cmd, ans);
        else if (v.equals("DEFPTF")) pdt.defptf(cmd, ans);
        else if (v.equals("DEFREAL")) pdt.defreal(cmd, ans);
        else if (v.equals("DEFDESC")) pdt.defdesc(cmd, ans);
        else if (v.equals("DEFHOLD")) pdt.defhold(cmd, ans);
        else if (v.equals("PDTRPT")) pdt.pdtrpt(cmd, ans);
        else if (v.equals("PDTUPD")) pdt.pdtupd(cmd, ans);
        else if (v.equals("PDTSYNC")) pdt.pdtsync(cmd, ans);
        else if (v.equals("FRZPTF")) pdt.frzptf(cmd, ans);
        else if (v.equals("XBLDPTF")) pdt.xbldptf(cmd, ans);
        else if (v.equals("XSHIPPTF")) pdt.xshipptf(cmd, ans);
        else if (v.equals("XMITPTF")) pdt.xmitptf(cmd, ans, user);
        else if (v.equals("JOBSTAT")) pdt.jobstat(cmd, ans);
        else if (v.equals("FMIDRPT")) pdt.fmidrpt(cmd, ans);
        else if (v.equals("DRVRRPT")) drivers.drvrrpt(cmd, ans);
        else if (v.equals("DRVRCHK")) drivers.drvrchk(cmd, ans);
        else if (v.equals("DRVRCTL")) drivers.drvrctl(cmd, ans);
        else if (v.equals("DRVRPTF")) drivers.drvrptf(cmd, ans, pdt);
        else if (v.equals("DRVRBLD")) drivers.drvrbld(cmd, ans);
        else if (v.equals("DRVRMRG")) drivers.drvrmrg(cmd, ans);
        else if (v.equals("USERBLD")) drivers.userbld(cmd, ans);
        else if (v.equals("SHDWRPT")) drivers.shdwrpt(cmd, ans);
        else if (v.equals("SHDWCHK")) drivers.shdwchk(cmd, ans, verbFile);
        else if (v.equals("RELLIST")) drivers.rellist(cmd, ans);
        else if (v.equals("CRTREL")) drivers.crtrel(cmd, ans);
        else if (v.equals("DELREL")) drivers.delrel(cmd, ans);
        else if (v.equals("CRTDRVR")) drivers.crtdrvr(cmd, ans);
        else if (v.equals("DELDRVR")) drivers.deldrvr(cmd, ans);
        else if (v.equals("SITEDEF")) drivers.sitedef(cmd, ans);
        else if (v.equals("SVRSTAT")) drivers.svrstat(cmd, ans);
        else if (v.equals("SMODBLD")) drivers.smodbld(cmd, ans, verbFile, pdt);
        else if (v.equals("PASTK")) drivers.pastk(cmd, ans, user);
        else if (v.equals("INSPBLD")) drivers.inspbld(cmd, ans, user);
        else if (v.equals("MDRPT")) metadata.mdrpt(cmd, ans);
        else if (v.equals("MDFILTER")) metadata.mdfilter(cmd, ans);
        else ans.severe("Command " + v + " is not known to the Build/390 server");
    }

    /** Starts the FTP side on the store: any user with a non-empty password may log on. */
    public void startFtp(int port) throws FtpException
    {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new AnyUserManager(store.getFolder()));
        factory.setFileSystem(new DatasetFileSystemFactory());
        Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
        ftplets.put("site", new SiteFtplet());
        factory.setFtplets(ftplets);
        FtpServer ftp = factory.createServer();
        ftp.start();
        System.out.println("Build/390 host stand-in: FTP on port " + port);
    }

    static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') line.write(c);
        if (c == -1 && line.size() == 0) return null;
        return line.toString("UTF-8");
    }

    /** Logs on any user with a non-empty password (or pass ticket), home = the store. */
    static class AnyUserManager implements UserManager
    {
        private final File home;

        AnyUserManager(File home)
        {
            this.home = home;
        }

        private User user(String name)
        {
            BaseUser u = new BaseUser();
            u.setName(name);
            u.setHomeDirectory(home.getAbsolutePath());
            java.util.List<Authority> auth = new java.util.ArrayList<Authority>();
            auth.add(new WritePermission());
            auth.add(new ConcurrentLoginPermission(0, 0));
            auth.add(new TransferRatePermission(0, 0));
            u.setAuthorities(auth);
            return u;
        }

        public User authenticate(Authentication a) throws AuthenticationFailedException
        {
            if (a instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication up = (UsernamePasswordAuthentication) a;
                // Any name with a non-empty password logs on, and the name is upper-cased; the
                // host's FTP server checks the password against its security system instead.
                if (up.getUsername() != null && up.getPassword() != null && up.getPassword().length() > 0)
                    return user(up.getUsername().toUpperCase());
            }
            throw new AuthenticationFailedException("Logon refused");
        }

        public User getUserByName(String name)
        {
            return user(name);
        }

        public String[] getAllUserNames()
        {
            return new String[0];
        }

        public void delete(String name)
        {
        }

        public void save(User u)
        {
        }

        public boolean doesExist(String name)
        {
            return true;
        }

        public String getAdminName()
        {
            return "ADMIN";
        }

        public boolean isAdmin(String name)
        {
            return false;
        }
    }

    /** Takes the host's SITE RECFM=/LRECL= dataset attributes (a stored dataset is plain text). */
    static class SiteFtplet extends DefaultFtplet
    {
        public FtpletResult beforeCommand(FtpSession session, FtpRequest request)
            throws FtpException, IOException
        {
            String arg = request.getArgument() == null ? "" : request.getArgument().toUpperCase();
            // RECFM and LRECL get a 200 reply and are then dropped, while the host's FTP server
            // keeps them as attributes for the datasets it allocates next.
            if (request.getCommand().equalsIgnoreCase("SITE")
                && (arg.startsWith("RECFM=") || arg.startsWith("LRECL="))) {
                session.write(new DefaultFtpReply(FtpReply.REPLY_200_COMMAND_OKAY, "SITE command was accepted"));
                return FtpletResult.SKIP;
            }
            return FtpletResult.DEFAULT;
        }
    }

    /**
     * The store folder as seen over FTP: a quoted name 'HLQ.NAME(MEMBER)' is the dataset file
     * HLQ.NAME(MEMBER), as on the host.
     */
    static class DatasetFileSystemFactory implements FileSystemFactory
    {
        private final NativeFileSystemFactory nativeFs = new NativeFileSystemFactory();

        public FileSystemView createFileSystemView(User user) throws FtpException
        {
            final FileSystemView view = nativeFs.createFileSystemView(user);
            return new FileSystemView() {
                public FtpFile getHomeDirectory() throws FtpException
                {
                    return view.getHomeDirectory();
                }

                public FtpFile getWorkingDirectory() throws FtpException
                {
                    return view.getWorkingDirectory();
                }

                public boolean changeWorkingDirectory(String dir) throws FtpException
                {
                    return view.changeWorkingDirectory(dir);
                }

                public FtpFile getFile(String name) throws FtpException
                {
                    return view.getFile(HostStore.fileName(name));
                }

                public boolean isRandomAccessible() throws FtpException
                {
                    return view.isRandomAccessible();
                }

                public void dispose()
                {
                    view.dispose();
                }
            };
        }
    }
}
