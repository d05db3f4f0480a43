package Build390.Utilities;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBLibrary;
import Build390.MBLibraryInfo;
import Build390.MBServiceClient;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.ServiceError;

public class GeneralServiceUtilities {
	private MBBuild build;
	private MBSetup setup;
	private MBServiceClient msc;
	private static final String COPYSENT = "COPYSENT";
	private LogEventProcessor lep;
	private MBStatus status;
	
	/**
	 * Constructor to initialize the build setup and check if the BPS setup
	 * is done.
	 * @param build
	 * @param s
	 * @param lep
	 * @throws MBBuildException
	 */
	public GeneralServiceUtilities(MBBuild build, MBStatus s, LogEventProcessor lep) throws MBBuildException {
		this.build = build;
		this.setup = build.getSetup();
		this.lep = lep;
		this.status = s;
		// Construction fails with a ServiceError when no service client can be obtained, so every
		// instance holds a non-null msc.
		if (!serviceIsSetup())
			throw new ServiceError("BPS setup is not done. Please do the setup and try  again.");
	}
	
	/**
	 * Check if BPS setup is done 
	 * @return true if a service client is available
	 */
	private boolean serviceIsSetup(){
		// An MBBuildException here is only logged; the null check below turns it into a false
		// result.
		try{
		this.msc = this.setup.getServiceClient();
		}catch(MBBuildException mbe){
			lep.LogException(mbe);
		}
		if(msc == null)
			return false;
		return true;
	}
	
	/**
	 * Checks if the driver is an Apar Delta driver, i.e. bps has an apar name for it
	 * @return true if an apar name was found
	 * @throws MBBuildException
	 */
	public boolean IsAparDeltaDriver() throws MBBuildException
	{
		MBLibraryInfo libInfo;
		// Called for its side effect only, before the current library info is read.
		this.setup.GetLibrary(lep);
		libInfo = setup.getCurrentLibraryInfo();
		String release = build.get_release();
		String aparName = null;
		String defect = build.get_driver(); 
		try {
			aparName = msc.getAparName(libInfo.getLibraryName(), release, defect);
		} catch (Exception e) {
			throw new ServiceError("Unable to retrieve apar name for the delta driver "
						+ defect
						+ " in "
						+ release
						+ " from bps." , e);
		}
		// An empty apar name means the driver is not an apar delta driver.
		if(aparName.length() < 1)
			return false;
		else
			return true;
	}
	
	/**
	 * 
	 * @return true if it's a COPYSENT driver
	 * @throws MBBuildException
	 */
	public boolean IsCOPYSENTDriver() throws MBBuildException
	{
		MBLibrary lib;
		lib = this.setup.GetLibrary(lep);
		// Both conditions must hold: the library is in service for this build and the driver name
		// matches COPYSENT ignoring case.
		if(lib.isInService(build)
			&& build.get_driver().toUpperCase().equals(GeneralServiceUtilities.COPYSENT))
			return true;
		return false;
	}
	
	/**
	 * Checks if a defect has been reported in bps for the apar
	 * @param apar
	 * @return true if a defect name was found
	 */
	public boolean IsDefectInBPSForApar(String apar) throws MBBuildException
	{
		String defectName = null;
		try{
			defectName = msc.getDefectNameForApar(apar);
		}catch(Exception e){
			// The cause is appended to the message as text rather than chained.
			throw new ServiceError("Defect Name for the Apar Delta driver could not be retrieved"+ e);
		}
		// An empty defect name means no defect is recorded for the apar.
		if(defectName.length() < 1)
			return false;
		return true;
	}

}
