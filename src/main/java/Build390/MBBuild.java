package Build390;

import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.AbstractProcess;
import Build390.Utilities.BackupBuilds;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * A build: the library release, the mainframe driver it builds into, its options and the process
 * that runs it. Each build has an id made of a type prefix and a time stamp; its files live in
 * getBuildPath() = the type folder under MBGlobals.Build390_path (or the folder of an enclosing
 * build) + id + separator, and it is saved there as build.ser. Builds made without a setup use
 * MBClient.setup.
 */
public class MBBuild implements Serializable
{
    static final long serialVersionUID = 1111111111111111L;
    /** the time tick (tenths of a second) of the last id made, so each new id is later */
    private static long lastIdTick = 0;

    protected LogEventProcessor lep = null;
    private MBSetup setup = null;
    private String buildid = null;
    /** path of the folder this build lives in when it belongs to another build */
    private String locationHeader = null;
    private String release = null;
    private String driver = null;
    private String MVSRelease = null;
    private String hlq = null;
    private String buildtype = null;
    private String descr = null;
    private String status = null;
    private boolean deltaBuild = false;
    private boolean controlled = false;
    private boolean optionsSet = false;
    private boolean skipdcheck = false;
    private boolean syncDriver = false;
    private String autobuild = null;
    /**
     * Allowed return code when no option sets BUILDCC.
     */
    private int buildcc = 4;
    private String force = null;
    private String listgen = null;
    private String purgeJobs = null;
    private String xmitTo = null;
    private String xmitType = null;
    private String hostBuildPhase = null;
    private String extractpath = null;
    /** return code allowed for each phase (index = phase number), -1 = use buildcc */
    public int[] buildccOverrides = null;
    private Hashtable partInfoHash = null;
    private Hashtable partMetadataHash = new Hashtable();
    private AbstractProcess processForThisBuild = null;
    /**
     * Not saved; after a build is read back it is null and rebuilt on first use.
     */
    private transient LogEventFileListener logListener = null;

    /** A build of its own kind, id prefix "B". */
    public MBBuild(LogEventProcessor tempLep) throws MBBuildException
    {
        this("B", tempLep);
    }

    /** A null prefix makes no id yet; the caller calls CreateId. */
    public MBBuild(String IDPrefix, LogEventProcessor tempLep) throws MBBuildException
    {
        lep = tempLep;
        setup = MBClient.setup;
        if (IDPrefix != null)
        {
            CreateId(IDPrefix);
        }
    }

    /**
     * Gives the build a new id: the prefix and a base-36 time stamp in upper case, 8 characters in
     * all for prefixes up to 2 characters (a host member name). The id is later than any id made
     * before in this program and names no existing build folder.
     */
    public void CreateId(String idStart) throws MBBuildException
    {
        // Locks the class, not the instance, because lastIdTick is static and shared by all
        // builds.
        synchronized (MBBuild.class)
        {
            // Prefix "B" gives 7 stamp digits and "AB" gives 6. Longer prefixes still get 6, so
            // their ids are longer than 8 characters.
            int stampLength = Math.max(8 - idStart.length(), 6);
            long modulus = 1;
            for (int i = 0; i < stampLength; i++)
            {
                // For prefix "B" the modulus is 36^7 = 78,364,164,096 ticks. For a 2-character
                // prefix it is 36^6 = 2,176,782,336 ticks, about 6.9 years of tenths of a second.
                modulus *= 36;
            }
            String candidate;
            do
            {
                // Taking at least the last tick plus one keeps ids distinct when two are made in
                // the same tenth of a second or the clock goes back.
                lastIdTick = Math.max(System.currentTimeMillis() / 100, lastIdTick + 1);
                // Example: tick 1000 = 27*36 + 28 gives "RS", padded to "00000RS", so prefix "B"
                // yields "B00000RS". The stamp repeats after modulus ticks.
                String stamp = Long.toString(lastIdTick % modulus, 36).toUpperCase();
                while (stamp.length() < stampLength)
                {
                    stamp = "0" + stamp;
                }
                candidate = idStart + stamp;
            }
            while (new File(getBuildPathPrefix() + candidate).exists());
            buildid = candidate;
        }
    }

