/*
 * Turns one APAR's hold data into AparHoldInfo records in a shared HoldInfoWrapper, then builds
 * per-FMID sync-verb records from them. Each format call resolves FMIDs through the FMIDHandler,
 * rewrites KLMP hold text, merges the FMIDs into cacheFMID and stores the hold. formatSyncInfo
 * reads cacheFMID and the wrapper's holds, so it has to run after every format call. It first
 * emits one PDTSyncInfo per cached FMID that has matching holds, then one per remaining FMID of
 * the applicable releases, including ALL.
 */
package Build390.Service.Holddata;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.MBStatus;

import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.subsystem.service390.HoldText;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("serial")
public final class AparFormatter extends BaseFormatter {

	static final long serialVersionUID = 1111111111111111l;

	/**
	 * The name of this class, for use in writing messages to the LogFile.
	 */ 
	private static final String CLASSNAME = "AparFormatter:";
	/**
	 * Holds cloned CMVCAndFMIDInfo entries merged per release across all format calls;
	 * formatSyncInfo reads it.
	 */
	private HashSet /*CMVCAndFMIDInfo*/ cacheFMID = new HashSet();
	public AparFormatter(String aparName, FMIDHandler handler,HoldInfoWrapper holdInfoWrapper, LogEventProcessor lep, MBStatus status) {
		super(aparName, handler, holdInfoWrapper, lep, status);
	}

