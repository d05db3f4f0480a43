/*
 * Runs the deletion of an MVS release as a one-step process: the constructor builds a single step
 * from the setup and release information, and getProcessStep hands that same step back for index
 * 0.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.Steps.ProcessStep;

public class DeleteMVSRelease extends AbstractProcess
{
static final long serialVersionUID = 1111111111111111L;

private Build390.Process.Steps.DeleteMVSRelease deleteMVSRelease = null;

/**
 * Constructor: DeleteMVSRelease Erzeugt eine neue Instanz von DeleteMVSRelease
 * 
 * @param tempSetup
 * @param tempInfo
 * @param tempLep
 * @param tempStatus
 */
public DeleteMVSRelease(MBSetup tempSetup, ReleaseInformation tempInfo, LogEventProcessor tempLep, MBStatus tempStatus)
{
    super("Delete MVS Release", 1, tempLep, tempStatus);
    // The step gets this process as its last argument, so it is created with a reference to the
    // process that runs it.
    deleteMVSRelease = new Build390.Process.Steps.DeleteMVSRelease(tempSetup, tempInfo, this);
}

/*
 * (non-Javadoc)
 * 
 * @see Build390.Process.AbstractProcess#getProcessStep(int, int)
 */
protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
{
    switch (stepToGet)
    {
    case 0:
        return deleteMVSRelease;
    }
    // Any step index other than 0 yields null, and the iteration argument is ignored.
    return null;
}
}
