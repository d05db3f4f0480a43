package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Utilities.BackupBuilds;

import java.awt.Point;
import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JInternalFrame;

/*******************************************************************************
* The MBUsermodBuild subclass of the MBBuild abstract class containing the
* fields and methods needed to support Usermod builds.
****************************************************************************/
public class MBUMBuild extends MBBuild implements Serializable 
{
  static final long serialVersionUID = 1111111111111111L;
  private String stagingLevel = null;                  /* track level name */
  private String trackToBuild = null;                  /* a track name for this LEVEL */
  private Vector unbuiltTracks = new Vector();         /* for interruption builds */
  private boolean levelFrozen = false;                 /* is level frozen ? */
  private boolean usermodDryRun = false;
  private boolean levelSource = true;                  /* from Level or Zerocut? */
  private boolean buildOneUsermod = false;             /* if only doing subset */
  private boolean destinationPDS = false;              /* is the destination a PDS? */
  private String destinationPDSName = new String();     /* Kludge to move destination PDS into the build */
  private String shipTo = new String();
  private String optionalBuildPath = null;             /* override default path */
  private Hashtable usermodHash = new Hashtable();      /* the usermods */
  private Hashtable ifReqHash = new Hashtable();       /* map trackname to IFREQ vectors */
  private Hashtable trackRelationsHash = new Hashtable(); /* map parents to dependents */

  public static final String IFREQKEYWORD = "IFREQ";   /* part of the IFREQ hash */

  /*****************************************************************************
   * Creates a MBUsermodBuild object with all default values so another object 
   * could fill in the values for the user.
   *
   * @param    lep                     the LogEventProcessor
   * @return   nothing      
   * @see      nothing
   * @Assoc    1 
   * @Param    1 
   ****************************************************************************/
  public MBUMBuild( LogEventProcessor lep ) throws MBBuildException
  {
    /* override this class's default constructor */
    super("M", lep);
  }

  /*****************************************************************************
   * Creates a MBUsermodBuild object with the values from the given Hashtable
   * that should contain the data expected in the BUILDPARMS referenced by restart.
   *
   * @param    valueSourceHash         a Hashtable containing the updated values
   * @param    lep                     the LogEventProcessor
   * @return   nothing      
   * @see      nothing
   * @Assoc    2
   * @Param    3 
   ****************************************************************************/
  public MBUMBuild( Hashtable valueSourceHash, LogEventProcessor lep )
                                           throws MBBuildException
  {
    super("M", lep);
    // Fields are filled from the given table after the superclass is built with type "M".
    initializeFields(valueSourceHash);
  }

