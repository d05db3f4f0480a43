package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;

/**
 * This process is responsible for defining APAR Closing definitions in a PDT.   
 */
public class DefineAPARClosingTextFromBPSToPDT extends AbstractProcess {

	/** serial version UID */
	static final long serialVersionUID=1111111111111111L;
	
	private Build390.Process.Steps.DefineAPARClosingTextFromBPSToPDT defineClosingTextStep = null; 
	
	/**
	 * Constructor
	 * 
	 * @param apar - name of  APAR that the data is being retrieved for
	 * @param tempBuild - build
	 * @param closingText - Closing Text data object
	 * @param tempLep - The log event processor to write logs to
	 * @param tempStatus - The Mainframe build status object to write status information to
	 */
	public DefineAPARClosingTextFromBPSToPDT(String apar, MBBuild tempBuild, AparClosingText closingText, LogEventProcessor tempLep, MBStatus tempStatus) {
		// The step count 1 goes with the single step below. That step gets the closing text
		// already in hand, so no BPS lookup happens in this process.
		super("Define APAR Closing Text from BPS to PDT",1, tempLep,tempStatus);
		// The step is made once at construction, so every call for step 0 returns the same step.
		this.defineClosingTextStep = new Build390.Process.Steps.DefineAPARClosingTextFromBPSToPDT(apar,tempBuild,closingText,this);
	}
	
	/**
	 * Get the correct step in this process. There is one step
	 * @param stepToGet - step to get
	 * @param stepIteration - step iteration
	 * @return the define step for step 0, otherwise null
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
			//case 0 - defines the closing text data in the PDT
			case 0 : {
				return this.defineClosingTextStep;
			}
			default: return null;
		}
	}
}
