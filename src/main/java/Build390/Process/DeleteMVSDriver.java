package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Mainframe.DriverInformation;
import Build390.Process.Steps.ProcessStep;

public class DeleteMVSDriver extends AbstractProcess
{
static final long serialVersionUID = 1111111111111111L;

private Build390.Process.Steps.DeleteMVSDriver deleteMVSDriver = null;

/**
 * Constructor: DeleteMVSDriver Erzeugt eine neue Instanz von DeleteMVSDriver
 * 
 * @param tempSetup
 * @param outPath
 * @param tempInfo
 * @param tempLep
 * @param tempStatus
 */
public DeleteMVSDriver(MBSetup tempSetup, String outPath, DriverInformation tempInfo, LogEventProcessor tempLep, MBStatus tempStatus)
{
    super("Delete MVS Driver", 1, tempLep, tempStatus);
    // The step gets the setup, output path, driver information and this process.
    deleteMVSDriver = new Build390.Process.Steps.DeleteMVSDriver(tempSetup, outPath, tempInfo, this);
}

/*
 * (non-Javadoc)
 * 
 * @see Build390.Process.AbstractProcess#getProcessStep(int, int)
 */
protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException
{
    // Only index 0 returns the delete step; other indexes give null and stepIteration is unused.
    // The method itself never throws MBBuildException.
    switch (stepToGet)
    {
    case 0:
        return deleteMVSDriver;
    }
    return null;
}
}
