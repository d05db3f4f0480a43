/*
 * Part-level hold for an APAR, adding part name, part class and SMP/E statement text to the base
 * hold data. PartFormatter builds these from BPS hold data and, for KLMP holds, fills in the
 * statements and the joined hold text. The class supplies the DEFHOLD keywords and an output path
 * suffix, and treats two holds as equal when they share a hold type and a release/FMID entry.
 */
package Build390.Service.Holddata;

import java.util.Iterator;
import java.util.Set;

public class PartHoldInfo extends BaseHoldInfo {
	
	static final long serialVersionUID = 1111111111111111L;
	private String partName;
	private String partClass;	
	/**
	 * PartFormatter sets this only for KLMP holds, one statement per line with each ending in
	 * "\n".
	 */
	private String smpeStatements = "";	
	
	public PartHoldInfo(
			String aparName, 
	        String partName, 
			String partClass,
			String holdType,
	        Set fmidSet, 
			String holdText){
		
		super(aparName, holdType, fmidSet ,holdText);
		this.partName = partName;
		this.partClass = partClass;
	}
	//getters and setters
	public final String getPartName(){
		return partName;
	}

	public final String getPartClass(){
		return partClass;
	}
	
	
    /* String getSMPEStatements()
     * Description: This method returns the smpe statements for the
     *              hold text entity, or an empty string if none are set.
     * @return String
     */
	public final String getSMPEStatements(){
        // The setter may store null; the first read turns it back into "" and keeps it.
        if (smpeStatements == null)
            smpeStatements = "";
        return smpeStatements;
    }
	
    /* void setSMPEStatements(String smpeStatements)
     * Description: This method sets the smpe statement for the
     *              hold text entity.
     * @param String
     */
    public final void setSMPEStatements(String smpeStatements){
        this.smpeStatements = smpeStatements;
    }
	
	public String getPathSuffix(){
		// For APAR "A1" this gives "A1-PartHold".
		return getAparName() + "-" + "PartHold";
	}

	public String getAdditionalKeywordForDEFHOLDVerb(){
		// KLMP holds are defined as TYPE=APAR, all others as TYPE=PART; class "C" and part "N"
		// give "TYPE=PART, PARTNAME=C.N".
		if(isHoldTypeKLMP())
            return	"TYPE=APAR, PARTNAME=" + getPartClass() +"." + getPartName();
		else
            return	"TYPE=PART, PARTNAME=" + getPartClass() +"." + getPartName();
	}
	
	public String toString(){
		StringBuffer strb = new StringBuffer();
		strb.append(super.toString());
		strb.append(
				getPartName() + ", "  + getPartClass() +"\r\n");
		return strb.toString();
	}
	
	public boolean equals(Object obj){
		PartHoldInfo objInfo = (PartHoldInfo)obj;
		// Part name and class are not compared; one CMVCAndFMIDInfo common to both FMID sets is
		// enough after the hold types match.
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
    
	/**
	 * Linear scan that stops at the first element equal to the given entry.
	 */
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
