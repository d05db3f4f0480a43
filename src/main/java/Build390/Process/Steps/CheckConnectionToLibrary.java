package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

/**
 *<p>This is the step which will check to be sure the library is available,
 *   or that a given release is available in it.</p>
 *<dl>
 *<dt> Passed Parameters:  </dt>
 *  <dd>&nbsp;None</dd>
 * 
 *<dt> Return Parameters:  </dt> 
 *  <dd>&nbsp;None</dd>
 * 
 *<dt> Fields:  </dt>
 *  <dd>&nbsp;None</dd>
 *
 *<dt> Interaction:  </dt>
 *  <dd>&nbsp;None</dd>
 *</dl> 
 */


public class CheckConnectionToLibrary extends ProcessStep
 {
   static final long serialVersionUID=1111111111111111L;
    
   //private so only accessible by methods in this this Class
   private MBLibraryInfo libInfo     = null;
   private String        release     = null;
   
   /**
     * This is a very short step that will only verify that the current library
     * can be reached, or that the release set on it exists in the library.
     * 
     * @param tempInfo is an MBLibraryInfo object initialized to the
     *            library to check
     * @param tempProc is the AbstractProcess object to pass off to the
     *            AbstractStep to help with processing
     */
    public CheckConnectionToLibrary(MBLibraryInfo tempInfo,  AbstractProcess tempProc)
    {
        super(tempProc,"Check connection to library");
        // The step is hidden from the user and is not undone before a rerun.
        setVisibleToUser(false);
        setUndoBeforeRerun(false);
        // libInfo is used by execute without a null check, so it must be set here.
        libInfo = tempInfo;

    }
    
    /**
     * setRelease will let this class know that we want to check the Release passed here.
     * 
     */
    public void setRelease(String tempRelease)
    {
        release=tempRelease;
    }   
    
    
    /**
     * Checks the connection to the library, or the release in it if one
     * was set.
     */
    public void execute() throws MBBuildException {
        
        getLEP().LogSecondaryInfo(this.getFullName(),"Entry");
        
        // With no release set, only the library connection is checked. Calling setRelease before
        // execute checks that release instead.
        if(release==null)
            libInfo.getLibrary(getLEP()).CheckConnection();
        else
            libInfo.getLibrary(getLEP()).CheckRelease(release);
        

    }
}
