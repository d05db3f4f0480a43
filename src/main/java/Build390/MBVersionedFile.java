/*
 * Holds the descriptive fields of one versioned part (name, directory, version, date, save, file
 * and record types, record length, code page, VHJN, MVS part name, structR flag) as public,
 * serializable state. Each constructor fills a different subset of fields and leaves the rest at
 * their defaults. One constructor copies the values from an MBPartInfo. toString renders every
 * field in a fixed order.
 */
package Build390;

import java.io.Serializable;

/**
 * This is just a versioned file
 */
public class MBVersionedFile implements Serializable
{
    /**
     * Explicit serialization id; if it changes, previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    static final long serialVersionUID = 3420968235353414106L;
	/**
	 * The filename
	 */
    public String fileName;
	/**
	 * The part's version
	 */
    public String fileVersion;

    public String fileDate;

    public String saveType;
    public String fileType;
    public String recordType;
    public String recordLength;
	public String directory;
    /**
     * Stays null unless the 10-, 11- or 12-argument constructor or the MBPartInfo constructor
     * supplies a value.
     */
    public String codePage=null;  //Default codepage.
    public String VHJN=null;
    /**
     * Only the 12-argument constructor assigns this field.
     */
    public String mvsPartName = null;
	/**
	 * Only the constructors that take a boolean set this flag to anything but false.
	 */
	public boolean useStructR = false;

    /**
     * Name and version start as empty strings rather than null, while every other String field
     * stays null.
     */
    public MBVersionedFile(){
        fileName = new String();
        fileVersion = new String();
    }


    public MBVersionedFile(String fName, String fVersion){
        fileName = fName;
        fileVersion = fVersion;
    }

    public MBVersionedFile(String fName, String fVersion,String sType, String fType,
        String rType, String rLength){
        fileName = fName;
        fileVersion = fVersion;
        saveType = sType;
        fileType = fType;
        recordType = rType;
        recordLength = rLength;
    }

    public MBVersionedFile(String fName,String fDir, String fVersion,String sType, String fType,
        String rType, String rLength){
        fileName = fName;
        directory = fDir;
        fileVersion = fVersion;
        saveType = sType;
        fileType = fType;
        recordType = rType;
        recordLength = rLength;
    }

	public MBVersionedFile(String fName, String fDir, String fVersion,String sType, String fType,
        String rType, String rLength, String tempDate,String tempCP,boolean tempStructR){
        fileName = fName;
        directory = fDir;
        fileVersion = fVersion;
        saveType = sType;
        fileType = fType;
        recordType = rType;
        recordLength = rLength;
        fileDate = tempDate;
        codePage = tempCP;
		useStructR = tempStructR;
    }

	public MBVersionedFile(String fName, String fDir, String fVersion,String sType, String fType,
        String rType, String rLength, String tempDate,String tempCP,boolean tempStructR,String tempVHJN){
        fileName = fName;
        directory = fDir;
        fileVersion = fVersion;
        saveType = sType;
        fileType = fType;
        recordType = rType;
        recordLength = rLength;
        fileDate = tempDate;
        codePage = tempCP;
		useStructR = tempStructR;
        VHJN = tempVHJN;
    }

    /**
     * The MVS part name is the second parameter, ahead of the directory, so arguments shift by one
     * position compared with the 11-argument form.
     */
    public MBVersionedFile(String fName, String mvsPartName, String fDir, String fVersion,
        String sType, String fType, String rType, String rLength, String tempDate,
        String tempCP, boolean tempStructR, String tempVHJN) {
            fileName = fName;
            directory = fDir;
            fileVersion = fVersion;
            saveType = sType;
            fileType = fType;
            recordType = rType;
            recordLength = rLength;
            fileDate = tempDate;
            codePage = tempCP;
            useStructR = tempStructR;
            VHJN = tempVHJN;
            this.mvsPartName = mvsPartName;
    }

    /**
     * Only name, version, date, type (stored as saveType), directory, code page and VHJN are
     * copied. fileType, recordType, recordLength and mvsPartName stay null, and useStructR stays
     * false.
     */
    public MBVersionedFile (MBPartInfo tempInfo){

        fileName = tempInfo.getName();
        fileVersion = tempInfo.getVersion();
        fileDate = tempInfo.getDate();
        saveType = tempInfo.getType();
        directory = tempInfo.getDirectory();
        codePage = tempInfo.getCodePage();
        VHJN = tempInfo.getVHJN();
    }

    /**
     * Produces
     * "{name,directory,version,saveType,fileType,recordType,recordLength,date,codePage,useStructR,VHJN,mvsPartName}",
     * and null fields appear as "null". For example, new MBVersionedFile("A","1") prints
     * "{A,null,1,null,null,null,null,null,null,false,null,null}".
     */
    public String toString(){
		return new StringBuffer().append("{").append(fileName).append(",").
		append(directory).append(",").append(fileVersion).append(",").append(saveType).
		append(",").append(fileType).append(",").append(recordType).append(",").
		append(recordLength).append(",").append(fileDate).append(",").
		append(codePage).append(",").append(useStructR).append(",").append(VHJN).append(",").append(this.mvsPartName).append("}").toString();
	}

}
