package Build390.Process.Steps;

import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.ModMacManager;
import Build390.Process.AbstractProcess;
import Build390.Utilities.GeneralServiceUtilities;

/**
Sends the modmac information of an ODE delta driver to BPS when the
defect is known in BPS for the apar.
*/
public class SetModMacAndShippedPartsDataODE extends ProcessStep
{
    static final long serialVersionUID = 1111111111111111L;
    
    private MBBuild   build = null;
    private String    apar  = null;

    public SetModMacAndShippedPartsDataODE(MBBuild tempBuild, String tempApar,AbstractProcess tempProc)
    {
        super(tempProc,"Set ModMac and Hold Data For ODE ");
        setVisibleToUser(true);
        setUndoBeforeRerun(false);
        build = tempBuild;
        apar = tempApar;
    }

    /**
     * Unlike the non-ODE step, this does not check whether the library is in service.
     */
    public void execute() throws MBBuildException
    {
        getLEP().LogSecondaryInfo(getFullName(),"Entry");
        
           GeneralServiceUtilities gsu = new GeneralServiceUtilities(build,getStatusHandler(),getLEP());
           
           //Check if this defect is in our BPS requesters list and if yes send the modmac info
           if(gsu.IsDefectInBPSForApar(apar))
           {        	  
        	   ModMacManager mmmgr = new ModMacManager(this.build,
                                                       getStatusHandler(),
                                                       getLEP());
	           getStatusHandler().updateStatus("Sending ModMacList for Apar delta driver to BPS ",false);

	           mmmgr.sendModMacsToBPS();
	          
           }     
        
    } 

}
