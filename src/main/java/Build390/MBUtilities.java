package Build390;

import Build390.Utilities.EmailClient;
import Build390.Utilities.help.HelpConstants;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.help.Help;
import oracle.help.library.Helpset;

/**
 * Static helpers.
 */
public class MBUtilities
{
    /** The helpset, read once, and the help window, made on first use. */
    private static Helpset helpset = null;
    private static Help help = null;

    /**
     * The nth (0-based) whitespace-separated token of the line, or null when the line is shorter.
     */
    public static String getNthToken(String line, int n)
    {
        StringTokenizer tokens = new StringTokenizer(line);
        String token = null;
        // Takes n+1 tokens: n=2 on "a b c" gives "c". A negative n gives null.
        for (int i = 0; i <= n; i++)
        {
            if (!tokens.hasMoreTokens())
            {
                return null;
            }
            token = tokens.nextToken();
        }
        return token;
    }

    /**
     * The nth (1-based) field of the line, trimmed, or null when the line has fewer fields.
     * Fields are split on the separator; empty fields count, except for a blank separator,
     * where runs of blanks count as one.
     */
    public static String getNthToken(String line, String separator, int n)
    {
        if (separator.trim().length() == 0)
        {
            // A blank separator falls back to whitespace tokens. n-1 turns the 1-based field
            // number into the 0-based token index.
            return getNthToken(line, n - 1);
        }
        int start = 0;
        // Skips n-1 separators: ",", n=3 on "a,,b" gives "b" and n=2 gives "". An n of 1 or less
        // gives the first field.
        for (int field = 1; field < n; field++)
        {
            int next = line.indexOf(separator, start);
            if (next < 0)
            {
                return null;
            }
            start = next + separator.length();
        }
        int end = line.indexOf(separator, start);
        // The last field runs to the end of the line.
        return (end < 0 ? line.substring(start) : line.substring(start, end)).trim();
    }

