/*
 * Extends MBBuild, passing the prefix MultiPTF, and adds a rebuild flag and a set of PTF sets,
 * both read and written through plain accessors. getGeneralDirectoryHeader returns the fixed
 * MBConstants.PTFBUILDDIRECTORY value. toString lists only these two values and leaves out the
 * superclass text.
 */
package Build390.Info;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBConstants;

import java.util.Set;

/**
 * A PTFMultiSetInfo object contains the information that
 * describes the PTF sets that make up a multibuild,
 * and whether it is a rebuild.
 */
public class PTFMultiSetInfo extends MBBuild {
    static final long serialVersionUID = 1111111111111111L;
    private boolean rebuild = false;
    private Set ptfSets = null;
    public PTFMultiSetInfo (LogEventProcessor tempLep) throws MBBuildException {
        super("MultiPTF",tempLep);
    }
    public void setRebuild (boolean temp) {
	rebuild = temp;
    }
    public boolean getRebuild () {
	return rebuild;
    }
    public void setPTFSets (Set tempPTFSets) {
	ptfSets = tempPTFSets;
    }
    public Set getPTFSets () {
	return ptfSets;
    }
    public String getGeneralDirectoryHeader () {
        return MBConstants.PTFBUILDDIRECTORY;
    }
    public String toString (){
        String returnString = "PTFMultiSetInfo \n";
        returnString = returnString + "rebuild " + rebuild + "\n";
        returnString = returnString + "PTF sets" + "\n";
        // ptfSets stays null until setPTFSets is called. Calling toString on null would throw, so
        // this case appends the word null instead.
        if(ptfSets!=null)
            returnString = returnString + ptfSets.toString();
        else
                returnString = returnString + "null";
        return returnString;
    }   
}
