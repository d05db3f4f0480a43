/*
 * Runs a four-step repackaging of a set of PTF set builds. getProcessStep builds each step on
 * demand as a ConcurrentSteps batch. Step 0 defines closing text once per distinct APAR name
 * across all builds. Step 1 creates one hold-data fetch per build and records it in
 * getHoldStepsMap, which step 2 reads to upload and define each build's hold data, so step 1 must
 * run before step 2. Step 3 first checks the library for test records of the selected APARs that
 * are not in the ready state and stops with a LibraryError if any exist. It then starts one
 * PTFSetBuild per build, all sharing the same sets of complete and broken PTF sets.
 */
package Build390.Process;

import Build390.Info.PTFMultiSetInfo;
import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBPBuild;
import Build390.MBStatus;
import Build390.MultiplePTFFrame;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.Holddata.HoldInfoWrapper;
import Build390.Service.Holddata.MultiReleaseContext;
import Build390.aparInfo;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RepackagePTF extends AbstractProcess
{
    static final long serialVersionUID = 1111111111111111L;

    /**
     * Marked transient, so it is not part of the serialized state; it is handed to each
     * PTFSetBuild only if it was set before step 3 builds its steps.
     */
    private transient MultiplePTFFrame thisFrame = null;
    private String shipCode = null;
    private PTFMultiSetInfo ptfSetsInfo = null;
    /**
     * Filled by step 1, with each MBPBuild mapped to its hold-fetch process; step 2 iterates it,
     * so it stays null and step 2 cannot run until step 1 has been created.
     */
    private Map getHoldStepsMap = null;
    private final static int NUMPARTSFORODE = 0;
    
    public RepackagePTF(PTFMultiSetInfo tempInfo,
                        LogEventProcessor tempLep,
                        MBStatus tempStatus)
    {
        // Process 4 steps.
        super("Repackage PTF Set", 4, tempLep, tempStatus);
        ptfSetsInfo = tempInfo;
        // Links the info object back to this process, so the PTF sets it holds know which process
        // is building them.
        ptfSetsInfo.setProcessForThisBuild(this);
    }

    public void setOutputFrame(MultiplePTFFrame tempFrame)
    {
        thisFrame = tempFrame;
    }

    public void setShipCode(String temp)
    {
        shipCode = temp;
    }
    
    protected ProcessStep getProcessStep(int stepToGet,
                                         int stepIteration) throws MBBuildException
    {
    	// Indexes 0 to 3 map to the four steps counted in the constructor; any other index yields
    	// null.
    	switch (stepToGet)
    	{
    	case 0:
    		return createDefineClosingTextSteps(ptfSetsInfo.getPTFSets());
    	case 1:
    		return createGetHoldFromBPSAndRemoveFromPDTSteStep(ptfSetsInfo.getPTFSets());
    	case 2:
    		return createUploadAndDefineHoldStep();
    	case 3:
            // The check runs before any build step exists, so one not-ready test record throws
            // here and no PTF set build is started for any build.
            doPTFCheck(ptfSetsInfo.getPTFSets());
            return createPTFSetBuildSteps();
    	default: return null;
    	}
    }

    /**
     * Runs one query per build and throws on the first build whose selected APARs have test
     * records in any state other than ready.
     */
    private void doPTFCheck(Set ptfBuildSet) throws LibraryError
    {
        Iterator ptfBuildIterator = ptfBuildSet.iterator();
        while (ptfBuildIterator.hasNext())
        {
            MBPBuild oneBuild = (MBPBuild) ptfBuildIterator.next();
            // Build required list of APARs.
            String aparString = new String();
            Iterator aparIterator = oneBuild.getSelectedApars().iterator();
            while (aparIterator.hasNext())
                    {
                // Builds a quoted, comma-separated list for the IN clause; for example, APARs AB1
                // and O'X give 'AB1', 'O''X'.
                aparString = aparString  + "'" +
                    escapeLiteral(((aparInfo) aparIterator.next()).getName()) +
                    "'";
                if (aparIterator.hasNext())
                    aparString += ", ";
            }
            // Now build the test record query.
            String testRecordQuery = "SELECT " +
                "DISTINCT envName, releaseName, defectName FROM TestView WHERE defectName in (" +
                aparString + ") " + "and state not in ('ready')";
            try
            {
                // The query is sent with the current library username and the local user.name
                // system property.
                Vector testResults = oneBuild.getSetup().GetLibrary(getLEP()).
                    getLibraryOpServer().executeQuery(testRecordQuery,oneBuild.getSetup().getCurrentLibraryInfo().getLibraryUsername(),System.getProperty("user.name"));

                // We count on this being a table.
                if (!testResults.isEmpty())
                {
                    String troubleString = "The following test records are not in the ready state:\n";
                    Iterator rowIterator = testResults.iterator();
                    while (rowIterator.hasNext())
                    {
                        // Columns follow the SELECT order, so index 0 is envName, 1 is releaseName
                        // and 2 is defectName.
                        Vector oneRow = (Vector) rowIterator.next();
                        troubleString += "Defect " +
                            oneRow.elementAt(2).toString() + " Release " +
                            oneRow.elementAt(1).toString() + " Environment " +
                            oneRow.elementAt(0).toString() + "\n";
                    }
                    throw new LibraryError(troubleString);
                }
            }
            // Convert RemoteException to LibraryError.
            catch (java.rmi.RemoteException re)
            {
                // Keeps the remote message and passes the wrapped detail exception as the cause.
                throw new LibraryError(re.getMessage(), (Exception)re.detail);
            }
        }
    }

    private static String escapeLiteral(String value)
    {
        // Doubles each single quote so a value can sit inside an SQL string literal; null is
        // returned as null.
        return value == null ? null : value.replaceAll("'", "''");
    }
    
    private ConcurrentSteps createPTFSetBuildSteps()
    {
        // Creates one PTFSetBuild step per build and copies the rebuild flag, frame and ship code
        // onto each one.
        ConcurrentSteps theStep = new ConcurrentSteps("PTF Set builds", this);
        
        // Synchronized sets for completed and broken PTF sets.
        Set ptfsComplete = Collections.synchronizedSet(new HashSet());
        // Every set build step receives these same two instances, so both are wrapped as
        // synchronized sets for concurrent use.
        Set ptfsBroken = Collections.synchronizedSet(new HashSet());
        
        Iterator buildIterator = ptfSetsInfo.getPTFSets().iterator();

        while (buildIterator.hasNext())
        {
            MBPBuild oneInfo = (MBPBuild)buildIterator.next();
            PTFSetBuild oneSetBuild = new PTFSetBuild(oneInfo, getLEP(), getStatusHandler());
            if (ptfSetsInfo.getRebuild())
                oneSetBuild.setRebuild(true);
            System.out.println("rebuild flag ="+ptfSetsInfo.getRebuild());
            if (thisFrame != null)
                oneSetBuild.setOutputFrame(thisFrame);
            if (shipCode != null)
                oneSetBuild.setShipCode(shipCode);
            theStep.addStepToRun(oneSetBuild.
                             getStepVersionOfProcess(ptfsComplete,
                                                     ptfsBroken,
                                                     this));
        }

        return theStep;
    }
    
    /**
     * Resets getHoldStepsMap and adds one hold-data step per build, scoped to that build's own
     * APAR names.
     */
    private ConcurrentSteps createGetHoldFromBPSAndRemoveFromPDTSteStep(Set ptfBuildInfoSet) throws MBBuildException
    {

        getHoldStepsMap = new HashMap();
        ConcurrentSteps holdTextSteps = new ConcurrentSteps("Get Hold data from BPS and remove from PDT for all Apars" +
                                                            "(Repackaging..)", this);

        try
        {
            Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
            while (ptfInfoIterator.hasNext())
            {
                // Created anew for each build, so it holds only that build's distinct APAR names,
                // unlike the set shared across builds in the closing-text step.
                Set aparsHandled = new HashSet();
                MBPBuild pbuild = (MBPBuild) ptfInfoIterator.next();
                Iterator aparInfoIterator = pbuild.getSelectedApars().iterator();
                while (aparInfoIterator.hasNext())
                {
                    aparInfo ainfo = (aparInfo) aparInfoIterator.next();
                    if (!aparsHandled.contains(ainfo.getName()))
                    {
                        aparsHandled.add(ainfo.getName());
                    }
                }
                
                // When ODE is active, only the build's own release counts as applicable; otherwise
                // the release set passed on stays empty.
                boolean isODEActive = MBClient.isOdeActive(pbuild, pbuild.get_release(), getLEP());
                Set applicableCMVCRels = new HashSet();
                if (isODEActive)
                {
                    applicableCMVCRels.add(pbuild.get_release());
                }
                MultiReleaseContext multiContext = new MultiReleaseContext(isODEActive);
                
                GetHoldTextFromBPSAndRemoveFromPDT getHolds = new GetHoldTextFromBPSAndRemoveFromPDT(pbuild.getSetup(), pbuild.getBuildPath(), aparsHandled, multiContext, getLEP(), getStatusHandler());
                getHolds.setApplicableCMVCRels(applicableCMVCRels);
                
                // Keyed by the build so that step 2 can pair each build with the hold info this
                // fetch gathers.
                getHoldStepsMap.put(pbuild, getHolds);
                
                FullProcess singleHoldStep = new FullProcess(getHolds, this);
                
                // Runs after the FullProcess wrapper is made and sets the build's own LEP in place
                // of this process's LEP.
                getHolds.setLEPAndStatusHandler(pbuild.getLEP(), getStatusHandler());

                holdTextSteps.addStepToRun(singleHoldStep);
                
    
            }
        }
        catch (RemoteException rme)
        {
            // The only remote call in this loop is the ODE check, so any RemoteException is
            // reported as that failure.
            throw new LibraryError("Unable to determine if ODE is Active", rme);
        }
        

        return holdTextSteps;
        
    }
    /**
     * Reads each hold fetch's HoldInfoWrapper and adds one upload-and-define step for its build.
     */
    private ConcurrentSteps createUploadAndDefineHoldStep() throws MBBuildException
    {
        ConcurrentSteps uploadAndDefineHoldTextSteps = new ConcurrentSteps("Upload Hold data and define to PDT for all Apars(Repackaging...)", this);

        Iterator getHoldsIter = getHoldStepsMap.entrySet().iterator();
        while (getHoldsIter.hasNext())
        {
            Map.Entry entry = (Map.Entry)getHoldsIter.next();
            MBPBuild build = (MBPBuild) entry.getKey();
            HoldInfoWrapper holdWrapper = ((GetHoldTextFromBPSAndRemoveFromPDT) entry.getValue()).getHoldInfoWrapper();
            UploadAndDefineHoldTextToPDT uploadAndDefine = new UploadAndDefineHoldTextToPDT(build.getSetup(), build.getBuildPath(), holdWrapper, getLEP(), getStatusHandler());
            // The temporary data set parameters use the first selected APAR's name, so each build
            // needs at least one selected APAR.
            uploadAndDefine.setTempDSNParameters(build.getPdtName(), build.get_hlq(), build.get_MVSRelease(),
                                                 ((aparInfo) build.getSelectedApars().elementAt(0)).getName());
            
            FullProcess singleUploadHoldStep = new FullProcess(uploadAndDefine, this);
            
            uploadAndDefineHoldTextSteps.addStepToRun(singleUploadHoldStep);
        }

        return uploadAndDefineHoldTextSteps;
        
    }
    
    
    /**
     * The handled-name set spans all builds, so an APAR selected in several builds gets only one
     * closing-text step.
     */
    private ConcurrentSteps createDefineClosingTextSteps(Set ptfBuildInfoSet)
    {
        Set aparsHandled = new HashSet();
        ConcurrentSteps closingTextSteps = new ConcurrentSteps("Define closing text for all APARs", this);
        
        Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
        while (ptfInfoIterator.hasNext())
        {
            MBPBuild pbuild = (MBPBuild) ptfInfoIterator.next();
            Iterator aparInfoIterator = pbuild.getSelectedApars().iterator();
    
            while (aparInfoIterator.hasNext())
            {
                aparInfo ainfo = (aparInfo) aparInfoIterator.next();
                if (!aparsHandled.contains(ainfo.getName()))
                {
                    // The step uses the first build in iteration order that lists the APAR, and
                    // that build's PDT name.
                    AparClosingTextDefine closingTextProcess =
                            new AparClosingTextDefine(pbuild, ainfo.getName(), getLEP(), getStatusHandler());
                    closingTextProcess.setPDT(pbuild.getPdtName());
                    FullProcess closingTextStep = new FullProcess(closingTextProcess, this);
                    closingTextSteps.addStepToRun(closingTextStep);
                    aparsHandled.add(ainfo.getName());
                }
            }
        }

        return closingTextSteps;
    }
    

    /**
     * Save all of the state of this class that is serializable.
     * @throws MBBuildException
     */
    public void childSave() throws MBBuildException
    {
    	// Only ptfSetsInfo is saved; the frame, ship code and hold-step map are not saved here.
    	ptfSetsInfo.save();
    }

}
