package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Asks the library for the coreqs and prereqs of tracks of each release and keeps the requisite
 * graph: track -> MBLevelGraphNode (MBLibrary.getPrereqsAndCoreqs). The states and the flag say
 * which requisites count: those in the states when the flag is set, those not in them otherwise.
 */
public class ComputeLevelAndTrackDependenciesInLibrary extends ProcessStep
{
    static final long serialVersionUID = 1111111111111111L;

    private MBLibraryInfo libInfo;
    private Map releaseToTracks;
    private Set states;
    private boolean includeStatesListed;
    private Map computedDependencies = new HashMap();

    public ComputeLevelAndTrackDependenciesInLibrary(MBLibraryInfo tempLibInfo, Map tempReleaseToTracks, Set tempStates,
        boolean tempIncludeStatesListed, AbstractProcess tempProc)
    {
        super(tempProc, "Compute level and track dependencies in the library");
        libInfo = tempLibInfo;
        releaseToTracks = tempReleaseToTracks;
        states = tempStates;
        includeStatesListed = tempIncludeStatesListed;
    }

    public void execute() throws MBBuildException
    {
        // A fresh map on each run keeps a rerun from holding tracks of an earlier run.
        computedDependencies = new HashMap();
        for (Iterator releases = releaseToTracks.entrySet().iterator(); releases.hasNext();)
        {
            Map.Entry release = (Map.Entry) releases.next();
            // The graphs of all releases go into one map. A track returned for two releases keeps
            // the node of the release iterated last, and HashMap iteration order is not fixed.
            computedDependencies.putAll(libInfo.getLibrary(getLEP()).getPrereqsAndCoreqs(release.getValue(), includeStatesListed, states,
                (String) release.getKey()));
        }
    }

    /** track -> MBLevelGraphNode, filled by execute */
    public Map getComputedDependencies()
    {
        // This is the live map, not a copy. Before execute it is empty.
        return computedDependencies;
    }
}
