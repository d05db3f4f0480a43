/*
 * Runs one host step that filters the build's driver parts by the criteria entries, with the given
 * output directory. The step is created in the constructor and handed out as step 0. getResults
 * reads its parts back after the run.
 */
package Build390.Process;

import Build390.MBBuild;
import Build390.MBStatus;
import Build390.LogProcess.LogEventProcessor;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.Mainframe.FilterDriverPartsByMetadata;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

/**
 * The parts of the build's driver whose host metadata meets the criteria entries.
 */
public class DriverPartListFilteredByMetadata extends AbstractProcess
{
    static final long serialVersionUID = 1111111111111111L;
    private FilterDriverPartsByMetadata filterStep;

    public DriverPartListFilteredByMetadata(MBBuild build, Vector criteria, File outDir, LogEventProcessor lep, MBStatus status)
    {
        super("Driver parts filtered by metadata", 1, lep, status);
        filterStep = new FilterDriverPartsByMetadata(build, criteria, outDir, this);
    }

    protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
    {
        // Indices other than 0 return null, in line with the step count of 1 passed to the
        // superclass.
        return stepToGet == 0 ? filterStep : null;
    }

    /** the matching parts, null before a successful run */
    public Collection getResults()
    {
        return filterStep.getParts();
    }
}
