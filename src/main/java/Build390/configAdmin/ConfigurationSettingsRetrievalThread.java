/*
 * Loads the configuration settings for one release from a remote library operations server over
 * RMI and keeps them as nested tables. The constructor splits a family@address@port string. run
 * builds an SQL query for the release and its components, looks up the server stub and caches it,
 * runs the query and files each row under realm, section and key. run stores library and I/O
 * failures instead of throwing them, so once the thread ends a caller checks
 * getExceptionEncountered before trusting getSettingHash.
 */
package Build390.configAdmin;

import Build390.LibraryError;
import Build390.LibraryRMI.LibraryOperationsServerInterface;
import Build390.LogProcess.LogEventProcessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConfigurationSettingsRetrievalThread extends Thread implements Serializable {

    private String family = new String(),
    familyAddress = new String(),
    port = new String(),
    user = new String(),
    release = new String();

    /**
     * opServerHash caches stubs keyed by user@family across runs. settingHash maps realm to
     * section to key to value, so a row RELEASE, S, K, V is reached by getting RELEASE, then S,
     * then K.
     */
    private Hashtable opServerHash = new Hashtable(),
    settingHash = new Hashtable();

    private Exception exceptionEncountered = null;
    private transient LogEventProcessor lep = null;

    public ConfigurationSettingsRetrievalThread(String tempFam,
                                                String tempUser,
                                                String tempRelease,
                                                LogEventProcessor lep) {
        // tempFam needs at least three @-separated tokens; fewer makes nextToken throw
        // NoSuchElementException, and tokens past the third are ignored. With
        // codetest@config-host.example@1240 the family is codetest, the address
        // config-host.example and the port 1240.
        StringTokenizer tempToke = new StringTokenizer(tempFam, "@");
        family = tempToke.nextToken();
        familyAddress = tempToke.nextToken();
        port = tempToke.nextToken();
        user = tempUser;
        release = tempRelease;
        this.lep=lep;
    }

    public void run() {
        lep.LogSecondaryInfo("Debug:","ConfigurationSettingsRetrievalThread : run method");

        exceptionEncountered = null;
        // Each run starts a fresh table, so a caller holding the previous table keeps the old
        // data, and a failure before the query returns leaves the new table empty.
        settingHash = new Hashtable();

        try {
            // escape single quotes so the release name stays a literal in the query
            String quotedRelease = release == null ? null : release.replace("'", "''");
            // In SQL AND binds tighter than OR. This matches RELEASE rows linked to the release
            // name, or COMPONENT rows whose link is a component listed for that release in
            // releaseView. A null release is appended as the text null.
            String configQuery = new StringBuffer().append(
                    "SELECT bc.realm, bc.section, bc.configKey, bc.configValue")
                    .append(" FROM Build390Config bc, releaseView rv ")
                    .append(
                    "WHERE bc.realm='RELEASE' and bc.link='").append(quotedRelease).append("' ")
                    .append("or bc.realm='COMPONENT' and bc.link=rv.compName ")
                    .append("and rv.name='").append(quotedRelease).append("' ")
                    .toString();

            LibraryOperationsServerInterface famOpServer = getOpServer(family,
                    familyAddress,
                    port,
                    user);
            // The second argument is the library user and the third the local operating-system
            // login. Each returned row is a Vector whose first four elements are realm, section,
            // key and value, in SELECT order.
            Vector configSettings = famOpServer.executeQuery(configQuery,
                    user,
                    System.getProperty("user.name"));

            for (int i = 0; i < configSettings.size(); i++) {
                Vector currentRow = (Vector) configSettings.elementAt(i);
                String realm = (String) currentRow.elementAt(0);
                String section = (String) currentRow.elementAt(1);
                String configKey = (String) currentRow.elementAt(2);
                String configValue = (String) currentRow.elementAt(3);

                Hashtable realmHash = (Hashtable) settingHash.get(realm);
                if (realmHash == null) {
                    realmHash = new Hashtable();
                    settingHash.put(realm, realmHash);
                }

                Hashtable hashToUse = (Hashtable) realmHash.get(section);
                if (hashToUse == null) {
                    hashToUse = new Hashtable();
                    realmHash.put(section, hashToUse);
                }

                // A later row with the same realm, section and key overwrites the earlier value.
                // Hashtable rejects null keys and values, so a null column throws
                // NullPointerException out of run.
                hashToUse.put(configKey, configValue);
            }
        } catch (LibraryError le) {
            exceptionEncountered = le;
        } catch (IOException ioe) {
            // RemoteException is an IOException, so remote failures during the query land here.
            exceptionEncountered = ioe;
        }
    }

    private LibraryOperationsServerInterface getOpServer(String family,
                                                         String familyAddress,
                                                         String port,
                                                         String username) throws LibraryError {
        // construct server key
        String serverKey = new StringBuffer().append(username).append("@").append(family).toString();
        // check to see if a server has been cached
        LibraryOperationsServerInterface serverToUse = (LibraryOperationsServerInterface) opServerHash.get(
                serverKey);
        // if no server is cached, go out and get it.
        if (serverToUse == null) {
            String cmvcOpServerURL = new StringBuffer().append("rmi://").append(familyAddress).append(
                    ":").append(port).append("/").append(family.toLowerCase()).toString();
            try {
                serverToUse = (LibraryOperationsServerInterface)
                              Naming.lookup(cmvcOpServerURL);
                // Only a successful lookup is cached, so a failed one is tried again on the next
                // run.
                opServerHash.put(serverKey, serverToUse);
            } catch (MalformedURLException e) {
                throw new LibraryError(
                        new StringBuffer().append(
                        "A bad URL error occurred while attempting to connect to the configuration server at URL ").append(
                        cmvcOpServerURL).toString(),
                        e);
            } catch (NotBoundException nbe) {
                nbe.printStackTrace();
                throw new LibraryError("An error occurred attempting to connect to the configuration server because the service wasn't found", nbe);
            } catch (UnknownHostException uhe) {
                throw new LibraryError(new StringBuffer().append(
                        "An error occurred attempting to connect to the configuration server. The host ").
                        append(familyAddress).append(" was not found.").toString(), uhe);
            } catch (RemoteException re) {
                throw new LibraryError(new StringBuffer().append(
                        "An error occurred while attempting to connect to the configuration server. Check with your administrator.\n").
                        append(re.detail.getMessage()).toString(), (Exception) re.detail);
            }
        }
        return serverToUse;
    }

    /**
     * Null before any run and after a run that ended without a caught failure; otherwise it holds
     * the LibraryError or IOException that stopped the run.
     */
    public Exception getExceptionEncountered() {
        return exceptionEncountered;
    }

    public Hashtable getSettingHash() {
        return settingHash;
    }

    public void endRetrieval() {
    }

    /**
     * Replaces the transient logger with a new LogEventProcessor that has no listeners attached
     * here.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        lep = new LogEventProcessor();
    }

    /**
     * Calls run directly, so the retrieval happens on the main thread and the table is printed
     * once it ends.
     */
    public static void main(String args[]) {
        ConfigurationSettingsRetrievalThread temp = new ConfigurationSettingsRetrievalThread(
                "codetest@config-host.example@1240",
                "sampleuser",
                "erod2",
                new LogEventProcessor());
        temp.run();
        System.out.println(temp.getSettingHash());
    }
}
