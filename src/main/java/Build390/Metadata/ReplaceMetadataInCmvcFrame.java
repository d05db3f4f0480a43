package Build390.Metadata;

import Build390.LogProcess.LogEventProcessor;

import javax.swing.JInternalFrame;

/**
 * The find and replace dialog of the "Replace metadata (CMVC)" replace.
 */
public class ReplaceMetadataInCmvcFrame extends MetadataFindReplaceFrame
{
    public ReplaceMetadataInCmvcFrame(JInternalFrame parent, LogEventProcessor lep)
    {
        // No keyword list is passed, so the dialog shows no keyword label.
        super("Replace metadata (CMVC)", parent, null, lep);
    }
}