  /*****************************************************************************
   * This method supports the initialization of the data values of a 
   * MBUsermodBuild subclass by a Hashtable of keys and values.
   *
   * @param    valuesSourceHash         a populated hashtable which is used to
   *                                    set the data fields
   * @return   nothing      
   * @see      nothing
   ****************************************************************************/
  public void initializeFields(Hashtable valueSourceHash)
                                      throws LibraryError
  {
    Object tempObject;

    /* if field is populated in the valueSourceHash, set the field */
    if ((tempObject = valueSourceHash.get("STAGINGLEVEL")) != null) {
      stagingLevel = (String)tempObject;
    }
    if ((tempObject = valueSourceHash.get("TRACKTOBUILD")) != null) {
      trackToBuild = (String)tempObject;
    }
    // The relations table is kept by reference, not cloned as setTrackRelations does, so later
    // changes to the passed table are visible here.
    if ((tempObject = valueSourceHash.get("TRACKRELHASH")) != null) {
      trackRelationsHash = (Hashtable)tempObject;
    }
    if ((tempObject = valueSourceHash.get("LEVELFROZEN")) != null) {
      // LEVELFROZEN is stored as a Boolean, unlike the YES/NO flags, so a String value here throws
      // ClassCastException.
      levelFrozen = ((Boolean)tempObject).booleanValue();
    }
    if ((tempObject = valueSourceHash.get("LEVELSOURCE")) != null) {
      // Only the exact string "YES" sets the flag; any other value, including "yes" or "TRUE",
      // sets it to false.
      levelSource = tempObject.toString().equals("YES");
    }
    if ((tempObject = valueSourceHash.get("BUILDONEUSERMOD")) != null) {
      buildOneUsermod = tempObject.toString().equals("YES");
    }
    if ((tempObject = valueSourceHash.get("USERMODDRYRUN")) != null) {
      usermodDryRun = tempObject.toString().equals("YES");
    }
    if ((tempObject = valueSourceHash.get("USERMODHASH")) != null) {
      usermodHash = (Hashtable)tempObject;
    }
    if ((tempObject = valueSourceHash.get("SHIPTO")) != null) {
      shipTo = (String)tempObject;
    }
    if ((tempObject = valueSourceHash.get("DESTINATIONPDS")) != null) {
      destinationPDS = tempObject.toString().equals("YES");
    }
    if ((tempObject = valueSourceHash.get("DESTINATIONPDSNAME")) != null) {
      destinationPDSName = (String)tempObject;
    }

    Enumeration valueKeys;

    /* collect unbuilt tracks */
    valueKeys = valueSourceHash.keys();
    while( valueKeys.hasMoreElements() ) {
        String tempKey = (String)valueKeys.nextElement();
        // Any key beginning with BADTRACK is taken as an unbuilt track, whatever its suffix, and
        // is appended to the tracks already in the vector rather than replacing them.
        if( tempKey.startsWith("BADTRACK")) {
            unbuiltTracks.addElement(valueSourceHash.get(tempKey));
        }
    }

    /* collect IFREQ information into the ifReqHash */
    /* this routine assumes that the IFREQ keys will be visited in order */
    valueKeys = valueSourceHash.keys();
    // The IFREQ loop relies on Hashtable key order, which is unspecified, so the order of IFREQ
    // statements within one track's vector is not guaranteed to match their numbering in the
    // source table.
    while( valueKeys.hasMoreElements() ) {
        String tempKey = (String)valueKeys.nextElement();
        // Any key beginning with IFREQ is treated as an IFREQ statement, so no other field key may
        // start with that prefix.
        if( tempKey.startsWith(IFREQKEYWORD)) {

            /* format the value as trackname followed by IFREQ statement */
            String value = ((String)valueSourceHash.get(tempKey)).trim();
            StringTokenizer tempToke = new StringTokenizer(value);
            // The first whitespace-delimited token is taken as the track name; a blank or
            // whitespace-only value makes nextToken throw NoSuchElementException.
            String trackName = tempToke.nextToken();

            Vector ifreqVector = (Vector)ifReqHash.get(trackName);
            if (ifreqVector == null) {
              ifreqVector = new Vector();
              ifReqHash.put(trackName, ifreqVector);
            }

            /* put the IFREQ value into vector for the track */
            ifreqVector.addElement(value.substring(trackName.length()).trim());

        }
    }

    /* initialize things in the superclass */
    super.initializeFields(valueSourceHash);
  }

  /*****************************************************************************
   * returns a smartHashtable containing the same key/value pairs as
   * "fieldHashTable". The returned table can be used to recreate the 
   * exact object.
   * 
   * @return                 smartHashtable
   * @see 
   * @Assoc    3
   * @Param    4 returns ;
   ****************************************************************************/
  public Hashtable dumpFields()
  {
    // A fresh smartHashtable is filled and returned, so each call produces a separate table.
    return dumpFields(new smartHashtable());
  }

