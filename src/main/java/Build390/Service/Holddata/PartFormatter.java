package Build390.Service.Holddata;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.BPS.GetPartHoldsForCMVCRelease;

import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.subsystem.service390.HoldText;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Turns BPS part hold data into PartHoldInfo entries and writes one PART sync verb per FMID that
 * has part holds.
 */
public final class PartFormatter extends BaseFormatter{

	static final long serialVersionUID = 1111111111111111L;
	//classname needed in methodname
	private static final String CLASSNAME = "PartFormatter:";	
	//A set of unique CMVCRelease and fmid
	private Set cacheFMID = new HashSet();	

	public PartFormatter(String aparName, 
			FMIDHandler handler, 
			HoldInfoWrapper holdInfoWrapper, 
			LogEventProcessor lep, 
			MBStatus status){
		super(aparName, handler, holdInfoWrapper, lep, status);
	}
	/*
	MethodName - format
	input: BPS Hold data
	output: create part holds

	It is responsible for creating PartHoldInfo from BPS hold data
	First it gets the fmid for the CMVCRelease of the BPS hold data
	If set of fmid is not empty then it creates PartHoldInfo type and puts it in the wrapper by invoking the method createPartHoldInfo()
	If holdType is KLMP then retrieve the SMPE statements and part holdtext

	*/
	public void format(AparHoldData BPSHoldData) throws MBBuildException{

		final String METHODNAME = CLASSNAME + "format:";

		getLEP().LogSecondaryInfo("Debug", METHODNAME + "Entry");

        PartHoldInfo partHoldInfoObject = null;
		Set fmidSet;
		
            // The handler takes a set of releases, so the single CMVC release is wrapped in a
            // one-element set.
            HashSet tempSet = new HashSet();
            tempSet.add(BPSHoldData.getCmvcRelName());
            fmidSet = handler.get(tempSet);
            // Hold data whose CMVC release maps to no FMID is dropped with no entry created.
            if(fmidSet.isEmpty()==false){
                partHoldInfoObject = new PartHoldInfo(getAparName(),
                        BPSHoldData.getPartName(),
                        BPSHoldData.getClassName(),
                        BPSHoldData.getHoldType(),
                        fmidSet,
                        getHoldTextArrayAsString(BPSHoldData.getHoldText()));
                
                // Only KLMP holds carry SMP/E statements; their hold text is rebuilt from the raw
                // HoldText objects, replacing the text set in the constructor.
                if (partHoldInfoObject != null && partHoldInfoObject.isHoldTypeKLMP()){
                    
                    String tmpSmpe = "";
                    String tmpHoldText = "";
                    
                    HoldText [] baseholdText = BPSHoldData.getHoldText();
                    
                    for (int i = 0; i!=baseholdText.length;i++){
                        // getSMPEStatements may return null; that element then adds no statements,
                        // but its text is still appended.
                        String [] tmpAray = baseholdText[i].getSMPEStatements();
                        //check for null return
                        if (tmpAray != null)
                            for (int n = 0; n !=tmpAray.length;n++){
                                // Each statement ends with a newline, e.g. two statements "A" and
                                // "B" give "A\nB\n".
                                tmpSmpe = tmpSmpe + tmpAray[n]+ "\n";
                                
                            }
                            tmpHoldText = tmpHoldText + baseholdText[i].toString();
                    }
                    partHoldInfoObject.setSMPEStatements(tmpSmpe);
                    partHoldInfoObject.setHoldText(tmpHoldText);
                }                
                
                // Records the release/FMID pairs that produced a hold.
                cacheFMIDSet(cacheFMID, fmidSet);
                holdInfoWrapper.createPartHoldInfo(partHoldInfoObject);
            }
		
		getLEP().LogSecondaryInfo("Debug", METHODNAME + "Exit");
	}

