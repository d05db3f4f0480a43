/*
 * Builds every PTF of one set in parallel and then copies the set to the RMI server. Step 0 fills
 * in a missing high level qualifier or MVS release from a driver report against driver "COPYSENT",
 * and is a NoOp when both are present. Step 1 runs one ODEPTFBuildSingle per PTF inside
 * ConcurrentSteps, each given the set's setup, qualifier, release, ship code and rebuild flag. The
 * nested ODEPTFSetBuildAsAStep lets a parent run the set as a step gated on other sets: it is
 * ready once its prerequisites appear in the shared completed set, and can never become ready once
 * one is in the broken set.
 */
package Build390.Process;

import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.MBStatus;
import Build390.MultiplePTFFrame;
import Build390.OnePTFBuildPanel;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;

import java.util.Iterator;
import java.util.Set;

/**
 * builds each PTF in a PTF set
 */
public class ODEPTFSetBuild extends AbstractProcess {
	static final long serialVersionUID = 1111111111111111L;

	private transient MultiplePTFFrame thisFrame = null; // transient stops the pushing of the panel on top of the rmi stuff.
	private String shipcodeString = "N"; // default value
	private boolean rebuild = false;
	
	private MBPBuild build = null;
	private Build390.Process.Steps.DriverReport driverReportStep = null;

	public ODEPTFSetBuild(MBPBuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		// Two steps, indices 0 and 1; the name carries the set's defining APAR.
		super(new StringBuffer().append("ODE Build PTF Set ").append(tempBuild.getDefiningApar()).toString(),2, tempLep, tempStatus);
		build = tempBuild;

	}

	public void setRebuild(boolean temp) {
		rebuild = temp;
	}

	public void setShipCode(String temp) {
		shipcodeString = temp;
	}
	
	public String getShipCode() {
		return shipcodeString; 
	}
	
	public boolean isRebuild() {
		return rebuild;
	}

	
	public void setOutputFrame(MultiplePTFFrame tempFrame) {
		thisFrame = tempFrame;
	}
	
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws LibraryError {
		switch (stepToGet) {
			case 0 :
				// The driver is overwritten with "COPYSENT" before the report runs, so the report
				// is taken against that driver.
				if ((build.get_hlq() == null) | (build.get_MVSRelease() == null)) {
					build.set_driver("COPYSENT");
					driverReportStep = new Build390.Process.Steps.DriverReport(build, this);
					return driverReportStep;
				} else {
					return new NoOp(this);
				}
			case 1 : {				
				return createConcurrentPTFBuildStep();
			}
			default :
				return null;

		}
	}

