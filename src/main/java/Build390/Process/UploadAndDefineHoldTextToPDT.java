package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.UploadHoldTextAndDefineToPDT;
import Build390.Service.Holddata.BaseHoldInfo;
import Build390.Service.Holddata.CMVCAndFMIDInfo;
import Build390.Service.Holddata.HoldInfoWrapper;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Builds one concurrent step holding an upload-and-define task for every FMID of every selected
 * hold.
 */
public class UploadAndDefineHoldTextToPDT extends AbstractProcess {
	
	static final long serialVersionUID = 1111111111111111l;

	// We don't strictly need these initializations; but lets self-
	// doc that we care and make them null in a little more obvious way.
	private MBSetup setup;
	private Set     applicableCMVCReleases = null; 
	private HoldInfoWrapper holdWrapper = null;  
	private String pdt = null;
	private String temporaryDSN;
	private String outputPath = null;
	
	Random randomSource = new Random();

	public UploadAndDefineHoldTextToPDT(MBSetup setup,
										String outputPath,
								 		HoldInfoWrapper holdWrapper,
										LogEventProcessor tempLep,
										MBStatus tempStatus) {
										
		super("Upload And Define Hold Text To PDT", 1, tempLep, tempStatus);
		
		//Keep the setup, output path and hold information
		//for use when the process steps are created
		this.setup = setup;
		this.outputPath = outputPath;
		this.holdWrapper = holdWrapper;
	
	}
	
	public void setArgumentsFromHash(Map arguments, Set switches) {
		//Currently, we do nothing here,
		//since there aren't any switches or variables
		//which need to be hauled down.  However,
		//we'll go ahead and keep this method's basic interface
		//thats consistent with all process classes.
	}

