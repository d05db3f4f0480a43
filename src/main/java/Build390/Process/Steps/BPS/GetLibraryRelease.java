/*
 * Process step that maps a RETAIN release and component to a library release through the service
 * client. The FMID handlers in the hold-data steps wrap it in a single-step process, call
 * externalRun, then read getLibraryRelease and keep the result only if it is among the applicable
 * CMVC releases.
 */
package Build390.Process.Steps.BPS;

import Build390.MBServiceClient;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

public class GetLibraryRelease extends ProcessStep{

  static final long serialVersionUID = 1111111111111111L;

  private MBServiceClient bpsClient = null;
  private String retainRelease = null;
  private String retainComponent = null;

  private String libraryRelease = null;
  
  public GetLibraryRelease(MBServiceClient tempClient, String tempRetainRelease, String tempRetainComponent, AbstractProcess tempProc){
    super(tempProc, "Get library release from bps (RETCOMP="+tempRetainComponent+",RETREL="+tempRetainRelease+")");

    setVisibleToUser(true);
    setUndoBeforeRerun(false);

    bpsClient = tempClient;
    retainRelease = tempRetainRelease;
    retainComponent = tempRetainComponent;
  }

  public String getLibraryRelease(){
    return libraryRelease;
  }

  public void execute() throws ServiceError{
    getLEP().LogSecondaryInfo( getFullName(), "Entry" );
    // Start and end status messages bracket the lookup; if getLibraryRelease throws ServiceError,
    // the ended message is never sent and libraryRelease keeps its previous value.
    getStatusHandler().updateStatus("Getting lib. release from bps, (RETCOMP="+retainComponent+",RETREL="+retainRelease+") started.",false);

    libraryRelease = 
      bpsClient.getLibraryRelease(retainRelease, retainComponent);

    getStatusHandler().updateStatus("Getting lib. release from bps, (RETCOMP="+retainComponent+",RETREL="+retainRelease+") ended.",false);
  }
}