	/* (non-Javadoc)
	 * @see Build390.Process.AbstractProcess#postStep(int, int)
	 */
	 protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
		switch (stepRun) {
			case 0 : {
				// The same test as step 0 is repeated, so driverReportStep is only read when step
				// 0 created it.
				if ((build.get_hlq() == null) | (build.get_MVSRelease() == null)) {
					build.set_hlq(driverReportStep.getDriverReportParser().getHlq());
					build.set_MVSRelease(driverReportStep.getDriverReportParser().getRel());
				}
				break;
			}
			case 1 : {
				getStatusHandler().updateStatus(new StringBuffer().append("Copying ptf set ").append(build.get_buildid()).append(" to rmi server.").toString(),false);
				// Runs only after the concurrent PTF builds of step 1 have finished.
				build.getSetup().GetLibrary(getLEP()).sendPTFToServer(build);
				getStatusHandler().updateStatus(new StringBuffer().append("Copy of  ptf set ").append(build.get_buildid()).append(" to rmi server successful.").toString(),false);
				break;
			}
		}
	} 

	private ConcurrentSteps createConcurrentPTFBuildStep() {
		
		ConcurrentSteps theStep = new ConcurrentSteps("Builds of each PTF in the set", this);

		Iterator ptfIterator = build.getPtfSet().iterator();
		while (ptfIterator.hasNext()) {
			MBPTFInfo oneInfo = (MBPTFInfo) ptfIterator.next();
			// Every PTF in the set shares the set's setup object.
			oneInfo.setSetup(build.getSetup());
			oneInfo.set_hlq(build.get_hlq()); // is the same for all ptfs in the set
			oneInfo.set_MVSRelease(build.get_MVSRelease()); // is the same for all ptfs in the set
			OnePTFBuildPanel thisPTFsPanel = null;
			if (thisFrame != null){
				thisPTFsPanel = thisFrame.getPTFBuildPanel(oneInfo.get_buildid()); // gets a panel if it is being run from swing

			}
			
//			 find the right output frame and pass it through
			ODEPTFBuildSingle onePTFBuild = null;
			// With a panel, the PTF build reports to that panel's status and takes the ship code
			// chosen there; without one, it uses the set's ship code, "N" unless setShipCode
			// changed it.
			if (thisPTFsPanel != null){
				onePTFBuild = new ODEPTFBuildSingle(oneInfo, thisPTFsPanel.getStatus(), oneInfo.getLEP());
				onePTFBuild.setFrame(thisPTFsPanel);
				oneInfo.setShipCode(thisPTFsPanel.getShipcode());
	
			}
			else {
				oneInfo.setShipCode(shipcodeString);
				// no panel for this PTF, so use this process's status handler
				onePTFBuild = new ODEPTFBuildSingle(oneInfo, getStatusHandler(), oneInfo.getLEP());			
			} 
			// The rebuild flag is passed down to every PTF, so on a rebuild each PTF skips driver
			// creation and the driver build.
			onePTFBuild.setRebuild(rebuild);
			FullProcess onePTFBuildProcess = new FullProcess(onePTFBuild, this);	
			if (thisPTFsPanel != null) {
				// The panel's status is also set on the PTF process as its status handler,
				// alongside the PTF's own log processor.
				onePTFBuild.setLEPAndStatusHandler(oneInfo.getLEP(),thisPTFsPanel.getStatus());
			}
			theStep.addStepToRun(onePTFBuildProcess);
		}
		return theStep;
	}
	
	
	public ODEPTFSetBuildAsAStep getStepVersionOfProcess(Set tempPTFsCompleted, Set tempPTFsBroken, AbstractProcess parentProcess){
		// This object is passed twice, once as the set whose prerequisites are checked and once as
		// the process that the step runs.
		return new ODEPTFSetBuildAsAStep(this,tempPTFsCompleted,tempPTFsBroken,this,parentProcess);
	}	

	static class ODEPTFSetBuildAsAStep extends FullProcess implements ProcessActionListener {
		Set ptfsCompleted;
		Set ptfsBroken;
		private final ODEPTFSetBuild ptfSetBuild;

		
		public ODEPTFSetBuildAsAStep(ODEPTFSetBuild ptfSetBuild, Set tempCompleted, Set tempBroken, ODEPTFSetBuild processToRunAsAStep, AbstractProcess parentProcess) {
			super(processToRunAsAStep, parentProcess);
			this.ptfSetBuild = ptfSetBuild;
			ptfsCompleted = null;
			ptfsBroken = null;
			
			ptfsCompleted = tempCompleted;
			ptfsBroken = tempBroken;
			// Listening to the wrapped set build lets the outcome be written into the shared sets
			// when the set ends.
			processToRunAsAStep.addProcessActionListener(this); // record whether this set completed or broke

		}
	
		public boolean isReadyForExecution() {
			// Ready only when every prerequisite of this set is among the completed ids, as
			// decided by the set build's isPrereqsSatisfied.
			return ptfSetBuild.build.isPrereqsSatisfied(ptfsCompleted);
		}
	
		public boolean canEverBeReadyForExecution() {
			// Once a prerequisite is in the broken set, this step reports that it can never run.
			return !ptfSetBuild.build.isPrereqPTFBroken(ptfsBroken); 
		}
	
		public void handleProcessCompletion(AbstractProcess ap) {	
			// Sets are recorded by build id, the same key other sets check their prerequisites
			// against.
			if (ap.hasCompletedSuccessfully()) {
				ptfsCompleted.add(ptfSetBuild.build.get_buildid());
			}
			else {
					ptfsBroken.add(ptfSetBuild.build.get_buildid());
			}
		}
	}

}
