/*
 * Runs the builds of every PTF set held in a PTFMultiSetInfo side by side, as a single step. On a
 * rebuild, getProcessStep first checks test records, then builds a ConcurrentSteps with one
 * PTFSetBuild step per set. The concurrent step keeps exceptions instead of throwing them, so
 * postStep rethrows any stored one once the step ends. The set builds share two synchronized sets
 * of completed and broken sets. As its own ProcessActionListener, this object undoes any process
 * reported as not completed successfully.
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
import Build390.aparInfo;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

//-------------------------------------------------------------------
//  This class runs the builds of a group of PTF sets concurrently.
//-------------------------------------------------------------------
public class PTFBuild extends AbstractProcess implements ProcessActionListener
{
  static final long serialVersionUID = 1111111111111111L;

  /**
   * Index of the only step; the constructor declares one step, so getProcessStep and postStep act
   * on index 0 alone.
   */
  private static final int NUMPARTSFORODE = 0;

  /**
   * Optional; when null the set builds get no frame. Transient, so it is not serialized with the
   * process.
   */
  private transient MultiplePTFFrame thisFrame = null;
  private String shipCode = null;
  private PTFMultiSetInfo ptfSetsInfo = null;
  /**
   * Kept from getProcessStep so postStep can read the exception the set builds left on it; null
   * until step 0 is created.
   */
  private ConcurrentSteps concurrentPTFBuilds = null;

  public PTFBuild(PTFMultiSetInfo tempInfo, LogEventProcessor tempLep,
      MBStatus tempStatus)
  {
    super("Build PTF Set", 1, tempLep, tempStatus);
    ptfSetsInfo = tempInfo;
    // Registers this process on the shared info; adding itself as listener routes its completion
    // events to handleProcessCompletion.
    ptfSetsInfo.setProcessForThisBuild(this);
    addProcessActionListener(this);
  }

  public void setOutputFrame(MultiplePTFFrame tempFrame)
  {
    thisFrame = tempFrame;
  }

  public void setShipCode(String temp)
  {
    shipCode = temp;
  }

  protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
      throws LibraryError
  {
    switch (stepToGet)
    {
    case NUMPARTSFORODE:
      // On a rebuild the test-record check runs first, and its LibraryError stops the step before
      // any set build is created.
      if (ptfSetsInfo.getRebuild())
      {
        doPTFCheck(ptfSetsInfo.getPTFSets());
      }
      concurrentPTFBuilds = createPTFSetBuildSteps();
      // Set-build exceptions are stored on the step rather than thrown, so the other sets keep
      // running; postProcessing rethrows the stored one.
      concurrentPTFBuilds.setSwallowException();
      return concurrentPTFBuilds;

    }
    return null;
  }

  protected void postStep(int stepRun, int stepIteration)
      throws MBBuildException
  {
    switch (stepRun)
    {
    case NUMPARTSFORODE:
      postProcessing();
      break;
    }
  }

  /**
   * For each build, joins its selected APAR names into a quoted SQL list, asks the library server
   * for test records of those defects not in the 'ready' state, and throws a LibraryError naming
   * each record. For APARs A1 and A2 the list is 'A1', 'A2'. The first build with such records
   * ends the check, and a RemoteException is rethrown as LibraryError.
   */
  private void doPTFCheck(Set ptfBuildSet) throws LibraryError
  {
    Iterator ptfBuildIterator = ptfBuildSet.iterator();
    while (ptfBuildIterator.hasNext())
    {
      MBPBuild oneBuild = (MBPBuild) ptfBuildIterator.next();
      String aparString = new String();
      Iterator aparIterator = oneBuild.getSelectedApars().iterator();
      while (aparIterator.hasNext())
      {
        aparString = aparString + "'"
            + quoteLiteral(((aparInfo) aparIterator.next()).getName()) + "'";
        if (aparIterator.hasNext())
          aparString = aparString + ", ";
      }
      String testRecordQuery = "SELECT DISTINCT envName, releaseName, defectName " +
          "FROM TestView WHERE defectName in (" + aparString + ") " +
          "and state not in ('ready')";
      try
      {
        Vector testResults = oneBuild.getSetup().GetLibrary(getLEP())
          .getLibraryOpServer().executeQuery(testRecordQuery,
              oneBuild.getSetup().getCurrentLibraryInfo().getLibraryUsername(),
              System.getProperty("user.name"));
        if (testResults.isEmpty() == false)
        {
          String troubleString = "The following test records are not in the ready state:\n";
          Iterator rowIterator = testResults.iterator();
          while (rowIterator.hasNext())
          {
            Vector oneRow = (Vector) rowIterator.next();
            // Columns follow the SELECT order: 0 is envName, 1 releaseName, 2 defectName.
            troubleString = troubleString + "Defect " + oneRow.elementAt(2).toString() +
                " Release " + oneRow.elementAt(1).toString() + " Environment " +
                oneRow.elementAt(0).toString() + "\n";
          }
          throw new LibraryError(troubleString);
        }
      }
      catch (RemoteException re)
      {
        throw new LibraryError(re.getMessage(), (Exception) re.detail);
      }
    }
  }

  /**
   * Doubles each single quote so a name stays one SQL string literal, e.g. O'B becomes O''B. Null
   * gives an empty string, and the caller adds the outer quotes.
   */
  private static String quoteLiteral(String value)
  {
    if (value == null)
      return "";
    StringBuffer quoted = new StringBuffer(value.length() + 8);
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      quoted.append(c);
      if (c == '\'')
        quoted.append('\'');
    }
    return quoted.toString();
  }

  private ConcurrentSteps createPTFSetBuildSteps()
  {
    ConcurrentSteps theStep = new ConcurrentSteps("PTF Set builds", this);
    // The following two sets keep track of completed and broken PTF set builds.
    Set ptfsComplete = Collections.synchronizedSet(new HashSet());
    Set ptfsBroken = Collections.synchronizedSet(new HashSet());

    Iterator buildIterator = ptfSetsInfo.getPTFSets().iterator();
    while (buildIterator.hasNext())
    {
      MBPBuild oneInfo = (MBPBuild) buildIterator.next();
      // Each set gets its own PTFSetBuild with the set's log processor and this process's status
      // handler; rebuild, frame and ship code are passed on only when set.
      PTFSetBuild oneSetBuild = new PTFSetBuild(oneInfo, oneInfo.getLEP(), getStatusHandler());
      if (ptfSetsInfo.getRebuild())
      {
        oneSetBuild.setRebuild(true);
      }
      if (thisFrame != null)
        oneSetBuild.setOutputFrame(thisFrame);
      if (shipCode != null)
      {
        oneSetBuild.setShipCode(shipCode);
      }
      ProcessStep step = oneSetBuild.getStepVersionOfProcess(ptfsComplete,
          ptfsBroken, this);
      oneSetBuild.setLEPAndStatusHandler(oneInfo.getLEP(), getStatusHandler());
      theStep.addStepToRun(step);
    }
    return theStep;
  }

  public void childSave() throws MBBuildException
  {
    ptfSetsInfo.save();
  }

  private void postProcessing() throws MBBuildException
  {
    // Rethrows the exception the concurrent step stored, if any; otherwise step 0 ends normally.
    if ((concurrentPTFBuilds != null) &&
        (concurrentPTFBuilds.getException() != null))
      throw concurrentPTFBuilds.getException();
  }

  /**
   * An unsuccessful process is reported on the status line and undone. Undo errors are printed,
   * not propagated, so the listener itself never throws.
   */
  public void handleProcessCompletion(AbstractProcess ap)
  {
    try
    {
      System.out.println("ap.hasCompletedSuccess=" + ap.hasCompletedSuccessfully());
      if (!ap.hasCompletedSuccessfully())
      {
        System.out.println("ap.hasCompletedSuccess NOT =" +
            ap.hasCompletedSuccessfully());
        getStatusHandler().updateStatus("PTF build failed, backout in progress.", false);
        ap.undoProcess();
      }
    }
    catch (MBBuildException mbe)
    {
      mbe.printStackTrace();
    }
  }
}
