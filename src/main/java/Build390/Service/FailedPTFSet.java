package Build390.Service;

import Build390.Info.AparInErrorInfo;
import Build390.MBPBuild;
import Build390.aparInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Snapshot of a failed MBP build's PTF set, linked both ways to the sets it depends on and the
 * sets that depend on it.
 */
public class FailedPTFSet
implements Serializable
{
    /**
     * Used for object persistence
     * 
     */
    static final long serialVersionUID = 4739949918189425820L;

    private aparInfo definingAPAR = null;
    private Vector includedAPARs = new Vector();
    private Vector prereqPTFS = new Vector();
    private Vector dependentPTFs = new Vector();

    // "PTF set" is the list of PTFs in the MBP
    private List ptfSet = new ArrayList();

    // if the set is the result of a parked/removed/etc build, the name of the removed PTFs
    private List deadPTFs = new ArrayList();

    // if the set is the result of a parked/removed/etc build, all the APARs contained in the original PTF
    private Set aparsFromPreviousPTFs = new HashSet();

    public FailedPTFSet(MBPBuild build)
    {
        definingAPAR = build.getDefiningApar();
        // The selected APARs are cloned so later changes to the build's vector do not alter this
        // set, but the PTF set list below is shared, not copied.
        includedAPARs = (Vector) build.getSelectedApars().clone();
        ptfSet = build.getPtfSet();

        // Only a parked/removed style build carries former PTFs; otherwise deadPTFs and
        // aparsFromPreviousPTFs stay empty, never null.
        if (build instanceof AparInErrorInfo)
        {
            AparInErrorInfo aeInfo = (AparInErrorInfo) build;
            deadPTFs = aeInfo.getFormerPTFList();
            aparsFromPreviousPTFs = aeInfo.getAparsOfOriginalPTF();
        }
    }

    private void addFailedPrereq(FailedPTFSet newPrereq)
    {
        // Skips self links and duplicates; contains and equals use object identity unless equals
        // is overridden, which this class does not do.
        if (!this.equals(newPrereq) & !prereqPTFS.contains(newPrereq))
        {
            prereqPTFS.addElement(newPrereq);
        }

    }

    public List getListOfFormerPTFs()
    {
        return deadPTFs;
    }

    public Vector getFailedPrereqPTFS()
    {
        return prereqPTFS;
    }

    public aparInfo getDefiningAPAR()
    {
        return definingAPAR;
    }

    // the APARs included in the PTF set
    public Vector getPTFAPARs()
    {
        return includedAPARs;
    }

    public List getPtfList()
    {
        return ptfSet;
    }

    public Set getAparsFromPreviousPTFs()
    {
        return aparsFromPreviousPTFs;
    }

    public Vector getDependentPTFs()
    {
        return dependentPTFs;
    }

    /**
     * Keeps the link two-way: this set records the dependent, and the dependent records this set
     * as a failed prereq. Dependents are not checked for duplicates.
     */
    public void addDependentPTF(FailedPTFSet newDependent)
    {
        dependentPTFs.addElement(newDependent);
        newDependent.addFailedPrereq(this);
    }
}
