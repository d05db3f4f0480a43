/*
 * Asks a service client for the real PTF name of one APAR in a given retain release, and keeps the
 * answer for later steps to read. The constructor stores the client and query values and marks the
 * step as visible to the user. Execute performs the lookup and logs the result. After that,
 * getPTFName exposes the answer.
 */
package Build390.Process.Steps.BPS;

import Build390.MBServiceClient;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

public class GetRealPTFName extends ProcessStep {
	
	static final long serialVersionUID = 1111111111111111L;
	
	private MBServiceClient bpsClient = null;
	private String user = null;
	private String familyName = null;
	private String retainRelease = null;
	private String apar = null;
	/**
	 * Null until execute returns, and left unchanged if getRealPtf throws a ServiceError.
	 */
	private String ptfName = null;
	
	public GetRealPTFName(MBServiceClient tempClient,
						  String tempRetainRelease,
						  String tempApar,
						  String tempUser,
						  String tempFamily,
						  AbstractProcess tempProc) {
		super(tempProc,"Get PTF name for APAR " + tempApar);
		
		setVisibleToUser(true);
		setUndoBeforeRerun(false);
		
		bpsClient = tempClient;
		retainRelease = tempRetainRelease;
		apar = tempApar;
		user = tempUser;
		familyName = tempFamily;
	}
	
	public String getPTFName() {
		return ptfName;
	}
	
	public void execute() throws ServiceError {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		
		getStatusHandler().updateStatus("Get Real PTF name for apar " + apar + " RETREL=" + retainRelease, false);
		ptfName = bpsClient.getRealPtf(apar, retainRelease, user, familyName);
		
		getLEP().LogPrimaryInfo(getFullName(), "The real ptf name of apar " + apar + " retain release=" + retainRelease + " is " + ptfName, false);
	}
	
}
