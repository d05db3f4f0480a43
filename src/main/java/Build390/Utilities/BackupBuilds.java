package Build390.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves serialized builds and keeps backups of the earlier saves: name.1 is the last save before
 * the current one, name.2 the one before, and so on up to the number of backups.
 */
public class BackupBuilds
{
    /**
     * Serializes the object into the file. The earlier file and its backups move down one place;
     * the oldest beyond numberOfBackups is dropped. The folder is created when missing.
     */
    public static void saveObject(Object toSave, File target, int numberOfBackups) throws IOException
    {
        File folder = target.getAbsoluteFile().getParentFile();
        // mkdirs also returns false when the folder exists, so its result is not checked. A folder
        // that cannot be made shows up as the FileOutputStream error.
        folder.mkdirs();
        // write a new file first, so a failed save leaves the earlier file and backups untouched
        File newFile = new File(folder, target.getName() + ".new");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(newFile));
        try
        {
            out.writeObject(toSave);
        }
        finally
        {
            // Closed even when writeObject throws; a partial name.new is left and overwritten by
            // the next save.
            out.close();
        }
        // Example with 3 backups: name.3 is deleted, name.2 becomes name.3, name.1 becomes name.2,
        // and name becomes name.1.
        if (target.exists() && numberOfBackups > 0)
        {
            new File(folder, target.getName() + "." + numberOfBackups).delete();
            // Counting down frees each rename target before it is used.
            for (int i = numberOfBackups - 1; i > 0; i--)
            {
                new File(folder, target.getName() + "." + i).renameTo(new File(folder, target.getName() + "." + (i + 1)));
            }
            target.renameTo(new File(folder, target.getName() + ".1"));
        }
        // With no backups kept, the old file is still here. File.renameTo may fail onto an
        // existing file, so it is removed first.
        target.delete();
        // On failure the new object stays in name.new.
        if (!newFile.renameTo(target))
        {
            throw new IOException("Could not rename " + newFile + " to " + target);
        }
    }

    /**
     * Reads the object from the file; when it cannot be read, from the newest backup that can.
     * The error of the file itself is thrown when no backup can be read either.
     */
    public static Object readObject(File source, int numberOfBackups) throws IOException, ClassNotFoundException
    {
        try
        {
            return readOneObject(source);
        }
        catch (IOException ioe)
        {
            // Backups are tried newest first; missing or unreadable ones are passed over. A
            // ClassNotFoundException from the file itself is not caught, so no backup is tried
            // then.
            for (int i = 1; i <= numberOfBackups; i++)
            {
                File backup = new File(source.getAbsoluteFile().getParentFile(), source.getName() + "." + i);
                if (backup.exists())
                {
                    try
                    {
                        return readOneObject(backup);
                    }
                    catch (IOException backupError)
                    {
                    }
                }
            }
            // The file's own error is thrown, not a backup's.
            throw ioe;
        }
    }

    private static Object readOneObject(File source) throws IOException, ClassNotFoundException
    {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(source));
        try
        {
            return in.readObject();
        }
        finally
        {
            in.close();
        }
    }
}
