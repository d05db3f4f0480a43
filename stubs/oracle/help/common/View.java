// Stand-in for the help engine's view of a helpset (oracle.help.common.View); see the class comment.
package oracle.help.common;

import java.net.URL;

/**
 * Stand-in for the help engine's view of a helpset (oracle.help.common.View), a product that is
 * not to be had. A view names the data file of a helpset (the topic map), where it is, the engine
 * class that reads it and the file's character set.
 */
public class View
{
    private String name;
    private String engine;
    private URL data;
    private String charset;

    public View(String name, String engine, URL data, String charset)
    {
        this.name = name;
        this.engine = engine;
        this.data = data;
        this.charset = charset;
    }

    public String getName()
    {
        return name;
    }

    /** Class name of the DataEngine that reads the data file. */
    public String getEngine()
    {
        return engine;
    }

    public URL getData()
    {
        return data;
    }

    public String getCharset()
    {
        return charset;
    }
}
