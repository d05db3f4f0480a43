package Build390.Metadata;

import Build390.LogProcess.LogEventProcessor;

import javax.swing.JInternalFrame;

/**
 * The find dialog of the "Find metadata (CMVC)" filter.
 */
public class FindMetadataInCmvcFrame extends MetadataFindReplaceFrame
{
    public FindMetadataInCmvcFrame(JInternalFrame parent, String[] keywords, LogEventProcessor lep)
    {
        // Only the title differs from the Host and CMVC variant.
        super("Find metadata (CMVC)", parent, keywords, lep);
    }
}