    /** Sets the fields named in the table; keys not in the table leave their field as it is. */
    public void initializeFields(Hashtable valueSourceHash) throws LibraryError
    {
        if (valueSourceHash.containsKey("RELEASE")) release = (String) valueSourceHash.get("RELEASE");
        if (valueSourceHash.containsKey("DRIVER")) driver = (String) valueSourceHash.get("DRIVER");
        if (valueSourceHash.containsKey("MVSRELEASE")) MVSRelease = (String) valueSourceHash.get("MVSRELEASE");
        if (valueSourceHash.containsKey("HLQ")) hlq = (String) valueSourceHash.get("HLQ");
        if (valueSourceHash.containsKey("BUILDTYPE")) buildtype = (String) valueSourceHash.get("BUILDTYPE");
        if (valueSourceHash.containsKey("DESCRIPTION")) descr = (String) valueSourceHash.get("DESCRIPTION");
        // Any value other than "YES" (trimmed, any case) sets the flag false.
        if (valueSourceHash.containsKey("DELTABUILD")) deltaBuild = isYes(valueSourceHash.get("DELTABUILD"));
        if (valueSourceHash.containsKey("CONTROLLED")) controlled = isYes(valueSourceHash.get("CONTROLLED"));
        if (valueSourceHash.containsKey("SYNCDRIVER")) syncDriver = isYes(valueSourceHash.get("SYNCDRIVER"));
        if (valueSourceHash.containsKey("EXTRACTPATH")) extractpath = (String) valueSourceHash.get("EXTRACTPATH");
        // Option keys are matched here exactly as given, in upper case; only setOptions folds
        // their case.
        setOptionValues(valueSourceHash);
    }

    /** The fields as a table initializeFields reads back; the id and the setup are not in it. */
    public Hashtable dumpFields()
    {
        return dumpFields(new smartHashtable());
    }

    public Hashtable dumpFields(smartHashtable fieldHash)
    {
        // Status, optionsSet, buildccOverrides and the part tables are not written. A build
        // rebuilt with initializeFields keeps its own values for them.
        fieldHash.put("RELEASE", release);
        fieldHash.put("DRIVER", driver);
        fieldHash.put("MVSRELEASE", MVSRelease);
        fieldHash.put("HLQ", hlq);
        fieldHash.put("BUILDTYPE", buildtype);
        fieldHash.put("DESCRIPTION", descr);
        fieldHash.put("DELTABUILD", deltaBuild ? "YES" : "NO");
        fieldHash.put("CONTROLLED", controlled ? "YES" : "NO");
        fieldHash.put("SYNCDRIVER", syncDriver ? "YES" : "NO");
        // The stored path is written, not get_extractpath(), so an unset path stays unset after a
        // round trip.
        fieldHash.put("EXTRACTPATH", extractpath);
        fieldHash.put("AUTOBUILD", autobuild);
        // Written as text because setOptionValues parses BUILDCC back from a String.
        fieldHash.put("BUILDCC", Integer.toString(buildcc));
        fieldHash.put("FORCE", force);
        fieldHash.put("LISTGEN", listgen);
        fieldHash.put("PURGEJOBS", purgeJobs);
        fieldHash.put("XMITTO", xmitTo);
        fieldHash.put("XMITTYPE", xmitType);
        fieldHash.put("SKIPDCHECK", skipdcheck ? "YES" : "NO");
        fieldHash.put("HOSTBUILDPHASE", hostBuildPhase);
        return fieldHash;
    }

    /**
     * Takes the build options from a table (such as the "Default Control settings" of the driver
     * report; keys in any case) and marks the options as set.
     */
    public void setOptions(Hashtable optionHash)
    {
        Hashtable upperCaseHash = new Hashtable();
        for (Iterator keyIterator = optionHash.keySet().iterator(); keyIterator.hasNext();)
        {
            Object key = keyIterator.next();
            // Keys are trimmed and upper-cased. Two keys differing only in case collapse to one,
            // and which value wins depends on the table's iteration order.
            upperCaseHash.put(key.toString().trim().toUpperCase(), optionHash.get(key));
        }
        setOptionValues(upperCaseHash);
        // Set even when the table held no option this class knows.
        optionsSet = true;
    }

    private void setOptionValues(Hashtable optionHash)
    {
        if (optionHash.containsKey("AUTOBUILD")) autobuild = (String) optionHash.get("AUTOBUILD");
        // A non-numeric value throws NumberFormatException, and a non-String value throws
        // ClassCastException. Either ends the call with the earlier options already set.
        if (optionHash.containsKey("BUILDCC")) buildcc = Integer.parseInt(((String) optionHash.get("BUILDCC")).trim());
        if (optionHash.containsKey("FORCE")) force = (String) optionHash.get("FORCE");
        if (optionHash.containsKey("LISTGEN")) listgen = (String) optionHash.get("LISTGEN");
        if (optionHash.containsKey("PURGEJOBS")) purgeJobs = (String) optionHash.get("PURGEJOBS");
        if (optionHash.containsKey("XMITTO")) xmitTo = (String) optionHash.get("XMITTO");
        if (optionHash.containsKey("XMITTYPE")) xmitType = (String) optionHash.get("XMITTYPE");
        if (optionHash.containsKey("SKIPDCHECK")) skipdcheck = isYes(optionHash.get("SKIPDCHECK"));
        if (optionHash.containsKey("HOSTBUILDPHASE")) hostBuildPhase = (String) optionHash.get("HOSTBUILDPHASE");
    }

