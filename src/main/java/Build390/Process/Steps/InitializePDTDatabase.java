/*
 * Builds and runs a mainframe INITDB command that creates a PDT database under the qualifier and
 * name given at construction. Storage class, management class and primary cylinder space come from
 * the setters, or from the site defaults source for any still unset when execute runs. The step
 * counts as succeeded only if the result file holds the success message.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.Process.AbstractProcess;
import Build390.Utilities.ParsingFunctions;

import java.io.File;

public class InitializePDTDatabase extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBBuild build = null;

	private String pdtHlqAndName = null;

	private String SMSStorageClass = null;

	private String SMSManagementClass = null;

	private String UnibankPrimarySpaceInCylinders = null;

	private GetMVSSiteDefaults mvsDefaultSettingsSource = null;

	private boolean initSucceeded = false;

	/**
	 * Appended to the Build390 misc path in the constructor to form the file path handed to the
	 * superclass.
	 */
	private static final String INITPDTFILE = "initpdtdb";

	/**
	 * Text searched for in the result file after the call runs.
	 */
	private static final String SUCCESSFULPDT = "*INFO* PDTDB created successfully";

	public InitializePDTDatabase(final MBBuild tempBuild,
			final String tempHlqAndName,
			final AbstractProcess tempProc) {
		super(MBGlobals.Build390_path + "misc" + File.separator + INITPDTFILE,
				"Initialiaze PDT Database",
				tempProc);
		setVisibleToUser(true);
		setUndoBeforeRerun(true);
		build = tempBuild;
		pdtHlqAndName = tempHlqAndName;
	}

	public void setSMSStorageClass(final String tempClass) {
		SMSStorageClass = tempClass;
	}

	public void setSMSManagementClass(final String tempClass) {
		SMSManagementClass = tempClass;
	}

	public void setUnibankPrimarySpaceInCylinders(final String tempCylinders) {
		UnibankPrimarySpaceInCylinders = tempCylinders;
	}

	public void setMvsDefaultSettingsSource(final GetMVSSiteDefaults tempDefaults) {
		mvsDefaultSettingsSource = tempDefaults;
	}

	/**
	 * Always fails with a GeneralError that names this step.
	 */
	@Override
	public void undoProcess() throws MBBuildException {
		throw new GeneralError(getFullName() + " undo not implemented");
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");

		// fill in any unset values from the site defaults
		if (SMSManagementClass == null | SMSStorageClass == null | UnibankPrimarySpaceInCylinders == null) {
			if (SMSStorageClass == null) {
				SMSStorageClass = mvsDefaultSettingsSource.getDefaultSettingsForMVS().getSMSStorageClass();
			}
			if (SMSManagementClass == null) {
				SMSManagementClass = mvsDefaultSettingsSource.getDefaultSettingsForMVS().getSMSManagementClass();
			}
			if (UnibankPrimarySpaceInCylinders == null) {
				UnibankPrimarySpaceInCylinders = mvsDefaultSettingsSource.getDefaultSettingsForMVS()
						.getDriverUnibankDatasetPrimarySpaceInCylinders();
			}
		}

		// For example, "abc.pdt", "sc1", "mc1" and "50" give "INITDB PDTDB NO CPDT=ABC.PDT
		// CSTGCLS=SC1 CMGTCLS=MC1 CUBKP=50". The cylinder count is not upper-cased.
		String initPDTCommand =
				"INITDB PDTDB NO CPDT=" +
				pdtHlqAndName.toUpperCase() +
				" CSTGCLS=" +
				SMSStorageClass.toUpperCase() +
				" CMGTCLS=" +
				SMSManagementClass.toUpperCase() +
				" CUBKP=" +
				UnibankPrimarySpaceInCylinders;

		boolean cbs = false;

		// The call is created first, then set for TSO, SYSTSPRT output and no cancel, and only
		// then run.
		createMainframeCall(initPDTCommand, "Creating a PDT - " + pdtHlqAndName, build.getSetup());
		setTSO();
		setSystsprt();
		dontAllowHostCallCancel();
		runMainframeCall();

		// A missing success message raises nothing here; initSucceeded just stays false.
		if (ParsingFunctions.checkResultFile(this, SUCCESSFULPDT, false)) {
			initSucceeded = true;
		}
	}
}
