/*
 * Builds several PTF sets at once as a single step: each MBPBuild from PTFMultiSetInfo becomes an
 * ODEPTFSetBuild turned into a step, and all of them are added to one ConcurrentSteps. Two
 * synchronized sets shared by every set step collect the ids of sets that finished or broke, which
 * lets a set wait for its prerequisites or give up when one has broken. Exceptions from the
 * concurrent step are held back during the run and rethrown in postStep. The process listens to
 * its own completion so that a failed run is undone.
 */
package Build390.Process;

import Build390.Info.PTFMultiSetInfo;
import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBPBuild;
import Build390.MBStatus;
import Build390.MultiplePTFFrame;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.ProcessStep;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ODEPTFBuild extends AbstractProcess implements ProcessActionListener {
	static final long serialVersionUID = 1111111111111111L;

	private transient MultiplePTFFrame thisFrame = null; 
	private String shipCode = null;
	private PTFMultiSetInfo ptfSetsInfo = null;	
	private ConcurrentSteps concurrentPTFBuilds = null;
	
	public ODEPTFBuild(PTFMultiSetInfo tempInfo,LogEventProcessor tempLep, MBStatus tempStatus) {
		super("Build PTF Set",1, tempLep, tempStatus);
		ptfSetsInfo = tempInfo;

		ptfSetsInfo.setProcessForThisBuild(this);
		
		// Registering itself as a listener makes handleProcessCompletion run when this process
		// ends, which starts the backout on failure.
		addProcessActionListener(this); // run the backout code if this fails
		
	}

	public void setOutputFrame(MultiplePTFFrame tempFrame) {
		thisFrame = tempFrame;
	}
	
	public void setShipCode(String temp) {
		shipCode = temp;
	}
	
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws LibraryError {
		switch(stepToGet){
			case 0 :{
				concurrentPTFBuilds = createPTFSetBuildSteps();
				// Failures inside the concurrent builds are kept in the step instead of stopping
				// it; postProcessing rethrows the first stored exception after step 0.
				concurrentPTFBuilds.setSwallowException();
				return concurrentPTFBuilds;
			}
			default :
				return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see Build390.Process.AbstractProcess#postStep(int, int)
	 */
	protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
		switch (stepRun){
			case 0 :{
				postProcessing();
				break;
			}
		}
	}	

	private ConcurrentSteps createPTFSetBuildSteps() {
		ConcurrentSteps theStep = new ConcurrentSteps("ODE PTF Set builds", this);

		// Synchronized because the concurrently running set steps add to and read these sets at
		// the same time.
		Set ptfsComplete = Collections.synchronizedSet(new HashSet());	
		Set ptfsBroken = Collections.synchronizedSet(new HashSet());	
		
		Iterator buildIterator = ptfSetsInfo.getPTFSets().iterator();
		while(buildIterator.hasNext()){
			MBPBuild oneInfo = (MBPBuild)buildIterator.next();
			ODEPTFSetBuild oneSetBuild = new ODEPTFSetBuild(oneInfo, oneInfo.getLEP(),getStatusHandler());
			// The rebuild flag applies to every set in the group, since it comes from the shared
			// PTFMultiSetInfo.
			if (ptfSetsInfo.getRebuild()) { // rebuild
				oneSetBuild.setRebuild(true);
			}
			if (thisFrame != null) {
				oneSetBuild.setOutputFrame(thisFrame);
			}
			if (shipCode != null) {
				oneSetBuild.setShipCode(shipCode);
			}
			ProcessStep step = oneSetBuild.getStepVersionOfProcess(ptfsComplete, ptfsBroken, this);
			// Each set build logs to its own build's LEP while sharing this process's status
			// handler.
			oneSetBuild.setLEPAndStatusHandler(oneInfo.getLEP(),getStatusHandler());
			theStep.addStepToRun(step);
		}
		return theStep;
	}

	public void childSave() throws MBBuildException {
		ptfSetsInfo.save();
	}

	private void postProcessing() throws MBBuildException {
		if (concurrentPTFBuilds != null) {
			// A non-null exception means at least one set build failed; throwing it here makes
			// this process end unsuccessfully, which triggers the backout in
			// handleProcessCompletion.
			if (concurrentPTFBuilds.getException() != null){ // problems with one or more builds
				throw concurrentPTFBuilds.getException();
			}
		}

	}
	
	public void handleProcessCompletion(AbstractProcess ap) {	
		try {
			if (!ap.hasCompletedSuccessfully()) {
				getStatusHandler().updateStatus("PTF build failed, backout in progress.", false);
				// An MBBuildException thrown during undo is only printed, so the completion
				// handler never throws.
				ap.undoProcess();
			}
		}
		catch(MBBuildException mbe){
			mbe.printStackTrace();	
		}
	}	



 

}
