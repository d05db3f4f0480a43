/*
 * Holds the PTF-specific data of one PTF build (name, ship code, tester, RETAIN release and
 * component, and the APARs it closes) on top of the shared build state in MBBuild. Either
 * constructor links the object to its PTF set, which also fixes where its directory structure
 * lives, and then draws a "Q" build id that is unique across every instance in the JVM.
 * initializeFields and dumpFields move the same seven keys in and out of a hashtable and delegate
 * the inherited fields to the superclass, so the two methods must be changed together. A custom
 * readObject gives deserialized objects a fresh log processor.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
  * A container for the PTF information of a specific PTF name in
  * an APAR.
  */
public class MBPTFInfo extends MBBuild {
    static final long serialVersionUID = 7785263602211044769L;

  public static final String DEFAULT_SHIPCODE = new String("N");

  /**
   * Every build id handed out to any instance, shared JVM-wide; ids are only ever added, so a
   * later instance can never reuse one.
   */
  private static Vector previousIDs = new Vector();
  /**
   * Guards previousIDs so that the check for an id and its recording happen as one step across
   * threads.
   */
  private static final Object idLock = new Object();

  // information about the PTF stored in interfaceable
  // containers for the PTF.
  //
  private String ptfName = null;
  private String shipCode = null;
  private String tester = null;
  /**
   * Set only by the constructors, and not written by dumpFields, so a hashtable round trip does
   * not carry it.
   */
  private String aparPTFIsDefinedAgainst = null;
  private String retainRelease = null;
  private String retainComponent = null;
  private String libraryRelease = null;

  // vector of the APARs that are being closed by
  // this one PTF.
  //
  private Vector aparVector = null;


  // temporary PTF name
  //
  private String tempPTFName = null;

  // build set this PTF belongs to; also used as the
  // location header for its directory structure.
  private MBPBuild ptfSetInfo = null;

