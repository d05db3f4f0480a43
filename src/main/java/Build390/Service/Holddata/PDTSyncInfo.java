/*
 * Holds one PDT sync entry: the release, library family, MVS-format library address, APAR name,
 * FMID, a numeric type code and the sync verb text. The part and version formatters build these
 * with type 2 or 3, set the verb afterwards and pass each to the hold info wrapper. The type code
 * selects both the TYPE= keyword and which fields decide equality.
 */
package Build390.Service.Holddata;

import java.io.Serializable;

public class PDTSyncInfo implements Serializable{
    
    static final long serialVersionUID = 1111111111111111L;
    private String cmvcRelease = null;
    private String libFamily = null;
    private String libFamilyAddress = null;
    private String aparName = null;
    private String fmid = null;
    /**
     * Stays -1 after the no-argument constructor; such an object has no keyword and equals no
     * other object, not even another -1 instance.
     */
    private int TYPE = -1;
    /**
     * Empty until setSyncVerb; the formatters store strings such as "P1=<holdtype><class>.<part>,
     * FMID=<fmid>".
     */
    private String syncVerb = "";
    
    
    //TYPE: 1 = APAR, 2 = PART, 3 = VERSION
    PDTSyncInfo(String cmvcRelease, String libFamily, String libFamilyAddress, String aparName, String fmid, int TYPE) {
        this.cmvcRelease = cmvcRelease;
        this.libFamily = libFamily;
        this.libFamilyAddress = libFamilyAddress;
        this.aparName = aparName;
        this.fmid = fmid;
        this.TYPE = TYPE;
    }

    /**
     * Fields become empty strings instead of null, so getStatusMsg and toString print blanks,
     * while TYPE keeps -1.
     */
    PDTSyncInfo() {
        this.cmvcRelease = "";
        this.libFamily = "";
        this.libFamilyAddress = "";
        this.aparName = "";
        this.fmid = "";
    }

    /**
     * Any type other than 1, 2 or 3 yields null, which toString prints as "null".
     */
    public String getTYPEKeyword() {
        switch (TYPE) {
        case 1:
            return "TYPE=APAR";
        case 2:
            return "TYPE=PART";
        case 3:
            return "TYPE=VERSION";
        }
        return null;
    }

    public final int getTYPE() {
        return TYPE;
    }

    public final String getCmvcRelease() {
        return cmvcRelease;
    }

    public final String getLibFamily() {
        return libFamily;
    }

    public final String getLibFamilyAddress() {
        return libFamilyAddress;
    }

    public final String getAparName() {
        return aparName;
    }

    public final String getFmid() {
        return fmid;
    }

    public final String getSyncVerb() {
        return syncVerb;
    }

    public final void setSyncVerb(String syncVerb) {
        this.syncVerb = syncVerb;
    }

    public final void setFmid(String fmid) {
        this.fmid = fmid;
    }
    //Builds the status message for the sync of this APAR
    public String getStatusMsg(){
        
        // For APAR "A1" this yields "Synching hold data from BPS with PDT for APAR  A1 ", with two
        // spaces before the name and one trailing.
        StringBuffer msgBuffer = new StringBuffer();
        msgBuffer.append ("Synching ");        
        msgBuffer.append ("hold data from BPS with PDT for APAR  ");
        msgBuffer.append (getAparName());
        msgBuffer.append (" ");
        
        return msgBuffer.toString();      
    }
    
    public boolean equals(Object obj){
        
        PDTSyncInfo objInfo = (PDTSyncInfo)obj;
        boolean isEquals = false;
        // Type 1 matches on APAR name and FMID, type 2 only on release, type 3 only on FMID;
        // library fields and the verb are ignored, so two type-2 entries that differ only in FMID
        // compare equal.
        if(getTYPE() == objInfo.getTYPE()){
            switch(objInfo.getTYPE()){
                case 1: isEquals = getAparName().equals(objInfo.getAparName()) && getFmid().equals(objInfo.getFmid());
                        break;
                case 2: isEquals = getCmvcRelease().equals(objInfo.getCmvcRelease()) ;
                        break;
                case 3: isEquals = getFmid().equals(objInfo.getFmid());
                        break;
            }
        }
        return isEquals;
    }

    //Lists the class properties
    public String toString(){
        StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append("[cmvcRelease=");
        toStringBuffer.append(this.cmvcRelease);
        toStringBuffer.append(",libFamily=");
        toStringBuffer.append(this.libFamily);
        toStringBuffer.append(",libFamilyAddress=");
        toStringBuffer.append(this.libFamilyAddress);
        toStringBuffer.append(",AparName=");
        toStringBuffer.append(this.aparName);
        toStringBuffer.append(",Fmid=");
        toStringBuffer.append(this.fmid);
        toStringBuffer.append(",Type=");
        toStringBuffer.append(this.TYPE);
        toStringBuffer.append(",TypeKeyword=");
        toStringBuffer.append(getTYPEKeyword());
        toStringBuffer.append(",syncVerb=");
        toStringBuffer.append(this.syncVerb);
        return toStringBuffer.toString();
    }
}
