/*
 * Gives Oracle Help a custom data engine whose data objects are the mapping tables B390MapParser
 * builds from the URL and last string argument.
 */
package Build390.Utilities.help;

import java.net.URL;

import oracle.help.common.View;
import oracle.help.engine.DataEngine;

public class B390Engine extends DataEngine
{

    public B390Engine()
    {
    }

    public Object createDataObject(View view, String s, URL url, String s1)
    {
        return B390MapParser.getMappingTables(url, s1);
    }
}
