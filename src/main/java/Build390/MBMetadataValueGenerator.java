package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the metadata of one part from a host metadata report (.out lines "KEYWORD=value") into
 * keyword and value rows.
 */
public class MBMetadataValueGenerator
{
    private MBPartInfo part;
    private Vector rows = new Vector();

    public MBMetadataValueGenerator(File report, MBPartInfo part, MBBuild build, LogEventProcessor lep) throws MBBuildException
    {
        this.part = part;
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(report));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // The line is split at its first "=", so a value may itself contain "=". For
                // example, "PARM=A=B" gives PARM and "A=B".
                int eq = line.indexOf('=');
                // Lines without "=", or starting with "=", are skipped. Keyword and value are
                // trimmed.
                if (eq > 0) rows.addElement(new String[] {line.substring(0, eq).trim(), line.substring(eq + 1).trim()});
            }
            reader.close();
        }
        catch (IOException ioe)
        {
            // A read error is thrown, so no half-read rows are ever shown.
            throw new GeneralError("Error reading the metadata report " + report.getAbsolutePath(), ioe);
        }
    }

    public MBPartInfo getPart()
    {
        return part;
    }

    /** String[] {keyword, value} rows in report order */
    public Vector getValues()
    {
        return rows;
    }
}
