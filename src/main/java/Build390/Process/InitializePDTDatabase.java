/*
 * Runs a two-step process that prepares a PDT database for a build. Step 0 fetches MVS site
 * defaults only when the SMS storage class, SMS management class or primary space is still unset;
 * otherwise it returns a no-op. Step 1 builds the database-initialization step and passes it the
 * defaults step together with the three values. Callers must use the setters before step 0 is
 * requested to skip the defaults lookup, and step 0 must be fetched before step 1 so the defaults
 * source is set.
 */
package Build390.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBStatus;
import Build390.Process.Steps.GetMVSSiteDefaults;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;

public class InitializePDTDatabase extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	// Internal handle to build information
	private MBBuild build = null;

	private GetMVSSiteDefaults mvsSiteDefaultStep = null;

	// Tech choice values if we need them
	private String SMSStorageClass = null;
	private String SMSManagementClass = null;
	private String PrimaryUnibankSpaceInCyclinders = null;

	private String pdtHLQAndName = null;

	public InitializePDTDatabase(final MBBuild tempBuild, final String tempHlqAndName, final LogEventProcessor tempLep,
			final MBStatus tempStatus) {
		// The step count of 2 matches the two step indexes that getProcessStep serves.
		super("Initialize PDT Database", 2, tempLep, tempStatus);
		this.build = tempBuild;
		this.pdtHLQAndName = tempHlqAndName;
	}

	/**
	 * Sets SMS Storage Class
	 */
	public void setSMSStorageClass(final String tempClass) {
		this.SMSStorageClass = tempClass;
	}

	/**
	 * Sets SMS Mgmt Class
	 */
	public void setSMSManagementClass(final String tempClass) {
		this.SMSManagementClass = tempClass;
	}

	/**
	 * Sets Unibank primary space in cylinders
	 */
	public void setUnibankPrimarySpaceInCylinders(final String tempCylinders) {
		this.PrimaryUnibankSpaceInCyclinders = tempCylinders;
	}

	protected ProcessStep getProcessStep(final int stepToGet, final int stepIteration) {
		switch (stepToGet) {
			case 0:
				// All three values are checked, so the defaults are fetched if even one of them is
				// missing.
				if ((SMSManagementClass == null) | (SMSStorageClass == null) | (PrimaryUnibankSpaceInCyclinders == null)) {
					mvsSiteDefaultStep = new GetMVSSiteDefaults(this.build.getSetup(), this);
					return mvsSiteDefaultStep;
				} else {
					return new NoOp(this);
				}
			case 1:
				final Build390.Process.Steps.InitializePDTDatabase initializePDTDatabaseStep = new Build390.Process.Steps.InitializePDTDatabase(
						this.build, this.pdtHLQAndName, this);
				// This is null when step 0 returned a no-op or was never fetched.
				initializePDTDatabaseStep.setMvsDefaultSettingsSource(mvsSiteDefaultStep);
				initializePDTDatabaseStep.setSMSManagementClass(SMSManagementClass);
				initializePDTDatabaseStep.setSMSStorageClass(SMSStorageClass);
				initializePDTDatabaseStep.setUnibankPrimarySpaceInCylinders(PrimaryUnibankSpaceInCyclinders);
				return initializePDTDatabaseStep;
			default:
				// Any index other than 0 or 1 yields null.
				return null;
		}
	}
}
