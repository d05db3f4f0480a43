package Build390.Process;

import Build390.Filter.Filter;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBPartInfo;
import Build390.MBStatus;
import Build390.LogProcess.LogEventProcessor;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataReplaceResultElement;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.Library.Metadata.FindMetadataInCmvcStep;
import Build390.Process.Steps.Mainframe.FilterDriverPartsByMetadata;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Finds parts by metadata on the host and in the library: the host filters the driver's parts
 * by the criteria entries, the library's metadata of the collection's parts is filtered by the
 * filter. Of the collection's parts the host matched, those with library metadata passing the
 * filter are the host and library matches (their passing elements need an update), the others
 * lack the metadata in the library (they need an insert).
 */
public class FindMetadataProcess extends AbstractProcess
{
    static final long serialVersionUID = 1111111111111111L;
    private MBBuild build;
    private MetadataCollection collection;
    private Vector criteriaEntries;
    private Filter filter;
    private FilterDriverPartsByMetadata hostStep = null;
    private FindMetadataInCmvcStep libraryStep = null;
    private Vector hostAndCmvcMatch = null;
    private Collection updatesNeeded = null;
    private Collection insertsNeeded = null;

    public FindMetadataProcess(MBBuild build, MetadataCollection collection, LogEventProcessor lep, MBStatus status)
    {
        super("Find metadata in host and library", 2, lep, status);
        this.build = build;
        this.collection = collection;
    }

    public void setCriteriaEntries(Vector entries)
    {
        criteriaEntries = entries;
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
    {
        if (stepToGet == 0)
            return hostStep = new FilterDriverPartsByMetadata(build, criteriaEntries, new File(build.getBuildPath()), this);
        if (stepToGet == 1)
        {
            libraryStep = new FindMetadataInCmvcStep(collection, build.getSetup().getCurrentLibraryInfo(), build.get_release(), this);
            // The filter is read only when step 1 is built, so it must be set before the run.
            libraryStep.setFilter(filter);
            libraryStep.setTracePath(build.getBuildPath());
            return libraryStep;
        }
        return null;
    }

    protected void postStep(int stepRun, int stepIteration) throws MBBuildException
    {
        // The results need both steps' output, so they are worked out only after step 1.
        if (stepRun != 1)
            return;
        // From here the process holds the library step's collection, not the one it was given.
        collection = libraryStep.getMetadataCollection();
        Set hostKeys = new HashSet();
        for (Iterator iter = hostStep.getParts().iterator(); iter.hasNext();)
            hostKeys.add(MetadataCollection.getKey((MBPartInfo) iter.next()));
        Set libraryKeys = new HashSet();
        Vector updates = new Vector();
        for (Iterator iter = libraryStep.getFilterOutput().getMatched().iterator(); iter.hasNext();)
        {
            MetadataReplaceResultElement element = (MetadataReplaceResultElement) iter.next();
            // Library matches for parts the host did not match are dropped.
            if (hostKeys.contains(element.getPartName()))
            {
                updates.addElement(element);
                libraryKeys.add(element.getPartName());
            }
        }
        Vector both = new Vector();
        Vector inserts = new Vector();
        for (Iterator iter = collection.getPartsMap().keySet().iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();
            // Collection parts the host did not match go into neither list.
            if (hostKeys.contains(key))
                (libraryKeys.contains(key) ? both : inserts).addElement(collection.getPart(key));
        }
        // The results are assigned only at the end, so the getters stay null unless this
        // completes.
        hostAndCmvcMatch = both;
        updatesNeeded = updates;
        insertsNeeded = inserts;
    }

    /** the parts matched on the host and in the library; null when the process did not complete */
    public Vector getHostAndCmvcMatch()
    {
        return hostAndCmvcMatch;
    }

    /** the library metadata elements (MetadataReplaceResultElement) of the matched parts */
    public Collection getUpdatesNeededMetadata()
    {
        return updatesNeeded;
    }

    /** the parts the host matched whose library metadata does not */
    public Collection getInsertsNeededParts()
    {
        return insertsNeeded;
    }

    public MetadataCollection getMetadataCollection()
    {
        return collection;
    }
}
