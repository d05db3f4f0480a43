/*
 * Copies a build to the library server as an APAR, but only if GeneralServiceUtilities confirms
 * that the build's driver name is a defect in BPS. If it is, the build becomes an MBABuild whose
 * defect and APAR name are both set to the driver name, and status messages are posted before and
 * after the send. If it is not, only a skip message is posted.
 */
package Build390.Process.Steps;

import Build390.MBABuild;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.Process.AbstractProcess;
import Build390.Utilities.GeneralServiceUtilities;

/**
 * Sends the Build as an APAR to the library server, if its defect exists in BPS.
 * 
 */
public class SendBuildToServer extends ProcessStep
{
    static final long serialVersionUID = 1111111111111111L;

    private MBBuild build = null;

    public SendBuildToServer(MBBuild tempBuild, AbstractProcess tempProc)
    {
	super(tempProc, "Send Build To Server");

	setVisibleToUser(true);
	setUndoBeforeRerun(false);

	build = tempBuild;
    }

    public void execute() throws MBBuildException
    {
	getLEP().LogSecondaryInfo(getFullName(), "Entry");

	GeneralServiceUtilities gsu = new GeneralServiceUtilities(build,
		getStatusHandler(), getLEP());

	getLEP().LogPrimaryInfo(getFullName(),
		"Instantiated GeneralServiceUtilities", false);

	getStatusHandler().updateStatus(
		"Verifying defect " + build.get_driver() + " exists in BPS",
		false);

	//Check whether the defect exists in BPS
	boolean defectIsInBPS = gsu.IsDefectInBPSForApar(build.get_driver());
	getLEP().LogPrimaryInfo(getFullName(), "isDefectInBPSForApar =" + defectIsInBPS,
		false);

	if (defectIsInBPS)
	{
	    getLEP().LogPrimaryInfo(getFullName(), "After IsDefectInBPSForApar",
	    	false);
	    
	    // Convert build to MBABuild if needed
	    if (!(build instanceof MBABuild))
	    {
	    	// This replaces the field, so the step keeps the MBABuild after execute. A build that
	    	// is already an MBABuild is used as it is.
	    	build = new MBABuild(build.dumpFields(), getLEP());
	    }
	    ((MBABuild) build).setDefect(build.get_driver());
	    ((MBABuild) build).setAparName(build.get_driver());
	    
	    String aparName = ((MBABuild) build).getAparName();
	    getStatusHandler().updateStatus("Copying " + aparName + " to library server " + 
		    build.getSetup().getCurrentLibraryInfo().getLibraryAddress(), false);
	    build.getSetup().GetLibrary(getLEP()).sendAparToServer((MBABuild) build);
	    // This success message is posted only if sendAparToServer returns without throwing.
	    getStatusHandler().updateStatus("Copying " + aparName + " to library server " + 
		    build.getSetup().getCurrentLibraryInfo().getLibraryAddress() + 
		    " successful.", false);
	}
	else
	{
	    getStatusHandler().updateStatus("Defect " + build.get_driver() +
		    " does not  exist in BPS,  Skipped copying " +
		    build.get_driver() + " to library server.", false);
	}

    }
}
