/*
 * Builds a new setup from the client's current setup and saves it. If client.ser already exists in
 * the Build390 misc folder, the step fails unless replacement was requested, in which case it
 * reports the replacement. It then reports completion and exits the application with status 0.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;

import java.io.File;

public class CreateSetup extends ProcessStep{
    static final long serialVersionUID = 1111111111111111L;
	private MBBuild build=null;
	private boolean replaceSetup=false;
	public CreateSetup(MBBuild tempBuild, boolean tempReplace,AbstractProcess tempProc)
	{
		super(tempProc,"Create Setup");
		setVisibleToUser(true);
		setUndoBeforeRerun(false);
		build=tempBuild;
		replaceSetup=tempReplace;
	}
	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(),"Entry");
	    MBSetup newSetup = new MBSetup(MBClient.setup);
	    File serfile = new File(MBGlobals.Build390_path + "misc" + File.separator + "client.ser");
	    if (serfile.exists())
	      {
	      // Without the replace flag, an existing client.ser stops the step with a GeneralError
	      // before anything is saved.
	      if (replaceSetup==false)
	        {
	          throw new GeneralError(
	            "GeneralError  : Setup Client.ser file already exists \n" +
	            "                Please delete or rename the existing client.ser file \n" +
	            "            or  Please use rerun CREATESETUP command with REPLACE=YES option \n" +
	            "                to replace the client.ser file \n"
	            );
	        }
	      getStatusHandler().updateStatus("OLD client.ser file was replaced \n",false);
	      }
	    newSetup.SaveSetup();

	    getStatusHandler().updateStatus("SETUP File Creation COMPLETE   \n",false);
	    getLEP().LogSecondaryInfo("Debug", "MBC_CREATESETUP:SETUP File Creation COMPLETE"  );
	    // Ends the application with status 0 once the setup has been written.
	    MBClient.exitApplication(0);
	}
}
