/*
 * Fetches release-level and component-level configuration values from a remote library server over
 * RMI and caches each answer for ten minutes. Both getters return null at once when MBClient
 * reports configuration disabled. Otherwise they check a timestamp for the cache key, and only on
 * a miss or an expired entry do they ask the server through the stub that getOpServer supplies.
 * Release values come from getConfigInformation, and component values come from a SQL query sent
 * to executeQuery.
 */
package Build390;

import Build390.LibraryRMI.LibraryOperationsServerInterface;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ConfigurationRealTime implements ConfigurationAccess, MBStop {
	/**
	 * Holds remote stubs keyed by username@family@address; getOpServer fills it on first use, and
	 * the shown code never removes entries.
	 */
	Hashtable opServerHash = new Hashtable();
	/**
	 * Holds the last non-null answer for each cache key; timeOfBuffering records when each key was
	 * last asked of the server, even if the answer was null.
	 */
	Hashtable bufferedValues = new Hashtable();
	Hashtable timeOfBuffering = new Hashtable();
	/**
	 * Cache lifetime in milliseconds; 600000 ms is ten minutes.
	 */
	private static final long cachedDataExpirationLength = 600000;
	public ConfigurationRealTime() {
		opServerHash = new Hashtable();
	}
	public String getReleaseConfigurationSetting(String family, String familyAddress, String port, String username, String release, String section, String keyword) throws LibraryError {
		if (MBClient.isConfigEnabled()) {
			// The key runs the realm prefix, family, address, release, section and keyword
			// together; port and username are not part of it, so calls that differ only in those
			// share one entry.
			String cacheKey = new StringBuffer().append("RELEASE:").append(family).append(familyAddress).append(release).append(section).append(keyword).toString();
			Date currentTime = new Date();
			Date cacheTime = (Date)timeOfBuffering.get(cacheKey);
			// Check the time and bypass the request to the server if within the window.
			if (cacheTime != null) {
				// Inside the window the stored value is returned without a server call. A null
				// answer had its value removed, so null comes back until the window passes; for
				// example, an entry cached at 1000 ms and asked for again at 500000 ms is 499000
				// ms old and is served from the cache.
				if ((currentTime.getTime() - cacheTime.getTime()) < cachedDataExpirationLength) {
					return (String)bufferedValues.get(cacheKey);
				}
			}
			try {
				LibraryOperationsServerInterface famOpServer = getOpServer(family, familyAddress, port, username);
				// Section and keyword are upper-cased before they are sent, and the local OS user
				// name goes along with the library user name.
				String configResult = famOpServer.getConfigInformation("RELEASE", release, section.toUpperCase(), 
												 keyword.toUpperCase(), username, System.getProperty("user.name"));
				// Mark the time of buffering and put in the correct values, a 
				// null entry for a cached data opportunity doesn't make any sense.
               	timeOfBuffering.put(cacheKey, currentTime);
				if (configResult != null) {
					bufferedValues.put(cacheKey, configResult);
				} else {
					bufferedValues.remove(cacheKey);
				}
				return configResult;
			} catch (RemoteException re) {
				// The remote failure is rethrown as a LibraryError whose original exception is the
				// cause wrapped in re.detail.
				throw new LibraryError(re.getMessage(), (Exception) re.detail);
			}
		} else {
			return null;
		}
	}
	public String getComponentConfigurationSetting(String family, String familyAddress, String port, String username, String release, String section, String keyword) throws LibraryError {
		if (MBClient.isConfigEnabled()) {
			String cacheKey = new StringBuffer().append("COMPONENT:").append(family).append(familyAddress).append(release).append(section).append(keyword).toString();
			Date currentTime = new Date();
			Date cacheTime = (Date)timeOfBuffering.get(cacheKey);
			// Check the time and bypass the request to the server if within the window.
			if (cacheTime != null) {
				if ((currentTime.getTime() - cacheTime.getTime()) < cachedDataExpirationLength) {
					return (String)bufferedValues.get(cacheKey);
				}
			}
			try {
				LibraryOperationsServerInterface famOpServer = getOpServer(family, familyAddress, port, username);
				// Joins configuration rows to the release view on component name, so the release
				// is mapped to its component before the key is looked up.
				String configQuery = new StringBuffer().append("SELECT bc.configValue ").append
									 ("FROM Build390Config bc, releaseView rv ").append
									 ("WHERE bc.realm='COMPONENT' and bc.link=rv.compName and ").append
									 ("rv.name='").append(escapeSqlLiteral(release)).append("' and ").append
									 ("bc.section='").append(escapeSqlLiteral(section)).append("' and ").append
									 ("bc.configkey='").append(escapeSqlLiteral(keyword)).append("'").toString();
				Vector configSetting = famOpServer.executeQuery(configQuery, username, System.getProperty("user.name"));
				String configResult = null;
				// Only the first column of the first row is used; an empty result or an empty row
				// leaves the result null.
				if (configSetting.size() > 0) {
					Vector oneSettingVector = (Vector)configSetting.elementAt(0);
					if (oneSettingVector.size() > 0) {
						configResult = (String)oneSettingVector.elementAt(0);			
					}
				}
				// Mark the time of buffering and put in the correct values, a 
				// null entry for a cached data opportunity doesn't make any sense.
               	timeOfBuffering.put(cacheKey, currentTime);
				if (configResult != null) {
					bufferedValues.put(cacheKey, configResult);
				} else {
					bufferedValues.remove(cacheKey);
				}
				return configResult;
			} catch (RemoteException re) {
				throw new LibraryError(re.getMessage(), (Exception) re.detail);
			}
		} else {
			return null;
		}
	}

	// Doubles single quotes so a value can't end the SQL string literal it is placed in.
	private static String escapeSqlLiteral(String value) {
		// Null stays null; for example, it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	public void stop() {
	}
	
	private LibraryOperationsServerInterface getOpServer(String family, String familyAddress, String port, String username) throws LibraryError {

		String serverKey = new StringBuffer().append(username).append("@").append(family).append("@").append(familyAddress).toString();
		LibraryOperationsServerInterface serverToUse = (LibraryOperationsServerInterface)opServerHash.get(serverKey);
		
		if (serverToUse == null) {
        	// create the OpServer for this family/user to use from now on.
        	String cmvcOpServerURL =     "rmi://" + familyAddress + ":" + 
        										port + 
        									   "/" + family.toLowerCase();
        	try {
        		serverToUse = (LibraryOperationsServerInterface)
								Naming.lookup(cmvcOpServerURL);
				// Server was found, put it into the hash map
				opServerHash.put(serverKey, serverToUse);
			} catch (MalformedURLException e) {
				throw new LibraryError("A bad URL error occurred while attempting to connect to the configuration server at URL " +
					cmvcOpServerURL, e);
			} catch (NotBoundException nbe) {
				throw new LibraryError("An error occurred attempting to connect to the configuration server because the service wasn't found",
							nbe);
			} catch (UnknownHostException uhe) {
				throw new LibraryError("An error occurred attempting to connect to the configuration server. The host " + familyAddress + " was not found.",
							uhe);
			} catch (RemoteException re) {
				throw new LibraryError("An error occurred while attempting to connect to the configuration server. Check with your administrator.\n" + 
										re.detail.getMessage(), (Exception)re.detail);
			}
		} 
			
		return serverToUse;
	}
	/**
	 * Runs one sample release lookup and prints the value, or the stack trace of the exception
	 * wrapped inside the LibraryError.
	 */
	public static void main(String[] args) {
		ConfigurationRealTime temp = new ConfigurationRealTime();
		try {
			System.out.println(temp.getReleaseConfigurationSetting("codetest", "config.example", "31415", "builder", "sampleRelease", "METADATA", "USEMETADATA"));
		} catch (LibraryError le) {
			le.getOriginalException().printStackTrace();
		}
	}
}
