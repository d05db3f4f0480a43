package Build390.Utilities.help;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Reads the helpset's map file: one "topic id=page" line per topic, the page relative to the map
 * file; lines starting with # are comments.
 */
public class B390MapParser
{

    /**
     * The mapping table of the map file at url, read in character set s1: topic id to page URL.
     * Null when the file cannot be read.
     */
    static Object getMappingTables(URL url, String s1)
    {
        // Properties.load skips lines starting with # or !, and splits each remaining line at the
        // first = or :.
        Properties map = new Properties();
        try
        {
            Reader in = new InputStreamReader(url.openStream(), s1);
            try
            {
                map.load(in);
            }
            finally
            {
                // The reader is closed even when load fails. The exception still reaches the catch
                // below.
                in.close();
            }
            Hashtable tables = new Hashtable();
            for (Enumeration ids = map.propertyNames(); ids.hasMoreElements();)
            {
                String id = (String) ids.nextElement();
                // Each page resolves against the map file's URL. For example, "a/b.html" in
                // ".../map.jhm" becomes ".../a/b.html".
                tables.put(id, new URL(url, map.getProperty(id)));
            }
            return tables;
        }
        catch (IOException e)
        {
            // A read failure or a page that is not a valid URL (MalformedURLException is an
            // IOException) makes the whole table null.
            return null;
        }
    }
}
