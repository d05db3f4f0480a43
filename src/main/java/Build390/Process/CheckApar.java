package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBInternalFrame;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;
import Build390.SyntaxError;

import java.io.File;

/**
 * This process is responsible for setting and running the check APAR step
 */
public class CheckApar extends AbstractProcess{
	
	/** serial version UID */
	static final long serialVersionUID=1111111111111111L;
	
	/** process step object used to check the APAR */
	private Build390.Process.Steps.CheckApar checkAparStep = null;
	
	/**
	 * Build used by this process
	 */
	private MBBuild build;
	
	/**
	 * Constructor
	 * 
	 * @param tempBuild - Build
	 * @param tempLep - The log event processor to write logs to
	 * @param tempStatus - The Mainframe build status object to write status information to
	 */
	public CheckApar(MBABuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		// A one-step process, so only step 0 returns a step in getProcessStep.
		super("Check APAR",1,tempLep,tempStatus);
		checkAparStep = new Build390.Process.Steps.CheckApar(tempBuild,this);
		build = tempBuild;
		// Registers this process on the build so the build can reach the process that checks it.
		build.setProcessForThisBuild(this);
	}
	
	/**
	 * Any preparation work for the process goes here
	 * 
	 * @throws MBBuildException
	 */
	public void preExecution() throws MBBuildException {
		// Marks the local build directory for cleanup by this process.
		getCleanableEntity().addLocalFileOrDirectory(new File(build.getBuildPath()));
	}
	
	/**
	 * Set the usermod to validate
	 * @param usermodName
	 * @throws SyntaxError
	 */
	public void setUsermod(String usermodName) throws SyntaxError {
		// These setters only pass their values on to the single step, so they must be called
		// before the step runs for the values to take effect.
		checkAparStep.setUsermod(usermodName);
	}
	
	/**
	 * Set the frame to work with
	 * @param tempFrame
	 */
	public void setFrame(MBInternalFrame tempFrame) {
		checkAparStep.setFrame(tempFrame);
	}
	
	/**
	 * Sets the APAR that we are validating
	 */
	public void setAparName(String tempAparName) {
		checkAparStep.setAparName(tempAparName);
	}
	
	/**
	 * This process consists of one step only, so the iteration is ignored.
	 * Step 0 returns our one step; any other step number returns null.
	 * 
	 * @return ProcessStep - reference to the CheckApar process step 
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
			case 0: {
				return checkAparStep;
			}
			default: return null;
		}
	}	
}
