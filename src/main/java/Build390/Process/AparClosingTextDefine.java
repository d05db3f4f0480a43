package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBServiceClient;
import Build390.MBStatus;
import Build390.Process.Steps.BPS.GetClosingTextForAPAR;
import Build390.Process.Steps.ProcessStep;

/**
 * This process retrieves the APAR closing text from BPS and defines it in the PDT.
 */
public class AparClosingTextDefine extends AbstractProcess {

	/** serial version UID */
	static final long serialVersionUID=1111111111111111L;
	
	private GetClosingTextForAPAR bpsClosingTextRetrieval = null;
	private MBBuild build = null;
	private String apar = null;
	private String pdtName = null;	
	private MBServiceClient serviceClient = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param tempBuild - Build
	 * @param tempApar - APAR to retrieve the closing text for
	 * @param tempLep - The log event processor to write logs to
	 * @param tempStatus - The Mainframe build status object to write status information to
	 */
	public AparClosingTextDefine(MBBuild tempBuild, String tempApar, LogEventProcessor tempLep, MBStatus tempStatus) {
		// The step count 2 matches the two cases in getProcessStep.
		super("Apar Closing Text define",2, tempLep,tempStatus);
		this.build = tempBuild;
		this.apar = tempApar;
	}
	
	/**
	 * Any preparation work for the process goes here
	 * 
	 * @throws MBBuildException
	 */
	public void preExecution() throws MBBuildException {
		// The BPS service client is fetched once here, before step 0 builds the retrieval step
		// with it.
		this.serviceClient = this.build.getSetup().getCurrentBPSInfo().getServiceClient(getLEP());
	}


	/**
	 * Set the PDT name.
	 * 
	 * @param tempPDT
	 */
	public void setPDT(String tempPDT) {
		pdtName = tempPDT;
	}
	
	/**
	 * Get the correct step in this process.  
	 * 
	 * This process consists of two steps.
	 * 1. Retrieving the APAR Closing text definitions from BPS
	 * 2. Writing out the APAR Closing text definitiosn to the PDT
	 * 
	 * @param stepToGet - step number to get a reference to
	 * @param stepIteration - iteration of this step we are running
	 * 
	 * @return ProcessStep - reference to the correct process step 
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) {
		switch (stepToGet) {
			//case 0 - retrieve the closing text data from BPS.
			case 0 : {
				bpsClosingTextRetrieval = new GetClosingTextForAPAR(serviceClient,apar,this);
				return bpsClosingTextRetrieval;
			}
			//case 1 - Place the closing text data into the PDT
			case 1 : {
				// This uses the text fetched in step 0, so asking for step 1 before step 0 has
				// been built throws a NullPointerException.
				Build390.Process.Steps.DefineAPARClosingTextFromBPSToPDT closingTextToPDTStep = new Build390.Process.Steps.DefineAPARClosingTextFromBPSToPDT(apar,this.build,
																												bpsClosingTextRetrieval.getClosingText(),
																												this);
				//Set the PDT name if one was given.
				//Otherwise, we will use the default PDT
				if(pdtName!=null) {
					closingTextToPDTStep.setPDT(pdtName);	
				}
				return closingTextToPDTStep;
			}
			default: return null;
		}
	}
}
