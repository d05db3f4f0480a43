package Build390;

import Build390.Info.MultiAparInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.Utilities.BackupBuilds;

import java.io.File;

/**
 * Loads saved builds. A build is saved as build.ser in its folder, the build id under the folder
 * of its kind (MBConstants.*BUILDDIRECTORY) in MBGlobals.Build390_path.
 */
public class MBBuildLoader
{
    /** how many earlier saves of a build are kept as backups */
    public static final int NUM_OF_BACKUP_BUILDS = 3;

    /**
     * The first kind whose folder holds the build wins, so a build id saved under two kinds always
     * loads from the earlier kind in this list.
     */
    private static final String[] BUILDDIRECTORIES = {
        MBConstants.APARBUILDDIRECTORY, MBConstants.PTFBUILDDIRECTORY, MBConstants.DRIVERBUILDDIRECTORY,
        MBConstants.USERMODBUILDDIRECTORY, MBConstants.USERBUILDDIRECTORY, MBConstants.METADATABUILDDIRECTORY,
        MultiAparInfo.generalBuildDirectory + File.separator, MBConstants.GENERALBUILDDIRECTORY };

    /**
     * Reads the build saved for the build id (falling back to its backups) and gives it the log
     * event processor.
     * @throws GeneralError when no build of that id is saved or it cannot be read
     */
    public static Object loadBuild(String buildId, LogEventProcessor lep) throws MBBuildException
    {
        File buildFile = null;
        for (int i = 0; i < BUILDDIRECTORIES.length && buildFile == null; i++)
        {
            File candidate = new File(MBGlobals.Build390_path + BUILDDIRECTORIES[i] + buildId + File.separator + "build.ser");
            // A folder holding only the first backup still counts as saved, so readObject can fall
            // back to that backup when build.ser itself is gone.
            if (candidate.exists() || new File(candidate.getPath() + ".1").exists())
            {
                buildFile = candidate;
            }
        }
        if (buildFile == null)
        {
            throw new GeneralError("No saved build " + buildId + " was found under " + MBGlobals.Build390_path);
        }
        try
        {
            Object build = BackupBuilds.readObject(buildFile, NUM_OF_BACKUP_BUILDS);
            // Only an MBBuild gets the processor; any other object is returned as read.
            if (build instanceof MBBuild)
            {
                ((MBBuild) build).lep = lep;
            }
            lep.LogSecondaryInfo("MBBuildLoader", "Loaded build " + buildId + " from " + buildFile);
            return build;
        }
        catch (Exception e)
        {
            // Any read failure, including a class that no longer matches, becomes a GeneralError
            // that carries the cause.
            throw new GeneralError("The saved build " + buildFile + " could not be read", e);
        }
    }
}
