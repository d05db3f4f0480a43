package Build390.Mainframe;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * A driver of a mainframe release: its name, release, base driver (for a delta driver), whether it
 * is a full driver, and the build types the driver report lists for it.
 */
public class DriverInformation implements Serializable
{
    /**
     * This value is part of the serialized form; changing it makes instances serialized earlier
     * unreadable.
     */
    static final long serialVersionUID = 1111111111111111L;
    private String name;
    /**
     * Stays null until ReleaseInformation.addDriver makes the driver part of a release.
     */
    private ReleaseInformation release = null;
    private DriverInformation baseDriver = null;
    /** the base drivers named explicitly for this driver, or null */
    private List explicitBaseChain = null;
    private boolean fullDriver = false;
    /**
     * Stays null until setBuildTypes is called, so callers of getBuildTypes must allow for null.
     */
    private List buildTypes = null;

    public DriverInformation(String tempName)
    {
        name = tempName;
    }

    public String getName()
    {
        return name;
    }

    public ReleaseInformation getRelease()
    {
        return release;
    }

    public void setReleaseInfomation(ReleaseInformation tempRelease)
    {
        release = tempRelease;
    }

    public DriverInformation getBaseDriver()
    {
        return baseDriver;
    }

    public void setBaseDriver(DriverInformation tempBase)
    {
        baseDriver = tempBase;
    }

    public List getExplicitBaseChain()
    {
        return explicitBaseChain;
    }

    public boolean isFullDriver()
    {
        return fullDriver;
    }

    public void setFull(boolean tempFull)
    {
        fullDriver = tempFull;
    }

    public List getBuildTypes()
    {
        return buildTypes;
    }

    public void setBuildTypes(Vector tempTypes)
    {
        // The Vector is stored as given, not copied, so later changes to it show here.
        buildTypes = tempTypes;
    }

    public String toString()
    {
        return name;
    }
}