	/**
	 * Must be called before the steps are built, or temporaryDSN stays null and every temporary
	 * name starts with "null".
	 */
	public void setTempDSNParameters(String pdt, String highLevelQualifier, String mvsRelease, String driver) {
		this.pdt = pdt;
		
		//If the PDT is null, use this highLevelQualifier as a replacement
		//for the PDT
		
		if (pdt == null) {
			// Without a PDT the name is HLQ.MVSRELEASE.DRIVER.H; with a PDT it is PDT.DRIVER.H. A
			// random suffix is added later.
			temporaryDSN = highLevelQualifier + "." + mvsRelease + "." + driver + "." + "H";
		} else {
			temporaryDSN = pdt + "." + driver  + "." + "H";
		}
	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException {
		switch(stepToGet) {
			// Only step 0 exists; any other index ends the process.
			case 0 : return createDefineHoldStep();
			default: return null;
		}
	}

	private ConcurrentSteps createDefineHoldStep() throws MBBuildException{
		ConcurrentSteps defHoldStep = new ConcurrentSteps("Upload and define holds ",this);
		
		//First, we need to merge together all the hold information
		//so that commonly defined holds are combined together
		
		holdWrapper.mergeAllKLMPHolds();
		
		// For this step, we need to look at the hold information
		// set, and then select single FMIDs and CMVC releases from
		// those hold information objects

		Iterator holdInfoIterator = holdWrapper.getAllHolds().iterator();
		
		//Look at each hold information object in the set
		while (holdInfoIterator.hasNext()) { 
			BaseHoldInfo        	 holdInfo = (BaseHoldInfo) holdInfoIterator.next();
			
			// do not process any of the non-selected holds
			if ( !holdInfo.isSelected() ) {
				continue; 
			}
			
			//Grab FMID set and iterate through it
			Set fmidAndCMVCSet = holdInfo.getFMIDSet();
			Iterator fmidIterator = fmidAndCMVCSet.iterator();
		
			//Repeat - get information out of FMID and CMVC info object
			while (fmidIterator.hasNext()) {
				CMVCAndFMIDInfo singleCMVCAndFMIDInfo = (CMVCAndFMIDInfo) fmidIterator.next(); 
			
				// Grab FMID set from this single FMID and CMVC info object and iterate through it,
				// since the UploadHoldTextAndDefineToPDT class only takes in
				// a single FMID.
				Set fmidSet = singleCMVCAndFMIDInfo.getFMIDSet();
				Iterator cmvcIter = fmidSet.iterator();
			
				//Repeat - iterate through FMID set of a single cmvc fmid info object
				//and create an upload and define hold task for each FMID in the set
				while(cmvcIter.hasNext()) {
					String singleFMID = (String) cmvcIter.next();
				
					//We have parameters for the process class.
					//	We need a temporary location for the hold
					//	We need the hold information
					//  We need a DELDSN mvs keyword parameter
	
					UploadHoldTextAndDefineToPDT uploadHoldAndDefineIt
						= new UploadHoldTextAndDefineToPDT(setup, 
														   singleFMID,
														   holdInfo,
														   outputPath,
														   this);
		
					uploadHoldAndDefineIt.setCMVCRelease(singleCMVCAndFMIDInfo.getCMVCRelease());
				
					// The keyword depends on how many FMIDs share this CMVC entry, not on how many
					// holds there are.
					uploadHoldAndDefineIt.setDELDSNMVSKeyword(getDELDSNMVSKeyword(singleFMID, fmidSet.size()));
					// Each task gets its own randomly suffixed name, so concurrent uploads do not
					// share one temporary data set.
					uploadHoldAndDefineIt.setTemporaryDSNName(getTemporaryDSName());
					uploadHoldAndDefineIt.setPDT(pdt);
			
					defHoldStep.addStepToRun(uploadHoldAndDefineIt);
				}
			} //Get FMID Info set
			
		}// For each hold in Hold Info Wrapper set
		return defHoldStep;
	}

	
	
	
	
	
	
	/**
	 * Numbers the keywords across all selected holds in the order they are iterated. For example,
	 * two holds with one keyword each give ", HLD1=a, HLD2=b". The result is empty if nothing is
	 * selected.
	 */
	public String getHoldMVSInformation() {
		// Returns the ", HLDx=" keyword
		// information for all
		// selected holds
		
		StringBuffer holdMVSVerbBuffer = new StringBuffer();
		int holdCount = 0;
		
		Iterator holdInfoIterator = holdWrapper.getAllHolds().iterator();
		
		while (holdInfoIterator.hasNext()) { 
			BaseHoldInfo        	 holdInfo = (BaseHoldInfo) holdInfoIterator.next();
			
			// do not process any of the non-selected holds
			if ( !holdInfo.isSelected() ) {
				continue; 
			}
			
			Iterator holdIter = holdInfo.getMVSKeyword().iterator();
			while(holdIter.hasNext()) {
				holdCount ++;
				holdMVSVerbBuffer.append(", ");
				holdMVSVerbBuffer.append("HLD");
				holdMVSVerbBuffer.append(String.valueOf(holdCount));
				holdMVSVerbBuffer.append("=");
				holdMVSVerbBuffer.append((String) holdIter.next());
			}  
		} //iterate through holds
		
		return holdMVSVerbBuffer.toString();
	} //End of method
	
	
	/**
	 * "ALL" or a single FMID gives YES. Any one FMID out of a set of two or more gives NO.
	 */
	private String getDELDSNMVSKeyword(String singleFMID, int fmidSetSize) {
		
		String deldsn = new String();
		
		if (singleFMID.equals("ALL")) {
			deldsn = "YES";
		}
		else if (fmidSetSize > 1) {
			deldsn = "NO";
		}
		else {
			deldsn = "YES";
		}
		
		return deldsn;
	}


	/**
	 * Takes the first 7 characters of the absolute random long, padded with zeros. For example, 42
	 * becomes "4200000". Math.abs(Long.MIN_VALUE) stays negative, so that one value gives
	 * "-922337".
	 */
	private String getTemporaryDSName() {
		//
		//Append the first 7 digits of a random number
		//to the temporary DSN prefix
		//
		String randomHold = temporaryDSN 
							+ new String (Math.abs(randomSource.nextLong()) 
							+ "0000000").substring(0, 7);
		
		return randomHold;
	}

}
