/*
 * Supplies the help system's file paths, both under Build390_path's misc directory, and a flag
 * choosing the new help system.
 */
package Build390.Utilities.help;

import Build390.MBGlobals;

import java.io.File;

public interface HelpConstants
{

    /**
     * These paths are built once, when the interface initializes; no separator is added after
     * Build390_path, so it must already end with one.
     */
    public static final String B390_HELPSET_FILE = (new StringBuffer()).append(MBGlobals.Build390_path).append("misc").append(File.separator).append("B390.hs").toString();
    public static final String OHGUIDE_HELP_ON_HELP = (new StringBuffer()).append(MBGlobals.Build390_path).append("misc").append(File.separator).append("helpOnHelp").append(File.separator).append("helpOnHelp.htm").toString();
    public static final boolean isUseNewHelpSystem = true;
}
