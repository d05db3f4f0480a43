package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

/**
 * This process is set in charge of running the Create Setup step.
 */
public class CreateSetup extends AbstractProcess {
	
	/** serial version UID */
	static final long serialVersionUID=1111111111111111L;
	
	private MBBuild build = null;
	/** step used to create the setup */
	private Build390.Process.Steps.CreateSetup createSetupStep = null;
		
	/**
	 * Constructor
	 * 
	 * @param tempBuild - Build
	 * @param tempReplace - Whether or not to fully replace the setup
	 * @param tempLep - The log event processor to write logs to
	 * @param tempStatus - The Mainframe build status object to write status information to
	 */
	public CreateSetup(MBBuild tempBuild, boolean tempReplace, LogEventProcessor tempLep, MBStatus tempStatus) {
		// The step count 1 matches the single case below; tempReplace is passed straight to the
		// step.
		super("Create Setup", 1, tempLep, tempStatus);
		this.build = tempBuild;
		// The step is made once at construction, so every call for step 0 returns the same step.
		createSetupStep = new Build390.Process.Steps.CreateSetup(build,tempReplace,this);
	}		
	
	/**
	 * Get the correct step in this process.  There is only one step, so we ignore the iteration 
	 * and return the one step object for step 0
	 * 
	 * @param stepToGet - step number to get a reference to
	 * @param stepIteration - iteration of this step we are running
	 * 
	 * @return ProcessStep - reference to the correct process step 
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
			case(0):{return createSetupStep;}
			default: return null;
		}
	}
}