  /*****************************************************************************
   * returns a smartHashtable containing the same key/value pairs as
   * "fieldHashTable". The returned table can be used to recreate the 
   * exact object.
   * 
   * @param    fieldHash       the Hashtable to be used to populate
   * @return                 smartHashtable
   * @see 
   * @Assoc    4
   * @Param    5 returns ;
   ****************************************************************************/
  public Hashtable dumpFields(smartHashtable fieldHash)
  {

    // Unbuilt tracks are written as BADTRACK0, BADTRACK1 and onward in vector order;
    // initializeFields reads back any key starting with BADTRACK, in hash order, so the order
    // after reloading is not guaranteed.
    for (int i =0; i < unbuiltTracks.size(); i++) {
      fieldHash.put("BADTRACK"+i, unbuiltTracks.elementAt(i));
    }

    /* create keys for the IFREQ statement */
    int currentIfReq = 0;
    Enumeration allIfTracks = ifReqHash.keys();
    while(allIfTracks.hasMoreElements()) {
      String currTrack = (String)allIfTracks.nextElement();
      Vector ifReqVect = (Vector)ifReqHash.get(currTrack);
      for (int i = 0; i < ifReqVect.size(); i++) {
	String currReq = (String)ifReqVect.elementAt(i);
	// Unlike the unquoted form that initializeFields parses, the dumped IFREQ value is wrapped in
	// double quotes, so "T1 REQ A" is written as "\"T1 REQ A\"". Feeding this table straight back
	// into initializeFields would make the quote part of the track name and of the last token.
	String ifReqValue = "\"" + currTrack + " " + currReq + "\"";
	// IFREQ keys are numbered in one running sequence across all tracks, starting at 0, so two
	// tracks with two entries each yield IFREQ0 to IFREQ3.
	fieldHash.put("IFREQ"+(currentIfReq++), ifReqValue);
      }
    }

    // Null values for the String fields are passed straight to put; whether that is allowed
    // depends on smartHashtable, because a plain Hashtable rejects null values.
    fieldHash.put("TRACKRELHASH", trackRelationsHash);
    fieldHash.put("STAGINGLEVEL", stagingLevel);
    fieldHash.put("TRACKTOBUILD", trackToBuild);
    fieldHash.put("SHIPTO", shipTo);
    fieldHash.put("DESTINATIONPDSNAME", destinationPDSName);
    fieldHash.put("USERMODHASH", usermodHash);
    // LEVELFROZEN is dumped as a Boolean object to match the cast in initializeFields; the other
    // flags are dumped as the strings YES or NO.
    fieldHash.put("LEVELFROZEN", new Boolean(levelFrozen));

    if (destinationPDS) {
      fieldHash.put("DESTINATIONPDS", "YES");
    } else {
      fieldHash.put("DESTINATIONPDS", "NO");
    }

    if (usermodDryRun) {
      fieldHash.put("USERMODDRYRUN", "YES");
    } else {
      fieldHash.put("USERMODDRYRUN", "NO");
    }

    if (levelSource) {
      fieldHash.put("LEVELSOURCE", "YES");
    } else {
      fieldHash.put("LEVELSOURCE", "NO");
    }

    if (buildOneUsermod) {
      fieldHash.put("BUILDONEUSERMOD", "YES");
    } else {
      fieldHash.put("BUILDONEUSERMOD", "NO");
    }

    // The superclass adds its own keys into the same table after this class's keys, so any key
    // written by both is left with the superclass value.
    super.dumpFields(fieldHash);
    return fieldHash;
  }

  /*****************************************************************************
   * This is the prevailing pattern for the related file portion of the path.
   *
   * @return   String     the pattern for this build portion
   * @see      nothing      
   * @Assoc    5
   ****************************************************************************/
  public String getBuildPathSuffix()
  {
      // When an optional path part is set, it replaces the superclass suffix entirely and gets a
      // trailing File.separator; when it is null, the superclass pattern is used.
      if( optionalBuildPath != null )
          return optionalBuildPath + File.separator;
      else
          return super.getBuildPathSuffix();
  }

  /*****************************************************************************
   * Set the optional part of the build path to the given value.
   *
   * @param      String
   * @return     nothing   
   * @see        nothing 
   ****************************************************************************/
  public void setBuildPathOptionalPart(String variablePart)
  {
      optionalBuildPath = variablePart;
  }

  /*****************************************************************************
   * Get the optional part of the build path.
   *
   * @param      nothing
   * @return     String   
   * @see        nothing 
   ****************************************************************************/
  public String getBuildPathOptionalPart()
  {
      return optionalBuildPath;
  }

  /*****************************************************************************
   * This is the prevailing pattern for the related directory portion of the path.
   *
   * @return   String     the first element of the pattern
   * @see      nothing      
   * @Assoc    6
   ****************************************************************************/
  public String getGeneralDirectoryHeader()
  {
    return MBConstants.USERMODBUILDDIRECTORY;
  }

  /*****************************************************************************
   * Get the staginglevel field from the current object.
   *
   * @return  String             the staging level value   
   * @see nothing 
   ****************************************************************************/
  public String getStagingLevel()
  {
    return stagingLevel;
  }

