/*
 * Extends MBPBuild with three more values: the set of APARs from the original PTF, the list of
 * former PTFs, and a flag for reusing numbers. Each value has a plain setter and getter with no
 * checks, and all three constructors only pass their arguments on to MBPBuild. toString writes a
 * header, then the superclass text, then the three values.
 */
package Build390.Info;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBPBuild;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * An AparInErrorInfo is an MBPBuild that also stores
 * the APARs of the original PTF, the former PTF list
 * and whether numbers are being reused.
 */
public class AparInErrorInfo extends MBPBuild {
    static final long serialVersionUID = 1111111111111111L;
    /**
     * Stays null until setAparsOfOriginalPTF is called. The caller's set is kept by reference, so
     * later changes the caller makes to it show here too.
     */
    private Set aparsFromOriginalPTF = null;
    private List ptfsFromEarlierSet = null;
    private boolean reusingNumbers = false;
    public AparInErrorInfo (LogEventProcessor lep) throws MBBuildException {
        super(lep);
    }
    public AparInErrorInfo (String IDPrefix, LogEventProcessor lep) throws MBBuildException {
	super(IDPrefix,lep);
    }
    public AparInErrorInfo (Hashtable valueSourceHash, LogEventProcessor lep) throws MBBuildException {
        super(valueSourceHash,lep);
    }
    public void setReusingNumbers (boolean reuseSetting) {
	reusingNumbers = reuseSetting;
    }
    public void setAparsOfOriginalPTF (Set aparSet) {
	aparsFromOriginalPTF = aparSet;
    }
    public void setFormerPTFList (List oldPTFList) {
	ptfsFromEarlierSet = oldPTFList;
    }
    public boolean isReusingNumbers () {
	return reusingNumbers; 
    }
    public Set getAparsOfOriginalPTF () {
	return aparsFromOriginalPTF;
    }
    public List getFormerPTFList () {
	return ptfsFromEarlierSet;
    }
    public String toString () {
	String buf = new String();
	buf = buf + "AparInErrorInfo\n";
	buf = buf + super.toString();
	buf = buf + "Reusing numbers =" + reusingNumbers + "\n";
	// Concatenation prints a null set or list as the word null, so this line does not fail before
	// the setters run.
	buf = buf + "Apars from original PTF set =" + aparsFromOriginalPTF + "\n";
	buf = buf + "Former PTF list =" + ptfsFromEarlierSet + "\n";
	return buf;
    }
}
