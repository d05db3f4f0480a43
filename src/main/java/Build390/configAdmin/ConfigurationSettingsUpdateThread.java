/*
 * Sends edited configuration settings for one release back to the library server over RMI on a
 * thread of its own. run looks up the server named by the library info, then makes one
 * updateConfigInformation call per realm in the realm-to-section table it was given. Each call
 * passes the library user, the local login, the password and the authentication mode. Lookup and
 * remote failures are stored rather than thrown, and a caller reads them from
 * getExceptionEncountered once the thread has ended.
 */
package Build390.configAdmin;

import Build390.LibraryRMI.LibraryOperationsServerInterface;
import Build390.MBLibraryInfo;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigurationSettingsUpdateThread extends Thread {

    private String release = new String();
    private Hashtable settingHash = new Hashtable();
    private Exception exceptionEncountered = null;
    private MBLibraryInfo libInfo = null;
    private String password = null;

    ConfigurationSettingsUpdateThread(MBLibraryInfo tempInfo,
                                                  String tempPass,
                                                  String tempRelease,
                                                  Hashtable tempHash) {
        libInfo = tempInfo;
        release = tempRelease;
        password = tempPass;
        // The table is kept by reference, so whatever it holds when run iterates it is what gets
        // sent.
        settingHash = tempHash;
    }

    public void run() {
        exceptionEncountered = null;

        // create the string used to reference the remote RMI object.
        LibraryOperationsServerInterface opServer=null;
        String familyAddress = libInfo.getLibraryAddress();
        String port = libInfo.getLibraryRMIPortAsString();
        // Unlike the retrieval thread, this uses the library name as given, not lower-cased, and
        // caches no stub, so each run does a fresh lookup.
        String cmvcOpServerURL = new StringBuffer().append("rmi://").append(
                familyAddress).append(":").append(port).append("/").append(
                libInfo.getLibraryName()).toString();
        try {
            // get the userid of the person on this machine.
            InetAddress.getLocalHost().getHostAddress();
            String userLogin = System.getProperty("user.name");
            opServer = (LibraryOperationsServerInterface) Naming.lookup(
                    cmvcOpServerURL);

            // Realms go out in Hashtable enumeration order, which is unspecified. If one call
            // fails, the realms before it are already updated and the rest are not sent.
            Enumeration realmEnum = settingHash.keys();
            while (realmEnum.hasMoreElements()) {
                String realm = (String) realmEnum.nextElement();
                Hashtable realmHash = (Hashtable) settingHash.get(realm);
                opServer.updateConfigInformation(realm,
                                                 release,
                                                 realmHash,
                                                 libInfo.getLibraryUsername(),
                                                 userLogin,
                                                 password,
                                                 libInfo.isUsingPasswordAuthentication());
            }
        }
        catch (MalformedURLException e) {
            exceptionEncountered=e;
        }
        catch (NotBoundException nbe) {
            exceptionEncountered=nbe;
        }
        catch (UnknownHostException uhe) {
            exceptionEncountered=uhe;
        }
        catch (RemoteException re) {
            // The cause is kept when it is an Exception, so callers see the server-side exception.
            // Otherwise the RemoteException itself is kept.
            exceptionEncountered = (re.detail instanceof Exception) ? (Exception) re.detail : re;
        }


    }

    public Exception getExceptionEncountered() {
        return exceptionEncountered;
    }
}
