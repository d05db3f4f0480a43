package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBAnimationStatusWindow;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.util.Set;

/**
 * This process is set in charge of defining the APAR definitions to the PDT.
 */
public class DefineAPARToPDT extends AbstractProcess {

	/** serial version UID */
	static final long serialVersionUID=1111111111111111L;

	/** step used to define APAR/usermod to the PDT */
	private Build390.Process.Steps.DefineAPARToPDT defineAPARStep = null;	
	
	/**
	 * Constructor
	 * 
	 * @param tempBuild - Build
	 * @param tempReleases - Set of releases for this APAR
	 * @param tempLep - The log event processor to write logs to
	 * @param tempStatus - The Mainframe build status object to write status information to
	 */
	public DefineAPARToPDT(MBABuild tempBuild, Set tempReleases, LogEventProcessor tempLep, MBStatus tempStatus) {
		// One step, covering every release in tempReleases.
		super("Define APAR To PDT",1, tempLep,tempStatus);
		// The step is made once at construction, so setFrame can reach it before the process runs.
		defineAPARStep = new Build390.Process.Steps.DefineAPARToPDT(tempBuild,tempReleases,this);
	}
	
	/**
	 * Set the frame into the define APAR step.
	 * 
	 * @param temp
	 */
	public void setFrame(MBAnimationStatusWindow temp) {
		defineAPARStep.setFrame(temp);
	}	

	/**
	 * Get the correct step in this process.
	 * 
	 * @param stepToGet - step number to get a reference to
	 * @param stepIteration - iteration of this step we are running
	 * 
	 * @return ProcessStep - reference to the correct process step 
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
			case 0: {
				return defineAPARStep;
			}
			default: return null;
		}
	}
}
