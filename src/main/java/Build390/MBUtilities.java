package Build390;

import Build390.Utilities.help.HelpConstants;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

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
            return getNthToken(line, n - 1);
        }
        int start = 0;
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
        return (end < 0 ? line.substring(start) : line.substring(start, end)).trim();
    }

    /**
     * Shows help: the topic id in the new help system (HelpConstants.isUseNewHelpSystem), else the
     * old key, looked up in the map of the helpset misc/B390.hs and shown in the help window.
     * With no main window it prints where the topic is.
     */
    public static void ShowHelp(String oldKey, String topicId)
    {
        String id = HelpConstants.isUseNewHelpSystem ? topicId : oldKey;
        String problem;
        try
        {
            if (helpset == null)
            {
                helpset = new Helpset(new File(HelpConstants.B390_HELPSET_FILE).toURI().toURL());
            }
            URL page = helpset.getTopicURL(id);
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
        if (MBClient.mbgui == null)
        {
            System.out.println(problem);
        }
        else
        {
            JOptionPane.showMessageDialog(MBClient.mbgui, problem, "Help", JOptionPane.ERROR_MESSAGE);
        }
    }
}
