package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

/**
 * This class is intended as a way to wrap ProcessSteps in Processes so that the 
 * ProcessSteps may be submitted to classes that require Processes.
 */

public class ProcessWrapperForSingleStep extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	private ProcessStep theStep = null;

	/**
	 * Constructor
	 */
	public ProcessWrapperForSingleStep(LogEventProcessor tempLep, MBStatus tempStatus)
	{
		super("Process Wrapper", 1, tempLep, tempStatus);
	}

	/**
	 * Also appends the step's name to this process name, so each call adds another suffix.
	 */
	public void setStep(ProcessStep tempStep)
	{
		theStep = tempStep;
		setName(new StringBuffer().append(this.getName()).
		                           append(" (").
				                       append(tempStep.getName()).
				                       append(") ").toString());
	}

	/**
	 * Runs the single wrapped step as step 0; any later index returns null and ends the process.
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
	{
		switch (stepToGet)
		{
			case 0:
				return theStep;
			default:
				return null;
		}
	}

}
