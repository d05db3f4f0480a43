package Build390.Info;

import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.smartHashtable;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A MultiAparInfo object contains all the information
 * for a single APAR combined with more
 * than one release.  The object consists of several pieces of
 * data: the name of the apar,
 * the releases to handle, their base drivers,
 * and the MBDBuild objects associated with the apar in each
 * release.
 */
public class MultiAparInfo extends MBBuild {
	/**
	 * Fixed serial version so serialized forms stay compatible.
	 */
	static final long serialVersionUID = 1111111111111111L;
    /**
     * The name of the APAR.
     */
    private String aparName = null;
    /**
     * releasesToHandle contain strings representing the releases.
     */
    private HashSet releasesToHandle = new HashSet();
    /**
     * This hash map contains a mapping of the 
     * release to the MBDBuild object of its driver.
     */
    private HashMap driverBuilds = new HashMap();
    /**
     * baseDrivers is a hash map from a release name
     * to a List of Strings of base drivers for that release.
     */
    public HashMap baseDrivers = new HashMap();
    /**
     * This hash map maps a release name to a List of strings
     * representing the existing drivers for that release.
     * It is not stored by dumpFields.
     */
    public HashMap existingDrivers = new HashMap();
    /**
     * String representing name of key in multiapar properties file
     * where name of apar is stored.
     */
    public final static String aparNameKey = "DEFECT";
    /**
     * String representing prefix for key in multiapar properties file
     * where base release is stored.
     */
    public final static String releaseKey = "CMVCRELEASE";
    /**
     * public constant representing the location
     * of the general directory files to be stored in the
     * destination directory.
     */
    public final static String generalBuildDirectory = "multiApar";
    /**
     * Construct an MultiAparInfo object with
     * a LogEventProcessor to handle any
     * log messages sent by actions on this object.
     */
    public MultiAparInfo (LogEventProcessor lep) throws MBBuildException {
    	// Pass on the parameter to super().
         super("MA", lep);
    }
    /**
         * Construct an MultiAparInfo object based on 
         * a Hashtable object containing the
         * fields for the object
     */
    public MultiAparInfo (Hashtable valueSourceHash,
                          LogEventProcessor lep)
          throws MBBuildException {
	       // Pass on the parameter to super().
    	   super("MA", lep);
	       // Initialize the fields, filling in proper values
	       // based on the fields of the input Hashtable.
	       initializeFields(valueSourceHash);
    }
    /**
     * Initialize the fields of the MultiAparInfo
     * given the fields represented in the input Hashtable.
     */
    public void initializeFields (Hashtable valueSourceHash)
            throws LibraryError {
        // Read the name of the APAR.
        aparName = (String)valueSourceHash.get(aparNameKey);
        // Read in the CMVCRELEASE# settings,
        // adding them to the internal representation
        // of the releasesToHandle HashSet.
        processReleaseSettings(valueSourceHash);
        // Allow the super class to define fields
        // in its explicitly stated fields.
        super.initializeFields(valueSourceHash);
    }
    /**
     * Get all of the fields that are to be printed to a file. 
     */
    public Hashtable dumpFields () {
         // Starts from an empty smartHashtable, so only fields written by this class and its super
         // appear.
         return dumpFields(new smartHashtable());
    }
    /**
     * Save all fields of MultiAparInfo data
     * into a smartHashtable object: the APAR name,
     * the release settings, and the fields of the super class.
     */
    public Hashtable dumpFields (smartHashtable fieldHash) {
         // Specify the names of all fields of this class
         fieldHash.put(aparNameKey,aparName);
         // Keys are renumbered from 1 on each dump, so the numbers in the original file may
         // change.
         addReleaseSettings(fieldHash,releasesToHandle);
         // Super runs last, so any key it shares with ours overwrites ours.
         super.dumpFields(fieldHash);
         return fieldHash;
    }
    /**
     * Identify the directory where the files are going.
     */
    public String getGeneralDirectoryHeader () {
        // With "/" as the separator this gives "multiApar/".
        return new StringBuffer()
                .append(generalBuildDirectory)
                .append(File.separator)
                .toString();
    }
    /**
     * Get the releases that handled by the APAR.
     */
    public HashSet getReleasesToHandle () {
        return releasesToHandle;
    }
    /**
     * Get the  APAR name.
     */
    public String getAparName () {
        return aparName;
    }
    /**
     * Get the base drivers for a particular release.
     */
    public List getBaseDriversForRelease (String release) {
        return (List) baseDrivers.get(release);
    }
    /**
     * Set the name of the apar.
     */
    public void setAparName (String tempApar) {
        aparName = tempApar;
    }
    /**
     * Get the driver build for the release.
     */
    public MBDBuild getDriverBuildForRelease (String release) {
    	return (MBDBuild) driverBuilds.get(release);
    }    
    /**
     * Set the releases handled by this apar.
     */
    public void setReleasesToHandle (HashSet newSet) {
        releasesToHandle = newSet;
    }
    /**
     * Add a driver build, keyed by its release.
     */
    public void addDriverbuild (MBDBuild driverBuild) {        
        // Keyed by release, so a second build for the same release replaces the first.
        driverBuilds.put(driverBuild.get_release(), driverBuild);
    }
    /**
     * Set the list of base drivers for a particular
     * release name.
     */
    public void setBaseDrivers (String release, List drivers) {
        baseDrivers.put(release,drivers);
    }
    /**
     * Make a string-based representation of this APAR
     * Multibuild object.
     */
    public String toString () {
        String buf = new String();
        buf = buf + "MultiAparInfo Object\n";
        buf = buf + super.toString();
        buf = buf + "apar = " + aparName + "\n";
        buf = buf + "releasesToHandle = " + releasesToHandle + "\n";
        return buf;
    }
    /**
     * Process the input list of settings, and
     * read them into the internal representation of the hash set.
     * This method uses the CMVC Release key prefix.
     */
    protected void processReleaseSettings (Hashtable settingHash) {
        // The old set is replaced, but baseDrivers for releases that are no longer present stay in
        // the map.
        releasesToHandle = new HashSet();
        // Check each setting, to see if it
        // represents a release setting.
        Enumeration settingEnum = settingHash.keys();
        while(settingEnum.hasMoreElements()) {
            // Keys must be Strings or this cast fails.
            String oneSetting = (String) settingEnum.nextElement();
            // Identify settings
            // representing a release,
            // by looking for the "CMVCRELEASE" string
            // followed by a string that can be converted
            // from a string to a 32-bit
            // integer.
            if (oneSetting.startsWith(releaseKey)) {
                // Need to extract the integer in the substring,
                // the suffix.
                String suffix = oneSetting.substring(releaseKey.length());
                // Determine whether it could be interpreted
                // as a decimal integer.
                boolean goodSetting = true;
                try {
                    // Only a decimal int suffix counts: "CMVCRELEASE2" and "CMVCRELEASE-1" pass,
                    // but "CMVCRELEASE" alone and "CMVCRELEASEX" do not.
                    Integer.parseInt(suffix);
                }
                catch(NumberFormatException nfe) {
                    // Not a valid setting.
                    goodSetting = false;
                }
                // If useful, then add it to the hash set of 
                // releases to handle.
                if(goodSetting == true) {
                    // "R1.B1.B2" gives release "R1" with base drivers [B1, B2].
                    String releaseString = (String) settingHash.get(oneSetting);
                    // Loop over the tokens of the string, separated
                    // by the period.
		    StringTokenizer baseTokenizer = new StringTokenizer(releaseString,".");
		    // Add the first token of the string as the release string.
		    String release = baseTokenizer.nextToken();
		    // If two keys name the same release, the later key's base list replaces the earlier
		    // one.
		    releasesToHandle.add(release);
		    // Add each remaining token into a List, which is
		    // then added into the hash map of baseDrivers.
		    ArrayList baseList = new ArrayList();
		    while(baseTokenizer.hasMoreTokens()) {
			baseList.add(baseTokenizer.nextToken());
		    }
		    // A value with no periods stores an empty list, not null.
		    setBaseDrivers(release, baseList);
                }
            }
        }
    }
    /**
     * Copy the input set of releases into
     * the destination hash as release settings,
     * where each release is followed by its base drivers,
     * separated by a period.
     * The keys have the format CMVCRELEASE#,
     * where the integer # starts with 1.  
     */
    protected void addReleaseSettings (Hashtable destinationHash, HashSet sourceHash) {
        // Loop through all of the release strings
        // contained in the HashSet.
        Iterator settingIterator = sourceHash.iterator();
        // HashSet order is not fixed, so which release gets which number can vary between runs.
        int currentSetting = 1;
        while(settingIterator.hasNext()) {
            // Get the release string.
            String releaseString = (String) settingIterator.next();
            // See if there are other bases associated with the
            // release.  If so, then add those to the release string.
            if(getBaseDriversForRelease(releaseString) != null) {
                Iterator baseIterator = getBaseDriversForRelease(releaseString).iterator();
                while(baseIterator.hasNext()) {
		    // Turns release "R1" with bases [B1, B2] into "R1.B1.B2", which processReleaseSettings
		    // reads back.
		    releaseString = releaseString + ".";
		    releaseString = releaseString + baseIterator.next().toString();
		} 
            }
            // Use the string as a value; and use the key CMVCRELEASE#.
            destinationHash.put(releaseKey + currentSetting, releaseString);
            // Add the current setting number
            // so that we can construct the next key
            // to add successive setting values.
            currentSetting++;
         }
    }
    /**
     * This sets the list
     * of the existing drivers for a release
     * stored in the MultiAparInfo object.
     */
    public void setExistingDrivers (String release, List existingDrivers) {
        // These lists are not written out by dumpFields.
        this.existingDrivers.put(release,existingDrivers);
    }
    /**
     * This gets the list
     * of the existing drivers for a release.
     */
    public List getExistingDriversForRelease (String release) {
        return (List) existingDrivers.get(release);
    }
}
