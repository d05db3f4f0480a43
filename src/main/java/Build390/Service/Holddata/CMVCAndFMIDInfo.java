/*
 * Pairs a release name with a set of FMID strings. The set is held and returned by reference, so
 * callers that add to it change this object. clone copies the set instead, and equals treats two
 * entries as equal when their FMIDs overlap.
 */
package Build390.Service.Holddata;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Bean class; 
 * Keep Release and its relative FMID list.
 */
@SuppressWarnings("serial")
public class CMVCAndFMIDInfo implements Cloneable,Serializable{

	/**
	 * Field SerialVersionUID
	 */
	static final long serialVersionUID = 4563299049913156496L;

	/**
	 * Field cmvcRelease
	 */
	private String cmvcRelease = null;

	/**
	 * Field FMID
	 */
	private Set /*String*/ FMID = null;
	
	/**
	 * Method CMVCAndFMIDInfo
	 *
	 *
	 */
	public CMVCAndFMIDInfo(String cmvcRelease, Set /*String*/ FMID) {
		this.cmvcRelease = cmvcRelease;
		this.FMID = FMID;
	}

	/**
	 * Method getFMIDSet
	 */
	public Set /*String*/ getFMIDSet() {
		return this.FMID;
	}

	/**
	 * Method getCMVCRelease
	 */
	public String getCMVCRelease() {
		return this.cmvcRelease;
	}
	
	/**
	 * clone it.
	 */
	@SuppressWarnings("unchecked")
	protected Object clone(){
		// The cast requires the FMID set to be a HashSet, otherwise it throws ClassCastException.
		return new CMVCAndFMIDInfo(this.cmvcRelease, (HashSet)((HashSet)this.FMID).clone());
	}
	
	public boolean equals( Object obj ) 
    {   
	    CMVCAndFMIDInfo cmvcAndfmid = (CMVCAndFMIDInfo) obj;
	    boolean isequal = false;
		
	    Iterator iter = FMID.iterator();
		while(iter.hasNext()) {
			String singleFMID = (String)iter.next();
			if (cmvcAndfmid.getFMIDSet().contains(singleFMID)) {
				isequal = true;
				break;
			}
		}
		
        // Equal means the same release and at least one shared FMID: {A,B} and {B,C} match. An
        // empty FMID set never matches, not even itself.
        return ((cmvcRelease.equals(cmvcAndfmid.getCMVCRelease())) && isequal); 
    }

	public String toString() {
		final StringBuffer strb = new StringBuffer();
		strb.append("CMVC<" + this.cmvcRelease + ">, FMID=" + this.FMID);
		return strb.toString();
	}
}