  /*****************************************************************************
   * Get the trackToBuild field from the current object.
   *
   * @return  String             the first track to build initially   
   * @see nothing 
   ****************************************************************************/
  public String getTrackToBuild()
  {
    return trackToBuild;
  }

  /*****************************************************************************
   * Get the shipTo field from the current object.
   *
   * @return  String             the shipTo
   * @see nothing 
   ****************************************************************************/
  public String getShipTo()
  {
    return shipTo;
  }

  /*****************************************************************************
   * Get the destinationPDSName field from the current object.
   *
   * @return  String             the destinationPDSName
   * @see nothing 
   ****************************************************************************/
  public String getDestinationPDSName()
  {
    return destinationPDSName;
  }

  /*****************************************************************************
   * Get the USERMODDRYRUN field
   *
   * @return  if the usermodDryRun value has been set 
   * @see nothing 
   ****************************************************************************/
  public boolean getUsermodDryRun()
  {
    return usermodDryRun;
  }

  /*****************************************************************************
   * Get the levelSource field from the current object.
   *
   * @return  boolean             true if level, false if zerocut   
   * @see nothing 
   ****************************************************************************/
  public boolean isLevelSource()
  {
    return levelSource;
  }

  /*****************************************************************************
   * Get the BUILDONEUSERMOD field value if the usermod field was set   
   *
   * @return  boolean             true if the usermods are forced one at a time,
   *                              false otherwise  
   * @see nothing 
   ****************************************************************************/
  public boolean isBuildOneUsermod()
  {
    return buildOneUsermod;
  }

  /*****************************************************************************
   * Get the destinationPDS field value if the usermod field was set   
   *
   * @return  boolean             true if the destination is a PDS,
   *                              false otherwise  
   * @see nothing 
   ****************************************************************************/
  public boolean isDestinationPDS()
  {
    return destinationPDS;
  }

  /*****************************************************************************
   * Get the unbuiltTracks field value       
   *
   * @return  Vector       container of unbuilt tracks
   * @see nothing 
   ****************************************************************************/
  public Vector getUnbuiltTracks()
  {
    // The live vector is returned, so callers that add to or remove from it change the unbuilt
    // tracks of this build.
    return unbuiltTracks;
  }

  /*****************************************************************************
   * Get the usermodHash field value        
   *
   * @return  Hashtable   container of usermods
   * @see nothing 
   ****************************************************************************/
  public Hashtable getUsermodHash()
  {
    // The live table is returned, so changes by callers are reflected in the build and in later
    // dumps.
    return usermodHash;
  }

  /*****************************************************************************
   * Get the IFREQs stored in the ifReqHash for the given track
   *
   * @return  Vector      container of IFREQs       
   * @see nothing 
   ****************************************************************************/
  public Vector getTrackIfReqs(String trackName)
  {
    // This returns null for a track with no IFREQ statements. The returned vector is the stored
    // one, so changes to it alter this build's data.
    return (Vector)ifReqHash.get(trackName);
  }

  /*****************************************************************************
   * Get the trackRelations field value      
   *
   * @return  Hashtable object       
   * @see nothing 
   ****************************************************************************/
  public Hashtable getTrackRelations()
  {
    return trackRelationsHash;
  }

  /*****************************************************************************
   * Add a track name to the field            
   *
   * @param tempTrack   a new Track name to enter in the vector   
   * @return nothing        
   * @see    nothing 
   ****************************************************************************/
  public void addBadTrack(String tempTrack) 
  {
    unbuiltTracks.addElement(tempTrack);
  }

  /*****************************************************************************
   * Add a new usermod info name for usermod name            
   *
   * @param usermodName   the new usermod name   
   * @param tempUsermod   a hashtable containing a usermod info
   * @return nothing        
   ****************************************************************************/
  public void addUsermod(String usermodName, Hashtable tempUsermod) 
  {
    // An existing entry with the same usermod name is replaced.
    usermodHash.put(usermodName, tempUsermod);
  }

