/*
 * Holds one part inside a mainframe path together with details of a specific change to it:
 * version, date, component, directory, name, types, code page, shipping values and model
 * references. Two kinds of value are stored. The ten-argument constructor fills the library-side
 * fields, and the two-argument constructor fills only the MVS name and class. Equality and hashing
 * use the same thirteen fields and ignore the MVS name and class, the size, the binary flag, the
 * extract name and the e-mail addresses. toString lists the extract name as well.
 */
package Build390;

import java.io.Serializable;
import java.util.Objects;

/**
  * A bean that contains a mainframe path and information about a
  * specific change inside of it.
  */
public class MBPartInfo implements Serializable {
    static final long serialVersionUID = -6541667418506300856L;

  /**
   * These seven start as empty strings rather than null, so an object built by the two-argument or
   * no-argument constructor compares as equal to another whose same fields hold "".
   */
  String version = new String();
  String date = new String();
  String component = new String();
  String directory = new String();
  String name = new String();
  String extractName = new String();
  String type = new String();
  String cmvcFileType = null;
  String distType = null;
  /**
   * Zero until setSize is called, since no constructor sets it; it plays no part in equals or
   * hashCode.
   */
  private int size = 0;
  String scode = null;
  String codePage = null;
  private String VHJN = null;

  private String modelPartName = null;
  private String modelPartPath = null;

  // e-mail addresses of the part owner and the last updater.
  //
  private String partOwnerEmail = null;
  private String lastUpdaterEmail = null;

  // MVS part name and class.
  //
  private String mvsPartName = null;
  private String mvsPartClass = null;

  /**
   * Only a flag for callers; not part of equality or hashing.
   */
  private boolean binary = false;

  /**
   * Overwrites the library-side fields with the arguments, which may be null. The extract name
   * stays empty and the MVS fields stay null.
   */
  public MBPartInfo(String tempVer, String tempDate,
		    String tempComp, String tempDir,
		    String tempName, String tempType,
	            String tempCMVCType,
		    String tempCP,
		    String tempDist,
		    String tempSCode) {
    version = tempVer;
    date = tempDate;
    component = tempComp;
    directory = tempDir;
    name = tempName;
    type = tempType;
    cmvcFileType = tempCMVCType;
    codePage = tempCP;
    distType = tempDist;
    scode = tempSCode;
  }

  /**
   * Only the MVS name and class are set. The seven string fields keep their empty values, and
   * cmvcFileType, distType, scode and codePage stay null.
   */
  public MBPartInfo(String mvsName, String mvsClass) {
    mvsPartClass = mvsClass;
    mvsPartName = mvsName;
  }

  public MBPartInfo() {
    // Do nothing.
  }

  public void setOwnerEmail(String tempEmail) {
    partOwnerEmail = tempEmail;
  }

  public void setUpdaterEmail(String tempEmail) {
    lastUpdaterEmail = tempEmail;
  }

  public void setExtractName(String tempName) {
    extractName = tempName;
  }

  public void setVersion(String tempVer) {
    version = tempVer;
  }

  public void setDate(String tempDate) {
    date = tempDate;
  }

  public void setComponent(String tempComp) {
    component = tempComp;
  }

  public void setDirectory(String tempDir) {
    directory = tempDir;
  }

  public void setName(String tempName) {
    name = tempName;
  }

  public void setType(String tempType) {
    type = tempType;
  }

  public void setVHJN(String tempVHJN) {
    VHJN = tempVHJN;
  }

  public void setCodePage(String tempCP) {
    codePage = tempCP;
  }

  public void setSize(int tempSize) {
    size = tempSize;
  }

  public void setModelName(String tempModel) {
    modelPartName = tempModel;
  }

  public void setModelPath(String tempModel) {
    modelPartPath = tempModel;
  }

  public void setMVSPartName(String tempPartName) {
    mvsPartName = tempPartName;
  }

  public void setMVSPartClass(String tempPartClass) {
    mvsPartClass = tempPartClass;
  }

  public void setBinary(boolean tempBinary) {
    binary = tempBinary;
  }

  public String getVersion() {
    return version;
  }

  public String getDate() {
    return date;
  }

  public String getComponent() {
    return component;
  }

  public String getDirectory() {
    return directory;
  }

  public String getName() {
    return name;
  }

  public String getExtractName() {
    return extractName;
  }

  public String getType() {
    return type;
  }

  public String getCodePage() {
    return codePage;
  }

  public String getCMVCFileType() {
    return cmvcFileType;
  }

  public String getDistType() {
    return distType;
  }

  public String getScode() {
    return scode;
  }

  public int getSize() {
    return size;
  }

