package Build390.Mainframe;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A mainframe release: the library (CMVC) release it builds, its MVS name and high level
 * qualifier, and its drivers.
 */
public class ReleaseInformation implements Serializable
{
    static final long serialVersionUID = 1111111111111111L;
    private String cmvcName;
    private String mvsName;
    private String mvsHighLevelQualifier;
    private Vector drivers = new Vector();

    public ReleaseInformation(String tempCmvcName, String tempMvsName, String tempHLQ)
    {
        cmvcName = tempCmvcName;
        mvsName = tempMvsName;
        mvsHighLevelQualifier = tempHLQ;
    }

    public String getCmvcName()
    {
        return cmvcName;
    }

    public String getMvsName()
    {
        return mvsName;
    }

    public String getMvsHighLevelQualifier()
    {
        return mvsHighLevelQualifier;
    }

    /** The DriverInformation objects of the release. */
    public Collection getDrivers()
    {
        // This is the live Vector, not a copy. Code that iterates it should hold its lock, as
        // getDriverByName does, because addDriver may change it at the same time.
        return drivers;
    }

    /** The driver of that name, or null. */
    public DriverInformation getDriverByName(String driverName)
    {
        // Holding the lock keeps addDriver from changing the list during iteration, which would
        // make the fail-fast iterator throw ConcurrentModificationException.
        synchronized (drivers)
        {
            for (Iterator driverIterator = drivers.iterator(); driverIterator.hasNext();)
            {
                DriverInformation oneDriver = (DriverInformation) driverIterator.next();
                if (oneDriver.getName().equals(driverName))
                {
                    return oneDriver;
                }
            }
        }
        return null;
    }

    /**
     * Adds the driver, replacing one of the same name, and makes this its release. Steps run at
     * once add drivers, so the list is held (as Vector's own methods hold it) while it changes.
     */
    public void addDriver(DriverInformation newDriver)
    {
        synchronized (drivers)
        {
            // The same thread may take this lock again, so the lookup and the replacement form one
            // step: no other thread can add the same name in between.
            DriverInformation oldDriver = getDriverByName(newDriver.getName());
            if (oldDriver != null)
            {
                drivers.removeElement(oldDriver);
            }
            // Sets the back link so that getRelease on the driver returns this release.
            newDriver.setReleaseInfomation(this);
            drivers.addElement(newDriver);
        }
    }

    public String toString()
    {
        // Release R1 with HLQ BLD and MVS name REL1 prints "R1 (BLD.REL1)".
        return cmvcName + " (" + mvsHighLevelQualifier + "." + mvsName + ")";
    }
}
