package Build390.Service.Holddata;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.MBStatus;

import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.subsystem.service390.HoldText;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * Root class for all the formatter class.
 */

@SuppressWarnings("serial")
public abstract class BaseFormatter  implements Serializable {
	/**
	 * The serialization version of this class.
	 */ 
	static final long serialVersionUID = 1111111111111111l;
	
	/**
	 * The name of this class, for use in writing messages to the LogFile.
	 */ 
	private static String CLASSNAME = "BaseFormatter:";
	
	/**
	 * Handle to the LEP object which controls the logging of messages for this
	 * app.
	 */
	private transient LogEventProcessor lep;

	/**
	 * Handle to the status object which allows to log in status table
	 */
	private transient MBStatus status;
	
	/**
	 * Holds apar name.
	 */
	private String aparName;
	
	/**
	 * Holds the wrapper
	 */
	HoldInfoWrapper holdInfoWrapper = null;

	/**
	 * Holds the FMIDHandler
	 */
	transient FMIDHandler handler = null;

	/**
	 * This method formats the Part hold,Apar hold or Version Hold
	 */
	public abstract void format(AparHoldData holdData) throws MBBuildException;
	
	
	/**
	 * Formats the SyncInfo for any part associated with it. 
	 */

	public abstract void formatSyncInfo(String outputPath, MBSetup setup, HoldContext context) throws MBBuildException;
	
	/*All sub-class will implement this method.
	These're used in Apar Hold.
	*/
	abstract Set getIndividualHoldSet();

	/**
	 * Constructor
	 */
	public BaseFormatter(String aparName, FMIDHandler handler,  HoldInfoWrapper holdWrapper, LogEventProcessor lep, MBStatus status) {
		this.lep = lep;
		this.status = status;
		this.handler = handler;
		this.holdInfoWrapper = holdWrapper;
		this.aparName = aparName;
	}

	final LogEventProcessor getLEP(){
		return lep;
	}
	
	final MBStatus getStatusHandler(){
		return status;
	}
	
	final String getAparName(){
		return aparName;
	}
	
	/**
	 * Merges clones of each entry into cacheFMID, one entry per CMVC release.
	 */
	void cacheFMIDSet(Set cacheFMID, Set fmidSet){
		getLEP().LogSecondaryInfo("DEBUG:", CLASSNAME+"cacheFMIDSet:entry");
		int i = -1;
		Iterator iterFMID = fmidSet.iterator();
		
		while(iterFMID.hasNext()){
			CMVCAndFMIDInfo newFMID = (CMVCAndFMIDInfo)iterFMID.next();
			addOnlyNonCachedEntry((CMVCAndFMIDInfo)newFMID.clone(), cacheFMID);
		}
		getLEP().LogSecondaryInfo("DEBUG:", CLASSNAME+"cacheFMIDSet:exit");
	}
	
	private void addOnlyNonCachedEntry(CMVCAndFMIDInfo newEntry, Set cacheFMID){
		Iterator cacheFMIDIter = cacheFMID.iterator();
		
		while(cacheFMIDIter.hasNext()){
			CMVCAndFMIDInfo chkCFInfo = (CMVCAndFMIDInfo)cacheFMIDIter.next(); 
			// If the release is already cached, its FMIDs are merged into that entry. FMIDs are
			// trimmed before they are added.
			if(newEntry.getCMVCRelease().equals(chkCFInfo.getCMVCRelease())){
				Iterator newEntryFMIDSetIter = newEntry.getFMIDSet().iterator();
				while(newEntryFMIDSetIter.hasNext()){
					String singleCachedFMID = ((String)newEntryFMIDSetIter.next()).trim();
					if(!chkCFInfo.getFMIDSet().contains(singleCachedFMID)){
						chkCFInfo.getFMIDSet().add(singleCachedFMID);
					}
				}
				return;
			}
		}
		// First time this release is seen, so the clone itself goes into the cache.
		cacheFMID.add(newEntry);
	}

	/*
	 * This method returns true if FMIDSet and singleFMID overlaps.
	 * */
	boolean isSyncFMID(Set FMIDSet, String singleFMID){
		Iterator iter = FMIDSet.iterator();
		
		while(iter.hasNext()){
			CMVCAndFMIDInfo cmvcAndFmid = (CMVCAndFMIDInfo)iter.next();
			if (cmvcAndFmid.getFMIDSet().contains(singleFMID)) {
				return true;
			}
		}
		return false;
	} // isSyncFMID
	
	/**
	 * This method receives an array of HoldText Objects and returns the
	 * concatenated string of all the objects.
	 * 
	 * @param holdTextArray
	 *            HoldText array
	 * @return Concatenated String.
	 */
	final String getHoldTextArrayAsString(HoldText[] holdTextArray) {
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < holdTextArray.length; i++) {
			temp.append(holdTextArray[i]);
			// The buffer is non-empty after any append, so a newline follows every element, the
			// last one too.
			if (temp.length() > 0) {
				temp.append("\n");
			}
		}
		return temp.toString();
	}

}
