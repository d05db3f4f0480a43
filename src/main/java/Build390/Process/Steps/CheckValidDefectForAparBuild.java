package Build390.Process.Steps;

import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.Process.AbstractProcess;
import Build390.ServiceError;

import java.util.Vector;

public class CheckValidDefectForAparBuild
extends ProcessStep
{
	
	static final long serialVersionUID = 1111111111111111L;
	
	private MBBuild build = null;
	private String defect = null;
	

	public CheckValidDefectForAparBuild(MBBuild build, String defect, AbstractProcess proc)
	{
		super(proc, "CheckValidDefectForAparBuild");
		this.setVisibleToUser(false);
		this.setUndoBeforeRerun(false);
		// Runs on every pass, even on rerun, so a defect closed since the last run is caught.
		this.setAlwaysRun(true);
		this.defect = defect;
		this.build = build;
	}//end public CheckValidDefectForAparBuild(MBBuild, String, AbstractProcess)


	/**
	* Will determine if a defect is valid.  What's valid?  With Apars build
	* it must be a defect that is not closed, i.e. one in the fix or review
	* state. An error is thrown if it isn't.
	*
	* @exception MBBuildException Build exception
	**/
	public void execute() throws MBBuildException
	{
		this.getLEP().LogSecondaryInfo(this.getFullName(), "Entry");
		
		String aparOkQuery = null;
		
		try
		{
			// When the ODE check holds, the build's release is a virtual release mapped through
			// B390CMVCRELMAP to the library release, so the defect is matched on any mapped
			// release; otherwise it must be in the release directly.
			if(MBClient.isOdeActive(this.build, this.build.get_release(), this.getLEP()))
				aparOkQuery = "SELECT t.defectName FROM TrackView t, B390CMVCRELMAP b WHERE t.defectName='" + quoteLiteral(this.defect) + "' and " +
						  "b.virtualrel='" + quoteLiteral(this.build.get_release()) +"' and " +
						  "b.librel=t.releaseName and " +
						  "t.state in ('fix', 'review')";
			else
				aparOkQuery = "SELECT defectName FROM TrackView WHERE defectName='" + quoteLiteral(this.defect) + "' and " +
				  "releaseName='" + quoteLiteral(this.build.get_release()) + "' and " +
				  "state in ('fix', 'review')";

			Vector goodApar = this.build.getSetup().GetLibrary(this.getLEP()).getLibraryOpServer().executeQuery(aparOkQuery, 
							  this.build.getSetup().getCurrentLibraryInfo().getLibraryUsername(),
							  System.getProperty("user.name"));
			
			// An empty result means the defect is not in fix or review state for this release, or
			// does not exist there; both end the step with this error.
			if(goodApar.isEmpty())
				throw new ServiceError("++APARs cannot be build for " + this.defect + " because it is closed.");
		}//end try
		catch(java.rmi.RemoteException re)
		{
			// The library server may wrap a build exception in the remote exception; it is
			// rethrown as is so its message reaches the user.
			if(re.detail instanceof MBBuildException)
				throw (MBBuildException) re.detail;
			throw new ServiceError("Determining if the defect can have ++APARs built", re);
		}//end catch(java.rmi.RemoteException re)
	}//end public void execute() throws MBBuildException


	// Escapes a value for use inside a single-quoted SQL string literal.
	private static String quoteLiteral(String value)
	{
		// String.valueOf turns a null value into the text "null" rather than failing; doubling
		// quotes keeps a value such as O'Neil inside the literal.
		return String.valueOf(value).replace("'", "''");
	}//end private static String quoteLiteral(String)
}//end public class CheckValidDefectForAparBuild extends ProcessStep
