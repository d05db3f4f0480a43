package Build390;

import java.io.File;

/**
 * Constants of the Build390 programs. The paths are relative to MBGlobals.Build390_path; the build
 * folder names end with a separator, so a build id can be added to them directly.
 */
public class MBConstants
{
    /**
     * The version the client and the library server compare; changing it changes what
     * getProgramVersion reports to that check.
     */
    private static final String PROGRAMVERSION = "5.0.0";

    /** the log file of the client and the tools */
    public static final String LOGFILEPATH = "misc" + File.separator + "Build390.log";

    /**
     * The trailing separator lets callers write Build390_path + DRIVERBUILDDIRECTORY + id. Without
     * it, the folder name and the id would run together.
     */
    public static final String DRIVERBUILDDIRECTORY = "driverbuilds" + File.separator;
    public static final String USERBUILDDIRECTORY = "userbuilds" + File.separator;
    public static final String APARBUILDDIRECTORY = "aparbuilds" + File.separator;
    public static final String USERMODBUILDDIRECTORY = "usermodbuilds" + File.separator;
    public static final String PTFBUILDDIRECTORY = "ptfbuilds" + File.separator;
    public static final String METADATABUILDDIRECTORY = "metadatabuilds" + File.separator;
    /** builds that are only used to run one process (MBBuild itself) */
    public static final String GENERALBUILDDIRECTORY = "builds" + File.separator;

    /** The version the client and the library server compare. */
    public static String getProgramVersion()
    {
        return PROGRAMVERSION;
    }
}
