package Build390.Process;

import Build390.LibraryRMI.MetadataTransferOperations;
import Build390.LibraryRMI.ServiceOperations;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.rmi.RemoteException;

/**
 * This implements the pre-step for a track being completed in CMVC.
 * This will simply store the metadata for the track, this is the
 * metadata that exists prior to the completion action because it is
 * in the pre-exit.
 *
 * @see AbstractProcess
 */
public class FixCompletePre extends AbstractProcess
{
  /** The current location of the service system */
  private ServiceOperations serviceServer = null;

  /** The track which is been completed */
  private String defect = null;

  /** The release that is being completed */
  private String release = null;

  /**
   * Create a new FixCompletePre to obtain the metadata hash.  This will
   * create everything except the running code.
   *
   * @param tempDefect The unique number for the track
   * @param tempRelease The release that the track is been completed in
   * @param tempServ The location of the service system
   * @param tempLep The log file information
   */
  public FixCompletePre(String tempDefect, String tempRelease, ServiceOperations tempServ, LogEventProcessor tempLep)
  {
    // The -1 and an MBStatus with no target are passed because this exit only runs runCheck and
    // defines no steps.
    super("Fix Complete Pre Exit", -1, tempLep, new MBStatus(null));
    serviceServer = tempServ;
    defect = tempDefect;
    release = tempRelease;
  }

  /** We do not use Process Steps and so we do not create them */
  protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
  {
    return null;
  }
    
  /**
   * This performs the task of collecting and storing the hash values of the metadata
   * associated with the track.
   *
   * @throws RemoteException Any issues with communications will result in a RemoteException
   */
  public void runCheck() throws RemoteException
  {
    // This runs in the pre-exit, so the hash describes the metadata as it stood before the
    // completion.
    MetadataTransferOperations.storeMetadataHash( release, defect, serviceServer);
  }
}
