package Build390.Metadata;

import Build390.LogProcess.LogEventProcessor;

import javax.swing.JInternalFrame;

/**
 * The find and replace dialog of the "Replace metadata (Host and CMVC)" replace.
 */
public class ReplaceMetadataInHostAndCmvcFrame extends MetadataFindReplaceFrame
{
    public ReplaceMetadataInHostAndCmvcFrame(JInternalFrame parent, LogEventProcessor lep)
    {
        // No keyword list is passed, so the dialog shows no keyword label.
        super("Replace metadata (Host and CMVC)", parent, null, lep);
    }
}
