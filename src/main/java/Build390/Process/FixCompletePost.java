package Build390.Process;

import Build390.LibraryRMI.MetadataTransferOperations;
import Build390.LibraryRMI.ServiceOperations;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.rmi.RemoteException;

/**
 * This implements the post-step for a track being completed in CMVC.
 * This stores the metadata for the track.
 *
 * @see AbstractProcess
 */
public class FixCompletePost extends AbstractProcess
{
  // Set local variables
  /** The track which is been completed */
  private String defect = null;
  /** The release that the track was completed in */
  private String release = null;
  /** The current location of the service system */
  private ServiceOperations serviceServer = null;

  /**
   * Create a new FixCompletePost to complete the fix complete process.  This will
   * create everything except the running code.
   *
   * @param tempDefect Unique number for the defect
   * @param tempRelease Release that the track was completed in
   * @param tempServ Link to the service system
   * @param tempLep Logging file information
   */
  public FixCompletePost(String tempDefect, String tempRelease, ServiceOperations tempServ, LogEventProcessor tempLep)
  {
    // The -1 and an MBStatus with no target are passed because this exit runs through runPost and
    // has no steps.
    super("Fix Complete Post Exit", -1, tempLep, new MBStatus(null));
    defect = tempDefect;
    release = tempRelease;
    serviceServer = tempServ;
  }

  /** We do not use any Steps so we do not implement this function */
  protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
  {
    return null;
  }
    
  /**
   * This method contains all the messages and procedures to perform the action in the
   * post exit.  The following will occur:
   * <ul>
   *   <li>the metadata for the track will be stored in the database</li>
   *   <li>the integrate pre-exit will be turned back on if the release is in service</li>
   * </ul>
   * @throws RemoteException Any problems doing the above messages will result in
   * a RemoteException
   */
  public void runPost() throws RemoteException
  {
    // The metadata is stored before the integrate pre-exit is re-enabled, so if storing fails the
    // exit stays disabled.
    MetadataTransferOperations.setMetadataForTrack( release, defect, serviceServer);
    // if the release is in service then turn back on the integrate pre-exit
    if( serviceServer.getCmvcOperationsServer().isInService( release))
    {
      try
      {
        // Passing false turns the integrate pre-exit for this track back on; it is only done for
        // releases that are in service.
        serviceServer.setTrackIntegrateExitDisabled( release, defect, false);
      }
      catch( MBBuildException mbe)
      {
        // The MBBuildException is wrapped so that callers only have to handle RemoteException, and
        // the original cause is kept.
        throw new RemoteException( mbe.getMessage(), mbe);
      }
    }
  }
}
