/*
 * Runs a staged process that defines a build's PTF set: an optional prefix of cleanup steps, then
 * three fixed steps that define temporary PTFs, run one define per PTF concurrently, and define
 * the real PTFs. setAEAparAndBrokenSet builds the cleanup prefix, and setReusePTFNumbers must be
 * called before it to change which cleanup steps are made. getProcessStep serves the prefix first
 * and maps later indices to the fixed steps, and postStep uses the same offset. It updates GUI
 * panels when a frame is set, and after the real define it checks the report and writes
 * ptfSet.lst. The nested class runs the whole process as a step that waits on requisite sets.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBEdit;
import Build390.MBMsgBox;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.MBServiceClient;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Mainframe.DriverInformation;
import Build390.MultiplePTFFrame;
import Build390.OnePTFBuildPanel;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.Library.DeleteLevelInLibrary;
import Build390.Process.Steps.Library.IntegrateLevelInLibrary;
import Build390.Process.Steps.Mainframe.DefinePTFToPDT;
import Build390.Process.Steps.Mainframe.DefineRealPTFToPDT;
import Build390.Process.Steps.Mainframe.PDTUpdate;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.FailedPTFSet;
import Build390.ServiceError;
import Build390.aparInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class defines all the PTFs required for this build.
 */

public class PTFSetDefineSingle extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;
	/**
	 * Marker searched for in the real-define report; finding it makes checkForError throw even
	 * when the return code is zero or a warning.
	 */
	private static final String ERRORLINE = "*ERROR*";
	/**
	 * List file written into the parent of the build path, one line per PTF in the form
	 * name|release|retain component.
	 */
	private static final String PTFSET_LST = "ptfSet.lst";

	private String aeApar = null;

	/**
	 * Root of the failed-set graph that is walked to build the cleanup steps.
	 */
	private FailedPTFSet brokenSet = null;

	/**
	 * When true, cleanup also deletes MVS drivers and rips the PTF in the PDT, and a set with
	 * dependent PTFs is rejected.
	 */
	private boolean reusePTFNumbers = false;
	/**
	 * Optional GUI frame; when it is null, every panel update and the warning dialog are skipped.
	 */
	private /*NOT GUI EXTENSIBLE*/ transient MultiplePTFFrame thisFrame = null;

	/**
	 * Cleanup steps that run before the three fixed steps; its size is the offset that
	 * getProcessStep and postStep subtract from step indices.
	 */
	private List stepSublist = new ArrayList();

	private MBPBuild build = null;

	private Map ptfIdToRetainReleaseMapping = null;
	private String authorizationToUse = null;

    private MBServiceClient serviceClient = null;
    /**
     * Assigned only when the real-define step is requested; postStep and wasDEFREALSuccessful read
     * it afterwards.
     */
    private DefineRealPTFToPDT defineReal = null;

	/**
	 * Constructor
	 */
	public PTFSetDefineSingle(MBPBuild tempBuild, String tempAuthorizationToUse,
	 							LogEventProcessor tempLep, MBStatus tempStatus)
	{
		// 3 counts only the fixed steps; setAEAparAndBrokenSet raises it by the number of cleanup
		// steps.
		super("Define one PTF", 3, tempLep, tempStatus);
		build = tempBuild;
		authorizationToUse = tempAuthorizationToUse;
	}

	public void setAEAparAndBrokenSet(String tempAE, FailedPTFSet tempBroken) throws MBBuildException
	{
		aeApar = tempAE;
		brokenSet = tempBroken;
		//Clean out any PTFs in this set first
		stepSublist = createStepsToRemoveOldLevelsAndDriversAndRipPTFs(build, brokenSet, new ArrayList());
		// Example: a broken set of two PTFs with no requisites gives four cleanup steps (integrate
		// and delete per PTF), so seven in all; with reused numbers each PTF also gets a driver
		// delete and the set gets one RIPPTF step, giving ten.
		setNumberOfSteps(stepSublist.size() + 3);	//Plus one for each step defined in getProcessStep.
	}

	public void setReusePTFNumbers()
	{
		reusePTFNumbers = true;
	}

	public void setFrame(MultiplePTFFrame tempFrame)
	{
		thisFrame = tempFrame;
	}

	protected void preExecution()
	{
		// Keeps only the part of the build path's parent that follows the last
		// separator-ptf-separator segment, so with "/" as separator a parent of x/ptf/abc shows as
		// abc.
		String tmpStr = new File(build.getBuildPath()).getParent();

		String pattern = new StringBuffer().append(File.separator).append("ptf").append(File.separator).toString();
		int index = tmpStr.lastIndexOf(pattern);

		tmpStr = tmpStr.substring(index + pattern.length());
		if (tmpStr.endsWith(File.separator))
		{
			tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
		}
		getStatusHandler().updateStatus(new StringBuffer().append("Running build ").
						append(tmpStr).toString(), false);
	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException
	{
		if (stepToGet < stepSublist.size())
		{
			return (ProcessStep) stepSublist.get(stepToGet);
		}
		else
		{
			// Example: with four cleanup steps, index 4 defines temporary PTFs, 5 builds the
			// concurrent defines, 6 the real define, and 7 returns null to end the process.
			int scaledStep = stepToGet - stepSublist.size();
			switch (scaledStep)
			{
				case 0:
					DefinePTFToPDT defineTempPTFStep = new DefinePTFToPDT(build, this);
					return defineTempPTFStep;
				case 1:
					return createIndividualPTFDefines();
				case 2:
					defineReal = new DefineRealPTFToPDT(build, this);
				  return defineReal;
				default:
					return null; //This is the end of the process.
			}
		}
	}

	protected void postStep (int stepRun, int stepIteration) throws MBBuildException
	{
		// Cleanup steps give a negative value here and fall to the default case, so they need no
		// post-processing.
		int scaledStep = stepRun - stepSublist.size();
		switch (scaledStep)
		{
			// After the temporary define, each PTF gets a panel and the names of the build's
			// selected APARs; without a frame, neither happens.
			case 0:
				//Add the panels to the main frame
				if (thisFrame != null)
				{
					Iterator infoIterator = build.getPtfSet().iterator();
					while (infoIterator.hasNext())
					{
						MBPTFInfo aPtf = (MBPTFInfo) infoIterator.next();
						OnePTFBuildPanel myPanel = null;
						thisFrame.addOnePTFBuildToPTFSet(aPtf);
	     				aPtf.setAparVector(createAparNameVector());
					}
				}
				break;
			case 1:
				if (thisFrame != null)
				{
					Iterator infoIterator = build.getPtfSet().iterator();
					while (infoIterator.hasNext())
					{
						MBPTFInfo aPtf = (MBPTFInfo) infoIterator.next();
						thisFrame.setPTFBuildName(aPtf);
					}
				}
				break;
			case 2:
				// Throws if the report has the error marker or the return code is above 4, and
				// then ptfSet.lst is not written.
				checkForError(defineReal.getName(), defineReal.getReturnCode(), defineReal.getName(), defineReal.getPrintFile());
				writePtfSetFile();
				break;
			default:
				break;
		}
	}

	/**
	 * Walks the failed-set graph recursively: dependent sets are handled before the set itself and
	 * failed prerequisites after it. killedSets records each defining APAR visited, so a set that
	 * is reached twice or through a loop adds no steps.
	 */
	private List createStepsToRemoveOldLevelsAndDriversAndRipPTFs(MBPBuild build, FailedPTFSet theSet, List killedSets) throws MBBuildException
	{
		List stepList = new ArrayList();

		if (!killedSets.contains(theSet.getDefiningAPAR()))	//Just in case there are loops in the list
		{
			killedSets.add(theSet.getDefiningAPAR());

			// Checked on every set visited, so with reused numbers any dependent PTF found
			// anywhere in the walk aborts building the steps.
			if (reusePTFNumbers & theSet.getDependentPTFs().size() > 0)
			{
				throw new ServiceError("This PTF set cannot be rebuild with the same numbers.  This is due to dependent PTFs that have this PTF as a requisite.  You must set the USENEWNUMBERS flag. Otherwise, the AE process must be done manually with an administrator.");
			}

			for (int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++)
			{
				FailedPTFSet oneDep = (FailedPTFSet) theSet.getDependentPTFs().elementAt(depIndex);
				stepList.addAll(createStepsToRemoveOldLevelsAndDriversAndRipPTFs(build, oneDep, killedSets));
			}

			String ptfToRip = null;			//What the smallest ptf name is that we are about to rip
			Iterator ptfInfoIterator = theSet.getPtfList().iterator();
			while (ptfInfoIterator.hasNext())
			{
				MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
				String ptfName = oneInfo.getPTFName();

				if (ptfToRip == null)
				{
				  ptfToRip = ptfName; //We don't know if this is the smallest one... but we must set it to something.
				}
				else if (ptfToRip.toUpperCase().compareTo(ptfName.toUpperCase()) > 0)
				{
					ptfToRip = ptfName; //This is the smallest PTF found.
				}

				String release = oneInfo.get_release();

				// For each PTF level, the integrate step is queued before the delete step.
				ProcessStep integrateLevelStep = new IntegrateLevelInLibrary(build.getSetup().getCurrentLibraryInfo(), release, ptfName, authorizationToUse, this);
				stepList.add(integrateLevelStep);
				ProcessStep deleteLevelStep = new DeleteLevelInLibrary(build.getSetup().getCurrentLibraryInfo(), release, ptfName, authorizationToUse, this);
				stepList.add(deleteLevelStep);

				if (reusePTFNumbers)
				{
					//Rip out the driver as well.

					//Locate the driver in the MVS and remove it.
					DriverInformation driverInfoToDelete = build.getSetup().getCurrentMainframeInfo().getReleaseByCMVCName(release, build.getSetup().getCurrentLibraryInfo()).getDriverByName(ptfName);

					Build390.Process.Steps.DeleteMVSDriver deleteDriverStep = new Build390.Process.Steps.DeleteMVSDriver(build.getSetup(), build.getBuildPath(), driverInfoToDelete, this);
				  deleteDriverStep.forceDelete();
					stepList.add(deleteDriverStep);
				}
			}

			if (reusePTFNumbers)
			{
				//When using the same ptf numbers, update the ptf in the pdt file so that it can be re-ptf'd.
				//This is done with the RIPPTF parameter.
				ProcessStep ptfRipStep = new PDTUpdate(ptfToRip, build.getBuildPath(), "RIPPTF", build.getSetup(), this);
				stepList.add(ptfRipStep);
			}

			for (int prereqIndex = 0; prereqIndex < theSet.getFailedPrereqPTFS().size(); prereqIndex++)
			{
				FailedPTFSet onePre = (FailedPTFSet) theSet.getFailedPrereqPTFS().elementAt(prereqIndex);
				stepList.addAll(createStepsToRemoveOldLevelsAndDriversAndRipPTFs(build, onePre, killedSets));
			}
		}

		return stepList;
	}

	//Creates one PTF define process per PTF in the set, run concurrently.
	private ConcurrentSteps createIndividualPTFDefines() throws MBBuildException
	{
		// Each PTF's define is wrapped as its own FullProcess and added to one concurrent step.
		ConcurrentSteps theStep = new ConcurrentSteps("Individual PTF defines", this);

		Iterator infoIterator = build.getPtfSet().iterator();
		while (infoIterator.hasNext())
		{
			MBPTFInfo aPtf = (MBPTFInfo) infoIterator.next();

			// Without a frame, every per-PTF define reports to this process's status; with one, it
			// reports to the status of its own new panel.
			MBStatus myStatus = getStatusHandler();
			OnePTFBuildPanel myPanel = null;
			if (thisFrame != null)
			{
				//This is a status panel that is associated with this ptf.
				myPanel = thisFrame.addOnePTFBuildToPTFSet(aPtf);
				myStatus = myPanel.getStatus();
			}
			PTFDefineSingle onePTFDefine = new PTFDefineSingle(aPtf, aPtf.getSetup().getServiceClient(), authorizationToUse, getLEP(), myStatus);
			if (thisFrame != null)
			{
				onePTFDefine.setFrame(myPanel);
			}
			FullProcess onePTFDefineFullProcess = new FullProcess(onePTFDefine, this);

			if (thisFrame != null)
			{
				// With a frame, the PTF's own log processor replaces the shared one passed to the
				// constructor.
				onePTFDefine.setLEPAndStatusHandler(aPtf.getLEP(), myStatus);
			}

			theStep.addStepToRun(onePTFDefineFullProcess);
		}

		return theStep;
	}

	private Vector createAparNameVector()
	{
		// Builds a new vector on each call, so each PTF holds its own list of the selected APAR
		// names in selection order.
		Vector aparNames = new Vector();
		for (int i = 0; i < build.getSelectedApars().size(); i++)
		{
			aparInfo oneApar = (aparInfo) build.getSelectedApars().elementAt(i);
			aparNames.addElement(oneApar.getName());
		}

		return aparNames;
	}

	protected boolean wasDEFREALSuccessful()
	{
	  if (defineReal == null)
	  {
	  	return false;
		}
		else
		{
			// Return codes of 0 or below count as success.
			return (defineReal.getReturnCode() <= 0);
		}
	}

	/**
	 * Scans the report before looking at the return code, so the marker fails the check whatever
	 * rc is. Codes 1 to 4 only offer, when a frame exists, to open the report in an editor.
	 * Example: rc 4 with no marker returns normally; rc 8 throws.
	 */
	private void checkForError (String method, int rc, String step, File fn) throws MBBuildException
	{
		boolean clearErrorFlag;
		clearErrorFlag = MBUtilities.scanForString (ERRORLINE, fn.getAbsolutePath());
		//If the return code is a warning (1 to 4),
		//offer to display the report
		if (rc > 0 & rc <= 4)
		{
			if (thisFrame != null)
			{
				MBMsgBox viewQuestion = new MBMsgBox("Warning",
					new StringBuffer().append("Warning in ").append(step).
									append(".\nDo you want to view the results?").toString(),
									thisFrame, true);
				if (viewQuestion.isAnswerYes())
				{
					new MBEdit(fn.getAbsolutePath(), getLEP());
				}

			}
		}

		if (clearErrorFlag | rc > 4)
		{
			throw new ServiceError(new StringBuffer(
				"There were errors in the Clear report.\nSee ").
				append(fn.getAbsolutePath()).
				append(" for detail information").toString());
		}
	}

	private void writePtfSetFile()
	{
		try
		{
			File buildPathDirectory = new File(build.getBuildPath());
			// Overwrites any earlier list; an IOException is only logged, so the process goes on
			// without the file.
			BufferedWriter tgt = new BufferedWriter(new FileWriter(new File(buildPathDirectory.getParent(), PTFSET_LST)));
			Iterator infoIterator = build.getPtfSet().iterator();
			while (infoIterator.hasNext())
			{
			  MBPTFInfo aPtf = (MBPTFInfo) infoIterator.next();

			  String line = new StringBuffer().append(aPtf.getPTFName()).
			                                  append("|").
				                                append(aPtf.get_release()).
				                                append("|").
				                                append(aPtf.getRetainComponent()).toString();
				tgt.write(line, 0, line.length());
			  tgt.newLine();
		  }
			tgt.close();
		}
		catch (IOException e)
		{
			getLEP().LogException(e.getMessage(), e);
		}

	}

	/**
	 * The completed and broken sets decide when the returned step may run.
	 */
	PTFSetDefineAsAStep getStepVersionOfProcess(Set tempPTFsCompleted, Set tempPTFsBroken, AbstractProcess parentProcess)
	{
	  return new PTFSetDefineAsAStep(this, tempPTFsCompleted, tempPTFsBroken, this, parentProcess);
	}

  /**
   * Runs a PTFSetDefineSingle as a FullProcess step and listens for its completion. The sets are
   * held by reference, so the build id recorded here is visible to every other holder of the same
   * sets.
   */
  static class PTFSetDefineAsAStep extends FullProcess implements ProcessActionListener
  {
		static final long serialVersionUID = 8395933927956660156L;

		Set ptfsCompleted = null; //A set of completed requisite ptfset names for this process.
		Set ptfsBroken = null; //A set of broken requisite ptfset names for this process.

		private final PTFSetDefineSingle owner;

	  protected PTFSetDefineAsAStep(PTFSetDefineSingle owner, Set tempCompleted, Set tempBroken, PTFSetDefineSingle processToRunAsAStep, AbstractProcess parentProcess)
		{
		  super(processToRunAsAStep, parentProcess);
			this.owner = owner;
			ptfsCompleted = tempCompleted;
		 	ptfsBroken = tempBroken;
			// Registering as listener is what lets handleProcessCompletion update the sets.
			processToRunAsAStep.addProcessActionListener(this);
		}
		public boolean isReadyForExecution()
		{
		  // Ready once the build's prerequisites are all in the completed set.
		  if (owner.build.isPrereqsSatisfied(ptfsCompleted))
		  {
		  	return true;
		  }
		  else
		  {
		    return false;
		  }
		}
		public boolean canEverBeReadyForExecution()
		{
			// Once any prerequisite is in the broken set, this step can never run.
			if (owner.build.isPrereqPTFBroken(ptfsBroken))
			{
		  	return false;
		  }
		  else
		  {
		    return true;
		  }
		}
		public void handleProcessCompletion(AbstractProcess ap)
	  {
	  	// The build id goes into exactly one of the two sets.
	  	if (ap.hasCompletedSuccessfully())
	  	{
	  	  ptfsCompleted.add(owner.build.get_buildid());
	  	}
	  	else
	  	{
	  	  ptfsBroken.add(owner.build.get_buildid());
	  	}
	  }
		public void undoProcess() throws MBBuildException
		{
			if((owner.build.getPtfSet() != null) && (!owner.build.getPtfSet().isEmpty()) )
			{
				StringBuffer buf = new StringBuffer();
				Iterator iter = owner.build.getPtfSet().iterator();
				while(iter.hasNext())
				{
					MBPTFInfo info = (MBPTFInfo)iter.next();
					// Falls back to the temporary name when there is no PTF name, and to a blank
					// for a null entry.
					String name = info != null ? (info.getPTFName() != null ? info.getPTFName() : info.getTempName() ) : " "; 
				  buf.append(name);
					if(iter.hasNext()) buf.append(" ");
				}
				getStatusHandler().updateStatus(new StringBuffer().append("Backing out ptfset [").append(buf.toString()).append("].<- To get detail status, click on individual ptfset.").toString(), false);
			}
			super.undoProcess();
		}
  }
}
