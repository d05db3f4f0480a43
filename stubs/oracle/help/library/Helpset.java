// Stand-in for the help engine's helpset (oracle.help.library); see the class comment.
package oracle.help.library;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import oracle.help.common.View;
import oracle.help.engine.DataEngine;

/**
 * Stand-in for the help engine's helpset (oracle.help.library), a product that is not to be had.
 * A helpset file holds key=value lines: title, home (the home topic id), view (its name), engine
 * (the DataEngine class that reads the map), map (the map file, relative to the helpset) and
 * charset (the map file's character set). Loading it has the engine read the map, which must give
 * a java.util.Map from topic id to page URL (null when it cannot be read).
 */
public class Helpset
{
    private String title;
    private String home;
    private Map topics;

    public Helpset(URL url) throws IOException
    {
        Properties p = new Properties();
        InputStream in = url.openStream();
        try
        {
            p.load(in);
        }
        finally
        {
            in.close();
        }
        title = p.getProperty("title");
        home = p.getProperty("home");
        View view = new View(p.getProperty("view"), p.getProperty("engine"), new URL(url, p.getProperty("map")), p.getProperty("charset"));
        DataEngine engine;
        try
        {
            engine = (DataEngine) Class.forName(view.getEngine()).newInstance();
        }
        catch (Exception e)
        {
            throw new IOException("help engine " + view.getEngine() + ": " + e);
        }
        topics = (Map) engine.createDataObject(view, view.getName(), view.getData(), view.getCharset());
        if (topics == null)
        {
            throw new IOException("cannot read the help map " + view.getData());
        }
    }

    public String getTitle()
    {
        return title;
    }

    public String getHomeTopic()
    {
        return home;
    }

    /** The page of the topic, or null when the map does not hold the id. */
    public URL getTopicURL(String id)
    {
        return (URL) topics.get(id);
    }
}
