package Build390.Service.Holddata;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.MBStatus;

import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Turns BPS version hold data into VersionHoldInfo entries and writes a VERSION sync verb for
 * every applicable FMID.
 */
public final class VersionFormatter extends BaseFormatter{

	static final long serialVersionUID = 1111111111111111L;	
	//classname needed in methodname
	private static final String CLASSNAME = "VersionFormatter:";
	//A set of unique CMVCRelease and fmid
	private Set cacheFMID = new HashSet();
				
	public VersionFormatter(String aparName, 
							FMIDHandler handler, 
							HoldInfoWrapper holdInfoWrapper, 
							LogEventProcessor lep, 
							MBStatus status){
		super(aparName, handler, holdInfoWrapper, lep, status);
	}		

	/*
	MethodName - format
	input: AparHoldData  
	output: create version holds

	It is responsible for creating VersionHoldInfo from BPS hold data
	First it gets the fmid for the RETAIN release and RETAIN Component of the bps holddata
	If set of fmid is not empty then it creates VersionHoldInfo type and puts it in the wrapper by invoking the method createVersionHoldInfo()
	*/
	 public void format(AparHoldData BPSHoldData) throws MBBuildException{
		
		final String METHODNAME = CLASSNAME + "format:";

		getLEP().LogSecondaryInfo("Debug", METHODNAME + "Entry");

		Set fmidSet;
		
                // FMIDs are looked up by RETAIN release and RETAIN component rather than CMVC
                // release.
                HashSet tempSet1 = new HashSet();
                tempSet1.add(BPSHoldData.getRetRelName());
                fmidSet = handler.get(tempSet1, BPSHoldData.getRetCompName());
                if(fmidSet.isEmpty()==false)
					{
					    VersionHoldInfo versionHoldInfoObject = new VersionHoldInfo(getAparName(),
								BPSHoldData.getHoldType(),
								fmidSet,
								getHoldTextArrayAsString(BPSHoldData.getHoldText()));

							// Must run before formatSyncInfo: only FMIDs cached here get verbs
							// listing version holds, and every other FMID gets a bare "FMID="
							// verb.
							cacheFMIDSet(cacheFMID, fmidSet);
							holdInfoWrapper.createVersionHoldInfo(versionHoldInfoObject);
					}
		
		getLEP().LogSecondaryInfo("Debug", METHODNAME + "Exit");
	}
	
	public void formatSyncInfo(String outputPath, MBSetup setup, HoldContext context) throws MBBuildException{
		
			 MBLibraryInfo libraryInfo = setup.getCurrentLibraryInfo();

			 // Iterates only the pairs cached by format, so calling this before format leaves only
			 // the fallback verbs below.
			 Iterator iterFMID = cacheFMID.iterator();
			 while (iterFMID.hasNext()) {

			 	//get the cmvcrelease and fmidset for that cmvcrelease
			 	CMVCAndFMIDInfo cfinfo = (CMVCAndFMIDInfo) iterFMID.next();

   			 	int count = 0;

			 	StringBuffer syncVerbBuffer = new StringBuffer();

				//get the fmids for that cmvcrelease
				Set fmidset = cfinfo.getFMIDSet();

				Iterator iterfmidSet = fmidset.iterator();
				while (iterfmidSet.hasNext()) {
					String singleFMID  = (String)iterfmidSet.next();
					//start a fresh verb for each fmid
					count = 0;
					syncVerbBuffer.setLength(0);

					Iterator iter = getIndividualHoldSet().iterator();
					while (iter.hasNext()) {
						VersionHoldInfo versionHoldInfo = (VersionHoldInfo) iter.next();
						if (isSyncFMID(versionHoldInfo.getFMIDSet(), singleFMID)) {
							// Numbered from 1 per FMID, e.g. "V1=<holdType>, V2=<holdType>,
							// FMID=HXX1234".
							syncVerbBuffer.append("V");
							count = count + 1;
							syncVerbBuffer.append((String.valueOf(count)));
							syncVerbBuffer.append("=");
							syncVerbBuffer.append(versionHoldInfo.getHoldType());
							syncVerbBuffer.append(",");
							syncVerbBuffer.append(" ");
						}
					}
					//if some version holds added in the sync info then create the PDT sync entry
					if(syncVerbBuffer.length()>0){
					    StringBuffer tempBuffer = new StringBuffer();
						tempBuffer.append("FMID=");
						tempBuffer.append(singleFMID);
						syncVerbBuffer.append(tempBuffer.toString());						
						
					//Creating PDTSyncInfo Object here (type 3 = VERSION)
						PDTSyncInfo pdtSyncInfo = new PDTSyncInfo(
							    	cfinfo.getCMVCRelease(),
									libraryInfo.getLibraryName(),
									libraryInfo.getLibraryAddressMVSFormat(),
							    	getAparName(),
							    	singleFMID,
									3);
						pdtSyncInfo.setSyncVerb(syncVerbBuffer.toString());
						holdInfoWrapper.createPDTSyncInfo(pdtSyncInfo);
					}
				}
			 }

			 //for every applicable fmid without version holds, write a sync verb holding only the fmid
			    Set allFMIDs = handler.get(handler.getApplicableCMVCRels());
			    Iterator iter = allFMIDs.iterator();
				while (iter.hasNext()) {
					CMVCAndFMIDInfo singleInfo = (CMVCAndFMIDInfo)iter.next();
					Set fmidset = singleInfo.getFMIDSet();					
					
					Iterator iterfmidSet = fmidset.iterator();
					while (iterfmidSet.hasNext()) {
						String singleFID = (String)iterfmidSet.next();
						
						if(!isSyncFMID(cacheFMID, singleFID)){
							PDTSyncInfo pdtSyncInfo = new PDTSyncInfo(
						    	singleInfo.getCMVCRelease(),
								libraryInfo.getLibraryName(),
								libraryInfo.getLibraryAddressMVSFormat(),
						    	getAparName(),
						    	singleFID,
								3);
							StringBuffer syncVerbBuffer = new StringBuffer();
							syncVerbBuffer.append("FMID=");
							syncVerbBuffer.append(singleFID);
							pdtSyncInfo.setSyncVerb(syncVerbBuffer.toString());
							holdInfoWrapper.createPDTSyncInfo(pdtSyncInfo);
						}
					}
				}
			
		}


	/**
	 * Returns a copy of the wrapper's version holds, rebuilt on each call.
	 */
	Set getIndividualHoldSet(){		
		Set versionHoldSet = new HashSet(holdInfoWrapper.getOnlyVersionHolds());
		return versionHoldSet;		
	}
}
