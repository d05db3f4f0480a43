/*
 * Runs the library requisite computation as a one-step process. The constructor builds the single
 * step from the library, the release-to-tracks map and the state selection. getProcessStep hands
 * that step out as step 0, and getComputedDependencies reads its result after the run.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBLibraryInfo;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.util.Map;
import java.util.Set;

/**
 * The library requisite computation (Steps.ComputeLevelAndTrackDependenciesInLibrary) run as a
 * process of its own.
 */
public class ComputeLevelAndTrackDependenciesInLibrary extends AbstractProcess
{
    static final long serialVersionUID = 1111111111111111L;

    private Build390.Process.Steps.ComputeLevelAndTrackDependenciesInLibrary step;

    public ComputeLevelAndTrackDependenciesInLibrary(MBLibraryInfo libInfo, Map releaseToTracks, Set states, boolean includeStatesListed,
        LogEventProcessor tempLep, MBStatus tempStatus)
    {
        super("Compute level and track dependencies", 1, tempLep, tempStatus);
        step = new Build390.Process.Steps.ComputeLevelAndTrackDependenciesInLibrary(libInfo, releaseToTracks, states, includeStatesListed, this);
    }

    protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
    {
        // Any index but 0 yields null, in line with the step count of 1 given to the superclass;
        // the one step object built in the constructor is returned on every run.
        return stepToGet == 0 ? step : null;
    }

    /** track -> MBLevelGraphNode */
    public Map getComputedDependencies()
    {
        return step.getComputedDependencies();
    }
}
