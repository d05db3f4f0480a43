/*
 * A build record that extends MBDBuild with a defect, an APAR name, check and build output,
 * ship-to, PDT name and several flags. Five of these fields go through the Hashtable round trip of
 * initializeFields and dumpFields under the keys DEFECT, APAR, CHECK, BUILD and SHIPTO, and each
 * method then hands on to the superclass. The other fields are set only through setters. save
 * serializes the whole object to build.ser under the build path, and BackupBuilds keeps backup
 * copies.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Utilities.BackupBuilds;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JInternalFrame;

public class MBABuild extends MBDBuild
{
    //!!!!!! don't change this!!!!!!!!!
    static final long serialVersionUID = 1111111111111111l;
    private String buildOut = null;
    private String checkOut = null;
    private String defect = null;
    private String aparName = null;
    private String logics = null;
    private String comments = null;
    /**
     * Defaults to an empty string rather than null, and initializeFields overwrites it only when
     * SHIPTO is present.
     */
    private String shipTo = new String();
    /**
     * Both flags default to "NO" and are left out of the Hashtable round trip and of toString.
     */
    private String rebuildFlag = new String("NO");
    private String integrityFlag = new String("NO");
    private String pdtName = null;
    private boolean OutputUsermod = false;
    private boolean isElementDeletes = false;


    /**
     * Uses the ID prefix "A"; the next constructor lets the caller choose another prefix.
     */
    public MBABuild(LogEventProcessor lep) throws MBBuildException
    {
        super("A", lep);
    }

    public MBABuild(String IDPrefix, LogEventProcessor lep) throws MBBuildException
    {
        super(IDPrefix, lep);
    }

    /**
     * Uses prefix "A" and then loads the fields from the hash.
     */
    public MBABuild(Hashtable valueSourceHash, LogEventProcessor lep) throws MBBuildException
    {
        super("A", lep);
        //Pull the fields from the valueSourceHash.
        initializeFields(valueSourceHash);
    }

    /**
     * Reads four keys without checking them, so a missing DEFECT, APAR, CHECK or BUILD key sets
     * that field to null; the superclass then reads its own keys. A value under these keys that is
     * not a String throws ClassCastException.
     */
    public void initializeFields(Hashtable valueSourceHash) throws LibraryError
    {
        defect = (String)(valueSourceHash.get("DEFECT"));
        aparName = (String)(valueSourceHash.get("APAR"));
        checkOut = (String)(valueSourceHash.get("CHECK"));
        buildOut = (String)(valueSourceHash.get("BUILD"));
        Object tempObject = null;
        if((tempObject = valueSourceHash.get("SHIPTO")) != null)
            shipTo = (String)tempObject;
        super.initializeFields(valueSourceHash);
    }

    public Hashtable dumpFields()
    {
        return dumpFields(new smartHashtable());
    }

    /**
     * Writes this class's five fields before the superclass adds its own, into the given hash,
     * which is also the return value.
     */
    public Hashtable dumpFields(smartHashtable fieldHash)
    {
        fieldHash.put("DEFECT", defect);
        fieldHash.put("APAR", aparName);
        fieldHash.put("CHECK", checkOut);
        fieldHash.put("BUILD", buildOut);
        fieldHash.put("SHIPTO", shipTo);
        super.dumpFields(fieldHash);
        return fieldHash;
    }

    public String getGeneralDirectoryHeader()
    {
        return MBConstants.APARBUILDDIRECTORY;
    }

    public String getDefect()
    {
        return defect;
    }

    public String getShipTo()
    {
        return shipTo;
    }

    public String getAparName()
    {
        return aparName;
    }

    public String getCheckOut()
    {
        return checkOut;
    }

    public String getBuildOut()
    {
        return buildOut;
    }

    public String getLogics()
    {
        return logics;
    }

    public String getComments()
    {
        return comments;
    }

    public String getRebuildFlag()
    {
        return rebuildFlag;
    }

    public String getIntegrityFlag()
    {
        return integrityFlag;
    }
    public String getPdtName()
    {
        return pdtName;
    }
    public boolean getOutputUsermod()
    {
        return OutputUsermod;
    }

	public boolean getElementDeletesOption()
	{
		return isElementDeletes;
	}

    public void setLogics(String param)
    {
        logics = param;
    }

    public void setComments(String param)
    {
        comments = param;
    }

    public void setRebuildFlag(String flag)
    {
        rebuildFlag = flag;
    }

    public void setIntegrityFlag(String flag)
    {
        integrityFlag = flag;
    }

    public void setDefect(String tempDefect)
    {
        defect = tempDefect;
    }
    public void setAparName(String tempApar)
    {
        aparName = tempApar;
    }
    public void setCheckOut(String tempOut)
    {
        checkOut = tempOut;
    }
    public void setShipTo(String tempShip)
    {
        shipTo = tempShip;
    }
    public void setBuildOut(String tempOut)
    {
        buildOut = tempOut;
    }
    public void setPdtName(String temp)
    {
        pdtName = temp;
    }
    public void setOutputUsermod(boolean temp)
    {
        OutputUsermod = temp;
    }

	public void setElementDeletesOption(boolean isElementDeletes)
	{
		this.isElementDeletes = isElementDeletes;
	}

    /**
     * Opens an MBABuildEdit on this build in the given frame; this method keeps no reference to
     * the editor.
     */
    public void viewBuild(JInternalFrame tempFrame) throws MBBuildException
    {
        MBABuildEdit aBuildEdit = new MBABuildEdit(tempFrame, this);
    }

    /**
     * Lists the superclass fields and most of this class's fields, one per line; the two flags,
     * the usermod option and the element deletes option are left out.
     */
    public String toString()
    {
        String buf = new String();
        buf += "MBABuild Object\n";
        buf += super.toString();
		buf += "defect = " + defect + "\n";
		buf += "shipTo = " + shipTo + "\n";
		buf += "apar = " + aparName + "\n";
		buf += "PDT = " + pdtName + "\n";
		buf += "opCheck = " + checkOut + "\n";
		buf += "opBuild = " + buildOut + "\n";
		buf += "logics = " + logics + "\n";
		buf += "comments = " + comments + "\n";
		return buf;
    }

    /**
     * Any failure is printed to standard output and thrown again as a GeneralError that carries
     * the path and the cause.
     */
    public void save(String spath) throws MBBuildException
    {
        try
        {
            BackupBuilds.saveObject(this, new File(spath), MBBuildLoader.NUM_OF_BACKUP_BUILDS);
        }
        catch(Exception ioe)
        {
            ioe.printStackTrace(System.out);
            throw new GeneralError("error saving " + spath, ioe);
        }
    }

    /**
     * Appends build.ser directly to getBuildPath() and saves there.
     */
    public void save() throws MBBuildException
    {
        save(getBuildPath() + "build.ser");
    }


}
