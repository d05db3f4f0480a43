/*
 * Sends a PDTSYNC command to the mainframe to remove holds for one APAR, part or version, using
 * the values in a PDTSyncInfo. The constructor sets the step name and the start of the output
 * location. handleHolds completes that location, builds the command line, clears the status, and
 * then creates and runs the mainframe call.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;
import Build390.Service.Holddata.PDTSyncInfo;

/**
 * This step removes the holds from APARs, Parts and Versions for the mainframe PDT.
 * 
 */
public class RemoveHoldsFromPDT extends MainframeCommunication
{
    static final long serialVersionUID = 1111111111111111L;
    
    private MBSetup setup = null;
    private PDTSyncInfo pdtSyncInfo = null;
    private String partialOutputHeader = null;
    
    public RemoveHoldsFromPDT(MBSetup tempSetup, PDTSyncInfo tempPDTSync,
            String buildPath, AbstractProcess tempProc)
    {
        super(null, "Remove Holds from PDT " + tempPDTSync.getAparName() + ", " +
                tempPDTSync.getFmid(), tempProc);
        setVisibleToUser(true);
        setUndoBeforeRerun(false);
        setup = tempSetup;
        pdtSyncInfo = tempPDTSync;
        // Only the common prefix is stored here; handleHolds adds the type-specific suffix and the
        // FMID.
        partialOutputHeader = buildPath + "PDTSYNC-";
    }

    /**
     * Execute step logic.
     * 
     * @throws MBBuildException
     */
    public void execute() throws MBBuildException
    {
        getLEP().LogSecondaryInfo(getFullName(), "Entry");
        
        // Remove Holds from PDT
        handleHolds(pdtSyncInfo);
    }
    
    /**
     * Remove holds from a PDT, for apar, part and version tags.
     * 
     * @throws MBBuildException
     */
    private void handleHolds(PDTSyncInfo pdtSyncInfo) throws MBBuildException
    {
        // What type (1 = Apar, 2 = Part, 3 = Version) of Holds are we dealing with
        switch (pdtSyncInfo.getTYPE())
        {
            // The suffix is appended to the field itself. With buildPath "/b/", type 1 and APAR
            // A1, it becomes "/b/PDTSYNC-APAR-A1". An unknown type adds nothing and leaves
            // "/b/PDTSYNC-".
            case 1:
                partialOutputHeader += "APAR-" + pdtSyncInfo.getAparName();
                break;
            case 2:
                partialOutputHeader += "PART";
                break;
            case 3:
                partialOutputHeader += "VERSION-" + pdtSyncInfo.getFmid();
                break;
            default:
                break;
        }
        // Fields are joined with ", ". PDTSyncInfo supplies the type keyword and the sync verb as
        // finished text.
        String pdtSyncHeader = "PDTSYNC FAMILY=" +
            pdtSyncInfo.getLibFamily() + ", " +
            "FAMADR=" + pdtSyncInfo.getLibFamilyAddress() + ", " +
            "CMVCREL=" + pdtSyncInfo.getCmvcRelease() + ", " +
            "APAR=" + pdtSyncInfo.getAparName() + ", " +
            pdtSyncInfo.getTYPEKeyword() + ", " +
            pdtSyncInfo.getSyncVerb();
            
        // Continuing the type 1 example with FMID F1 gives "/b/PDTSYNC-APAR-A1-F1". For type 3 the
        // FMID appears twice, as in "/b/PDTSYNC-VERSION-F1-F1".
        setOutputHeaderLocation(partialOutputHeader + "-" +  pdtSyncInfo.getFmid());
        getStatusHandler().clearStatus();
        createMainframeCall(pdtSyncHeader, pdtSyncInfo.getStatusMsg(), setup);
        runMainframeCall();
    }
}
