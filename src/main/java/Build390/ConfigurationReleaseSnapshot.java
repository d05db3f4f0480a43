/*
 * Answers release and component configuration lookups from a single snapshot of one release's
 * settings, which is fetched on first use and then read from memory. takeSnapshot keeps a nested
 * table of realm, then section, then upper-cased keyword. The getters ignore their server and
 * release arguments and use the family, user and release that were given to the constructor.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.configAdmin.ConfigurationSettingsRetrievalThread;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

// This configuration access object reads from a snapshot of the configuration information for
// the passed in release.
public class ConfigurationReleaseSnapshot implements Serializable, ConfigurationAccess, MBStop {
	
	/**
	 * Fixed stream identifier, so that saved snapshots keep deserializing while this value is
	 * unchanged.
	 */
	static final long serialVersionUID = -1835765476803925921L;

	Hashtable configHash = null; // This hashtable contains the configuration information from the server
								 // when it is requested.
	ConfigurationSettingsRetrievalThread getSettings = null;
	
	String family;
	String username;
	String release;
	
    // Log event processor; transient, so it is recreated after deserialization.
    transient private LogEventProcessor lep = null;

	
	/**
	 * The family must contain an @, because the text after its last @ is replaced by the port; for
	 * example, codetest@host with port 31415 becomes codetest@31415.
	 */
	public ConfigurationReleaseSnapshot(String fam, String user, String port, String rel, LogEventProcessor lep) {
		family = fam;
		username = user;
		release = rel;
		int lastSign = fam.lastIndexOf("@");
		family = new StringBuffer().append(fam.substring(0, lastSign)).append("@").append(port).toString();
		this.lep = lep;
	}
	public String getReleaseConfigurationSetting(String tempFam, String tempAddr, String tempPort, String tempUser, String tempRel, String section, String keyword) throws LibraryError {
		if (MBClient.isConfigEnabled()) {
			takeSnapshot();
			
			Hashtable relHash = (Hashtable)configHash.get("RELEASE");
			if (relHash != null) {
				Hashtable sectionHash = (Hashtable)relHash.get(section);
				if (sectionHash != null) {
					// The section is matched exactly, but the keyword is upper-cased.
					return (String)(sectionHash.get(keyword.toUpperCase()));
				}
			}
		}
		return null;
	}
	public String getComponentConfigurationSetting(String tempFam, String tempAddr, String tempPort, String tempUser, String tempRel, String section, String keyword) throws LibraryError {
		if (MBClient.isConfigEnabled()) {
			takeSnapshot();
			
			Hashtable compHash = (Hashtable)configHash.get("COMPONENT");
			if (compHash != null) {
				Hashtable sectionHash = (Hashtable)compHash.get(section);
				if (sectionHash != null) {
					return (String)(sectionHash.get(keyword.toUpperCase()));
				}
			}
		}
		return null;
	}
	
	public void takeSnapshot() throws LibraryError {
		// Fetches only while no snapshot is held, so later calls reuse the first successful
		// result.
		if ((configHash == null)&(MBClient.isConfigEnabled())) {
			getSettings = new ConfigurationSettingsRetrievalThread(family, username, release, lep);
			getSettings.run();
			// While getSettings is set, stop can end the retrieval.
			if (getSettings.getExceptionEncountered() != null) {
				throw new LibraryError("An error occured when retrieving the Build/390 configuration information " + 
										"for the release specified, contact your Build/390 administrator", 
										getSettings.getExceptionEncountered());
			}
			// The hash is kept only when no error occurred, so a failed retrieval is tried again
			// by the next call.
			configHash = getSettings.getSettingHash();
			getSettings = null;
		}
	}
	public Hashtable getConfigHash() throws LibraryError {
		if (MBClient.isConfigEnabled()) {
			takeSnapshot();
		}
		return configHash;
	}
	
	public void stop() {
		if (getSettings != null) {
			getSettings.endRetrieval();
		}
	}
    /**
     * Restores the fields and creates a new log processor, because the transient one is not saved.
     */
    private void readObject(ObjectInputStream in)
         throws IOException, ClassNotFoundException {
        in.defaultReadObject();

    	lep = new LogEventProcessor();
    }
}
