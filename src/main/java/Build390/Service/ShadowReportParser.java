package Build390.Service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This parses the results of a shadow job running a shadow.
 */
public class ShadowReportParser
{
    private File report = null;

    private Hashtable reportHash = new Hashtable();

    private final static String HLQHEADER = "MVS HLQ";

    private final static String RELHEADER = "MVS REL";

    /**
     * Constructor
     * Empty constructor is not permitted
     */
    public ShadowReportParser(File tempFile)
    {
        report = tempFile;
    }

    public void parseReport() throws IOException
    {
        BufferedReader reportReader = new BufferedReader(new FileReader(report));
        String currentLine = null;
        // Every line with a colon becomes a key/value pair split at the first colon. A later
        // duplicate key overwrites the earlier one.
        while (((currentLine = reportReader.readLine()) != null))
        {
            //get the details!
            int colonIndex = currentLine.indexOf(":");
            if (colonIndex > -1)
            {
                //we're dealing w/an item that may be of value... otherwise it's part of msg
                String header = currentLine.substring(0, colonIndex).trim();
                String value = currentLine.substring(colonIndex + 1, currentLine.length()).trim();
                // Hashtable rejects null, but substring and trim never return null here.
                reportHash.put(header, value);
            }
        }
        reportReader.close();
    }

    /**
     * Returns null if the report had no "MVS HLQ:" line.
     */
    public String getHlq()
    {
        return (String)reportHash.get(HLQHEADER);
    }
    
    public String getRel()
    {
        return (String)reportHash.get(RELHEADER);
    }
}
