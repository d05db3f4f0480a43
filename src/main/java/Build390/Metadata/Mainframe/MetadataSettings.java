package Build390.Metadata.Mainframe;

import Build390.Metadata.Metadata;
import Build390.Metadata.MetadataElement;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Text forms of part names and metadata, for messages, traces and mail.
 */
public class MetadataSettings
{
    /** One part name a line. */
    public static String dumpPartsNames(Set partNames)
    {
        StringBuffer names = new StringBuffer();
        for (Iterator parts = partNames.iterator(); parts.hasNext();)
            names.append(parts.next()).append("\n");
        return names.toString();
    }

    /** One KEYWORD=value line for each element of the metadata. */
    public static String getMetadataAsString(Metadata metadata)
    {
        // null metadata gives an empty string instead of throwing.
        if (metadata == null)
            return "";
        StringBuffer text = new StringBuffer();
        Vector elements = metadata.getElements();
        for (int i = 0; i < elements.size(); i++)
        {
            MetadataElement element = (MetadataElement) elements.elementAt(i);
            // Keyword DNM with value X gives the line "DNM=X".
            text.append(element.getKeyword()).append("=").append(element.getValue()).append("\n");
        }
        return text.toString();
    }
}