  public String getPartOwnerEmail() {
    return partOwnerEmail;
  }

  public String getLastUpdaterEmail() {
    return lastUpdaterEmail;
  }

  public String getModelName() {
    return modelPartName;
  }

  public String getModelPath() {
    return modelPartPath;
  }

  public String getVHJN() {
    return VHJN;
  }


  public String getMVSPartName() {
    return mvsPartName;
  }

  public String getMVSPartClass() {
    return mvsPartClass;
  }

  public boolean isBinary() {
    return binary;
  }

  /**
   * Compares thirteen fields in turn, and each check treats two nulls as a match and one null
   * against a value as a mismatch. The first difference returns false. The other object's values
   * come through its getters. For example, two parts built with the MVS constructor under
   * different MVS names are equal, because the MVS fields are not compared.
   */
  public boolean equals(Object testObject) {
    if(!(testObject instanceof MBPartInfo)) {
      return false;
    }

    MBPartInfo testInfo = (MBPartInfo) testObject;

    // Null-safe check; the same pattern repeats for every compared field below.
    if(type != null) {
      if(!type.equals(testInfo.getType())) {
	return false;
      }
    } else {
      if(testInfo.getType() != null) {
	return false;
      }
    }
    if(name != null) {
      if(!name.equals(testInfo.getName())) {
	return false;
      }
    } else {
      if(testInfo.getName() != null) {
	return false;
      }
    }
    if(directory != null) {
      if(!directory.equals(testInfo.getDirectory())) {
	return false;
      }
    } else {
      if(testInfo.getDirectory() != null) {
	return false;
      }
    }
    if(version != null) {
      if(!version.equals(testInfo.getVersion())) {
	return false;
      }
    } else {
      if(testInfo.getVersion() != null) {
	return false;
      }
    }
    if(date != null) {
      if(!date.equals(testInfo.getDate())) {
	return false;
      }
    } else {
      if(testInfo.getDate() != null) {
	return false;
      }
    }
    if(component != null) {
      if(!component.equals(testInfo.getComponent())) {
	return false;
      }
    } else {
      if(testInfo.getComponent() != null) {
	return false;
      }
    }
    if(codePage != null) {
      if(!codePage.equals(testInfo.getCodePage())) {
	return false;
      }
    } else {
      if(testInfo.getCodePage() != null) {
	return false;
      }
    }
    if(cmvcFileType != null) {
      if(!cmvcFileType.equals(testInfo.getCMVCFileType())) {
	return false;
      }
    } else {
      if(testInfo.getCMVCFileType() != null) {
	return false;
      }
    }
    if(distType != null) {
      if(!distType.equals(testInfo.getDistType())) {
	return false;
      }
    } else {
      if(testInfo.getDistType() != null) {
	return false;
      }
    }
    if(scode != null) {
      if(!scode.equals(testInfo.getScode())) {
	return false;
      }
    } else {
      if(testInfo.getScode() != null) {
	return false;
      }
    }
    if(modelPartName != null) {
      if(!modelPartName.equals(testInfo.getModelName())) {
	return false;
      }
    } else {
      if(testInfo.getModelName() != null) {
	return false;
      }
    }
    if(modelPartPath != null) {
      if(!modelPartPath.equals(testInfo.getModelPath())) {
	return false;
      }
    } else {
      if(testInfo.getModelPath() != null) {
	return false;
      }
    }
    if(VHJN != null) {
      if(!VHJN.equals(testInfo.getVHJN())) {
	return false;
      }
    } else {
      if(testInfo.getVHJN() != null) {
	return false;
      }
    }

    // Reached only when all thirteen compared fields match.
    return true;
  }

  /**
   * Hashes exactly the fields that equals compares, so equal objects always give equal hash codes,
   * which is needed for use as hash keys.
   */
  public int hashCode() {
    return Objects.hash(type, name, directory, version, date, component, codePage,
		      cmvcFileType, distType, scode, modelPartName, modelPartPath, VHJN);
  }

  /**
   * Joins fourteen values in braces, separated by commas, with null printed as "null". For
   * example, a part named A in directory D with every other field empty or null starts "{A,D,,,".
   */
  public String toString() {
    return new StringBuffer()
      .append("{").append(name).append(",").append(directory).append(",")
      .append(extractName).append(",").append(component).append(",")
      .append(date).append(",").append(version).append(",")
      .append(type).append(",").append(cmvcFileType).append(",")
      .append(codePage).append(",").append(distType).append(",").append(scode)
      .append(",").append(modelPartName).append(",").append(modelPartPath)
      .append(",").append(VHJN).append("}")
      .toString();
  }
}
