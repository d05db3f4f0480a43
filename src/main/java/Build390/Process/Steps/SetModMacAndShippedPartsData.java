package Build390.Process.Steps;

import Build390.MBABuild;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBUtilities;
import Build390.ModMacManager;
import Build390.Process.AbstractProcess;
import Build390.Service.shippedpart.ShippedPartListFactory;
import Build390.Utilities.GeneralServiceUtilities;

/**
For a library in service: for an apar delta driver, sends the modmac information
and the shipped part list for the apar to BPS and sends the apar to the server.
For a COPYSENT driver, sends the shipped part list for the release to BPS.
*/
public class SetModMacAndShippedPartsData extends ProcessStep
{
    static final long serialVersionUID = 1111111111111111L;
    
    private MBBuild   build = null;
    private String    apar  = null;

    public SetModMacAndShippedPartsData(MBBuild tempBuild, String tempApar,AbstractProcess tempProc)
    {
        super(tempProc,"Set ModMac and Hold Data");
        setVisibleToUser(true);
        setUndoBeforeRerun(false);
        build = tempBuild;
        apar = tempApar;
    }

    public void execute() throws MBBuildException
    {
        getLEP().LogSecondaryInfo(getFullName(),"Entry");
        
        // Nothing is sent unless the library is in service for this build; otherwise the step does
        // nothing.
        if(build.getSetup().GetLibrary(getLEP()).isInService(build))
        {
           GeneralServiceUtilities gsu = new GeneralServiceUtilities(build,getStatusHandler(),getLEP());
           
           // check if this driver is an APAR Delta Driver
           if(gsu.IsAparDeltaDriver())
           {        	  
	           //Send the ModMac Info for the Apar Driver
	           ModMacManager mmmgr = new ModMacManager(this.build,
                                                       getStatusHandler(),
                                                       getLEP());
	           // The modmacs go to BPS before the part list, and both go before the apar is sent
	           // to the server.
	           getStatusHandler().updateStatus("Update Mod/Mac List for the Apar delta driver in BPS ",false);
	           mmmgr.sendModMacsToBPS();
	
	           getStatusHandler().updateStatus("Update Part List    for the Apar delta driver in BPS ",false);
	           
	           //The apar may have the release attached to it; keep only the apar token.
	           if(apar.trim().indexOf(" ")>-1)
	           {
	        	   // Keeps only the second space-separated token, so "REL APAR" becomes "APAR".
	        	   // The trimmed value is trimmed before the check, but the token is taken from
	        	   // the untrimmed apar.
	        	   apar = MBUtilities.getNthToken(apar, " ",2);
	           }
	           
	           //Send the part list for the apar
	           ShippedPartListFactory.create(this.build, getStatusHandler(), getLEP()).setPartListForApar(this.apar);
	           
			   getStatusHandler().updateStatus("Sending build to RMI server",false);
			   // The apar build is a copy made from the dumped fields of this build, with the
			   // defect and apar name both set to the apar.
			   MBABuild aparBuild = new MBABuild(build.dumpFields(), getLEP());
			   aparBuild.setDefect(this.apar);
			   aparBuild.setAparName(this.apar);
			   build.getSetup().GetLibrary(getLEP()).sendAparToServer(aparBuild);
           }
         
           // This is checked separately from the apar delta check, so a driver that is both gets
           // both updates.
           if(gsu.IsCOPYSENTDriver())
           {
	           //Send the part list for the release
	           getStatusHandler().updateStatus("Update Part List for the release during Service Transfer in BPS",false);
	           ShippedPartListFactory.create(this.build, getStatusHandler(), getLEP()).setPartListForRelease();
           }
           
        }
    } 

}
