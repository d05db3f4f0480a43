package Build390;

import Build390.Mainframe.ReleaseInformation;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * One mainframe build server of the setup: host, port, user and account, plus the releases (with
 * their drivers) known on it for each library, as the release and driver list last reported them.
 */
public class MBMainframeInfo implements Serializable
{
    static final long serialVersionUID = 1111111111111111L;
    private String mainframeAddress;
    private String mainframePort;
    private String mainframeUsername;
    private String mainframeAccountInfo;
    /** library key (name@address) to the Vector of ReleaseInformation of that library */
    private Hashtable releasesByLibrary = new Hashtable();

    public MBMainframeInfo(String tempAddress, String tempPort, String tempUsername, String tempAccount)
    {
        mainframeAddress = tempAddress;
        mainframePort = tempPort;
        mainframeUsername = tempUsername;
        mainframeAccountInfo = tempAccount;
    }

    public String getMainframeAddress()
    {
        return mainframeAddress;
    }

    /** The port of the build server's MBSocket listener. */
    public String getMainframePort()
    {
        return mainframePort;
    }

    public String getMainframeUsername()
    {
        return mainframeUsername;
    }

    public void setMainframeUsername(String tempUsername)
    {
        mainframeUsername = tempUsername;
    }

    public String getMainframeAccountInfo()
    {
        return mainframeAccountInfo;
    }

    public void setMainframeAccountInfo(String tempAccount)
    {
        mainframeAccountInfo = tempAccount;
    }

    /** The releases known for the library, or null when none were listed yet. */
    public synchronized Set getReleaseSet(MBLibraryInfo libInfo)
    {
        Vector releases = (Vector) releasesByLibrary.get(getLibraryKey(libInfo));
        // The list is copied, so callers cannot change the stored releases. The LinkedHashSet
        // keeps the list order and drops duplicates by equals.
        return releases == null ? null : new LinkedHashSet(releases);
    }

    /** The release built from that library release, or null. */
    public ReleaseInformation getReleaseByCMVCName(String cmvcName, MBLibraryInfo libInfo)
    {
        return findRelease(cmvcName, true, libInfo);
    }

    /** The release of that MVS name, or null. */
    public ReleaseInformation getReleaseByMVSName(String mvsName, MBLibraryInfo libInfo)
    {
        return findRelease(mvsName, false, libInfo);
    }

    private synchronized ReleaseInformation findRelease(String name, boolean byCmvcName, MBLibraryInfo libInfo)
    {
        Vector releases = (Vector) releasesByLibrary.get(getLibraryKey(libInfo));
        // A null name, or a library with no list, always gives null.
        if (releases != null && name != null)
        {
            for (Iterator releaseIterator = releases.iterator(); releaseIterator.hasNext();)
            {
                ReleaseInformation oneRelease = (ReleaseInformation) releaseIterator.next();
                // The first match in list order wins.
                if (name.equals(byCmvcName ? oneRelease.getCmvcName() : oneRelease.getMvsName()))
                {
                    return oneRelease;
                }
            }
        }
        return null;
    }

    /** Adds a release of the library, replacing a release of the same MVS name. */
    public synchronized void addRelease(ReleaseInformation newRelease, MBLibraryInfo libInfo)
    {
        // This method is synchronized, so the lookup, removal and add happen as one step. The
        // nested synchronized lookup re-enters the same lock.
        Vector releases = (Vector) releasesByLibrary.get(getLibraryKey(libInfo));
        if (releases == null)
        {
            releases = new Vector();
            releasesByLibrary.put(getLibraryKey(libInfo), releases);
        }
        // A release with the same MVS name is replaced. The new one goes to the end of the list,
        // not into the old one's place.
        ReleaseInformation oldRelease = getReleaseByMVSName(newRelease.getMvsName(), libInfo);
        if (oldRelease != null)
        {
            releases.removeElement(oldRelease);
        }
        releases.addElement(newRelease);
    }

    /**
     * Forgets the releases of the library, before a new list is read. The reader holds this
     * object from the clear to the end of the refill, so no step run at once sees a part list.
     */
    public synchronized void clearReleases(MBLibraryInfo libInfo)
    {
        releasesByLibrary.remove(getLibraryKey(libInfo));
    }

    private static String getLibraryKey(MBLibraryInfo libInfo)
    {
        // A null library maps to one fixed key shared by all such calls.
        return libInfo == null ? "" : libInfo.getLibraryName() + "@" + libInfo.getLibraryAddress();
    }

    public String toString()
    {
        // Each field ends with CR LF, whatever the local line ending.
        return "     HOSTNAME : " + mainframeAddress + "\r\n"
               + "     PORT     : " + mainframePort + "\r\n"
               + "     UID      : " + mainframeUsername + "\r\n"
               + "     ACCT     : " + mainframeAccountInfo + "\r\n";
    }
}
