/*
 * Declares lookups of one configuration value, by section and keyword, at release or component
 * level for a given server and release.
 */
package Build390;

public interface ConfigurationAccess {
	public String getReleaseConfigurationSetting(String tempFam, String tempAddr, String tempPort, String tempUser, String tempRel, String section, String keyword) throws LibraryError;
	public String getComponentConfigurationSetting(String tempFam, String tempAddr, String tempPort, String tempUser, String tempRel, String section, String keyword) throws LibraryError;
}