    /**
     * Shows help: the topic id in the new help system (HelpConstants.isUseNewHelpSystem), else the
     * old key, looked up in the map of the helpset misc/B390.hs and shown in the help window.
     * With no main window it prints where the topic is.
     */
    public static void ShowHelp(String oldKey, String topicId)
    {
        // The new help system looks up the topic id; the old one looks up the key.
        String id = HelpConstants.isUseNewHelpSystem ? topicId : oldKey;
        String problem;
        try
        {
            // The helpset is read on the first call only; later calls reuse it.
            if (helpset == null)
            {
                helpset = new Helpset(new File(HelpConstants.B390_HELPSET_FILE).toURI().toURL());
            }
            URL page = helpset.getTopicURL(id);
            // An unknown topic is reported like an I/O failure rather than thrown.
            if (page == null)
            {
                problem = "No help topic " + id + " in " + HelpConstants.B390_HELPSET_FILE;
            }
            else if (MBClient.mbgui == null)
            {
                System.out.println("Help for " + id + ": " + page);
                return;
            }
            else
            {
                if (help == null)
                {
                    // The help window is built once, with the help-on-help file, and reused for
                    // every later topic.
                    help = new Help(helpset, new File(HelpConstants.OHGUIDE_HELP_ON_HELP).toURI().toURL());
                }
                help.showTopic(id);
                return;
            }
        }
        catch (IOException e)
        {
            problem = "Cannot show help " + id + ": " + e.getMessage();
        }
        // Every problem ends here: a dialog over the main window, or printed when there is none.
        if (MBClient.mbgui == null)
        {
            System.out.println(problem);
        }
        else
        {
            JOptionPane.showMessageDialog(MBClient.mbgui, problem, "Help", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Sends a mail (the message may begin with header lines such as "Subject: ...") from the
     * address from, naming host as the sending host. A failure is only printed.
     */
    public static void SendMail(String message, Vector to, String from, String host)
    {
        EmailClient mail = new EmailClient();
        mail.setMailFromHost(host);
        mail.setMailFromUserName(from);
        mail.setMailToVector(to);
        mail.addContent(message);
        mail.sendEmail();
        // A failed send is only printed; the caller is not told.
        printFailure(mail);
    }

    private static void printFailure(EmailClient mail)
    {
        if (mail.getFailure() != null)
        {
            System.out.println("Mail " + mail.getFailure());
        }
    }

    /** The name of this host, or localhost when it cannot be found. */
    private static String localHostName()
    {
        try
        {
            // Covers UnknownHostException, which is an IOException.
            return java.net.InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e)
        {
            return "localhost";
        }
    }

    /**
     * Mails the subject and body, with the text of the attached file (when there is one) after
     * them. A failure to send is only printed.
     */
    public static void SendExceptionMail(String subject, String body, Vector to, File attachment) throws IOException
    {
        EmailClient mail = new EmailClient();
        String host = localHostName();
        mail.setMailFromHost(host);
        // The sender is the local user at this host.
        mail.setMailFromUserName(System.getProperty("user.name") + "@" + host);
        mail.setMailToVector(to);
        mail.setSubject(subject);
        mail.addContent(body);
        if (attachment != null && attachment.exists())
        {
            // The whole file is read and decoded with the platform charset, then appended after
            // the body under a line naming its path. A file that cannot be read throws an
            // IOException before anything is sent.
            mail.addContent("\n----- " + attachment.getPath() + " -----\n" + new String(Files.readAllBytes(attachment.toPath())));
        }
        mail.sendEmail();
        printFailure(mail);
    }

    /** Whether the file holds the text; a file that cannot be read holds nothing. */
    public static boolean scanForString(String text, String fileName)
    {
        try
        {
            // Reads the whole file into memory and decodes it with the platform charset.
            return new String(Files.readAllBytes(new File(fileName).toPath())).indexOf(text) >= 0;
        }
        catch (IOException ioe)
        {
            return false;
        }
    }

    /**
     * Writes the APAR build as a parameter file (KEY=VALUE lines that PARMFILE= reads) to
     * path/APARNAME.parm: its APARCHECK keys and the mainframe, library and service groups of its
     * setup as they stand (the exit processes write it before they set the service ids).
     */
    public static void createParmFile(String path, MBABuild build) throws MBBuildException
    {
        File parmFile = new File(path, build.getAparName() + ".parm");
        MBSetup setup = build.getSetup();
        MBMainframeInfo mf = setup.getCurrentMainframeInfo();
        MBLibraryInfo lib = setup.getCurrentLibraryInfo();
        String text = "LIBRELEASE=" + build.get_release() + "\nDEFECT=" + build.getAparName() + "\nHOSTNAME=" + mf.getMainframeAddress()
            + "\nPORT=" + mf.getMainframePort() + "\nUID=" + mf.getMainframeUsername() + "\nACCT=" + mf.getMainframeAccountInfo()
            + "\nFAMILY=" + lib.getLibraryName() + "\nFAMADR=" + lib.getLibraryAddress() + "\nFAMPORT=" + lib.getLibraryCMVCPortAsString()
            + "\nFAMUSER=" + lib.getLibraryUsername() + "\nLIBRARYRMIPORT=" + lib.getLibraryRMIPortAsString() + "\n";
        // The service keys are written only when the setup has service (BPS) entries. Their values
        // come from the current entry.
        if (!setup.GetBpsInfoVector().isEmpty())
        {
            MBBpsInfo bps = setup.getCurrentBPSInfo();
            text += "SVCHOST=" + bps.getHost() + "\nSVCPORT=" + bps.getPort() + "\nSVCREL=" + bps.getRelInService() + "\n";
        }
        try
        {
            // Replaces any earlier file of that name, in the platform charset.
            Files.write(parmFile.toPath(), text.getBytes());
        }
        catch (IOException ioe)
        {
            throw new GeneralError("The parameter file " + parmFile + " could not be written.", ioe);
        }
    }

    /**
     * Mails the outcome of a finished build (id, name, release, kind, last run, result and
     * description) to the user who ran it, for the test records.
     */
    public static void createTestMail(String buildId, String name, String release, String type, java.util.Date lastRun,
        boolean successful, String description)
    {
        String host = localHostName();
        Vector to = new Vector();
        // Sent to the local user at this host's name.
        to.add(System.getProperty("user.name") + "@" + host);
        SendMail("Subject: Test information for " + type + " build " + buildId + "\n\nBuild: " + buildId + "\nName: " + name
            + "\nRelease: " + release + "\nType: " + type + "\nLast run: " + lastRun + "\nSuccessful: " + successful
            + "\nDescription: " + description + "\n", to, System.getProperty("user.name") + "@" + host, host);
    }

    /** Tells the tester that the PTF's level is built and ready for test. */
    public static void SendNotificationMail(String ptf, String release, String to)
    {
        String host = localHostName();
        Vector toVector = new Vector();
        toVector.add(to);
        // The first line becomes the subject and the blank line ends the header lines.
        SendMail("Subject: PTF " + ptf + " is ready for test\n\nPTF " + ptf + " of release " + release
            + " is built and shipped; its level is ready for test.\n", toVector, System.getProperty("user.name") + "@" + host, host);
    }
}
