package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

/**
 * This process makes the code inspections package for an APAR.
  * this process has one process step for packaging the inspections package
 */
public class AparInspectionPackage extends AbstractProcess {
	
	/** serial version UID */
	static final long serialVersionUID=1111111111111111L;
	
	private Build390.Process.Steps.AparInspectionPackage inspectionPackageStep = null;
	
	/**
	 * Constructor
	 * 
	 * @param tempBuild - Build
	 * @param tempLep - The log event processor to write logs to
	 * @param tempStatus - The Mainframe build status object to write status information to
	 */
	public AparInspectionPackage(MBABuild tempBuild, LogEventProcessor tempLep,MBStatus tempStatus) {
		// One step. It is built once here, so every call for step 0 returns the same step object.
		super("APAR Inspection package",1,tempLep,tempStatus);
		inspectionPackageStep = new Build390.Process.Steps.AparInspectionPackage(tempBuild,this);
	}
	
	
	
	/**
	 * Get the correct step in this process.  
	 * 
	 * This process consists of one process step which sets and executes the package step.
	 * 
	 * @param stepToGet - step number to get a reference to
	 * @param stepIteration - iteration of this step we are running
	 * 
	 * @return ProcessStep - reference to the correct process step 
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
			case 0: {
				return inspectionPackageStep;
			}
			default: return null;
		}
	}
}
