/*
 * Holds the settings of a driver build on top of the shared build fields: a levels string, U
 * tracks, component and directory lists and two exclude flags. initializeFields reads these from a
 * hashtable of keys, looks up the full level entry when only one word is given, and loads the
 * lists from files or from lists stored earlier. dumpFields writes the same keys back, so its
 * output can feed initializeFields again. Getters hand out copies of the lists, while setters
 * store what they are given. viewBuild opens the viewer frame, and save writes the object with
 * backups under the build path.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.ListLevelsInCMVC;
import Build390.Utilities.BackupBuilds;
import Build390.Utilities.FileSystem;
import Build390.Utilities.StringPostProcessing;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JInternalFrame;

public class MBDBuild extends MBBuild
{
    static final long serialVersionUID =  1111111111111111L;
    private String cLevels = null, uTracks = null;
    private List components = null, directories = null;
    /**
     * Both exclude flags start as true and change only when the hashtable carries an
     * EXCLUDEDIRECTORY or EXCLUDECOMPONENT value or a setter is called.
     */
    private boolean privateExcludeComponents = true, privateExcludeDirectories = true;

    /**
     * Constructors without a prefix pass "F" to the superclass; the ones taking a hashtable also
     * load the fields from it through initializeFields.
     */
    public MBDBuild(LogEventProcessor lep) throws MBBuildException
    {   super("F", lep);
    }
    public MBDBuild (String IDPrefix, LogEventProcessor lep) throws MBBuildException
    {   super(IDPrefix, lep);
    }
    public MBDBuild(Hashtable valueSourceHash, LogEventProcessor lep) throws MBBuildException
    {   super("F", lep);
        initializeFields(valueSourceHash);
    }
    public MBDBuild (String IDPrefix, Hashtable valueSourceHash, LogEventProcessor lep) throws MBBuildException
    {   super(IDPrefix, lep);
        initializeFields(valueSourceHash);
    }
    /**
     * The superclass loads its fields first, before the level lookup below calls get_release and
     * getSetup. An absent CLEVEL or UTRACK sets that field to null, while the other keys leave
     * their field unchanged when absent; a failed level lookup or an unreadable file ends in a
     * LibraryError.
     */
    public void initializeFields(Hashtable valueSourceHash) throws LibraryError
    {   super.initializeFields(valueSourceHash);
        
        cLevels = (String) valueSourceHash.get("CLEVEL");
        
        // look up the full levels string in CMVC if the user didn't provide it
        if(cLevels != null && (new StringTokenizer(cLevels).countTokens() == 1))
        {   Set types = new HashSet();
            types.add("complete");
            types.add("commit");
            types.add("certify");
            types.add("ready");
            types.add("build");
            types.add("integrate");
            ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(lep, MBClient.status);
            ListLevelsInCMVC listGetter = new ListLevelsInCMVC(getSetup().getCurrentLibraryInfo(), get_release(), types, processWrapper);
            processWrapper.setStep(listGetter);
            processWrapper.run();
            
            // If the step returns no list at all, no error is raised and the single word stays as
            // given.
            if(listGetter.getLevelsFound() != null)
            {   Iterator levelIterator = listGetter.getLevelsFound().iterator();
                boolean notFound = true;
                // The loop stops at the first entry whose second word matches. Each entry needs at
                // least two whitespace-separated words, or nextToken throws
                // NoSuchElementException. Example: with CLEVEL "L100" and an entry "r1 L100 x",
                // cLevels becomes "r1 L100 x".
                while(levelIterator.hasNext() & notFound)
                {   String currentName = (String) levelIterator.next();
                    StringTokenizer tempToke = new StringTokenizer(currentName);
                    // the level name is the second token
                    tempToke.nextToken();
                    String levelName = tempToke.nextToken();
                    if(levelName.equals(cLevels))
                    {   cLevels = currentName;
                        notFound = false;
                    }
                }
                if(notFound)
                {   throw new LibraryError("The level " + cLevels + " could not be found.  Check your family settings & spelling.");
                }
            }
        }
        
        uTracks = (String) valueSourceHash.get("UTRACK");
        String dirPath = (String) valueSourceHash.get("DIRECTORY_PATH");
        String compPath = (String) valueSourceHash.get("COMPONENTS_PATH");
        // The directories file is read with directoryListStringProcessor handed to the reader, and
        // the components file is read without it; a read failure turns into a LibraryError that
        // names the path.
        if (dirPath != null)
        {
            try
            {   directories = FileSystem.createListFromFile(new File(dirPath), new directoryListStringProcessor());
            }
            catch (IOException ioe)
            {   throw new LibraryError("There was a problem reading the directories file " + dirPath);
            }
        }
        if (compPath != null)
        {
            try
            {   components = FileSystem.createListFromFile(new File(compPath));
            }
            catch (IOException ioe)
            {
                throw new LibraryError("There was a problem reading the components file " + compPath);
            }
        }
        // if a list of components or directories has already been processed, load it into the build
        if (valueSourceHash.get("DBUILDCOMPONENTS") != null)
        {
            // This is read after the file lists, so a stored list wins over COMPONENTS_PATH or
            // DIRECTORY_PATH. The stored value must be a List or the cast fails.
            components = (List) valueSourceHash.get("DBUILDCOMPONENTS");
        }
        // Same rule as for components: a stored list replaces one read from DIRECTORY_PATH.
        if (valueSourceHash.get("DBUILDDIRECTORIES") != null)
        {
            directories = (List) valueSourceHash.get("DBUILDDIRECTORIES");
        }
        // Any case of "yes", such as "Yes", gives true, and any other string gives false; a value
        // that is not a String fails the cast.
        if (valueSourceHash.get("EXCLUDEDIRECTORY") != null)
        {
            privateExcludeDirectories = ((String) valueSourceHash.get("EXCLUDEDIRECTORY")).toUpperCase().equals("YES");
        }
        if (valueSourceHash.get("EXCLUDECOMPONENT") != null)
        {
            privateExcludeComponents = ((String) valueSourceHash.get("EXCLUDECOMPONENT")).toUpperCase().equals("YES");
        }
    }

    public Hashtable dumpFields()
    {   return dumpFields(new smartHashtable());
    }
    /**
     * The keys match the ones initializeFields reads, and the lists go under the DBUILD keys, so
     * reloading this hash restores them without the files. The superclass then adds its own fields
     * to the same hash.
     */
    public Hashtable dumpFields(smartHashtable fieldHash)
    {   fieldHash.put("CLEVEL", cLevels);
        fieldHash.put("UTRACK", uTracks);
        fieldHash.put("DBUILDCOMPONENTS", components);
        fieldHash.put("DBUILDDIRECTORIES", directories);
        if (privateExcludeDirectories){fieldHash.put("EXCLUDEDIRECTORY", "YES");}
        else{fieldHash.put("EXCLUDEDIRECTORY", "NO");}
        if (privateExcludeComponents){fieldHash.put("EXCLUDECOMPONENT", "YES");}
        else{fieldHash.put("EXCLUDECOMPONENT", "NO");}
        super.dumpFields(fieldHash);
        return fieldHash;
    }
    public String getGeneralDirectoryHeader()
    {   return MBConstants.DRIVERBUILDDIRECTORY;
    }
    public String getCLevels()
    {   return this.cLevels;
    }
    public String getUTracks()
    {   return this.uTracks;
    }
    /**
     * Returns a new Vector copied from the list, so callers can change it without touching the
     * build, or null when no list is set. By contrast, setComponents and setDirectories store the
     * given list itself.
     */
    public Vector getComponents()
    {   if(components != null)
        {   return new Vector(components);
        }
        else
        {   return null;
        }
    }
    public Vector getDirectories()
    {   if(directories != null)
        {   return new Vector(directories);
        }
        else
        {   return null;
        }
    }
    public boolean excludeDirectory()
    {   return this.privateExcludeDirectories;
    }
    public boolean excludeComponent()
    {   return this.privateExcludeComponents;
    }
    public void setCLevels(String tempCLevels)
    {   this.cLevels = tempCLevels;
    }
    public void setUTracks(String tempUTracks)
    {   this.uTracks = tempUTracks;
    }
    public void setComponents(List comps)
    {   this.components = comps;
    }
    public void setDirectories(List dirs)
    {   this.directories = dirs;
    }
    public void setExcludeDirectory(boolean tempExclude)
    {   this.privateExcludeDirectories = tempExclude;
    }
    public void setExcludeComponent(boolean tempExclude)
    {   this.privateExcludeComponents = tempExclude;
    }

    /**
     * Creating MBDBuildEdit is enough to show the build, because its constructor makes the frame
     * visible.
     */
    public void viewBuild(JInternalFrame tempFrame) throws MBBuildException
    {   new MBDBuildEdit(tempFrame, this);
    }

    public String toString()
    {   String buf = new String();
        buf += "MBDBuild Object\n";
        buf += super.toString();
        buf += "cLevels = " + cLevels;
        buf += "uTracks = " + uTracks;
        buf += "components = " + components + "\n";
        buf += "directories = " + directories + "\n";
        if(privateExcludeDirectories)
        {   buf += "excludeDirectories = TRUE\n";
        }
        else
        {   buf += "excludeDirectories = FALSE\n";
        }
        if(privateExcludeComponents)
        {   buf += "excludeComponents = TRUE\n";
        }
        else
        {   buf += "excludeComponents = FALSE\n";
        }
        return buf;
    }

    public static class directoryListStringProcessor implements StringPostProcessing
    {
        /**
         * processes a String
         * @return a new String processed based on the original one
         */
        public String processString(String sourceString)
        {
            // Makes every non-empty directory name end with one slash: "src" becomes "src/", while
            // "src/" and "" come back unchanged.
            if (sourceString.length() > 0 && !sourceString.endsWith("/"))
            {
                sourceString = sourceString + "/";
            }
            return sourceString;
        }
    }

    /**
     * Any exception from saveObject, not only an I/O error, is printed to standard output and
     * rethrown as a GeneralError that names the path.
     */
    public void save(String spath) throws MBBuildException
    {
        try
        {   BackupBuilds.saveObject(this, new File(spath), MBBuildLoader.NUM_OF_BACKUP_BUILDS);
        }
        catch(Exception ioe)
        {   ioe.printStackTrace(System.out);
            throw new GeneralError("error saving " + spath, ioe);
        }
    }
    /**
     * The default file is build.ser, appended directly to getBuildPath() with no separator added
     * here.
     */
    public void save() throws MBBuildException
    {   save(getBuildPath() + "build.ser");
    }
    
}