  /**
   * After the default fields are read, lep is replaced with a new LogEventProcessor so that a
   * deserialized object has a processor to log through.
   */
  private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    lep = new LogEventProcessor();
  }

  public MBPTFInfo(String tempAparDefinedAgainst, String ptfTemp, MBPBuild tempSetInfo, LogEventProcessor lep) throws MBBuildException {
    super((String)null, lep);

    // Assigns fields but builds no id yet; CreateId runs last, once the set and its location
    // header are in place.
    tempPTFName = ptfTemp;
    aparPTFIsDefinedAgainst = tempAparDefinedAgainst;
    ptfSetInfo = tempSetInfo;
    if (ptfSetInfo != null) {
      setLocationHeaderForDirectoryStructure(ptfSetInfo);
    }
    // Starts with an empty APAR list so that addApar works at once.
    aparVector = new Vector();

    // PTF builds use the Q id prefix.
    //
    CreateId("Q");
  }

  public MBPTFInfo(String tempAparDefinedAgainst, String ptfTemp, MBPBuild tempSetInfo, Hashtable valueSourceHash, LogEventProcessor lep) throws MBBuildException {
    super((String)null, lep);
    // The empty vector is created before initializeFields so that addApar still works when the
    // hash has no APARVECTOR key.
    aparVector = new Vector();
    initializeFields(valueSourceHash);

    // These assignments run after initializeFields, so the arguments override any hashed
    // PTFSETINFO; with a null tempSetInfo the field becomes null, but a location header already
    // set from the hash stays in place.
    aparPTFIsDefinedAgainst = tempAparDefinedAgainst;
    tempPTFName = ptfTemp;
    ptfSetInfo = tempSetInfo;
    if (ptfSetInfo != null) {
      setLocationHeaderForDirectoryStructure(ptfSetInfo);
    }

    // PTF builds use the Q id prefix.
    //
    CreateId("Q");
  }

  /**
   * Only keys present in the hash are copied, so absent keys leave the current values unchanged; a
   * value of the wrong type fails the cast with a ClassCastException. Inherited fields are read
   * last, by the superclass.
   */
  public void initializeFields(Hashtable valueSourceHash) throws LibraryError {
    if (valueSourceHash.containsKey("PTF")) {
      ptfName = (String) (valueSourceHash.get("PTF"));
    }
    if (valueSourceHash.containsKey("SHIPCODE")) {
      shipCode = (String) (valueSourceHash.get("SHIPCODE"));
    }
    if (valueSourceHash.containsKey("TESTER")) {
      tester = (String) (valueSourceHash.get("TESTER"));
    }
    if (valueSourceHash.containsKey("RETAINRELEASE")) {
      retainRelease = (String) (valueSourceHash.get("RETAINRELEASE"));
    }
    if (valueSourceHash.containsKey("RETAINCOMPONENT")) {
      retainComponent = (String) (valueSourceHash.get("RETAINCOMPONENT"));
    }
    if (valueSourceHash.containsKey("APARVECTOR")) {
      aparVector = (Vector) (valueSourceHash.get("APARVECTOR"));
    }
    if (valueSourceHash.containsKey("PTFSETINFO")) {
      ptfSetInfo = (MBPBuild)(valueSourceHash.get("PTFSETINFO"));
      if (ptfSetInfo != null) {
	setLocationHeaderForDirectoryStructure(ptfSetInfo);
      }
    }
    // The superclass reads its own keys from the same hash after the PTF-specific ones.
    super.initializeFields(valueSourceHash);
  }

  public Hashtable dumpFields() {
    return dumpFields(new smartHashtable());
  }

  /**
   * Writes the same keys that initializeFields reads, then lets the superclass add its own, and
   * returns the hash that was passed in.
   */
  public Hashtable dumpFields(smartHashtable valueSourceHash) {
    valueSourceHash.put("PTF", ptfName);
    valueSourceHash.put("SHIPCODE", shipCode);
    valueSourceHash.put("TESTER", tester);
    valueSourceHash.put("RETAINRELEASE", retainRelease);
    valueSourceHash.put("RETAINCOMPONENT", retainComponent);
    valueSourceHash.put("APARVECTOR", aparVector);
    valueSourceHash.put("PTFSETINFO", ptfSetInfo);
    super.dumpFields(valueSourceHash);
    return valueSourceHash;
  }

  /**
   * Keeps asking the superclass for a new id while none is set or the current one was already
   * issued. For example, if "Q5" is already recorded, another id is drawn, and the first unseen
   * one is recorded and kept.
   */
  public void CreateId(String idStart) throws MBBuildException {
    synchronized (idLock) {
      while (get_buildid() == null || previousIDs.contains(get_buildid())) {
        super.CreateId(idStart);
      }
      previousIDs.addElement(get_buildid());
    }
  }

  public String getGeneralDirectoryHeader() {
    return Build390.MBConstants.PTFBUILDDIRECTORY;
  }

  public void setPTFSet(MBPBuild tempSet) {
    ptfSetInfo = tempSet;
    if (ptfSetInfo != null) {
      setLocationHeaderForDirectoryStructure(ptfSetInfo);
    }
  }

  public MBPBuild getPTFSet() {
    return ptfSetInfo;
  }

  public String getAparUsedInPTFDefinition() {
    return aparPTFIsDefinedAgainst;
  }

  /**
   * The PTF name is also set as the build's driver, so changing the name changes the driver too.
   */
  public void setPTFName(String name) {
    ptfName = name;
    set_driver(name);
  }

  public void setShipCode(String code) {
    shipCode = code;
  }

  public void setTester(String test) {
    tester = test;
  }

  public void setTempName(String name) {
    tempPTFName = name;
  }

  public void setRetainRelease(String rel) {
    retainRelease = rel;
  }

  public void setRetainComponent(String comp) {
    retainComponent = comp;
  }

  public void setAparVector(Vector apars) {
    aparVector = apars;
  }

  /**
   * Needs a non-null APAR vector; after setAparVector(null) this throws a NullPointerException.
   */
  public void addApar(String aparName) {
    aparVector.addElement(aparName);
  }

  public void removeApar(String aparName) {
    aparVector.removeElement(aparName);
  }

  public String getPTFName() {
    return ptfName;
  }

  public String getShipCode() {
    return shipCode;
  }

  public String getTester() {
    return tester;
  }

  public String getTempName() {
    return tempPTFName;
  }

  public String getRetainRelease() {
    return retainRelease;
  }

  public String getRetainComponent() {
    return retainComponent;
  }

  public Vector getAparVector() {
    return aparVector;
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside 0..size-1, and ClassCastException
   * if that element is not a String.
   */
  public String getAparAt(int i) {
    return (String) aparVector.elementAt(i);
  }

}
