package Build390.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * File helpers.
 */
public class FileSystem
{
    /** The non-blank lines of the file, trimmed, in a Vector. */
    public static List createListFromFile(File sourceFile) throws IOException
    {
        // Without a processor, lines are only trimmed.
        return createListFromFile(sourceFile, null);
    }

    /**
     * The non-blank lines of the file, trimmed and passed through the processor (when not null),
     * in a Vector.
     */
    public static List createListFromFile(File sourceFile, StringPostProcessing processor) throws IOException
    {
        Vector entries = new Vector();
        // FileReader uses the platform default charset.
        BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are trimmed before the processor and checked for blank after it, so a
                // processor drops a line by returning an empty string. It must not return null.
                line = line.trim();
                if (processor != null)
                {
                    line = processor.processString(line);
                }
                if (line.length() > 0)
                {
                    entries.addElement(line);
                }
            }
        }
        finally
        {
            reader.close();
        }
        return entries;
    }
}
