/*
 * FMID-level hold with no part data, created by VersionFormatter from a release and component
 * lookup. Its DEFHOLD keyword is fixed at TYPE=FMID and its path suffix is "<apar>-VersionHold".
 * Equality uses the hold type plus any shared CMVCAndFMIDInfo.
 */
package Build390.Service.Holddata;

import java.util.Iterator;
import java.util.Set;

public class VersionHoldInfo extends BaseHoldInfo {

	static final long serialVersionUID = 1111111111111111L;
	
	public VersionHoldInfo(String aparName, 
			String VersholdType, 
			Set fmidSet, 
			String VersholdText){
		
		super(aparName, VersholdType, fmidSet, VersholdText);
	}
	
	public String getAdditionalKeywordForDEFHOLDVerb(){
		return "TYPE=FMID";
	}

	public String getPathSuffix(){
		return getAparName() + "-" + "VersionHold";
	}

	/**
	 * Each entry of this set is searched in the other's, so cost grows with the product of the two
	 * set sizes.
	 */
	public boolean equals(Object obj){
		VersionHoldInfo objInfo = (VersionHoldInfo)obj;
		boolean isEquals = getHoldType().equals(objInfo.getHoldType());
        if(!isEquals) return false;
        
		Set tempSet = objInfo.getFMIDSet();
		Iterator iter = getFMIDSet().iterator();
		while(iter.hasNext()){
			CMVCAndFMIDInfo cmvcAndFmid = (CMVCAndFMIDInfo)iter.next();
			boolean testit = isEqual(cmvcAndFmid,tempSet);
			if (testit){
				return true;
			}
		}
		return false;
	}

	private boolean isEqual(CMVCAndFMIDInfo cmvcAndfmid, Set fmidset){
		Iterator iter = fmidset.iterator();
		while(iter.hasNext()){

			CMVCAndFMIDInfo cmvcAndfmidtemp = (CMVCAndFMIDInfo)iter.next();

			boolean testit = cmvcAndfmid.equals(cmvcAndfmidtemp);
			if (testit){
				return testit;
			}
		}
		return false;		
	}
}
