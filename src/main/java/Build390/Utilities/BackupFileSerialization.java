package Build390.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves an object serialized to a file and keeps the earlier saves as backups FILE.1 (newest) to
 * FILE.N, so a save that breaks off leaves an older copy to read.
 */
public class BackupFileSerialization
{
	/** Reads the file, else its newest readable backup; FileNotFoundException when none exists. */
	public static Object readObject(File file, int numberOfBackups) throws FileNotFoundException, IOException, ClassNotFoundException
	{
		IOException firstError = null;
		boolean anyFound = false;
		// Number 0 is the file itself, so the order is FILE, FILE.1, ... FILE.N.
		for (int i = 0; i <= numberOfBackups; i++)
		{
			File one = backup(file, i);
			if (!one.exists())
				continue;
			anyFound = true;
			try
			{
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(one));
				try
				{
					return in.readObject();
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException ioe)
			{
				if (firstError == null)
					firstError = ioe;
			}
		}
		// With nothing found, FileNotFoundException is thrown, not the last read error.
		if (!anyFound)
			throw new FileNotFoundException(file.getPath() + " and its backups do not exist.");
		// Here at least one file existed and every read threw IOException, so firstError is set.
		throw firstError;
	}

	/** Moves the file and its backups one place down (dropping the oldest), then writes the object. */
	public static void saveObject(Object object, File file, int numberOfBackups) throws IOException
	{
		// Example with 2 backups: FILE.2 is deleted, FILE.1 becomes FILE.2 and FILE becomes
		// FILE.1, then FILE is written anew.
		backup(file, numberOfBackups).delete();
		for (int i = numberOfBackups; i > 0; i--)
			backup(file, i - 1).renameTo(backup(file, i));
		// If this write breaks off, FILE.1 holds the previous save and readObject falls back to
		// it.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try
		{
			out.writeObject(object);
		}
		finally
		{
			out.close();
		}
	}

	private static File backup(File file, int number)
	{
		return number == 0 ? file : new File(file.getPath() + "." + number);
	}
}
