package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A PTF set: the APARs it closes (aparInfo objects), the APAR that defines it, its PDT, the PTFs
 * built for it (MBPTFInfo objects) and the ids of the PTF sets that must be built before it.
 */
public class MBPBuild extends MBBuild
{
    /**
     * A fixed serialVersionUID keeps serialized builds readable as long as the fields stay
     * compatible.
     */
    static final long serialVersionUID = 1111111111111111L;
    private Vector selectedApars = new Vector();
    private aparInfo definingApar = null;
    private String pdtName = null;
    private List ptfSet = null;
    /** build ids of the PTF sets this set needs */
    private Vector prereqPTFs = new Vector();

    public MBPBuild(LogEventProcessor lep) throws MBBuildException
    {
        // "P" is the id prefix of PTF set builds.
        super("P", lep);
    }

    public MBPBuild(String IDPrefix, LogEventProcessor lep) throws MBBuildException
    {
        super(IDPrefix, lep);
    }

    /**
     * Builds the set with prefix "P", then fills its fields from the hash.
     */
    public MBPBuild(Hashtable valueSourceHash, LogEventProcessor lep) throws MBBuildException
    {
        super("P", lep);
        initializeFields(valueSourceHash);
    }

    public String getGeneralDirectoryHeader()
    {
        return MBConstants.PTFBUILDDIRECTORY;
    }

    public Vector getSelectedApars() { return selectedApars; }
    public void setSelectedApars(Vector apars) { selectedApars = apars; }
    public aparInfo getDefiningApar() { return definingApar; }
    public void setDefiningApar(aparInfo apar) { definingApar = apar; }
    public String getPdtName() { return pdtName; }
    public void setPdtName(String name) { pdtName = name; }
    public List getPtfSet() { return ptfSet; }
    public void setPtfSet(List ptfs) { ptfSet = ptfs; }
    /**
     * prereqPTFs must not be null, since both prereq checks iterate over it.
     */
    public void setPrereqPTFs(Vector prereqs) { prereqPTFs = prereqs; }

    /** true when every prereq PTF set is among the completed build ids. */
    public boolean isPrereqsSatisfied(Set completedIds)
    {
        // With no prereqs this is always true. The ids in the set must be equal (by equals) to the
        // Vector's elements.
        return completedIds.containsAll(prereqPTFs);
    }

    /** true when a prereq PTF set is among the broken build ids. */
    public boolean isPrereqPTFBroken(Set brokenIds)
    {
        // Returns at the first broken prereq. With no prereqs the answer is false.
        for (Iterator prereqIterator = prereqPTFs.iterator(); prereqIterator.hasNext();)
        {
            if (brokenIds.contains(prereqIterator.next()))
            {
                return true;
            }
        }
        return false;
    }

    public String toString()
    {
        String buf = "MBPBuild Object\n" + super.toString();
        // A null defining APAR prints as "null" instead of failing.
        buf += "defining apar = " + (definingApar == null ? null : definingApar.getName()) + "\n";
        buf += "pdt = " + pdtName + "\n";
        buf += "prereq PTF sets = " + prereqPTFs + "\n";
        buf += "PTFs = " + ptfSet + "\n";
        return buf;
    }
}
