package Build390.Utilities;

import Build390.Process.Steps.MainframeCommunication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Static helpers for building and reading host text.
 */
public class ParsingFunctions
{
    /** The string padded with blanks on the right to the length; a longer string is kept whole. */
    public static String AppendSpaceAtEndOfString(String source, int length)
    {
        // Example: ("AB", 5) gives "AB   ", and ("ABCDEF", 3) gives "ABCDEF". source must not be
        // null.
        StringBuffer padded = new StringBuffer(source);
        while (padded.length() < length)
        {
            padded.append(' ');
        }
        return padded.toString();
    }

    /**
     * true when a line of the host call's print file (.prt) or output file (.out) contains the text.
     * When stopped is true the call was stopped and nothing is searched.
     */
    public static boolean checkResultFile(MainframeCommunication hostCall, String text, boolean stopped)
    {
        // A null call counts as not found.
        if (stopped || hostCall == null)
        {
            return false;
        }
        // The output file is read only when the print file has no match.
        return fileContains(hostCall.getPrintFile(), text) || fileContains(hostCall.getOutputFile(), text);
    }

    private static boolean fileContains(File resultFile, String text)
    {
        // A missing file or a directory counts as not found.
        if (resultFile == null || !resultFile.isFile())
        {
            return false;
        }
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(resultFile));
            try
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // This is a case-sensitive substring test per line, so text across a line
                    // break never matches.
                    if (line.indexOf(text) > -1)
                    {
                        return true;
                    }
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException ioe)
        {
            // A read error counts as not found.
            return false;
        }
        return false;
    }
}
