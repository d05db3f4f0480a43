package Build390;

import Build390.LogProcess.LogEventProcessor;

/**
 * A user build: parts from local files (source type 0) or from a PDS (source type 1), optionally
 * fast-tracked (built without a build type).
 */
public class MBUBuild extends MBBuild
{
    /**
     * A fixed value, so serialized builds still read after the class changes.
     */
    static final long serialVersionUID = 1111111111111111L;
    public static final int LOCALSOURCE = 0;
    public static final int PDSSOURCE = 1;
    private int sourceType = LOCALSOURCE;
    private boolean fastTrack = false;

    public MBUBuild(LogEventProcessor lep) throws MBBuildException
    {
        super("U", lep);
    }

    public String getGeneralDirectoryHeader()
    {
        return MBConstants.USERBUILDDIRECTORY;
    }

    public int getSourceType() { return sourceType; }
    /**
     * Takes LOCALSOURCE or PDSSOURCE; the value is stored without a check.
     */
    public void setSourceType(int type) { sourceType = type; }
    public boolean getFastTrack() { return fastTrack; }
    /**
     * With fast track on, the build pages show "(fast track)" instead of the build type.
     */
    public void setFastTrack(boolean temp) { fastTrack = temp; }

    public String toString()
    {
        return "MBUBuild Object\n" + super.toString() + "sourceType = " + sourceType + "\nfastTrack = " + fastTrack + "\n";
    }
}
