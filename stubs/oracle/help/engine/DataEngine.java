// Stand-in for the help engine's data reader (oracle.help.engine.DataEngine); see the class comment.
package oracle.help.engine;

import java.net.URL;

import oracle.help.common.View;

/**
 * Stand-in for the help engine's data reader (oracle.help.engine.DataEngine), a product that is
 * not to be had. The helpset names a subclass for its view; the helpset makes one with the no-arg
 * constructor and asks it for the view's data: a java.util.Map from topic id to page URL.
 */
public class DataEngine
{
    public DataEngine()
    {
    }

    /**
     * The data of the view: s is the view's name, url its data file and s1 the file's character
     * set. The plain engine reads no format; subclasses parse their own.
     */
    public Object createDataObject(View view, String s, URL url, String s1)
    {
        return null;
    }
}