    private static boolean isYes(Object value)
    {
        return value != null && value.toString().trim().toUpperCase().equals("YES");
    }

    /** The folder for builds of this kind, relative to MBGlobals.Build390_path, ending in a separator. */
    public String getGeneralDirectoryHeader()
    {
        return MBConstants.GENERALBUILDDIRECTORY;
    }

    /** Builds this one's folder inside the folder of the other build. */
    public void setLocationHeaderForDirectoryStructure(MBBuild enclosingBuild)
    {
        // The enclosing build's folder is taken now, and created by its getBuildPath. Later
        // changes to that build do not move this one.
        locationHeader = enclosingBuild.getBuildPath();
    }

    /** The folder holding this build's folder, ending in a separator. */
    public String getBuildPathPrefix()
    {
        if (locationHeader != null)
        {
            return locationHeader;
        }
        return MBGlobals.Build390_path + getGeneralDirectoryHeader();
    }

    /** The build's own part of its path: the id and a separator. */
    public String getBuildPathSuffix()
    {
        return buildid + File.separator;
    }

    /** The build's folder, ending in a separator; the folder is created when missing. */
    public String getBuildPath()
    {
        String buildPath = getBuildPathPrefix() + getBuildPathSuffix();
        // Every call creates the folder when missing; a failed mkdirs is not reported here.
        new File(buildPath).mkdirs();
        return buildPath;
    }

    /** A listener that writes the build's events to Build.log in the build folder. */
    public LogEventListener getLogListener()
    {
        if (logListener == null)
        {
            logListener = new LogEventFileListener(getBuildPath() + "Build.log");
        }
        return logListener;
    }

    /** A release setting of the library configuration for this build's release, or null. */
    public String getConfigInfo(String section, String keyword) throws LibraryError
    {
        MBLibraryInfo libInfo = getSetup().getCurrentLibraryInfo();
        return MBClient.configurationManager.getReleaseConfigurationSetting(libInfo.getLibraryName(), libInfo.getLibraryAddress(),
                libInfo.getLibraryRMIPortAsString(), libInfo.getLibraryUsername(), release, section, keyword);
    }

    /**
     * The mainframe release of this build: the one the setup's mainframe lists for the library
     * release, else one made from the build's release, MVS release and HLQ.
     */
    public ReleaseInformation getReleaseInformation()
    {
        ReleaseInformation releaseInfo = null;
        // The index checks cover "no mainframe chosen" (-1) and an index past the end of the
        // mainframe list.
        if (getSetup() != null && getSetup().getCurrentMainframeIndex() > -1
            && getSetup().getCurrentMainframeIndex() < getSetup().GetMainframeInfoVector().size())
        {
            releaseInfo = getSetup().getCurrentMainframeInfo().getReleaseByCMVCName(release, getSetup().getCurrentLibraryInfo());
        }
        if (releaseInfo == null)
        {
            releaseInfo = new ReleaseInformation(release, MVSRelease, hlq);
        }
        return releaseInfo;
    }

    /** The driver of this build in its mainframe release (made when the release does not list it). */
    public DriverInformation getDriverInformation()
    {
        ReleaseInformation releaseInfo = getReleaseInformation();
        DriverInformation driverInfo = releaseInfo.getDriverByName(driver);
        if (driverInfo == null)
        {
            driverInfo = new DriverInformation(driver);
            // The made driver is tied to the release, so it can reach its release like a listed
            // one.
            driverInfo.setReleaseInfomation(releaseInfo);
        }
        return driverInfo;
    }

    /** Shows the build's fields in a message box over the frame. */
    public void viewBuild(JInternalFrame tempFrame) throws MBBuildException
    {
        JOptionPane.showMessageDialog(tempFrame, toString(), "Build " + buildid, JOptionPane.INFORMATION_MESSAGE);
    }

