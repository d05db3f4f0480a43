/*
 * Builds one PTF in seven ordered steps: create its driver, build that driver, verify the part
 * list, ready the level in the library, build the PTF object, ship it and certify the level. On a
 * rebuild, steps 0 to 3 and 6 become NoOp steps, and steps 3 and 6 are also NoOp in an ODE build.
 * postStep checks each finished step through checkForError or a return-code test and throws
 * ServiceError to stop the process. Step 2 reads the status file of the driver build process that
 * step 1 creates, so step order matters.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBDBuild;
import Build390.MBEdit;
import Build390.MBMsgBox;
import Build390.MBPTFInfo;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Mainframe.DriverInformation;
import Build390.OnePTFBuildPanel;
import Build390.Process.Steps.CheckPartlistBuildStatus;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.Library.CertifyLevelInLibrary;
import Build390.Process.Steps.Library.ReadyLevelInLibrary;
import Build390.Process.Steps.Mainframe.BuildPTFObject;
import Build390.Process.Steps.Mainframe.CreatePTFDriverStep;
import Build390.Process.Steps.Mainframe.ShipPTF;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

import java.io.File;

/**
 * This class packages the steps used to build a single PTF.
 */
public class PTFBuildSingle extends AbstractProcess
{
  static final long serialVersionUID = 8295493845659762723L;

  /**
   * Marker searched for in a step's print file; if it is found, checkForError fails the step
   * whatever the return code.
   */
  private static final String ERRORLINE = "*ERROR*";
  /**
   * Authorization name passed to the library ready and certify steps.
   */
  private static final String AUTHORIZATIONNAME = "S390PTF";

  private MBPTFInfo myInfo = null;
  private int numParts = -1;
  /**
   * Optional panel; when null, checkForError never asks whether to view results. Transient, so not
   * serialized.
   */
  private transient OnePTFBuildPanel thisFrame = null;
  private boolean rebuild = false;
  /**
   * Created in step 1 unless rebuilding; step 2 reads the process's status file and postStep 1
   * copies the MVS release from the build, so both stay null on a rebuild.
   */
  private MBDBuild driverBuild = null;
  private DriverBuildProcess driverBuildProcess = null;

  /**
   * Stays null on a rebuild, which is why postStep 0 checks it before reading its return code.
   */
  private CreatePTFDriverStep createDriverStep = null;
  private CheckPartlistBuildStatus partlistCheck = null;
  private BuildPTFObject buildPTFObjectStep = null;
  private ShipPTF buildShipPTFObject = null;

  public PTFBuildSingle(MBPTFInfo tempInfo, MBStatus tempStat, LogEventProcessor tempLep)
  {
    // Seven steps, indexed 0 to 6 in getProcessStep and postStep.
    super("Single PTF Build " + tempInfo.getAparUsedInPTFDefinition(), 7, tempLep, tempStat);
    myInfo = tempInfo;
  }

  public void setRebuild(boolean tempRebuild)
  {
    rebuild = tempRebuild;
  }

  public void setFrame(OnePTFBuildPanel tempPanel)
  {
    thisFrame = tempPanel;
  }

  protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
      throws MBBuildException
  {
    switch (stepToGet)
    {

    case 0:
      if (rebuild == false)
      {
        DriverInformation driverInfo = new DriverInformation(myInfo.getPTFName());
        driverInfo.setReleaseInfomation(myInfo.getReleaseInformation());
        createDriverStep = new CreatePTFDriverStep(myInfo.getSetup(), driverInfo,
          new File(myInfo.getBuildPath()), this);
        return createDriverStep;
      }
      else
      {
        return new NoOp(this);
      }
    case 1:
      if (rebuild == false)
      {
        return createPTFDriverBuildStep();
      }
      else
      {
        return new NoOp(this);
      }
    case 2:
      if (rebuild == false)
      {
        // Uses driverBuildProcess from step 1, so this relies on step 1 having been created first.
        partlistCheck = new CheckPartlistBuildStatus(myInfo, driverBuildProcess.getBuiltStatusCheckFile(), this);
        return partlistCheck;
      }
      else
      {
        return new NoOp(this);
      }
    case 3:
      // Both operands of & are evaluated; the level is readied only when not rebuilding and not in
      // an ODE build.
      if ((rebuild == false)&(MBClient.getODEBUILD()==false))
      {
        return new ReadyLevelInLibrary(myInfo.getSetup().getCurrentLibraryInfo(),
            myInfo.get_release(), myInfo.getPTFName(), AUTHORIZATIONNAME, this);
      }
      else
      {
        return new NoOp(this);
      }
    case 4:
      // Steps 4 and 5 run on rebuilds too; their objects are kept so postStep can check their
      // return codes.
      buildPTFObjectStep = new BuildPTFObject(myInfo, this);
      return buildPTFObjectStep;
    case 5:
      buildShipPTFObject = new ShipPTF(myInfo, this);
      return buildShipPTFObject;
    case 6:
      if ((rebuild == false)&(MBClient.getODEBUILD() == false))
      {
        return new CertifyLevelInLibrary(myInfo.getSetup().getCurrentLibraryInfo(),
            myInfo.get_release(), myInfo.getPTFName(), AUTHORIZATIONNAME, this);
      }
      else
      {
        return new NoOp(this);
      }
    }
    return null;
  }

