package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.util.Vector;

public class DefinePTFRequisites extends AbstractProcess
{
static final long serialVersionUID = 1111111111111111L;

private Build390.Process.Steps.DefinePTFRequisites definePTFRequisitesStep = null;

/**
 * Constructor: DefinePTFRequisites Erzeugt eine neue Instanz von
 * DefinePTFRequisites
 * 
 * @param tempSetup
 * @param tempCMVCRelease
 * @param tempPTFName
 * @param tempLep
 * @param tempStatus
 */
public DefinePTFRequisites(MBSetup tempSetup, String tempCMVCRelease, String tempPTFName, LogEventProcessor tempLep, MBStatus tempStatus)
{
    super("Define PTF requisites", 1, tempLep, tempStatus);
    // The step is built after super has run, so it gets this process already set up, and the three
    // setters below always have a step to forward to.
    definePTFRequisitesStep = new Build390.Process.Steps.DefinePTFRequisites(tempSetup, tempCMVCRelease, tempPTFName, this);
}

/**
 * Method: setRequisites
 * 
 * @param tempReqs
 */
public void setRequisites(Vector tempReqs)
{
    // Each setter passes its list straight to the step, with no check for null or empty.
    definePTFRequisitesStep.setRequisites(tempReqs);
}

/**
 * Method: setPrerequisites
 * 
 * @param tempReqs
 */
public void setPrerequisites(Vector tempReqs)
{
    definePTFRequisitesStep.setPrerequisites(tempReqs);
}

/**
 * Method: setIfRequisites
 * 
 * @param tempReqs
 */
public void setIfRequisites(Vector tempReqs)
{
    definePTFRequisitesStep.setIfRequisites(tempReqs);
}

/*
 * (non-Javadoc)
 * 
 * @see Build390.Process.AbstractProcess#getProcessStep(int, int)
 */
protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
{
    // Only index 0 maps to a step; any other index returns null, and stepIteration is ignored.
    switch (stepToGet)
    {
    case 0:
        return definePTFRequisitesStep;
    }
    return null;
}
}
