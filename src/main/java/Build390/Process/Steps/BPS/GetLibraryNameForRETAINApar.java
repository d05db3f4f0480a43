/*
 * Process step that asks the service client for the library defect name tied to a RETAIN APAR; the
 * caller builds it, runs it through its process, then reads the result with getLibraryName.
 */
package Build390.Process.Steps.BPS;

import Build390.MBServiceClient;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

public class GetLibraryNameForRETAINApar extends ProcessStep{

  static final long serialVersionUID = 1111111111111111L;

  private MBServiceClient bpsClient = null;
  private String apar = null;

  private String libraryNameForApar = null;

  
  public GetLibraryNameForRETAINApar(MBServiceClient tempClient, String tempApar, AbstractProcess tempProc){
    super(tempProc, "Get library name for RETAIN APAR="+tempApar);

    setVisibleToUser(false);
    setUndoBeforeRerun(false);

    bpsClient = tempClient;
    apar = tempApar;
  }

  /**
   * Null until execute has assigned the lookup result.
   */
  public String getLibraryName(){
    return libraryNameForApar;
  }

  public void execute() throws ServiceError{
    getLEP().LogSecondaryInfo( getFullName(), "Entry" );

    libraryNameForApar = 
      bpsClient.getDefectNameForApar(apar);
  }
}