  /*****************************************************************************
   * Set the stagingLevel value of the current calling object
   *
   * @param tempStagingLevel      a String value for staging level      
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setStagingLevel(String tempStagingLevel) 
  {
    stagingLevel = tempStagingLevel;
  }

  /*****************************************************************************
   * Set the trackToBuild value of the current calling object
   *
   * @param tempTrackToBuild      a String value for tracktobuild      
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setTrackToBuild(String tempTrackToBuild) 
  {
    trackToBuild = tempTrackToBuild;
  }

  /*****************************************************************************
   * Set the shipTo value of the current calling object
   *
   * @param tempShip      a String value for shipTo
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setShipTo(String tempShip) 
  {
    shipTo = tempShip;
  }

  /*****************************************************************************
   * Set the destinationPDSName value of the current calling object
   *
   * @param newDestinationPDSName      a String value for destinationPDSName
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setDestinationPDSName(String newDestinationPDSName) 
  {
    destinationPDSName = newDestinationPDSName;
  }

  /*****************************************************************************
   * Set the usermodDryRun value of the current calling object
   *
   * @param tempUM      a boolean value
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setUsermodDryRun(boolean tempUM) 
  {
    usermodDryRun = tempUM;
  }

  /*****************************************************************************
   * Set the levelSource value of the current calling object
   *
   * @param tempSource       the source of building of level source
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setLevelSource(boolean tempSource) 
  {
    levelSource = tempSource;
  }

  /*****************************************************************************
   * Set the destinationPDS value of the current calling object
   *
   * @param newDestinationPDS     true if the destination is a PDS
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setDestinationPDS(boolean newDestinationPDS) 
  {
    destinationPDS = newDestinationPDS;
  }

  /*****************************************************************************
   * Set the BUILDONEUSERMOD value of the current calling object
   *
   * @param tempBuildOneUsermod     true if the usermods are built one at a time
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setBuildOneUsermod(boolean tempBuildOneUsermod) 
  {
    buildOneUsermod = tempBuildOneUsermod;
  }

  /*****************************************************************************
   * Set an IFREQ vector into the ifReqHash for the given trackname
   *
   * @param track        track name
   * @param ifReqVect    Vector of IFREQs 
   * @return void      
   * @see    nothing 
   ****************************************************************************/
  public void setTrackIfReqs(String track, Vector ifReqVect) 
  {
    // The vector is stored by reference and replaces any IFREQ list already held for the track.
    ifReqHash.put(track, ifReqVect);
  }

  /*****************************************************************************
   * Reset the unbuiltTracks values in the vector to a new empty vector object
   * if called by a RESTART - routine
   *
   * @return     void     
   * @see nothing 
   ****************************************************************************/
  public void resetBadTracks() 
  {
    // A new vector is assigned, so a reference obtained earlier from getUnbuiltTracks keeps the
    // old contents.
    unbuiltTracks = new Vector();
  }

  /*****************************************************************************
   * Reset the usermodHash to a new empty hashtable object
   * on a RESTART event
   *
   * @return     void     
   * @see nothing 
   ****************************************************************************/
  public void resetUsermodHash() 
  {
    // A new table is assigned, so references obtained earlier from getUsermodHash keep the old
    // usermods.
    usermodHash = new Hashtable();
  }

  /*****************************************************************************
   * Set the trackRelations hash to a new hashtable containing tempRels values
   *
   * @param     tempRels   a Hashtable of the track relationships
   * @return    void     
   * @see nothing 
   ****************************************************************************/
  public void setTrackRelations(Hashtable tempRels)
  {
    // Only a shallow copy is stored: later adds or removes on tempRels do not affect this build,
    // but the value objects are shared. A null tempRels throws NullPointerException.
    trackRelationsHash = (Hashtable)tempRels.clone();
  }

  /*****************************************************************************
   * Freezing the level is not performed for usermod builds.
   *
   * @return    void     
   * @see       nothing 
   ****************************************************************************/
  public void freezeLevel() throws MBBuildException
  {
  }

  /*****************************************************************************
   * Unfreezing the level is not performed for usermod builds.
   *
   * @return    void     
   * @see       nothing 
   ****************************************************************************/
  public void unfreezeLevel(MBAnimationStatusWindow thisFrame) 
                               throws MBBuildException
  {
  }