	public void formatSyncInfo(String outputPath, MBSetup setup, HoldContext context) throws MBBuildException{

		MBLibraryInfo libraryInfo = setup.getCurrentLibraryInfo();
	
		// Covers every applicable CMVC release, not only those seen in format, so holds are
		// fetched per release here.
		Set allFMIDs = handler.get(handler.getApplicableCMVCRels()); 
		
		Iterator iterFMID = allFMIDs.iterator();
		while (iterFMID.hasNext()) {

			//get the cmvcrelease and fmidset for that cmvcrelease
			CMVCAndFMIDInfo cfinfo = (CMVCAndFMIDInfo) iterFMID.next();
			//compute the number of Part holds applicable for that fmid
			int count =0;

			StringBuffer syncVerbBuffer = new StringBuffer();

			Set fmidset = cfinfo.getFMIDSet();
			//run the part holds step for this cmvcrelease
			ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(getLEP(), getStatusHandler());
			GetPartHoldsForCMVCRelease getPartHolds = new GetPartHoldsForCMVCRelease(cfinfo.getCMVCRelease(), outputPath, setup, context, processWrapper);

			//set the applicable cmvc releases
			getPartHolds.setApplicableCMVCRels(handler.getApplicableCMVCRels());

			processWrapper.setStep(getPartHolds);
			// Runs the BPS step synchronously; its part hold set is read only after this returns.
			processWrapper.externalRun();

			Iterator iterfmidSet = fmidset.iterator();
			//iterate over fmids
			while (iterfmidSet.hasNext()) {
				String singleFMID  = (String)iterfmidSet.next();
				//start a fresh verb for each fmid
				count = 0;
				// Resets the shared buffer so one FMID's verb never carries entries from the
				// previous FMID.
				syncVerbBuffer.setLength(0);

				Set partHoldSet = getPartHolds.getPartHoldsSet();
				Iterator iter = partHoldSet.iterator();
				//iterate over parts
				while (iter.hasNext()) {
					PartHoldInfo partHoldInfo = (PartHoldInfo) iter.next();
					//if the hold type is not klmp and there exists a partholdinfo for that fmid
					//ie, its a part hold, then write out the sync info
					if (!partHoldInfo.isHoldTypeKLMP() && isSyncFMID(partHoldInfo.getFMIDSet(), singleFMID)) {
						// Builds entries numbered from 1 per FMID, e.g.
						// "P1=<holdType><class>.<part>, P2=..., ".
						syncVerbBuffer.append("P");
						count = count + 1;
						syncVerbBuffer.append((String.valueOf(count)));
						syncVerbBuffer.append("=");
						syncVerbBuffer.append(partHoldInfo.getHoldType());
						syncVerbBuffer.append(partHoldInfo.getPartClass());
						syncVerbBuffer.append(".");
						syncVerbBuffer.append(partHoldInfo.getPartName());
						syncVerbBuffer.append(",");
						syncVerbBuffer.append(" ");
					}
				}
				//if some part holds added in the sync info then create the PDT sync entry
				if(syncVerbBuffer.length()>0){
				    //now append the fmid so as to get the complete verb
					StringBuffer tempBuffer = new StringBuffer();
					tempBuffer.append("FMID=");
					tempBuffer.append(singleFMID);
					// Completes the verb, e.g. "P1=XXCLS.PARTA, FMID=HXX1234".
					syncVerbBuffer.append(tempBuffer.toString());
					
					//Creating PDTSyncInfo Object here (type 2 = PART)
					PDTSyncInfo pdtSyncInfo = new PDTSyncInfo(
						    	cfinfo.getCMVCRelease(),
								libraryInfo.getLibraryName(),
								libraryInfo.getLibraryAddressMVSFormat(),
						    	getAparName(),
						    	singleFMID,
								2);
					pdtSyncInfo.setSyncVerb(syncVerbBuffer.toString());									
					holdInfoWrapper.createPDTSyncInfo(pdtSyncInfo);
				}
			}

		}

	}

	/**
	 * Returns a copy, so callers cannot change the wrapper's own collection through it.
	 */
	Set getIndividualHoldSet(){
		Set partHoldSet = new HashSet(holdInfoWrapper.getOnlyPartHolds());
		return partHoldSet;
	}
}
