package Build390.Process;

import Build390.LibraryRMI.ServiceOperations;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * This implements the file check-in pre-exit.  This checks the
 * component for:
 * <ul>
 *   <li>the file be checked in</li>
 *   <li>the defect that is athorizing the checkin</li>
 * </ul>
 * and makes sure that they are for the same component
 * @see AbstractProcess
 */
public class FileCheckinPre extends AbstractProcess
{
  /** Current location of the service system */
  private ServiceOperations serviceServer = null;
  /** Location of the file being checked in */
  private String pathName  = null;
  /** Release to check in the file to */
  private String release   = null;
  /** Defect that is authorizeing the checkin */
  private String defect       = null;

  /**
   * Create a new FileCheckinPre to start the check in pre-process.  This will create
   * everything except the running code.
   *
   * @param tempPath Location of the file to check-in
   * @param tempRelease Release to check in the file to
   * @param tempDefect Defect that is authorizing the checkin
   * @param tempServ Link to the service system
   * @param tempLep Log file data
   */
  public FileCheckinPre(String tempPath, String tempRelease, String tempDefect,
                        ServiceOperations tempServ, LogEventProcessor tempLep)
  {
    // The -1 and an MBStatus with no target are passed because this exit runs through runCheck and
    // has no steps.
    super("File Checkin Pre Exit", -1, tempLep, new MBStatus(null));
    serviceServer = tempServ;
    pathName=tempPath;
    release=tempRelease;
    defect=tempDefect;
  }

  /** We do not use Steps so we do not have any to implement */
  protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
  {
    return null;
  }

  /**
   * This is the code which makes sure that the file and the defect are for the same values
   *
   * @throws RemoteException if the two are different or if there is communications errors
   */
  public void runCheck() throws RemoteException
  {
    // Both lookups run before any comparison, so a communications failure in either one ends the
    // check before a mismatch can be reported.
    String fileComp = getComponenetForFile();
    String defectComp = getComponenetForDefect();

    // fileComp drives the comparison, so a file with no component value fails here with a
    // NullPointerException rather than the mismatch message.
    if (!fileComp.equals(defectComp))
    {
      String checkinError="File checkin not allow not allowed for file "+
	pathName+" and defect "+defect+":\n"+
	defect+" is associated with component "+defectComp+
	"\nFile is associated with "+fileComp;

      throw new RemoteException(checkinError);
    }
  }

  /**
   * Get the component for the file being checked in
   *
   * @return String of the component
   * @throws RemoteException If there are any problems with communications
   */
  private String getComponenetForFile() throws RemoteException
  {
    String fileName=pathName;
    // Only one leading slash is removed, so "/src/a.c" is looked up as "src/a.c" and "//src/a.c"
    // as "/src/a.c".
    if(fileName.startsWith("/"))
    {
      fileName=fileName.substring(1);
    }

    String sqlQuery = "SELECT compName FROM FileView WHERE releaseName='"+
    escapeSql(release)+"' and nuPathName='"+escapeSql(fileName)+"'";
    // Only the first column of the first row is used; an empty result makes firstElement throw
    // NoSuchElementException instead of a RemoteException.
    String comp     = (String)((Vector)serviceServer.
			       executeQuery(sqlQuery).
			       firstElement()).
      firstElement();
    return comp;
  }

  /**
   * Get the component for the defect being authorized for checkin
   *
   * @return String of the component
   * @throws RemoteException If there are any problems with communications
   */
  private String getComponenetForDefect() throws RemoteException
  {
    String sqlQuery = "SELECT compName FROM defectView WHERE name='"+
    escapeSql(defect)+"'";
    // A defect name with no row in defectView throws NoSuchElementException here, and extra rows
    // are ignored.
    String comp     = (String)((Vector)serviceServer.
			       executeQuery(sqlQuery).
			       firstElement()).
      firstElement();
    return comp;
  }

  /** Doubles single quotes so a value can be placed inside an SQL string literal */
  private static String escapeSql(String value)
  {
    // A null value stays null, which the calling code then puts into the query as the text "null";
    // for example O'Neil becomes O''Neil.
    return value == null ? null : value.replace("'", "''");
  }
}