	public void format(AparHoldData BPSHoldData) throws MBBuildException {
		final String METHODNAME = CLASSNAME + "format:";
		getLEP().LogSecondaryInfo("Debug", METHODNAME + "Entry");
		
		// Only the Specific and Common selections assign fmidSet.
		Set fmidSet = null;
		// Get common fmid/specific fmid
		if(BPSHoldData.getHoldSelectionAsString().equals("Specific")){
			fmidSet = this.handler.get(new HashSet(Arrays.asList(BPSHoldData.getRetRelSelection())), BPSHoldData.getRetCompName());
		} else if(BPSHoldData.getHoldSelectionAsString().equals("Common")) {
			Set fmidAll = new HashSet();
			fmidAll.add(HoldConstants.ALLFMIDS);
			fmidSet = new HashSet();
			// A common hold binds ALL to whichever release the applicable-release set's iterator
			// returns first.
			CMVCAndFMIDInfo cfinfo = new CMVCAndFMIDInfo((String)this.handler.getApplicableCMVCRels().iterator().next(), fmidAll);
			fmidSet.add(cfinfo);
		}
		if(!fmidSet.isEmpty()){
			/*
			 *  Set holdInfo
			 */
			AparHoldInfo aparHoldInfoObject = new AparHoldInfo(getAparName(), BPSHoldData.getHoldType(), fmidSet, getHoldTextArrayAsString(BPSHoldData.getHoldText()));
			// Runs before the hold is stored, so the stored text already carries the SMP/E
			// statements.
			checkKLMP(BPSHoldData, aparHoldInfoObject);
			// Clones the entries so later merges into the cache leave this hold's own fmidSet
			// unchanged.
			cacheFMIDSet(cacheFMID, fmidSet);
			holdInfoWrapper.createAparHoldInfo(aparHoldInfoObject);
		}
		
		getLEP().LogSecondaryInfo("Debug", METHODNAME + "Exit");
	}
	public void formatSyncInfo(String outputPath, MBSetup setup, HoldContext context) throws MBBuildException {
		MBLibraryInfo libraryInfo = setup.getCurrentLibraryInfo();
		String APAR_PREFIX = "A";

		Iterator iterFMID = cacheFMID.iterator();
		while(iterFMID.hasNext()){
			CMVCAndFMIDInfo cfinfo = (CMVCAndFMIDInfo)iterFMID.next();
			Set fmidset = cfinfo.getFMIDSet();
			Iterator iterfmidSet = fmidset.iterator();

			while(iterfmidSet.hasNext()){
				String singleFMID = (String)iterfmidSet.next();
				StringBuffer syncVerbBuffer = new StringBuffer();
				// count runs across both the apar-hold and part-hold loops, so two apar holds
				// followed by a P part hold give "A1=..., A2=..., A3=P, ".
				int count = 0;
				/*
				 * Syncinfo for aparholds
				 * */
				Iterator iter = getIndividualHoldSet().iterator();
				while(iter.hasNext()) {
					AparHoldInfo aparHoldInfo = (AparHoldInfo)iter.next();
					// isSyncFMID matches on the FMID string only, so the hold's release is not
					// compared.
					if(isSyncFMID(aparHoldInfo.getFMIDSet(), singleFMID))
					{
						syncVerbBuffer.append(APAR_PREFIX);
						count++;
						syncVerbBuffer.append(String.valueOf(count));
						syncVerbBuffer.append("=");
						syncVerbBuffer.append(aparHoldInfo.getHoldType());
						syncVerbBuffer.append(",");
						syncVerbBuffer.append(" ");
					}
				}  // while - aparholds
				/*
				 * Syncinfo for partholds
				 * */
				Iterator iter1 = holdInfoWrapper.getOnlyKLMPPartHolds().iterator();
				// To filter out duplicate M/P HOLDS while generating SYNCINFO of APAR/PTF records
				//flags to ignore M and P holds while generating SYNCINFO for APAR/PTF records
				boolean ignoreMHold = false;
				boolean ignorePHold = false;
				while(iter1.hasNext()) {
					// The buffer always starts with "A", so index 0 never holds M. Any M already
					// present, even from an apar hold type, skips later M part holds: after "A1=M,
					// " indexOf("M") is 3.
					ignoreMHold = (syncVerbBuffer.indexOf("M") > 0); // M already present in the SyncInfo, ignore further M holds
					ignorePHold = (syncVerbBuffer.indexOf("P") > 0);
					PartHoldInfo mpHoldInfo = (PartHoldInfo)iter1.next();
					if (((mpHoldInfo.getHoldType().equals("M") && !ignoreMHold) || (mpHoldInfo.getHoldType().equals("P") && !ignorePHold)) && isSyncFMID(mpHoldInfo.getFMIDSet(), singleFMID))
					{
						syncVerbBuffer.append(APAR_PREFIX);
						count++;
						syncVerbBuffer.append(String.valueOf(count));
						syncVerbBuffer.append("=");
						syncVerbBuffer.append(mpHoldInfo.getHoldType());
						syncVerbBuffer.append(",");
						syncVerbBuffer.append(" ");
					}
				}  // while - partholds

				// A record is written only if some hold matched, and its verb ends with the FMID,
				// for example "A1=K, A2=M, FMID=F1".
				if(syncVerbBuffer.length() >0 ){
					syncVerbBuffer.append("FMID="+singleFMID);
					PDTSyncInfo pdtSyncInfo = new PDTSyncInfo(cfinfo.getCMVCRelease(), libraryInfo.getLibraryName(), libraryInfo.getLibraryAddressMVSFormat(), getAparName(), singleFMID, 1);
					pdtSyncInfo.setSyncVerb(syncVerbBuffer.toString());
					holdInfoWrapper.createPDTSyncInfo(pdtSyncInfo);
				}
			} //while - fmidSet
		}  // while - iterFMID
		// The second pass covers FMIDs of the applicable releases that the first pass did not
		// reach.
		Set allFMIDs = this.handler.get(this.handler.getApplicableCMVCRels());
		Iterator iter1 = allFMIDs.iterator();
		
		while(iter1.hasNext()) {
			CMVCAndFMIDInfo singleInfo = (CMVCAndFMIDInfo) iter1.next(); 
			Set fmidset1 = singleInfo.getFMIDSet();
			// ALL is added to the set the handler returned and removed again once that release's
			// FMIDs are done.
			fmidset1.add(HoldConstants.ALLFMIDS);
			Iterator iterfmidSet1 = fmidset1.iterator();
			while(iterfmidSet1.hasNext()){
				String singleFID = (String)iterfmidSet1.next();
				// FMIDs present in the cache under any release were handled in the first pass and
				// are skipped here.
				if(!isSyncFMID(cacheFMID, singleFID)){
					boolean isAddedAKLMPPartHold = false;
					// Unlike the first pass, every FMID that reaches this point gets a record,
					// whether or not a hold matches it.
					PDTSyncInfo pdtSyncInfo1 = new PDTSyncInfo(singleInfo.getCMVCRelease(), libraryInfo.getLibraryName(), libraryInfo.getLibraryAddressMVSFormat(), getAparName(), singleFID, 1);
					StringBuffer syncVerbBuffer1 = new StringBuffer();
					int count1 = 0;
					// To filter out duplicate M/P HOLDS while generating SYNCINFO of APAR/PTF records
					//flags to ignore M and P holds while generating SYNCINFO for APAR/PTF records
					boolean ignoreMHold1 = false;
					boolean ignorePHold1 = false;
					Iterator iter2 = holdInfoWrapper.getOnlyKLMPPartHolds().iterator();
					while(iter2.hasNext()) {
						ignoreMHold1 = (syncVerbBuffer1.indexOf("M") > 0); // M already present in the SyncInfo, ignore further M holds
						ignorePHold1 = (syncVerbBuffer1.indexOf("P") > 0);
						PartHoldInfo mpHoldInfo = (PartHoldInfo)iter2.next();
						if (((mpHoldInfo.getHoldType().equals("M") && !ignoreMHold1) || (mpHoldInfo.getHoldType().equals("P") && !ignorePHold1)) && isSyncFMID(mpHoldInfo.getFMIDSet(), singleFID))
						{
							syncVerbBuffer1.append(APAR_PREFIX);
							count1++;
							syncVerbBuffer1.append(String.valueOf(count1));
							syncVerbBuffer1.append("=");
							syncVerbBuffer1.append(mpHoldInfo.getHoldType());
							syncVerbBuffer1.append(",");
							syncVerbBuffer1.append(" ");
							isAddedAKLMPPartHold = true;
						}
					}  // while - partholds
					// When no M or P part hold matched, the verb is just "FMID=F1", with no
					// numbered entries.
					if(isAddedAKLMPPartHold == false){
						pdtSyncInfo1.setSyncVerb("FMID="+singleFID);
					} else {
						syncVerbBuffer1.append("FMID="+singleFID);
						pdtSyncInfo1.setSyncVerb(syncVerbBuffer1.toString());
					} 
					holdInfoWrapper.createPDTSyncInfo(pdtSyncInfo1);
				}	
			}
			fmidset1.remove(HoldConstants.ALLFMIDS);
		}
		
	}
	
	/**
	 * For K, L, M or P holds, replaces the text with, for each HoldText, its SMP/E statements each
	 * followed by a newline, then its toString, with newlines only between entries: one statement
	 * each in two texts gives "s1\nt1\ns2\nt2".
	 */
	private void checkKLMP(AparHoldData holdFromBPS, AparHoldInfo oneAparHold){
		String tmpStr ="";
		if (oneAparHold.isHoldTypeKLMP()){
			HoldText[] baseholdText = holdFromBPS.getHoldText();
			for (int i=0; i!=baseholdText.length; i++){
				String[] tmpAray = baseholdText[i].getSMPEStatements();
				for(int n=0; n!=tmpAray.length; n++){
					tmpStr = tmpStr + tmpAray[n] + "\n";
				}
				tmpStr = tmpStr + baseholdText[i].toString() + (i + 1 != baseholdText.length ? "\n" : "");
			}
			oneAparHold.setHoldText(tmpStr);
			
		}
	}
	
	/**
	 * Returns a new HashSet built from the wrapper's apar holds.
	 */
	Set getIndividualHoldSet(){
		Set aparHoldSet = new HashSet(holdInfoWrapper.getOnlyAparHolds());
		

		return aparHoldSet;
	}


}
