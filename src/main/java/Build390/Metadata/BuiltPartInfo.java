package Build390.Metadata;

import Build390.MBPartInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The BuiltPartInfo class stores part information together with
 * its metadata report flags.
 */
public class BuiltPartInfo extends MBPartInfo implements Comparable
{
	/**Serializable  */
	static final long serialVersionUID= -8731989888520594872L;
	
	private String reportFlag= null;
	private String value= null;
	public static final String DISTNAME_KEYWORD= "DNM";
	public Set concurrentVersions= new HashSet();
	
/**
 * Creates an instance of built part information.
 */
 public BuiltPartInfo(String mvsPartName, String mvsPartClass, String cmvcDir, String cmvcPathName, String reportFlag)
 {
 	super(mvsPartName, mvsPartClass);
 	setName(cmvcPathName);
 	setDirectory(cmvcDir);
 	this.reportFlag= reportFlag;
 }
	
/**
 * Gets the version ids.
 */
 public Set getVersionIds()
 {
 	return concurrentVersions;
 }

/**
 * Adds a version id if it is not already present.
 */
 public void setVersionId(String tempVer)
 {
 	// Values are trimmed first, so " 1.2" and "1.2" count as the same version.
 	tempVer= tempVer.trim();
 	
 	if (!concurrentVersions.contains(tempVer))
 	{
 		concurrentVersions.add(tempVer);
 		// The parent's version is updated only for a version not seen before.
 		super.setVersion(tempVer);
 	}
 }

 /**
 * Gets the reportFlag.
 */
 public String getReportFlag()
 {
 	return reportFlag;
 }
 
 /**
 * Sets the reportFlag.
 */
 public void setReportFlag(String reportFlag)
 {
 	this.reportFlag= reportFlag;
 }
 
 /**
 * Gets the hasHostMetadata.
 */
 public String getHasHostMetadata()
 {
 	final String METADATA_FLAG= "M";
 	// An "M" anywhere in the flag counts; a null flag throws.
 	if (getReportFlag().indexOf(METADATA_FLAG)>= 0)
 		return "Yes";
 	else
 		return "No";		
 }

 /**
 * Gets whether the part is in build off.
 */
 public boolean isBuildOFF()
 {
 	final String BUILD_FLAG= "B";
 	// True only when the flag holds neither "N" nor "B", e.g. "M" gives true and "NB" gives false.
 	return (getReportFlag().indexOf("N")<0 && getReportFlag().indexOf(BUILD_FLAG)<0);
 }

 /**
 * Gets the distributionName value.
 */
 public String getDistributionName()
 {
 	return value;
 }

 /**
 * Sets the distributionName
 */
 public void setDistributionName(String value)
 {
 	this.value= value;
 }

/**
 * Indicates if the keyword is a distribution name keyword.
 */
 public boolean isKeywordValid(String keyword)
 {
 	// Matches any keyword that begins with "DNM", such as "DNM2".
 	return keyword.startsWith(DISTNAME_KEYWORD);
 }
 
/**
 * Compares two parts for sorting.
 */
 public int compareTo(Object obj)
 {
 	final BuiltPartInfo inputInfo= (BuiltPartInfo) obj;
 	final String cmvcPath= inputInfo.getName();
 	final String cmvcDir= inputInfo.getDirectory();
	final boolean isCmvcPathExists= cmvcPath!=null?cmvcPath.trim().length()>0:false;
	final boolean isCmvcDirExists= cmvcDir!=null?cmvcDir.trim().length()>0:false;

	final boolean isPathExists= getName()!=null?getName().trim().length()>0:false;
	final boolean isDirExists= getDirectory()!=null?getDirectory().trim().length()>0:false;

	if (isCmvcPathExists!=isPathExists)
		return isCmvcPathExists?1:-1;
	else if (isCmvcPathExists && isCmvcDirExists!=isDirExists)
		return isCmvcDirExists?1:-1;
	else if (isCmvcPathExists && isCmvcDirExists)
		return (cmvcPath.trim() + cmvcDir.trim()).compareTo(getName().trim() + getDirectory().trim());
	else if (isCmvcPathExists)
		return cmvcPath.trim().compareTo(getName().trim());
	else
	{
	   // Null MVS class or name on this part is replaced with "" here, so comparing changes this
	   // object; the other part's nulls are concatenated as "null".
	   if (getMVSPartClass()==null) setMVSPartClass("");
		if (getMVSPartName()==null) setMVSPartName("");
		return (inputInfo.getMVSPartName() + inputInfo.getMVSPartClass()).trim()
				.compareTo( (getMVSPartName() + getMVSPartClass()).trim());
	}		   
 }

/**
 * Compares two parts.
 */
 public boolean equals(Object obj)
 {
	final BuiltPartInfo inputInfo= (BuiltPartInfo) obj;
 	final String cmvcPath= inputInfo.getName();
 	final String cmvcDir= inputInfo.getDirectory();
	final boolean isCmvcPathExists= cmvcPath!=null?cmvcPath.trim().length()>0:false;
	final boolean isCmvcDirExists= cmvcDir!=null?cmvcDir.trim().length()>0:false;

	if (isCmvcPathExists && isCmvcDirExists)
		return getName()!=null && getDirectory()!=null && (cmvcPath.trim() + cmvcDir.trim()).equals((getName().trim() + getDirectory().trim()));
	else if (isCmvcPathExists)
		return cmvcPath.trim().equals(getName().trim());	
	else
   {
     // As in compareTo, null MVS fields on this part are set to "" as a side effect.
     if (getMVSPartClass()==null) setMVSPartClass("");
		if (getMVSPartName()==null) setMVSPartName("");
		return
			(inputInfo.getMVSPartName() + inputInfo.getMVSPartClass()).trim().equals( (getMVSPartName() + getMVSPartClass()).trim());
   }		
 }
}