    public void save(String spath) throws MBBuildException
    {
        try
        {
            // Any failure, not only I/O, becomes a GeneralError naming the path.
            BackupBuilds.saveObject(this, new File(spath), MBBuildLoader.NUM_OF_BACKUP_BUILDS);
        }
        catch (Exception ioe)
        {
            throw new GeneralError("error saving " + spath, ioe);
        }
    }

    public void save() throws MBBuildException
    {
        save(getBuildPath() + "build.ser");
    }

    public LogEventProcessor getLEP() { return lep; }
    public MBSetup getSetup() { return setup; }
    public void setSetup(MBSetup tempSetup) { setup = tempSetup; }
    public AbstractProcess getProcessForThisBuild() { return processForThisBuild; }
    public void setProcessForThisBuild(AbstractProcess tempProcess) { processForThisBuild = tempProcess; }
    public Hashtable getPartInfoHash() { return partInfoHash; }
    public void setPartInfoHash(Hashtable tempHash) { partInfoHash = tempHash; }
    public Hashtable getPartMetadataHash() { return partMetadataHash; }
    public void setPartMetadataHash(Hashtable tempHash) { partMetadataHash = tempHash; }

    public String get_buildid() { return buildid; }
    public String get_release() { return release; }
    public void set_release(String temp) throws LibraryError { release = temp; }
    public String get_driver() { return driver; }
    public void set_driver(String temp) { driver = temp; }
    public String get_MVSRelease() { return MVSRelease; }
    public void set_MVSRelease(String temp) { MVSRelease = temp; }
    public String get_hlq() { return hlq; }
    public void set_hlq(String temp) { hlq = temp; }
    public String get_buildtype() { return buildtype; }
    public void set_buildtype(String temp) { buildtype = temp; }
    public String get_descr() { return descr; }
    public void set_descr(String temp) { descr = temp; }
    public String get_status() { return status; }
    public void set_status(String temp) { status = temp; }
    public boolean get_deltaBuild() { return deltaBuild; }
    public void set_deltaBuild(boolean temp) { deltaBuild = temp; }
    public boolean get_controlled() { return controlled; }
    public boolean get_optionsSet() { return optionsSet; }
    public void set_optionsSet(boolean temp) { optionsSet = temp; }
    public boolean get_skipdcheck() { return skipdcheck; }
    public void set_skipdcheck(boolean temp) { skipdcheck = temp; }
    public void set_SyncDriver(boolean temp) { syncDriver = temp; }
    public String get_autobuild() { return autobuild; }
    public void set_autobuild(String temp) { autobuild = temp; }
    public int get_buildcc() { return buildcc; }
    public void set_buildcc(int temp) { buildcc = temp; }
    public String get_force() { return force; }
    public void set_force(String temp) { force = temp; }
    public String get_listgen() { return listgen; }
    public void set_listgen(String temp) { listgen = temp; }
    public String get_purgeJobs() { return purgeJobs; }
    public void set_purgeJobs(String temp) { purgeJobs = temp; }
    public String get_xmitTo() { return xmitTo; }
    public void set_xmitTo(String temp) { xmitTo = temp; }
    public String get_xmitType() { return xmitType; }
    public void set_xmitType(String temp) { xmitType = temp; }
    public String get_hostBuildPhase() { return hostBuildPhase; }
    public void set_hostBuildPhase(String temp) { hostBuildPhase = temp; }

    /** Where parts are extracted to: the set path, else the extract folder under MBGlobals.Build390_path. */
    public String get_extractpath()
    {
        // The default is computed on each call, not stored.
        return extractpath != null ? extractpath : MBGlobals.Build390_path + "extract";
    }

    public String toString()
    {
        String buf = new String();
        buf += "buildid = " + buildid + "\n";
        // Joins prefix and suffix directly so that showing a build never creates its folder.
        // Without an id the path ends at the prefix.
        buf += "path = " + getBuildPathPrefix() + (buildid == null ? "" : getBuildPathSuffix()) + "\n";
        buf += "release = " + release + "\n";
        buf += "driver = " + driver + "\n";
        buf += "MVS release = " + MVSRelease + "\n";
        buf += "hlq = " + hlq + "\n";
        buf += "buildtype = " + buildtype + "\n";
        buf += "description = " + descr + "\n";
        buf += "status = " + status + "\n";
        buf += "delta = " + deltaBuild + "\n";
        buf += "options set = " + optionsSet + ", autobuild = " + autobuild + ", buildcc = " + buildcc + ", force = " + force
               + ", listgen = " + listgen + ", skipdcheck = " + skipdcheck + "\n";
        return buf;
    }
}