  protected void postStep(int stepRun, int stepIteration) throws MBBuildException
  {
    switch (stepRun)
    {
    case 0:
      if (createDriverStep != null)
        checkForError(myInfo.getPTFName(), createDriverStep.getReturnCode(),
            createDriverStep.getName(), createDriverStep.getPrintFile().
            getAbsolutePath());
      break;
    case 1:
      getStatusHandler().updateStatus("PTF " + myInfo.getPTFName() +
          " driver built", false);
      // On a rebuild no driver build exists, so the MVS release already on the info is left
      // unchanged.
      if (!rebuild)
        myInfo.set_MVSRelease(driverBuild.get_MVSRelease());
      break;
    case 2:
      if (rebuild == false)
      {
        // Any nonzero return code from the part list check fails the PTF; the status line is
        // updated before the ServiceError is thrown.
        if (partlistCheck.getReturnCode() != 0)
        {
          getStatusHandler().updateStatus(
              "Failed in PTF contents verification for " + myInfo.getPTFName(),
              false);
          throw new ServiceError(
              "Failed in PTF contents verification for " + myInfo.getPTFName());
        }
      }
      break;
    case 4:
      checkForError(buildPTFObjectStep.getName(), buildPTFObjectStep.getReturnCode(),
              "building PTF", buildPTFObjectStep.getPrintFile().getAbsolutePath());
      break;
    case 5:
      checkForError(buildShipPTFObject.getName(), buildShipPTFObject.getReturnCode(),
              buildShipPTFObject.getName(), buildShipPTFObject.getPrintFile().getAbsolutePath());
      break;
    case 6:
    	// Step 6 has no return-code check. Outside ODE builds it looks up the tester's address in
    	// the library and mails a notification, also on rebuilds where certification was a NoOp.
    	if (MBClient.getODEBUILD() == false)
      {
        String userAddr = myInfo.getSetup().getCurrentLibraryInfo().
          getLibrary(getLEP()).getUserAddress(myInfo.getTester());
        MBUtilities.SendNotificationMail(myInfo.getPTFName(), myInfo.get_release(), userAddr);
      }
      break;
    }
  }

  /**
   * Builds an MBDBuild from the PTF info's fields, names the driver after the PTF and makes it a
   * forced delta COMPILE build with listings and autobuild on. It then wraps its
   * DriverBuildProcess in a FullProcess, so the whole driver build runs as step 1.
   */
  private ProcessStep createPTFDriverBuildStep() throws MBBuildException
  {
    driverBuild = new MBDBuild(null, myInfo.dumpFields(),
                               getLEP());
    driverBuild.setLocationHeaderForDirectoryStructure(myInfo);
    driverBuild.CreateId("D");
    driverBuild.set_release(myInfo.get_release());
    driverBuild.set_driver(myInfo.getPTFName());
    driverBuild.set_buildtype("COMPILE");
    driverBuild.set_descr("PTF " + myInfo.getPTFName() + " build");
    driverBuild.setCLevels("build " + myInfo.getPTFName());
    driverBuild.set_deltaBuild(true);
    driverBuild.set_buildcc(8);
    driverBuild.set_listgen("YES");
    driverBuild.set_force("ALL");
    driverBuild.set_autobuild("YES");

    driverBuildProcess = new DriverBuildProcess(driverBuild, getLEP(), getStatusHandler());
    return new FullProcess(driverBuildProcess, this);
  }

  /**
   * Scans the print file for ERRORLINE, then decides by return code. A code from 1 to 4 with a
   * panel offers to open the file in an editor, and a found marker or a code above 4 throws
   * ServiceError. For example, rc 4 with no marker only asks, rc 8 throws, and rc 0 with the
   * marker throws without asking.
   */
  private void checkForError(String method, int rc, String step, String fn)
      throws MBBuildException
  {
    boolean clearErrorFlag = MBUtilities.scanForString(ERRORLINE, fn);
    if ((rc > 0) & (rc <= 4))
    {
      if (thisFrame != null)
      {
        MBMsgBox viewQuestion = new MBMsgBox("Error", "There were errors in " +
            step + ".\nDo you want to view the results?",
            thisFrame.getEnclosingFrame(), true);
        if (viewQuestion.isAnswerYes())
          new MBEdit(fn, getLEP());
      }
    }
    if (clearErrorFlag | (rc > 4))
    {
      throw new ServiceError("There were errors in the Clear report.\nSee the " + fn +
                             " for detail message");
    }
  }
}
