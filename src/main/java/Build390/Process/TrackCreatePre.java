package Build390.Process;

import Build390.LibraryRMI.ServiceOperations;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBServiceClient;
import Build390.MBStatus;
import Build390.Process.Steps.ProcessStep;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Checks that a defect's RETAIN component is one of the components of the target release before a
 * track is created.
 */
public class TrackCreatePre extends AbstractProcess {
	
	private LogEventProcessor lep = null;	
	
	private ServiceOperations serviceServer = null;
	private String defect = null;
	private String release = null;
	
	/**
	 * Constructor.
	 * 
	 * @param tempDefect The defect we are processing
	 * @param tempRelease The release we are processing
	 * @param tempServ The server side operations object
	 * @param tempLep The log event processor used for communicating status
	 */
	public TrackCreatePre(String tempDefect, String tempRelease,
			ServiceOperations tempServ, 
			LogEventProcessor tempLep){
		super("Track Create", -1, tempLep, new MBStatus(null));
		serviceServer = tempServ;
		defect = tempDefect;
		release = tempRelease;		
		lep=tempLep;
	}
		

	/**
	 * Required method in this implementation as from the AbstractProcess.
	 * Always returns null.
	 * 
	 * @param stepToGet The step to get
	 * @param stepIteration
	 * @return ProcessStep
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration){
		return null;
	}
	
	/**
	 * This method will check the validity of a track create for a particular
	 * release
	 * @throws RemoteException
	 */
	public void runCheck() throws RemoteException {
		try {
			
			MBServiceClient bpsClient = serviceServer.getBPSServiceClient();
			String componentForDefect = bpsClient.getRetainComponentForAPAR(defect);
			
			//If we do not have a component associated to the defect, then we 
			//are free to make the create
			if (componentForDefect.trim().length() == 0)
				return;
			
			HashSet componenetsForRelease = 
				bpsClient.getRetainComponentsForRelease(release, serviceServer.getCmvcOperationsServer().getFamilyName());
			
			// On a mismatch the error lists all the release's components separated by commas, as
			// in "Release R is associated with A, B".
			if (!componenetsForRelease.contains(componentForDefect)) {
				String createError ="Track create not allowed:\n"+defect+
				" is associated with RETAIN component "+componentForDefect+
				"\nRelease "+release+" is associated with";
				Iterator relComps = componenetsForRelease.iterator();
				while (relComps.hasNext()) {
					createError = createError+" "+relComps.next();
					if (relComps.hasNext())
						createError=createError+",";
				} //end while for each component associated to the release
				// Rejections and lookup failures both reach the caller as RemoteException.
				throw new RemoteException(createError);
			} 

		} catch (MBBuildException mbe) {
			throw new RemoteException("Error checking track create validity:\n"+
					mbe.getUserMessage(), mbe);
		}
	}

}
