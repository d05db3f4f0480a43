/*
 * Requests a COPYSENT to RETAIN for one PTF: execute passes the stored PTF info to doCopysent,
 * which joins its APARs into one string and hands it, with the RETAIN release and PTF name, to the
 * setup's service client.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBPTFInfo;
import Build390.MBServiceClient;
import Build390.Process.AbstractProcess;
import Build390.ServiceError;

public class CopysentPTF extends ProcessStep {

	private MBPTFInfo myInfo = null;

	public CopysentPTF(MBPTFInfo tempInfo, AbstractProcess tempProcess) {
		super(tempProcess, "Copysend PTF");
		this.myInfo = tempInfo;
	}

	public void execute() throws MBBuildException {
		this.doCopysent(this.myInfo);
	}

	private void doCopysent(MBPTFInfo myInfo) throws MBBuildException {

		String aparsString = "";

		for (int i = 0; i < myInfo.getAparVector().size(); i++) {
			String oneApar = (String) myInfo.getAparVector().elementAt(i);
			// Each APAR gets a trailing space, so APARs A1 and A2 give "A1 A2 ", and an empty
			// vector gives an empty string.
			aparsString += oneApar + " ";
		}

		MBServiceClient msc = myInfo.getSetup().getServiceClient();
		try {
			this.getLEP().LogPrimaryInfo("Debug:","BPS: requestCopySent(" + aparsString + myInfo.getRetainRelease() + myInfo.getPTFName() + ")",true);
			msc.requestCopySent(aparsString, myInfo.getRetainRelease(), myInfo.getPTFName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceError("Error in requesting to send COPYSENT to RETAIN. ", e);
		}
	}
}
