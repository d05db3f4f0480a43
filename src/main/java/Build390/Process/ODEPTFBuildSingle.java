/*
 * Builds one PTF in four steps: create a PTF driver, build that driver with a nested
 * ODEDriverBuildProcess, build the PTF object, and ship it to the MVS server. On a rebuild the
 * first two steps are NoOps and only the object build and shipping run. After each step postStep
 * checks the step's return code and print file through checkForError, and after step 1 it copies
 * the MVS release obtained by the driver build into the PTF info. The optional panel is only used
 * to ask whether to open the print file when a step ends with warnings.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.MBEdit;
import Build390.MBMsgBox;
import Build390.MBPTFInfo;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Mainframe.DriverInformation;
import Build390.OnePTFBuildPanel;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.Mainframe.BuildPTFObject;
import Build390.Process.Steps.Mainframe.ODECreatePTFDriverStep;
import Build390.Process.Steps.Mainframe.ShipPTF;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

import java.io.File;

public class ODEPTFBuildSingle extends AbstractProcess {
	static final long serialVersionUID = 8295493845659762723L;

	private static final String ERRORLINE = "*ERROR*";
	private static final String AUTHORIZATIONNAME = "S390PTF";

	private MBPTFInfo myInfo = null;
	private transient OnePTFBuildPanel thisFrame = null; // transient stops the pushing of the panel on top of the rmi stuff.
	private boolean rebuild = false;
	private MBDBuild driverBuild = null;
	private ODEDriverBuildProcess driverBuildProcess = null;
	private ODECreatePTFDriverStep createDriverStep = null;
	private BuildPTFObject buildPTFObjectStep = null;
	private ShipPTF buildShipPTFObject = null;

	public ODEPTFBuildSingle(MBPTFInfo tempInfo, MBStatus tempStat,LogEventProcessor tempLep) {
		// Four steps, indices 0 through 3; the process name carries the APAR used in the PTF
		// definition.
		super(new StringBuffer().append("Single ODE PTF Build ").append(tempInfo.getAparUsedInPTFDefinition()).toString(),4,tempLep, tempStat); 
		myInfo = tempInfo;
	}

	public void setRebuild(boolean tempRebuild) {
		rebuild = tempRebuild;
	}
	
	public void setFrame(OnePTFBuildPanel tempPanel) {
		thisFrame = tempPanel;
	}	
	
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException  {
		switch(stepToGet){
			case 0 : { // create the PTF driver
				if (!rebuild) {
					// The new driver takes the PTF name and the PTF's release information.
					DriverInformation driverInfo = new DriverInformation(myInfo.getPTFName());
					driverInfo.setReleaseInfomation(myInfo.getReleaseInformation());
					
					createDriverStep = new ODECreatePTFDriverStep(myInfo.getSetup(), driverInfo, new File(myInfo.getBuildPath()),this);
					return createDriverStep;

				}
				else {
					return new NoOp(this); 
				}
			}
			case 1 : { // build driver
				if (!rebuild) {
					return createPTFDriverBuildStep();
				}
				else {
					return new NoOp(this);	
				}
			}
			case 2 : {  // build the PTFObject
				buildPTFObjectStep = new BuildPTFObject(myInfo, this);			
				return buildPTFObjectStep;			
			}

			case 3 :{ // send the ptf object to the mvs server
				buildShipPTFObject = new ShipPTF(myInfo, this);
				return buildShipPTFObject;
			}
			default :
				return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see Build390.Process.AbstractProcess#postStep(int, int)
	 */
	protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
		switch(stepRun){
			case 0: {
				// createDriverStep stays null on a rebuild because step 0 then returned a NoOp, so
				// there is nothing to check.
				if (createDriverStep != null) {
					checkForError(myInfo.getPTFName(), createDriverStep.getReturnCode(),createDriverStep.getName(), createDriverStep.getPrintFile().getAbsolutePath());
				}
				break;
			}
			case 1: {
				// Null on a rebuild, since step 1 then runs a no-op.
				if (driverBuild != null) {
					getStatusHandler().updateStatus(new StringBuffer().append("ODE PTF ").append(myInfo.getPTFName()).append(" driver built").toString(),false);
					myInfo.set_MVSRelease(driverBuild.get_MVSRelease()); // getRel from the host
				}
				break;
			}
			case 2: {
				// Steps 2 and 3 run on every path, so their fields are always set by the time
				// postStep sees them.
				checkForError(buildPTFObjectStep.getName(), buildPTFObjectStep.getReturnCode(), "building PTF",buildPTFObjectStep.getPrintFile().getAbsolutePath());
				break;
			}
			case 3 : {
				checkForError(buildShipPTFObject.getName(), buildShipPTFObject.getReturnCode(), buildShipPTFObject.getName(), buildShipPTFObject.getPrintFile().getAbsolutePath());
				break;				
			}
		}
	}


	
	private ProcessStep createPTFDriverBuildStep() throws MBBuildException  {
		String BUILDTYPE_ODE = "ODE";
		// The driver build copies the PTF info's fields and is then set up as a delta ODE build of
		// the driver named after the PTF, with force ALL, listgen and autobuild YES and a build cc
		// of 8.
		driverBuild = new MBDBuild(null, myInfo.dumpFields(),getLEP());
		driverBuild.setLocationHeaderForDirectoryStructure(myInfo);
		driverBuild.CreateId("D");
		driverBuild.set_release(myInfo.get_release());
		driverBuild.set_driver(myInfo.getPTFName());
		driverBuild.set_buildtype(BUILDTYPE_ODE);
		driverBuild.set_descr(new StringBuffer().append("PTF ").append(myInfo.getPTFName()).append(" ode build").toString());
		driverBuild.setCLevels(new StringBuffer().append("build ").append(myInfo.getPTFName()).toString());
		driverBuild.set_deltaBuild(true);
		driverBuild.set_buildcc(8);
		driverBuild.set_listgen("YES");
		driverBuild.set_force("ALL");
		driverBuild.set_autobuild("YES");
		driverBuildProcess = new ODEDriverBuildProcess(driverBuild, getLEP(), getStatusHandler());
		// The PTF driver build skips the mod/mac step; ODEDriverBuildProcess then runs a NoOp at
		// its step 4.
		driverBuildProcess.setSkipModMacStep(true);
		// Wrapping in FullProcess runs all seven driver build steps as step 1 of this process.
		return new FullProcess(driverBuildProcess,this);
	}

	
	private void checkForError(String method,int rc, String step, String fn) throws MBBuildException {
		// The print file is scanned before the return code is looked at, so a file containing the
		// *ERROR* marker fails the step even when rc is 0.
		boolean clearErrorFlag = MBUtilities.scanForString(ERRORLINE, fn);
		
		// Return codes 1 to 4 are warnings: with a panel the user is asked whether to open the
		// print file, without one nothing happens; for example rc 4 with no marker returns quietly
		// when no panel is set.
		if ((rc > 0) & (rc <= 4)){ // warnings only
				if (thisFrame != null) {
					MBMsgBox viewQuestion = new MBMsgBox("Error","There were errors in "+step+".\nDo you want to view the results?",thisFrame.getEnclosingFrame(), true);
					if (viewQuestion.isAnswerYes()) {
						new MBEdit(fn, getLEP());
					}
				}
			}
		// Either an *ERROR* line or rc above 4 throws; rc 8, for example, fails even if the user
		// was never prompted.
		if (clearErrorFlag | (rc > 4)){
			throw new ServiceError("There were errors in the Clear report.\nSee the "+fn+" for detail message");
		}
	}
}
