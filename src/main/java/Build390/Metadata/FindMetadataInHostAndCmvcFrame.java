package Build390.Metadata;

import Build390.LogProcess.LogEventProcessor;

import javax.swing.JInternalFrame;

/**
 * The find dialog of the "Find metadata (Host and CMVC)" filter.
 */
public class FindMetadataInHostAndCmvcFrame extends MetadataFindReplaceFrame
{
    public FindMetadataInHostAndCmvcFrame(JInternalFrame parent, String[] keywords, LogEventProcessor lep)
    {
        // Only the title differs from the CMVC-only variant; everything else is passed on
        // unchanged.
        super("Find metadata (Host and CMVC)", parent, keywords, lep);
    }
}
