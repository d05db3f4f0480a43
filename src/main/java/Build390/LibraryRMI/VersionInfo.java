package Build390.LibraryRMI;

import java.io.Serializable;

/**
 * The version of this client and of the library server it talks to, and whether they fit.
 */
public class VersionInfo implements Serializable
{
    /**
     * Both stay null until set, and while either is null the versions do not fit.
     */
    private String localVersion = null;
    private String remoteVersion = null;

    public void setLocalVersion(String localVersion)
    {
        this.localVersion = localVersion;
    }

    public void setRemoteVersion(String remoteVersion)
    {
        this.remoteVersion = remoteVersion;
    }

    /** Client and server fit when they are at the same version. */
    public boolean isCompatible()
    {
        // Only leading and trailing blanks are ignored: " 3.1" fits "3.1", but "3.1" does not fit
        // "3.1.0".
        return localVersion != null && remoteVersion != null && localVersion.trim().equals(remoteVersion.trim());
    }

    public String compatibleOrNotMessage()
    {
        if (isCompatible())
        {
            return "The client (version " + localVersion + ") and the library server (version " + remoteVersion + ") are compatible.";
        }
        // Also given when a version is unknown; it then shows as "null".
        return "The client (version " + localVersion + ") and the library server (version " + remoteVersion + ") are not compatible."
            + " Use a client of the server's version.";
    }

    public String toString()
    {
        return compatibleOrNotMessage();
    }
}
