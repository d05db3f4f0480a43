/*
 * Wraps one service-client lookup as a process step: the constructor stores the client and APAR,
 * execute fetches that APAR's closing text, and getClosingText hands it back afterwards.
 */
package Build390.Process.Steps.BPS;

import Build390.MBServiceClient;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;

public class GetClosingTextForAPAR extends ProcessStep{

  static final long serialVersionUID = 1111111111111111L;

  private MBServiceClient bpsClient = null;
  private String apar = null;

  private AparClosingText closingText = null;

  public GetClosingTextForAPAR(MBServiceClient tempClient, String tempApar, AbstractProcess tempProc){
    super(tempProc, "Get closing text for APAR "+tempApar);

    setVisibleToUser(true);
    setUndoBeforeRerun(false);

    bpsClient = tempClient;
    apar = tempApar;
  }

  /**
   * Returns null until execute has finished without error, since the field is only assigned there.
   */
  public AparClosingText getClosingText(){
    return closingText;
  }

  public void execute() throws ServiceError{
    getLEP().LogSecondaryInfo( getFullName(), "Entry" );

    closingText = bpsClient.getClosingText(apar);
  }
}
