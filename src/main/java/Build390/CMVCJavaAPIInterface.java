package Build390;

import com.ibm.sdwb.cmvc.client.api.ClientDefaults;
import com.ibm.sdwb.cmvc.client.api.Command;
import com.ibm.sdwb.cmvc.client.api.CommandResults;
import com.ibm.sdwb.cmvc.client.api.FamilyInfo;
import com.ibm.sdwb.cmvc.client.api.SessionData;

/**
 * Sets up the library's client API for a command (family, client defaults, login) and reads
 * its results.
 */
public class CMVCJavaAPIInterface
{
    /** The family libName@host@cmvcPort. */
    public static FamilyInfo getFamilyInfoObject(String libName, String host, String cmvcPortString) throws LibraryError
    {
        try
        {
            // trim lets a port with surrounding blanks parse. A null port string throws
            // NullPointerException, not LibraryError.
            return new FamilyInfo(libName, host, Integer.parseInt(cmvcPortString.trim()));
        }
        catch (NumberFormatException nfe)
        {
            // The NumberFormatException stays attached as the cause.
            throw new LibraryError("The library port " + cmvcPortString + " of " + libName + "@" + host + " is not a number", nfe);
        }
    }

    /** Commands run as libUser, by password when passwordAuth is set, in workPath (may be null). */
    public static ClientDefaults getClientDefaults(String libUser, boolean passwordAuth, String workPath)
    {
        return new ClientDefaults(libUser, passwordAuth, workPath);
    }

    /** Logs libUser in for the session; pw is null when the family authenticates by host. */
    public static void handleAuthentication(String osUser, String libUser, String pw, FamilyInfo familyInfo, SessionData sessionData)
    {
        // osUser and familyInfo are not read here; only the session's user and password are set.
        sessionData.setUser(libUser);
        sessionData.setPassword(pw);
    }

    /**
     * Returns the output of the command, or throws LibraryError with the library's message when
     * the command failed. The third argument is not used (callers pass null).
     */
    public static String checkCMVCResults(CommandResults results, Command cmd, Object unused) throws LibraryError
    {
        // Any nonzero return code counts as a failure, and stderr goes into the message.
        if (results.getReturnCode() != 0)
        {
            throw new LibraryError("The library command failed (rc=" + results.getReturnCode() + "): " + cmd + "\n" + results.getStderr());
        }
        return results.getStdout();
    }
}
