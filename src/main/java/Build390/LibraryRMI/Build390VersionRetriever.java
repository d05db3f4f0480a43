/*
 * Holds one VersionInfo, filled by retrieveLocalVersion and retrieveRemoteVersion, plus a verified
 * flag that only setVerified changes, so whoever compares the versions must set it.
 */
package Build390.LibraryRMI;

import Build390.LibraryError;
import Build390.MBConstants;

import java.rmi.RemoteException;

/**
 * Reads this client's version and the library server's, once until told to check again.
 */
public class Build390VersionRetriever
{
    private VersionInfo versionInfo = new VersionInfo();
    private boolean verified = false;

    public boolean hasVerified()
    {
        return verified;
    }

    public void setVerified(boolean verified)
    {
        this.verified = verified;
    }

    public void retrieveLocalVersion()
    {
        versionInfo.setLocalVersion(MBConstants.getProgramVersion());
    }

    public void retrieveRemoteVersion(LibraryOperationsServerInterface server) throws LibraryError
    {
        try
        {
            versionInfo.setRemoteVersion(server.getServerVersion());
        }
        catch (RemoteException re)
        {
            // A failed remote call becomes a LibraryError and leaves the remote version as it was.
            throw new LibraryError("The version of the library server could not be read", re);
        }
    }

    public VersionInfo getVersionInfo()
    {
        // The same object is returned every time, so a later retrieve updates what callers already
        // hold.
        return versionInfo;
    }
}