  /*****************************************************************************
   * Views the usermod build referenced by this object
   *
   * @param    JInternalFrame           tempFrame    the calling window
   *
   * @return    void     
   * @see       nothing 
   ****************************************************************************/
  public void viewBuild(JInternalFrame tempFrame) throws MBBuildException
  {
    MBUMBuildEdit temp = new MBUMBuildEdit(tempFrame, this);
    temp.setVisible(true);
  }

  /*****************************************************************************
   * Creates and displays the appropriate MBUsermodBuildPage
   *
   * @param      boolean    restart   
   * @param      Point      location
   * @return     void      
   * @see       nothing 
   ****************************************************************************/
  public void showPage(boolean restart, Point tempPoint) throws MBBuildException
  {
      // The page is created and left to show itself; no reference to it is kept here.
      new MBUsermodBuildPage(this, restart, tempPoint);
  }

  /*****************************************************************************
   * Placeholder cleanup routine
   *
   * @return    void     
   * @see       nothing 
   ****************************************************************************/
  public void cleanup() throws MBBuildException
  {
    // THIS IS A STUBBED OUT METHOD
    System.out.println("USERMOD cleanup goes here");
  }

  /*****************************************************************************
   * Returns a lengthy string representation of the current object.
   * 
   * @return   String          the string for print statements
   * @see      nothing 
   ****************************************************************************/
  public String toString()
  {
    String buf = new String();

    buf += super.toString();

    buf += "stagingLevel = " + stagingLevel + "\n";
    buf += "trackToBuild = " + trackToBuild + "\n";
    buf += "levelSource = " + levelSource + "\n";
    buf += "buildOneUsermod = " + buildOneUsermod + "\n";
    buf += "destinationPDS = " + destinationPDS + "\n";
    buf += "destinationPDSName = " + destinationPDSName + "\n";
    buf += "levelFrozen = " + levelFrozen + "\n";
    buf += "shipTo = " + shipTo + "\n";
    buf += "usermodDryRun = " + usermodDryRun + "\n";
    // The field starts non-null, so this check only matters if a subclass or deserialization
    // leaves it null.
    if (unbuiltTracks != null) {
      buf += "unbuiltTracks = " + "\n";
      for (int i = 0; i < unbuiltTracks.size(); i++) {
	buf += "    " + unbuiltTracks.elementAt(i) + "\n";
      }
      buf += "\n";
    }

    if (ifReqHash != null) {
      Enumeration reqTracks = ifReqHash.keys();
      while(reqTracks.hasMoreElements()) {
	String currentTrack = (String)reqTracks.nextElement();
	buf += "ifreqs for track " +currentTrack+" = " + "\n";

	Vector reqVect = (Vector)ifReqHash.get(currentTrack);
	// Each track's vector is assumed non-null; setTrackIfReqs with a null vector would make this
	// loop throw NullPointerException.
	for (int i = 0; i < reqVect.size(); i++) {
	  buf += "    "+reqVect.elementAt(i) + "\n";
	}
	buf += "\n";
      }
    }

    buf += "Usermods = " + "\n";
    // The usermod table must be non-null here, because it is not checked like the other
    // collections.
    buf += usermodHash.toString() + "\n";

    return buf;
  }

  /*****************************************************************************
   * Saves the build information away to specified path
   *
   * @param     String       spath         the pathname of the serial obj 
   * @return     void      
   * @see       nothing 
   ****************************************************************************/
  public void save(String spath) throws MBBuildException
  { 
      try {
        // The build is written as a serialized object through BackupBuilds, with the backup count
        // taken from MBBuildLoader.
        BackupBuilds.saveObject(this,new File(spath),MBBuildLoader.NUM_OF_BACKUP_BUILDS);
      } catch (Exception ioe) {
      ioe.printStackTrace(System.out);
      throw new GeneralError("error saving " + spath, ioe);
    }
  }

  /*****************************************************************************
   * Saves the build information away to specified path
   *
   * @return     void      
   * @see       nothing 
   ****************************************************************************/
  public void save() throws MBBuildException
  {
    // The path is the build path followed by "build.ser" with no separator added here, so
    // getBuildPath must already end in a separator.
    save(getBuildPath()+"build.ser");
  }
}
