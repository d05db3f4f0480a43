package Build390.Process;

import Build390.LibraryRMI.ServiceOperations;
import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBMainframeInfo;
import Build390.MBSetup;
import Build390.MBSocket;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Process.Steps.ProcessStep;
import Build390.ServiceError;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Unlocks a driver on the mainframe for a track fix, running the command as the service user for
 * the release.
 */
public class TrackFix extends AbstractProcess {
	
	private LogEventProcessor lep = null;
	private MBABuild build = null;
	private MBBuildException exceptionEncountered=null;
	
	private ServiceOperationsInfo serverInfo = null;
	private ServiceOperations serviceServer = null;

	private static final String DRIVERUNLOCK = new String("driverUnlock");
	
	/**
	 * Constructor.
	 * 
	 * @param tempBuild the build object for the track fix
	 * @param tempServ The server side operations object
	 * @param tempLep The log event processor used for communicating status
	 */
	public TrackFix(MBABuild tempBuild, ServiceOperations tempServ, LogEventProcessor tempLep){
		super("Track Fix", -1, tempLep, new MBStatus(null));
		serviceServer = tempServ;
		build = tempBuild;
		serverInfo = tempServ.getServiceOpInfo();
		lep=tempLep;
	}	
	

	/**
	 * Required method in this implementation as from the AbstractProcess
	 * driver.  We will not call this method and so null will be returned.
	 * 
	 * @param stepToGet The step to get
	 * @param stepIteration
	 * @return ProcessStep
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration){
		return null;
	}
	
	
	/**
	 * This method will perform the track fix operation.  The driver will be removed
	 * from the lock
	 * 
	 * @throws MBBuildException
	 */
	public void handleFix() throws MBBuildException {
		
		MBUtilities.createParmFile(MBGlobals.Build390_path, build);
		String track = build.getAparName();
		String release = build.get_release();
		// Must run before the socket command so the mainframe user id and account used for it are
		// the service ones.
		setCMVCAndMVSIds(build);
		
		//Now go and unlock the driver
		MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
		// The library user name is set to the library name, so the family name is also the user
		// for the unlock.
		libInfo.setLibraryUsername(libInfo.getLibraryName());
		
		// Makes sure the build path exists before the command runs.
		File tmp = new File(build.getBuildPath());
		tmp.mkdirs();

		MBStatus status = new MBStatus(null);
		lep.addEventListener(build.getLogListener());
		// Name values are quoted in single quotes; the driver value is not quoted.
		String cmd = new String("DRVRCTL OP=UNLOCK, DRIVER="+build.get_driver()+
				", FAMILY='"+ libInfo.getLibraryName()+"', FAMADR='"+
				libInfo.getLibraryAddressMVSFormat()+"', CMVCREL='"+release+"'");
		// Output file is misc/<track>.<release>.driverUnlock under the Build390 path.
		String clrout = new String(MBGlobals.Build390_path+"misc"+File.separator+track+
						"."+build.get_release()+"."+DRIVERUNLOCK);
		
		MBSocket mySock = new MBSocket(cmd,clrout,
		     "Locking driver",true, status, build.getSetup(), lep);
		mySock.run();
	}
	
	public Exception getExceptionEncountered() {
		return exceptionEncountered;
	}
	
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}
	
	/**
	 * A release-specific PASSTICKETUSERID or PASSTICKETACCT row in Build390Config replaces the
	 * setup's mainframe value; the first row wins, and with no row the setup's value stays.
	 */
	private void setCMVCAndMVSIds(MBBuild build) throws MBBuildException{
		try {
			MBSetup setup = build.getSetup();
			String uid = setup.getCurrentMainframeInfo().getMainframeUsername();
								
			String valueQuery="SELECT configValue FROM Build390Config bc "+
								"WHERE bc.realm='RELEASE' AND bc.link='"+quoteLiteral(build.get_release())+"' "+
								"AND bc.section='SERVICE' "+
								"AND bc.configkey='PASSTICKETUSERID'";
			Vector resultVector=serviceServer.executeQuery(valueQuery);

			if (resultVector.size() > 0){
				uid = (String)(((Vector)(resultVector.elementAt(0))).elementAt(0));
			} //end if we found the specific server side mappings


			String acct = setup.getCurrentMainframeInfo().getMainframeAccountInfo();
			
			valueQuery="SELECT configValue FROM Build390Config bc "+
								"WHERE bc.realm='RELEASE' AND bc.link='"+quoteLiteral(build.get_release())+"' "+
								"AND bc.section='SERVICE' "+
								"AND bc.configkey='PASSTICKETACCT'";
			resultVector=serviceServer.executeQuery(valueQuery);

			if (resultVector.size() > 0){
				acct = (String)(((Vector)(resultVector.elementAt(0))).elementAt(0));
			} //end if we found the specific server side mappings
										
			//set the mainframe information
			lep.LogSecondaryInfo("createParmFile", "Using user id "+uid+" and acct info "+acct);
			
			MBMainframeInfo mfi = setup.getCurrentMainframeInfo();
			mfi.setMainframeUsername(uid);
			mfi.setMainframeAccountInfo(acct);
			
			//set the CMVC password
			MBClient.SetPW(uid +"@"+
					 mfi.getMainframeAddress(), "CMVCSERV");
			
		} catch (RemoteException re) {
			// RemoteException is wrapped with its detail as a ServiceError so callers only deal
			// with MBBuildException.
			throw new ServiceError("An error occurred getting the MVS user info from CMVC", (Exception)re.detail);
		}
	}	
}
