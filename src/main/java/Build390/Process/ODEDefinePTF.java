package Build390.Process;

import Build390.GeneralError;
import Build390.Info.AparInErrorInfo;
import Build390.Info.PTFMultiSetInfo;
import Build390.LibraryError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBpsInfo;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBLevelGraphNode;
import Build390.MBLibraryInfo;
import Build390.MBPBuild;
import Build390.MBPDTReportParser;
import Build390.MBPTFInfo;
import Build390.MBServiceClient;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.MultiplePTFFrame;
import Build390.Process.Steps.BPS.GetLibraryNameForRETAINApar;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.FullProcess;
import Build390.Process.Steps.ODEComputeLevelAndTrackDependencies;
import Build390.Process.Steps.ProcessStep;
import Build390.Service.FailedPTFSet;
import Build390.Service.Holddata.HoldInfoWrapper;
import Build390.Service.Holddata.MultiReleaseContext;
import Build390.Service.PTFDependentReportParser;
import Build390.ServiceError;
import Build390.aparInfo;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * This class represents a process for defining PTFs based on APARs.  
 * It handles the work of generating all of the PTF objects, running a PDT report, get PDT dependencies
 * running the jobs to define the PTFs to RETAIN using bps, and the logic around hold data.
 * <br>
 * This process uses a concurrent step for every PTFSet that is built.
 * <br><em>Instance Entities:</em> PTFMultiSetInfo 
 */

public class ODEDefinePTF extends AbstractProcess implements ProcessActionListener
{
    /**
    * <code>serialVersionUID</code>
    **/
    static final long serialVersionUID = 1111111111111111L;

	/**
	 * Constant that represents the string name of default authorization used
	 * when doing a define.
	 */
	private static final String AUTHORIZATIONNAME = "S390PTF";
	
	/**
	 * The below is a string containing information about how to fix the 
	 * APARs that cause crossing over tracks (prereqs and coreqs).  Basically,
	 * it is a collection of the information that needs to be looked at when
	 * there is a problem.  Format appears in concat routine
	 */
	private String badPTFSets = null;	
	
	/**
	 * This is the set of aparInfo objects that are to be defined.  
	 * This is the central set of objects in a ptf define.
	 */
	private Set aparInfoSet = null;
	
	/**
	 * During a force supercede, this lists the apars of all PTFs in the failed set
	 * that must be added back into the APAR set.
	 */
	private Set aparsFromFailedPTFs = null;
	
	/**
	 * The supercedes collected from the failed ptf set during a force supercede.
	 */
	private List failedPTFsToSupercede = null;
	
	private boolean bundledBuild = false;
	
    /**
     * The below is a collection of name to library name pairs.
     * It is loaded before the actual ptf define begins.
     * <br>type:Map(String -> GetLibraryNameForRETAINApar)
     */
	private Map RETAINNameToLibraryName = null;
    
	private Map getHoldStepsMap = null;

    /**
	 * This is a mapping from ptfs to the step that tries to determine
	 * the dependencies for the ptf.  It is used in the getDependentPTFS
	 * method to parse the report file from the step.
	 * <br>type:Map(String -> PDTReport Step object)
	 */
	private Map ptfToDependentPTF = null;
    
    /**
	 * This is a mapping from ptfsets to the step that build the ptf.  
	 * It is used in postProcessing and handleProcessCompletion
	 */
	private Map ptfSetToPTFBuildSet = null;
	
	private PTFMultiSetInfo ptfSetsInfo = null;
		
	/**
	 * Are we reusing ptf numbers during a force or AE build?
	 */
	private boolean reusingNumbers = false;
	
	/**
	 * brokenSet is non null if we are doing a force supercede/AE build, and null
	 * if we are doing a regular define of aparInfo objects.  Used to branch between the 2.
	 */
	private FailedPTFSet brokenSet = null;
    
	
	/**
	 * This apar still has a failed test, we want to build a ptf off of this apar.
	 */
	private String aeApar = null;
	
	/**
	 * Our status frame.
	 */
	private transient MultiplePTFFrame thisFrame = null;
    private ODEComputeLevelAndTrackDependencies dependencyComputation;
    private Build390.Process.Steps.PDTReport pdtReportGetter =null;
    
     /**
     * This is the step that defines all of the ptfs, and has to run last
     */
    private ConcurrentSteps concurrentPTFDefines = null;
    
	/**
	* Default constructor.  Sets the LEP, setup, and apar set to build.
	* @param tempSetup The classic bps setup.
	* @param aparSet The set of apars (not getting formers).
	* @param tempBundled Whether this is a bundled build.
	* @param tempLep The LogEventProcessor that goes with this object.
	* @param tempStatus The status handler.
	*/
	public ODEDefinePTF(MBSetup tempSetup, Set aparSet, boolean tempBundled, LogEventProcessor tempLep, MBStatus tempStatus) throws MBBuildException 
	{
		// Eight steps, numbered 0 to 7 in getProcessStep; step 7 must run last because it defines
		// the PTFs built from the data of steps 0 to 6.
		super("ODE Define PTF", 8, tempLep, tempStatus);
        ptfSetsInfo = new PTFMultiSetInfo(tempLep);
            
        getStatusHandler().updateStatus("Running ptfdefine buildid["+ptfSetsInfo.get_buildid()+"]", false);
            
		ptfSetsInfo.setSetup(tempSetup);
        ptfSetsInfo.setProcessForThisBuild(this);
		aparInfoSet = aparSet;
		// Runs before the fields below are set, while brokenSet is still null and reusingNumbers
		// still false, so here only the failed-set branches are skipped and the supercede loop
		// changes nothing.
		constructAparsSet(aparInfoSet);
        ptfToDependentPTF = new HashMap();
        ptfSetToPTFBuildSet = new HashMap();
		bundledBuild = tempBundled;
		addProcessActionListener(this);
	}
		
	//documented in abstract process
	public void preExecution() throws MBBuildException 
	{
		//clean directory in case we previously started on this instance.
		getCleanableEntity().addLocalFileOrDirectory(new File(ptfSetsInfo.getBuildPath()));
	}
	
	//documented in abstract process
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException 
	{
		switch(stepToGet)
		{
            case 0://PDT report to get defining dependencies
            {
                MBBpsInfo bpsInfo = (MBBpsInfo)ptfSetsInfo.getSetup().GetBpsInfoVector().elementAt(ptfSetsInfo.getSetup().getCurrentBpsIndex());
                String bpsRelease = bpsInfo.getRelInService();
                pdtReportGetter = new Build390.Process.Steps.PDTReport(ptfSetsInfo.getSetup(), bpsRelease, this);
                pdtReportGetter.setUnPTFedReport();
                return pdtReportGetter;
            }
            case 1: //Determine the defining track dependencies.
    		{
                //make map from release to tracks
                Map releaseToTrackMap = getReleaseToTrackMapForApars(aparInfoSet);
                dependencyComputation = new ODEComputeLevelAndTrackDependencies(ptfSetsInfo.getSetup().getCurrentLibraryInfo(), releaseToTrackMap,this);
                return dependencyComputation;
            }
            
			case 2: // Build the list of RETAIN to library name converters.
			{
                return createRetainToLibraryNameMappingStep(ptfSetsInfo.getPTFSets());
			}
			case 3:// PDT reports to get the dependents of the superceded PTFs
			{
                return createDependentPTFReportStep(ptfSetsInfo.getPTFSets());
			}
			case 4: // Set the closing text
			{
                return createDefineClosingTextSteps(ptfSetsInfo.getPTFSets());
			}
			case 5: //Get hold info from BPS and remove from PDT.
			{
                return createGetHoldFromBPSAndRemoveFromPDTSteStep(ptfSetsInfo.getPTFSets());
			}
			case 6:	//move all of the hold info back.
			{
                return createUploadAndDefineHoldStep();
			}
			case 7:  // Ptf Defines.
			{	
                concurrentPTFDefines = createIndivualPTFDefineSteps(ptfSetsInfo.getPTFSets());
                concurrentPTFDefines.setSwallowException();
				return concurrentPTFDefines;
			}
			default: // end of line return null
			{
                return null;
			}
        }
    }
	
	//documented in abstract process
    protected void postStep(int stepRun, int stepIteration) throws MBBuildException
    {
        switch(stepRun)
        {
            case 1://Merge the computed dependencies and create the PTF sets
            {
                //do this in post step to make the rest a bit simpler.
                MBLevelGraphNode massiveNode = new MBLevelGraphNode();
                Iterator keyIterator = dependencyComputation.getComputedDependencies().keySet().iterator();
                while(keyIterator.hasNext())
                {
                    String key = (String)keyIterator.next();
                    MBLevelGraphNode tempNode = (MBLevelGraphNode)dependencyComputation.getComputedDependencies().get(key);
                    massiveNode.mergeNode(tempNode);
                    // Every key ends up mapped to the same merged node, so every track shares one
                    // member set and one prereq set. createPTFBuildObjectsToProcess then builds a
                    // single PTF set from all of them.
                    dependencyComputation.getComputedDependencies().put( key,massiveNode );                    
                }
                // Needs the parsed dependencies from step 1 and the PDT report file from step 0;
                // every later step reads the PTF sets made here.
                ptfSetsInfo.setPTFSets (createPTFBuildObjectsToProcess());
                break;
            }
            case 3:
            {
                // Runs after step 3 because getDependentPTFs reads the report files of the PDT
                // steps created in step 3, and the apar name lookups need the step 2 map.
                validateSupercede(ptfSetsInfo.getPTFSets());
                break;        
            }            
            case 7:
            {
                ServiceError badPTFSetError = null;
                // Errors about unbuildable nodes only fail the process when no PTF set could be
                // built at all; otherwise they are logged and the built sets still go through
                // postProcessing.
                if(badPTFSets != null)
                {
                    badPTFSetError = new ServiceError(badPTFSets);
                    if(ptfSetsInfo.getPTFSets().size()>0)
                    {
                        getLEP().LogException(badPTFSetError);
                    }
                    else
                    {
                        throw badPTFSetError;
                    }
                }
                postProcessing();
            }
        }
        
    }

	public void setOutputFrame(MultiplePTFFrame tempFrame)
	{
		thisFrame = tempFrame;
		// A null frame is allowed; every later frame call checks for null, and without a frame the
		// process runs headless.
		if(thisFrame != null)
        {
			thisFrame.setBuild(ptfSetsInfo);
        }
	}
	
    /**
     * Constructs the set of apars
     */
	private void constructAparsSet(Set aparInfoSource) throws MBBuildException
	{
		//deal with the failed set if the force-supercede case.  Only applies to supercede cases.
        List ptfsInFailedSet = new ArrayList();
        aparsFromFailedPTFs = new HashSet();
        failedPTFsToSupercede = new ArrayList();
		
        // The two null checks on brokenSet lead into the same branch: the first gathers every PTF
        // in the failed tree, the second uses that list.
        if(brokenSet!=null)
        {
            getAllPTFsInFailedSet(brokenSet,ptfsInFailedSet);
        }
		//if we are doing a supercede of a failed set with ptf numbers reuse, need to re-use the original apar set for the PTF
		if(brokenSet != null )
		{
			addAparsFromFailedSet(brokenSet,aparsFromFailedPTFs,ptfsInFailedSet);
			addSupercedesOfFailedSet(brokenSet,failedPTFsToSupercede);
			// With reused numbers, the failed PTFs are dropped from the supercedes and the apars
			// new in the last build go back into the source set; only the older apars stay marked
			// as original.
			if(reusingNumbers)
			{
				//only want to supercede failed ptfs from the apars in the aparinfoSet
				//otherwise, there will be an out of order supercede
				failedPTFsToSupercede.removeAll(brokenSet.getPtfList());
                 
				Set newAparsFromLastPTFBuild = new HashSet(brokenSet.getPTFAPARs());
				newAparsFromLastPTFBuild.removeAll(brokenSet.getAparsFromPreviousPTFs());
				
				//want to keep all of the dropped apars from the failed ptf set
				aparsFromFailedPTFs.removeAll(newAparsFromLastPTFBuild);
					
				//put back on the apars from last build
				aparInfoSource.addAll(newAparsFromLastPTFBuild);
			}
			
			// Changes the caller's set in place, so the caller's set also gains these apars.
			aparInfoSource.addAll(aparsFromFailedPTFs);
		}
		//remove the supercedes of all of the ptfs that are being reused.
 	    Iterator aparIterator = aparInfoSource.iterator();
		while(aparIterator.hasNext())
		{
			aparInfo oneInfo = (aparInfo)aparIterator.next();
			// Clears supercedes of reused PTFs so a PTF cannot supercede the number it is about to
			// reuse.
			if(reusingNumbers)
			{
				oneInfo.removeFromSupercedes(new Vector(ptfsInFailedSet));
			}
		}
	}
	
	private void getAllPTFsInFailedSet(FailedPTFSet theSet, List ptfsGotten)
	{
		Iterator ptfIterator = theSet.getPtfList().iterator();
		while(ptfIterator.hasNext())
		{
			MBPTFInfo onePTF = (MBPTFInfo)ptfIterator.next();
			// Stops the whole set at the first PTF already collected, not just that PTF. The rest
			// of the set and its dependents and prereqs are skipped too, and that is also what
			// ends the recursion on cycles.
			if (ptfsGotten.contains(onePTF))
			{
				return;
			}
			else
			{
				ptfsGotten.add(onePTF);
			}
		}
		// Dependents are walked before prereqs. The only effect of the order is the order of the
		// list.
		for(int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++)
		{
			FailedPTFSet oneDep = (FailedPTFSet)theSet.getDependentPTFs().elementAt(depIndex);
			getAllPTFsInFailedSet(oneDep,ptfsGotten);
		}
		for(int prereqIndex = 0; prereqIndex < theSet.getFailedPrereqPTFS().size(); prereqIndex++)
		{
			FailedPTFSet onePre = (FailedPTFSet)theSet.getFailedPrereqPTFS().elementAt(prereqIndex);
			getAllPTFsInFailedSet(onePre,ptfsGotten);
		}
	}
	
	/**
	 * Finds the failed ptf set for the given apar name
	 * @param aparName The name of the apar
	 */
	private FailedPTFSet getFailedSetForAPAR(String aparName) throws MBBuildException 
	{
		Hashtable allPTFHash = ptfSetsInfo.getSetup().GetLibrary(getLEP()).getAllFailedPTFS();
		Enumeration failedSetEnum = allPTFHash.elements();
		while (failedSetEnum.hasMoreElements())
		{
			FailedPTFSet oneSet = (FailedPTFSet) failedSetEnum.nextElement();
			for(int aparIndex = 0; aparIndex < oneSet.getPTFAPARs().size(); aparIndex++)
			{
				aparInfo oneApar = (aparInfo)oneSet.getPTFAPARs().elementAt(aparIndex);
				if(oneApar.getName().equals(aparName))
				{
					return oneSet;
				}
			}
		}
		// Never returns null; an apar found in no failed set is an error.
		throw new ServiceError("Error finding failed ptf set for apar " + aparName);
	}
		
	private boolean isReusingPTFNumbers(FailedPTFSet theSet) throws LibraryError
	{
		MBLibraryInfo libInfo = ptfSetsInfo.getSetup().getCurrentLibraryInfo();
		// Only the first PTF of the set is read, so the release of that PTF decides the setting
		// for the whole set; an empty PTF list throws NoSuchElementException.
		MBPTFInfo oneInfo = (MBPTFInfo)theSet.getPtfList().iterator().next();
		oneInfo.getPTFName();
		String releaseName = oneInfo.get_release();
		
		String reuseNumbers = MBClient.configurationManager.getComponentConfigurationSetting(libInfo.getLibraryName(), libInfo.getLibraryAddress(), libInfo.getLibraryRMIPortAsString(), libInfo.getLibraryUsername(), releaseName, "SERVICE", "REUSEPTFNUMBERS");
		if(reuseNumbers != null)
		{
			// Case-insensitive match on YES, ON or TRUE; a missing or other value means numbers
			// are not reused.
			return ( (reuseNumbers.toUpperCase().equals("YES")) |  (reuseNumbers.toUpperCase().equals("ON") ) |  (reuseNumbers.toUpperCase().equals("TRUE") ));
		}
		else
		{
			return false;
		}
	}
	
	private void addAparsFromFailedSet(FailedPTFSet theSet, Set aparSet, List ptfsInFailedSet)
	{
		for(int aparIndex = 0; aparIndex < theSet.getPTFAPARs().size(); aparIndex++)
		{
			aparInfo oneApar = (aparInfo)theSet.getPTFAPARs().elementAt(aparIndex);
            // The first apar already in the set ends this set and its whole subtree, the same
            // early exit as getAllPTFsInFailedSet, so cycles stop here.
            if(aparSet.contains(oneApar))
			{
                return;
			}
			
			oneApar.removeFromSupercedes( new Vector(ptfsInFailedSet) );
			aparSet.add(oneApar);
		}
		
		for(int preqIndex = 0; preqIndex < theSet.getFailedPrereqPTFS().size(); preqIndex++)
		{
			FailedPTFSet onePrereq = (FailedPTFSet)theSet.getFailedPrereqPTFS().elementAt(preqIndex);
			addAparsFromFailedSet(onePrereq,aparSet,ptfsInFailedSet);
		}
		
		for(int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++)
		{
			FailedPTFSet oneDependent = (FailedPTFSet)theSet.getDependentPTFs().elementAt(depIndex);
			addAparsFromFailedSet(oneDependent,aparSet,ptfsInFailedSet);
		}
	}
	
	private void addSupercedesOfFailedSet(FailedPTFSet theSet, List failedSupercedes)
	{
		// Uses containsAll as the visited test, so a set with an empty PTF list counts as visited
		// at once and its subtree is skipped.
		if(failedSupercedes.containsAll(theSet.getPtfList()))
		{
			return;
		}
		
		// Prereqs go in before the set's own formers and PTFs, and dependents after, so the list
		// runs from prereqs down to dependents.
		for(int preqIndex = 0; preqIndex < theSet.getFailedPrereqPTFS().size(); preqIndex++)
		{
			FailedPTFSet onePrereq = (FailedPTFSet)theSet.getFailedPrereqPTFS().elementAt(preqIndex);
			addSupercedesOfFailedSet(onePrereq,failedSupercedes);
		}
		
		failedSupercedes.addAll(theSet.getListOfFormerPTFs());
		failedSupercedes.addAll(theSet.getPtfList());
		
		for(int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++)
		{
			FailedPTFSet oneDependent = (FailedPTFSet)theSet.getDependentPTFs().elementAt(depIndex);
			addSupercedesOfFailedSet(oneDependent,failedSupercedes);
		}
	}
	
     /**
     * Builds a map from a single placeholder release name to the set of apar names.
     */
    private Map getReleaseToTrackMapForApars(Set aparInfoSet)
    {
        getLEP().LogPrimaryInfo(getName() + ":Debug","getReleaseToTrackMapForApars: Entry ", false);
        Map releaseMap = new HashMap();
        String ODE_DUMMY_APARINRELEASE="RELEASE";
                
        Iterator aparInfoIterator = aparInfoSet.iterator();
        while(aparInfoIterator.hasNext())
        {
            aparInfo oneApar = (aparInfo)aparInfoIterator.next();
			Set aparsInRelease = (Set)releaseMap.get(ODE_DUMMY_APARINRELEASE);
            if (aparsInRelease== null)
            {
                aparsInRelease = new HashSet();
                releaseMap.put(ODE_DUMMY_APARINRELEASE, aparsInRelease);
            }
            aparsInRelease.add(oneApar.getName());
        }
        return releaseMap;        
    }

    private Set createPTFBuildObjectsToProcess()throws MBBuildException  
    {
        File pdtFile = pdtReportGetter.getPrintFile();
        try
        {
            MBPDTReportParser pdtReport = new MBPDTReportParser(pdtFile);
            Set buildsToReturn = new HashSet();
            Map handledTracks = new HashMap();
            boolean unhandledNodes = false;
            /*It has to be done as a loop, a single pass through 
             * the nodes in dependency map will only work if the
             * nodes are inserted in order.  Since most are not,
             * do the loop until nothing changes and keep going.  Only
             * end up with new items in the set if we were able to
             * do a track at a single time.
            */
            boolean continueHandlingNodes = true;
            // Repeats until one pass handles no new node. A node is handled only when all its
            // prereq tracks were handled in an earlier step, and all its member tracks are in
            // aparInfoSet.
            while(continueHandlingNodes)
            {
                //start assuming we are done
                unhandledNodes = false;
                continueHandlingNodes=false;
                Iterator nodeIterator = dependencyComputation.getComputedDependencies().entrySet().iterator();
                while(nodeIterator.hasNext())
                {
                    MBLevelGraphNode oneNode = (MBLevelGraphNode)((Map.Entry)nodeIterator.next()).getValue();
                    //check to make sure all tracks in node are handled.
                    boolean isNodeUnhandled = false;
                    Iterator memberIterator= oneNode.getMembers().iterator();
                    while(memberIterator.hasNext())
                    {
                        // A node counts as unhandled if any single member track has no PTF yet.
                        isNodeUnhandled |=  !handledTracks.containsKey(memberIterator.next());
                    }
                    if(isNodeUnhandled)
                    {
                        // Set for any unhandled node seen in the pass, even one handled later in
                        // the same pass. Only the last pass, where nothing changes, decides
                        // whether error text is built.
                        unhandledNodes |=true;
						//make sure all prereqs already handled.
                        boolean isNodePrereqsSatisfied = true;
                        Vector preqPTFs = new Vector();
                        Iterator prereqIterator = oneNode.getPrereqs().iterator();
                        while(prereqIterator.hasNext())
                        {
                            String prereqTrack = prereqIterator.next().toString();
                            if(handledTracks.containsKey(prereqTrack))
                            {
                                // Prereqs are kept as PTF build ids, not track names; several
                                // tracks of one PTF give a single entry.
                                String prereqPTF = ((MBPBuild)(handledTracks.get(prereqTrack))).get_buildid();
                                if(!preqPTFs.contains(prereqPTF))
                                {
                                    preqPTFs.addElement(prereqPTF);
                                }
                            }
                            else
                            {
                                isNodePrereqsSatisfied = false;
                            }
                        }
                        
                        //make sure that all tracks in this node are handled by comparing each member
                        //of the node to the tracks in the aparinfo set, check for track crossover.  All tracks in node should be
                        //in set.
                        boolean isNodeCoreqsPresent = true;
                        Iterator memberIterator1= oneNode.getMembers().iterator();
                        while(memberIterator1.hasNext())
                        {
                            String memberTrack = (memberIterator1.next()).toString();
                            boolean trackFound= false;                       
                                
                            Iterator infoIterator = aparInfoSet.iterator();
                            while(infoIterator.hasNext())
                            {
                                aparInfo myInfo = (aparInfo)infoIterator.next();
                                trackFound|= myInfo.getName().equals(memberTrack);
                            }
                            // Fails the node if any member track is absent from aparInfoSet, a
                            // crossover to an apar not being built.
                            isNodeCoreqsPresent &= trackFound;
                        }
                       
                        if(isNodePrereqsSatisfied&isNodeCoreqsPresent)
                        {
                            continueHandlingNodes = true; //there is a track to handle that has all of prereqs done already.                   
                            //create a ptf object to be built.
                            MBPBuild onePTFSet = null;
                            // A null brokenSet is the plain define path. Otherwise each set is an
                            // AparInErrorInfo carrying the failed-set data for a supercede or AE
                            // build.
                            if(brokenSet==null)
                            {
                                onePTFSet = new MBPBuild((String) null, (LogEventProcessor)getLEP().clone());
                                onePTFSet.setLocationHeaderForDirectoryStructure(ptfSetsInfo);
                                onePTFSet.CreateId("P");
                            }
                            else
                            {
                                //this is to create a supercede ptf
                                onePTFSet = new AparInErrorInfo((String) null, (LogEventProcessor)getLEP().clone());
                                onePTFSet.setLocationHeaderForDirectoryStructure(ptfSetsInfo);
                                onePTFSet.CreateId("P"); 
                                ((AparInErrorInfo)onePTFSet).setReusingNumbers(reusingNumbers);
                                ((AparInErrorInfo)onePTFSet).setAparsOfOriginalPTF(aparsFromFailedPTFs);
                                ((AparInErrorInfo)onePTFSet).setFormerPTFList(failedPTFsToSupercede);
                            }
                            
                            onePTFSet.set_release(ptfSetsInfo.getSetup().getCurrentBPSInfo().getRelInService());
                            onePTFSet.setPdtName(pdtReport.getPdtName());
                            onePTFSet.setPrereqPTFs(preqPTFs);
                            
                            //Now have to set apars to build for the particular PTF;
                            //the new set is the configuration of the aparinfos into a subset
                            //that is specific to a PTF.
                            Vector nodeAparVect = new Vector();
                            Iterator infoIterator = aparInfoSet.iterator();
                            while(infoIterator.hasNext())
                            {
                                aparInfo myInfo = (aparInfo)infoIterator.next();
                                if(oneNode.getMembers().contains(myInfo.getName()))
                                {
                                   nodeAparVect.addElement(myInfo);
									//whenever an apar was set to build, put it in the handled tracks collection.
                                    handledTracks.put(myInfo.getName(), onePTFSet); 
                                }
                            }
                            onePTFSet.setSelectedApars(nodeAparVect);
                            
                            //Pick defining apar.
                            if(aeApar != null)//its a build to fix an ae
                            {
                                String aparToFind = aeApar;
                                if(reusingNumbers)
                                {
                                    // With reused numbers the defining apar comes from the root of
                                    // the failed prereq chain, not from aeApar.
                                    aparToFind = getParentApar(brokenSet);
                                }
                                
                                Iterator infoIterator1 = aparInfoSet.iterator();
                                while(infoIterator1.hasNext())
                                {
                                    aparInfo myInfo = (aparInfo)infoIterator1.next();
                                    // Matches without regard to case; if no apar matches, the
                                    // defining apar stays unset. If several match, the last one
                                    // wins.
                                    if( myInfo.getName().toUpperCase().equals(aparToFind.toUpperCase()))
                                    {
                                        onePTFSet.setDefiningApar(myInfo);
                                    }
                                }
                                
                            }
                            else
                            {
                                // Without an AE apar the first apar of the node is the defining
                                // one, so the order of aparInfoSet decides it.
                                onePTFSet.setDefiningApar( (aparInfo)nodeAparVect.firstElement() );
                            }
                            
                            if(thisFrame!=null)
                            {
                                thisFrame.addPTFSet(onePTFSet);
                            }
                            buildsToReturn.add(onePTFSet);
    
                        }//end of if for this node.
                    }//end of if for this node.
                }//end of looping over every node.
            }//end of while continue loop
            //this check is for unhandled nodes.  Report the error message.
            if(unhandledNodes)
            {
                //individual nodes that have members that have apars not present for the build
                //need one entry for each node. Don't assume that there is 1-1 on node and ptf.
                //There is not, because there is all of the coreq stuff.
                badPTFSets = new String("The following errors are due to unbuilt APARs or APARs with failed test records.\nYou must build them (using AE or normal PTF builds) before these can be built.\n");
                // Several track keys can share one node object, so identity of the node keeps each
                // node to one error entry.
                Set nodeErrorsHandled = new HashSet();
                Iterator nodeIterator = dependencyComputation.getComputedDependencies().entrySet().iterator();
                while(nodeIterator.hasNext())
                {
                    MBLevelGraphNode oneNode = (MBLevelGraphNode)((Map.Entry)nodeIterator.next()).getValue();
                    //if the node already handled, skip it
                    if(!nodeErrorsHandled.contains(oneNode))
                    {
                        nodeErrorsHandled.add(oneNode);
                        boolean isNodeUnhandled = false;
                        String missingCoreqs = new String();                    
                        //check to make sure all tracks in node are handled.                                               
                        Iterator memberIterator= oneNode.getMembers().iterator();
                        while(memberIterator.hasNext())
                        {
                            String memberTrack = memberIterator.next().toString();
                            isNodeUnhandled |=  !handledTracks.containsKey(memberTrack);
                            
                            boolean trackFound= false;                       
                                
                            Iterator infoIterator = aparInfoSet.iterator();
                            while(infoIterator.hasNext())
                            {
                                aparInfo myInfo = (aparInfo)infoIterator.next();
                                trackFound|= myInfo.getName().equals(memberTrack);
                            }
                            if(!trackFound)
                            {
                                if(missingCoreqs.trim().length()>0)
                                {
                                    missingCoreqs = missingCoreqs + ", ";
                                }
                                missingCoreqs = missingCoreqs +  memberTrack;
                            }
                        }
                        String missingPrereqs = new String();                    
                        // Prereqs are listed only for nodes with an unbuilt member; a node with
                        // only coreqs missing still gets an entry through missingCoreqs.
                        if(isNodeUnhandled)
                        {
                            Iterator prereqIterator = oneNode.getPrereqs().iterator();
                            while(prereqIterator.hasNext())
                            {
                                String prereqTrack = prereqIterator.next().toString();
                                if(!handledTracks.containsKey(prereqTrack))
                                {
                                    if(missingPrereqs.trim().length()>0)
                                    {
                                        missingPrereqs = missingPrereqs + ", ";
                                    }
                                    missingPrereqs = missingPrereqs +  prereqTrack;
                                }
                            }
                        }
                        
                        // Uses the non-short-circuit | on booleans; both sides are just length
                        // checks.
                        if(missingCoreqs.length() > 0 | missingPrereqs.length()>0)
                        {
                            badPTFSets+="For the PTF set consisting of ";
                            Iterator memberIterator1= oneNode.getMembers().iterator();
                            while(memberIterator1.hasNext())
                            {
                                badPTFSets += memberIterator1.next() + " ";
                            }
                            badPTFSets += "\n";
                            
                            if(missingCoreqs.length() > 0)
                            {
                                badPTFSets += "\tMissing Coreqs: "+missingCoreqs+"\n";
                            }
                            
                            badPTFSets += "\n";
                            
                            if(missingPrereqs.length() > 0)
                            {
                                badPTFSets += "\tMissing Prereqs: "+missingPrereqs+"\n";
                            }
                            
                            badPTFSets += "\n\n";
                        }
                    }
                }
            }
            return buildsToReturn;
        }
        catch(IOException ioe)
        {
            throw new GeneralError("There was a problem reading file " + pdtFile.getAbsolutePath(), ioe);
        }
    }

    /**
	 * Returns the defining apar of the first set without failed prereqs.
	 * @param testSet The failed ptf set being drilled down.
	 */
	private String getParentApar(FailedPTFSet testSet)
	{
		// Follows only the first failed prereq at each level, down to a set with no failed
		// prereqs, and returns its defining apar.
		if(testSet.getFailedPrereqPTFS().size()<1)
		{
			return testSet.getDefiningAPAR().getName();
		}
		return getParentApar((FailedPTFSet)testSet.getFailedPrereqPTFS().elementAt(0));
	}
	
    private ConcurrentSteps createRetainToLibraryNameMappingStep(Set ptfBuildInfoSet) throws MBBuildException
    {
        RETAINNameToLibraryName = new HashMap();
        MBServiceClient serviceClient = ptfSetsInfo.getSetup().getServiceClient();
        ConcurrentSteps mappingStep = new ConcurrentSteps("RETAIN to library name mapping", this);
        //go through each ptf and get the apars needed to do the maps to track.
                
        Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
        while(ptfInfoIterator.hasNext())
        {
            Vector tmpVect = ((MBPBuild) ptfInfoIterator.next()).getSelectedApars();
            Iterator aparInfoIterator = tmpVect.iterator();
            while(aparInfoIterator.hasNext())
            {
                aparInfo ainfo =(aparInfo)aparInfoIterator.next();
                // One lookup step per apar name, even when several PTF sets share the apar.
                if(!RETAINNameToLibraryName.containsKey(ainfo.getName()))
                {
                    GetLibraryNameForRETAINApar getLibraryName = new GetLibraryNameForRETAINApar(serviceClient, ainfo.getName(), this);
                    RETAINNameToLibraryName.put(ainfo.getName(), getLibraryName);
                    mappingStep.addStepToRun(getLibraryName);
                }
            }
        }
        return mappingStep;
    }
    
    private ConcurrentSteps createDependentPTFReportStep(Set ptfBuildInfoSet)
    {
        // Carries the same display name as the mapping step. The job here is one PDT dependent
        // report per superceded PTF.
        ConcurrentSteps dependentPTFReportStep = new ConcurrentSteps("RETAIN to library name mapping", this);
        
        Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
        while(ptfInfoIterator.hasNext())
        {
            MBPBuild pbuild=(MBPBuild)ptfInfoIterator.next();
            Vector tmpVect = pbuild.getSelectedApars();
            Iterator aparInfoIterator = tmpVect.iterator();
                       
            while(aparInfoIterator.hasNext())
            {
                aparInfo ainfo =(aparInfo)aparInfoIterator.next();
                Iterator supIterator = ainfo.getSupercedes().iterator();
                while(supIterator.hasNext())
                {
                    String oneSup =(String) supIterator.next();
                    // One report per superceded PTF name across all sets; the first PTF set to
                    // name it supplies the setup and release.
                    if(!ptfToDependentPTF.containsKey(oneSup))
                    {
                        Build390.Process.Steps.PDTReport pdtReportStep = new Build390.Process.Steps.PDTReport(pbuild.getSetup(), pbuild.get_release(), this);
                        pdtReportStep.setPTFName(oneSup, "RIP");
                        ptfToDependentPTF.put(oneSup, pdtReportStep);
                        
                        dependentPTFReportStep.addStepToRun(pdtReportStep);
                    }
                }
            }
        }
        return dependentPTFReportStep;
    }
    
    private ConcurrentSteps createDefineClosingTextSteps(Set ptfBuildInfoSet)
    {
		Set aparsHandled = new HashSet();
		ConcurrentSteps closingTextSteps = new ConcurrentSteps("Define closing text for all APARs", this);
        
		Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
        while(ptfInfoIterator.hasNext())
        {
            MBPBuild pbuild=(MBPBuild)ptfInfoIterator.next();
			Iterator aparInfoIterator = pbuild.getSelectedApars().iterator();
            while(aparInfoIterator.hasNext())
            {
				aparInfo ainfo =(aparInfo)aparInfoIterator.next();
				// Each apar gets closing text once, under the first PTF set that holds it.
				if(!aparsHandled.contains(ainfo.getName()))
				{
					AparClosingTextDefine closingTextProcess = new AparClosingTextDefine(pbuild, ainfo.getName(), pbuild.getLEP(), getStatusHandler());
					closingTextProcess.setPDT(pbuild.getPdtName());
					FullProcess closingTextStep = new FullProcess(closingTextProcess, this);
					closingTextProcess.setLEPAndStatusHandler(pbuild.getLEP(), getStatusHandler());
					closingTextSteps.addStepToRun(closingTextStep);
					aparsHandled.add(ainfo.getName());
				}
			}
		}
		return closingTextSteps;
	}
    
	private ConcurrentSteps createGetHoldFromBPSAndRemoveFromPDTSteStep(Set ptfBuildInfoSet) throws MBBuildException
    {
		getHoldStepsMap = new HashMap();
		ConcurrentSteps holdTextSteps = new ConcurrentSteps("Get Hold data from BPS and remove from PDT for all Apars", this);
		try
		{
			Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
			while(ptfInfoIterator.hasNext())
			{
				// Made anew for each PTF set, so an apar shared between sets is handled once per
				// set. Here it only removes duplicates inside one set.
				Set aparsHandled = new HashSet();
				MBPBuild pbuild=(MBPBuild)ptfInfoIterator.next();
				Iterator aparInfoIterator = pbuild.getSelectedApars().iterator();
				while(aparInfoIterator.hasNext())
				{
					aparInfo ainfo =(aparInfo)aparInfoIterator.next();
					if(!aparsHandled.contains(ainfo.getName()))
					{
						aparsHandled.add(ainfo.getName());
					}
				}
				// Can throw RemoteException, which becomes a LibraryError below. The result is
				// then overridden, so the release is always added as applicable.
				boolean isODEActive = MBClient.isOdeActive(pbuild, pbuild.get_release(), getLEP());
				Set applicableCMVCRels = new HashSet();
                
                //always make it open
                isODEActive = true;
                
				if(isODEActive)
				{
					applicableCMVCRels.add(pbuild.get_release());
				}
				MultiReleaseContext multiContext = new MultiReleaseContext(isODEActive);
				
				GetHoldTextFromBPSAndRemoveFromPDT getHolds = new GetHoldTextFromBPSAndRemoveFromPDT(pbuild.getSetup(), pbuild.getBuildPath(), aparsHandled, multiContext, pbuild.getLEP(), getStatusHandler());
				getHolds.setApplicableCMVCRels(applicableCMVCRels);  
				// Keyed by build so step 6 can read the hold data each step collected; step 6
				// depends on this map.
				getHoldStepsMap.put(pbuild, getHolds);
				FullProcess singleHoldStep = new FullProcess(getHolds, this);
				getHolds.setLEPAndStatusHandler(pbuild.getLEP(), getStatusHandler());
				holdTextSteps.addStepToRun(singleHoldStep);
			}
		} 
		catch (RemoteException rme)
		{
			throw new LibraryError("Unable to determine if ODE is Active", rme);
		}
		return holdTextSteps;
	}
	
	private ConcurrentSteps createUploadAndDefineHoldStep() throws MBBuildException
    {
		ConcurrentSteps uploadAndDefineHoldTextSteps = new ConcurrentSteps("Upload Hold data and define to PDT for all Apars", this);
		// Relies on getHoldStepsMap filled in step 5; running step 6 without step 5 gives a null
		// map.
		Iterator getHoldsIter = getHoldStepsMap.entrySet().iterator();
		while(getHoldsIter.hasNext())
		{
			Map.Entry entry = (Map.Entry) getHoldsIter.next();
			MBPBuild build = (MBPBuild)entry.getKey();
			HoldInfoWrapper holdWrapper  = ((GetHoldTextFromBPSAndRemoveFromPDT) entry.getValue()).getHoldInfoWrapper();
			
			UploadAndDefineHoldTextToPDT uploadAndDefine = new UploadAndDefineHoldTextToPDT(build.getSetup(), build.getBuildPath(), holdWrapper, build.getLEP(), getStatusHandler());
			// The first selected apar names the temporary data set, so each PTF set must have at
			// least one selected apar.
			uploadAndDefine.setTempDSNParameters(build.getPdtName(), build.get_hlq(), build.get_MVSRelease(), ((aparInfo)build.getSelectedApars().elementAt(0)).getName());
			
			FullProcess singleUploadHoldStep = new FullProcess(uploadAndDefine, this);
			uploadAndDefine.setLEPAndStatusHandler(build.getLEP(), getStatusHandler());
			
			uploadAndDefineHoldTextSteps.addStepToRun(singleUploadHoldStep);
		}
		return uploadAndDefineHoldTextSteps;
	}
    
    /**
     * For every PTF in the set, checks that the superceded PTFs are committed,
     * that their dependent PTFs are superceded as well, and that the superceding
     * apars appear in the release of the superceded PTF.
     */
    private void validateSupercede(Set ptfBuildInfoSet) throws MBBuildException
    {
        HashSet uncommittedSups = new HashSet();
        HashMap dependentSups = new HashMap();
        HashMap supercedesOfAparsNotInRelease = new HashMap();
        // The return value is unused.
        ptfSetsInfo.getSetup().getServiceClient();
        
        Vector failedPTFs = new Vector();
		boolean testOne = false;
		if (brokenSet != null)
		{
			// PTFs in the failed tree are skipped below because they are already being superceded.
			getAllPTFsInFailedSet(brokenSet, failedPTFs);
		}
        
           Iterator infoIterator = ptfBuildInfoSet.iterator();
           while(infoIterator.hasNext())
           {
                MBPBuild ptf = (MBPBuild) infoIterator.next();
                Vector tmpVect = ptf.getSelectedApars();
                HashSet supercedeSet = new HashSet();
                
                Set aparNameSet = new HashSet();
                if (ptf instanceof AparInErrorInfo)
                {
                    AparInErrorInfo aparInError = (AparInErrorInfo) ptf;
                    //only include apars in the set if their new, not reused
                    
                    Iterator aparIterator = aparInError.getSelectedApars().iterator();
                    while (aparIterator.hasNext())
                    {
                        aparInfo apar = (aparInfo) aparIterator.next();
                        if(!aparInError.getAparsOfOriginalPTF().contains(apar))
                        {
                            // For a supercede set only apars new to it are checked against the
                            // release of each former PTF; apars carried over from the original PTF
                            // are left out.
                            aparNameSet.add(((GetLibraryNameForRETAINApar)RETAINNameToLibraryName.get(apar.getName())).getLibraryName());
                        }
                    }
                    
                    Iterator ptfInfoIterator = aparInError.getFormerPTFList().iterator();
                    while(ptfInfoIterator.hasNext())
                    {
                        MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
                        String oneSup = oneInfo.getPTFName();

                        // make sure the apar is in the supercede release
                        if (!isAparInSupercedeRelease(aparNameSet, oneSup))
                        {
                            HashSet aparSet = (HashSet) supercedesOfAparsNotInRelease.get(oneSup);
                            if (aparSet == null)
                            {
                                aparSet = new HashSet();
                            }
                            // Stores the whole name set as one string entry, e.g. "[A1, A2]", not
                            // each apar.
                            aparSet.add(aparNameSet.toString());
                            supercedesOfAparsNotInRelease.put(oneSup, aparSet);
                        }
                    }               
                    
                    
                }
                
                for(int n =0; n!= tmpVect.size(); n++)
                {
                    aparInfo ainfo =(aparInfo)tmpVect.get(n);
                    //Map the apar name from RETAIN naming to Library Naming, used for supercede validation and track list
                    String cmvcNameOfApar = ((GetLibraryNameForRETAINApar)RETAINNameToLibraryName.get(ainfo.getName())).getLibraryName();
                    Iterator oneAparSupIterator = ainfo.getSupercedes().iterator();
                    while(oneAparSupIterator.hasNext())
                    {
                        String oneSup =(String) oneAparSupIterator.next();
                        supercedeSet.add(oneSup);
                        
                        // make sure the apar is in the supercede release
                        if(!isAparInSupercedeRelease(cmvcNameOfApar, oneSup))
                        {
                            HashSet aparSet = (HashSet)supercedesOfAparsNotInRelease.get(oneSup);
                            if(aparSet==null)
                            {
                                aparSet = new HashSet();
                            }
                            aparSet.add(ainfo.getName());
                            supercedesOfAparsNotInRelease.put(oneSup,aparSet);
                        }
                    }           
                }
                Iterator supIterator = supercedeSet.iterator();

                while(supIterator.hasNext())
                {
                    String oneSupPTF= (String)supIterator.next();
					if(failedPTFs.contains(oneSupPTF))
					{
						continue;
					}
					if(!isCommitted(oneSupPTF))
                    {
                        uncommittedSups.add(oneSupPTF);
                    }
                    
                    HashSet dependentPTFs = getDependentPTFs(oneSupPTF, ptf);
                    // A dependent PTF is fine if it is superceded by this same PTF set or is in
                    // the failed tree; any other dependent is reported.
                    HashSet handledPTFs = new HashSet(supercedeSet);
					handledPTFs .addAll(failedPTFs);

                    
                    if(!handledPTFs.containsAll(dependentPTFs))
                    {
                        HashSet requiredDependentSups = (HashSet)dependentSups.get(oneSupPTF);
                        if(requiredDependentSups==null)
                        {
                            requiredDependentSups = new HashSet();
                        }
                        requiredDependentSups.addAll(dependentPTFs);
                        dependentSups.put(oneSupPTF,requiredDependentSups);
                    }
                }
            }
        String uncommittedPTFMessage = new String();
        Iterator uncommittedPTFIterator = uncommittedSups.iterator();
        while(uncommittedPTFIterator.hasNext())
        {
            if(uncommittedPTFMessage.trim().length()>0)
            {
                uncommittedPTFMessage +=", ";
            }
            uncommittedPTFMessage += (String)uncommittedPTFIterator.next();
        }
        
        String dependentSupMessage = new String();
        Iterator dependentSupKeyIterator = dependentSups.keySet().iterator();
        while(dependentSupKeyIterator.hasNext())
        {
            String ptfName = (String)dependentSupKeyIterator.next();
            dependentSupMessage+=ptfName + " :   ";
            HashSet dependentPTFs= (HashSet)dependentSups.get(ptfName);
            Iterator dependentPTFIterator = dependentPTFs.iterator();
            while(dependentPTFIterator.hasNext())
            {
                dependentSupMessage+=(String)dependentPTFIterator.next();
                if(dependentPTFIterator.hasNext())
                {
                    dependentSupMessage+= ", ";
                }
            }
            dependentSupMessage+= "\n";
        }
        
        String supercedesNotInAPARReleaseMessage = new String();
        Iterator supNotInReleaseIterator = supercedesOfAparsNotInRelease.keySet().iterator();
   
        while(supNotInReleaseIterator.hasNext())
        {
            String oneSup = (String)supNotInReleaseIterator.next();
            supercedesNotInAPARReleaseMessage+=oneSup + " :   ";
            HashSet aparsWithoutReleases = (HashSet)supercedesOfAparsNotInRelease.get(oneSup);
            
            Iterator aparWithoutReleasesIterator = aparsWithoutReleases.iterator();
            
            while(aparWithoutReleasesIterator.hasNext())
            {
                supercedesNotInAPARReleaseMessage+=(String)aparWithoutReleasesIterator.next();
                if(aparWithoutReleasesIterator.hasNext())
                {
                    supercedesNotInAPARReleaseMessage+= ", ";
                }
            }

            supercedesNotInAPARReleaseMessage+= "\n";
        }
        
        String bigMasterErrorMessage = new String();
        
        if(uncommittedPTFMessage.trim().length()>0)
        {
            bigMasterErrorMessage+="The following PTFs are still in test and cannot be force superceded.\nPlease use the AE process: "+uncommittedPTFMessage+"\n\n\n";
        }
        
        if(dependentSupMessage.trim().length()>0)
        {
            bigMasterErrorMessage+="The following PTFs cannot be force superceded unless the dependent PTFs are also force superceded. \n\tThe format is PTFNAME :  dependent PTF list.\n"+dependentSupMessage+"\n\n\n";
        }
        
        if(supercedesNotInAPARReleaseMessage.trim().length()>0)
        {
            bigMasterErrorMessage+="The following PTFs cannot be superceded by the listed APARs because the APARs do not appear in the release of the PTF.\nThe format is PTFNAME :  list of apars that cannot supercede it\n"+supercedesNotInAPARReleaseMessage;
        }
        
        if (bigMasterErrorMessage.trim().length() >0)
        {           
            // All three kinds of problem are gathered first, so one error reports every invalid
            // supercede at once.
            throw new ServiceError("The following supercedes are invalid for the reasons listed:\n\n" +bigMasterErrorMessage); 
        }
    }

    /**
     * Doubles single quotes so a value can be placed in a quoted SQL literal.
     */
    private static String quoteSqlValue(String value)
    {
        // Doubling quotes keeps a value inside its SQL string literal, e.g. O'X becomes O''X; null
        // is passed through.
        return value == null ? null : value.replace("'", "''");
    }
    
    private HashSet getDependentPTFs(String ptfName, MBPBuild ptfSet) throws MBBuildException
    {
        File parentDirectoryFile = new File(ptfSet.getBuildPath());
        getLEP().LogPrimaryInfo("Debug:","MBC_PTFDEFINE: getDependentPTFS : Entry ", false);
        // The report parser may need the build directory to exist.
        parentDirectoryFile.mkdirs();
        File ptfReport = ((Build390.Process.Steps.PDTReport)ptfToDependentPTF.get(ptfName)).getOutputFile();
        
        PTFDependentReportParser dependentParser = new PTFDependentReportParser(ptfReport);
        
        try
        {
            dependentParser.parseReport();
            Vector ptfNames = dependentParser.getDependentPTFs();
            HashSet ptfsToReturn = new HashSet(ptfNames);
            getLEP().LogPrimaryInfo("Debug:","MBC_PTFDEFINE: getDependentPTFS : ptfsToReturn hashSet : "+ptfsToReturn, false);

            String levelString = new String();
            
            getLEP().LogPrimaryInfo("Debug:","MBC_PTFDEFINE: getDependentPTFS : ptfNames =  "+ptfNames.toString(), false);
            Iterator ptfIterator = ptfNames.iterator();
            while(ptfIterator.hasNext())
            {
                String onePTF = (String) ptfIterator.next();
                levelString+="'"+quoteSqlValue(onePTF)+"'";
                if(ptfIterator.hasNext())
                {
                    levelString+=", ";
                }
            }
            getLEP().LogPrimaryInfo("Debug:","MBC_PTFDEFINE: getDependentPTFS : levelsString =  "+levelString, false);
            
            // Keeps only the dependents in the same release as the superceded PTF; built before
            // the empty check but sent only when there is at least one dependent.
            String levelsInSameReleaseQuery = "SELECT DISTINCT l2.name FROM LevelView l2, LevelView l1 WHERE l1.name='" + quoteSqlValue(ptfName) + "' and l2.releaseid=l1.releaseid and L2.name in ("+levelString+")";

            // With no dependents the IN list would be empty, so the query is skipped and the empty
            // set is returned.
            if(levelString.length()>0)
            {
                getLEP().LogPrimaryInfo("Debug:","MBC_PTFDEFINE: getDependentPTFS : levelsInSameReleaseQuery : "+levelsInSameReleaseQuery, false);

                try
                {
                    getStatusHandler().updateStatus("checking if dependent PTFs levels are in the same release",false);
                    Vector levelsInSameRelease = ptfSetsInfo.getSetup().GetLibrary(getLEP()).getLibraryOpServer().executeQuery(levelsInSameReleaseQuery, ptfSetsInfo.getSetup().getCurrentLibraryInfo().getLibraryUsername(), System.getProperty("user.name"));
                    
                    // The query result replaces the parsed list, so dependents in other releases
                    // drop out.
                    ptfsToReturn = new HashSet();
                    
                    Iterator resultVectorIterator = levelsInSameRelease.iterator();
                    while(resultVectorIterator.hasNext())
                    {
                        Vector oneResult =(Vector)resultVectorIterator.next();
                        String onePTF=(String)oneResult.firstElement();
                        ptfsToReturn.add(onePTF);
                    }
                }
                catch (RemoteException re)
                {
                    // Unwraps the cause of the remote exception for the error.
                    throw new LibraryError("An error occurred determining required supercedes " + ptfName, (Exception) re.detail);
                }
            }
            getLEP().LogPrimaryInfo("Debug:","MBC_PTFDEFINE: getDependentPTFS : Exit : ptfsToReturn =" + ptfsToReturn.toString(), false);            
            return ptfsToReturn;
        }
        catch (IOException ioe)
        {
            throw new ServiceError("Error parsing the dependency report " + ptfReport.getAbsolutePath());
        }
    }

    private boolean isAparInSupercedeRelease(String aparName, String ptfName) throws LibraryError
    {
        Set nameSet = new HashSet();
        nameSet.add(aparName);
        return isAparInSupercedeRelease(nameSet, ptfName);
    }
    
    private boolean isAparInSupercedeRelease(Set aparNames, String ptfName) throws LibraryError
    {
        // True if any of the apars has a track in the release of the PTF; one match is enough for
        // the whole set.
        String aparQuery = "SELECT DISTINCT T.releasename  FROM TrackView T, LevelView L WHERE T.defectName in (";
		Iterator aparIterator = aparNames.iterator();
		while(aparIterator.hasNext())
		{
			String oneApar = (String)aparIterator.next();
			aparQuery = aparQuery + "'"+quoteSqlValue(oneApar)+"'";
			if(aparIterator.hasNext())
			{
				aparQuery+= ", ";
			}
		}
		aparQuery = aparQuery +") and L.name='"+quoteSqlValue(ptfName)+"' and L.releaseid=T.releaseid";

        try
        {
			Vector commonReleases = ptfSetsInfo.getSetup().GetLibrary(getLEP()).getLibraryOpServer().executeQuery(aparQuery, ptfSetsInfo.getSetup().getCurrentLibraryInfo().getLibraryUsername(), System.getProperty("user.name"));
            return commonReleases.size()>0;
        }
        catch(RemoteException re)
        {
            throw new LibraryError("An error occurred checking the release commonality of defects " + aparNames.toString() + " and PTF " + ptfName, (Exception) re.detail);
        }
    }
    
    private boolean isCommitted(String levelName) throws LibraryError
    {
        // Only the states commit and complete count as committed; any other state, or an unknown
        // level, gives false.
        String isLevelCommittedQuery = "SELECT DISTINCT name FROM LevelView WHERE name='" + quoteSqlValue(levelName)+ "' and state in ('commit', 'complete')";
        
        try
        {
            Vector committedLevels = ptfSetsInfo.getSetup().GetLibrary(getLEP()).getLibraryOpServer().executeQuery(isLevelCommittedQuery, ptfSetsInfo.getSetup().getCurrentLibraryInfo().getLibraryUsername(), System.getProperty("user.name"));
            return committedLevels.size()>0;
        }
        catch (RemoteException re)
        {
            throw new LibraryError("An error occurred checking the state of level " + levelName, (Exception) re.detail);
        }
    }
    
    /**
     * This method loops through ptfBuildInfoSet to create the individual
     * step calls to the processes.  Returns a Concurrent step.
     * All of the information for each step comes straight from
     * a ptf object -- ptfBuildInfo. 
     * <p>
     * The failed ptfset is passed in for the AE method.
     */
    private ConcurrentSteps createIndivualPTFDefineSteps(Set ptfBuildInfoSet) throws MBBuildException
    {
        /*There will be one of these for every build.*/
        ConcurrentSteps theStep =  new ConcurrentSteps("Individual PTF Set defines", this);
        //these sets are shared between the parallel steps.
        Set completedPTFSet =  Collections.synchronizedSet(new HashSet());
        // Synchronized because the parallel define steps all add to these two shared sets.
        Set brokenPTFSet =Collections.synchronizedSet(new HashSet());
                
        Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
    	while(ptfInfoIterator.hasNext())
        {
            //create the define process itself for the ptfset that is prepared.
            MBPBuild oneSet = (MBPBuild) ptfInfoIterator.next();
			PTFSetDefineSingle oneDefineStep = new PTFSetDefineSingle(oneSet, AUTHORIZATIONNAME, oneSet.getLEP(), getStatusHandler());
            if(thisFrame != null)
            {
                oneDefineStep.setFrame(thisFrame);
            }
            if(aeApar != null)
            {
                if (reusingNumbers) 
                { 
					// Reused numbers apply only to AE builds; a plain define never reuses numbers.
					oneDefineStep.setReusePTFNumbers(); 
				}
				oneDefineStep.setAEAparAndBrokenSet(aeApar, brokenSet);
            }
            //Now put the full step on the concurrent step
			ptfSetToPTFBuildSet.put(oneSet, oneDefineStep);
			ProcessStep step = oneDefineStep.getStepVersionOfProcess(completedPTFSet, brokenPTFSet, this);
            oneDefineStep.setLEPAndStatusHandler(oneSet.getLEP(), getStatusHandler());
			theStep.addStepToRun(step);
        }
        return theStep;
    }
	
    private void postProcessing() throws MBBuildException
	{
		Iterator ptfInfoIterator = ptfSetsInfo.getPTFSets().iterator();
		while(ptfInfoIterator.hasNext())
        {
            MBPBuild oneSet = (MBPBuild) ptfInfoIterator.next();
			PTFSetDefineSingle oneDefineStep = (PTFSetDefineSingle)ptfSetToPTFBuildSet.get(oneSet);
			// Only successful sets get AE post-processing; failures surface through the concurrent
			// step's exception below.
			if(oneDefineStep.hasCompletedSuccessfully())
			{
                //now handle the AE stuff.
               if(aeApar!=null)
                {
                    try
                    {
                        // An AE post-define error is logged and does not stop the other sets.
                        handleAEPostDefine(oneSet);
                    }
                    catch(MBBuildException mbe)
                    {
                        getLEP().LogException(mbe);
                    }
                }
                getLEP().LogPrimaryInfo("Debug:","DefinePTF build completed successfully " + oneSet.getDefiningApar().getName() , true);
			}
		}
        //throws exception if error occurred
        if(concurrentPTFDefines.getException()!=null)
        {
            throw concurrentPTFDefines.getException();
        }
    }
	
	/**
     * If the process failed, undo any work done.  
	 */
	public void handleProcessCompletion(AbstractProcess ap)
	{
		try
		{
			if(!ap.hasCompletedSuccessfully())
			{
				getStatusHandler().updateStatus("PTF setup failed. backout in progress.", false);
                
				Iterator executedPTFsIterator = ptfSetToPTFBuildSet.keySet().iterator();
				while(executedPTFsIterator.hasNext())
                {
                    MBPBuild oneSet = (MBPBuild) executedPTFsIterator.next();
					PTFSetDefineSingle oneDefineStep = (PTFSetDefineSingle)ptfSetToPTFBuildSet.get(oneSet);
					//clear the ptf names of sets whose DEFREAL did not succeed.
					if((!oneDefineStep.wasDEFREALSuccessful()) && oneSet.getPtfSet()!=null)
					{
						Iterator iter = oneSet.getPtfSet().iterator();
						while(iter.hasNext())
						{
							MBPTFInfo info = (MBPTFInfo)iter.next();
							info.setPTFName(null);
							System.out.println("tempName ="+info.getTempName() + ",ptfName =" + info.getPTFName());
						}
					}
				}
				// Called only on failure, after the names are cleared.
				ap.undoProcess();
			}
		}
		catch(MBBuildException mbe)
		{
			// Backout errors are printed, not rethrown, because this listener cannot throw
			// MBBuildException.
			mbe.printStackTrace();
		}
	}
	
	/**
	* Handle the AE processing.  Tells the user which orders of the old ptfs
	* must be transferred and then cancels the old ptfs that are not reused.
	* @param ptfSet The PTF build object.
	*/
	private void handleAEPostDefine(MBPBuild ptfSet) throws MBBuildException
	{
		String orderTransferString = "You must now transfer orders for the following ptfs:\n";
		Hashtable oldPTFHash = new Hashtable();
		Vector ptfNames = new Vector();

		Iterator ptfIterator = ptfSet.getPtfSet().iterator();
		while(ptfIterator.hasNext())
		{
			MBPTFInfo onePTF = (MBPTFInfo)ptfIterator.next();
			ptfNames.addElement(onePTF.getPTFName());
		}
		
		addPTFsForSet(ptfNames, brokenSet,oldPTFHash);
		
		boolean foundTransfers = false;
		Enumeration relEnum = oldPTFHash.keys();
		while (relEnum.hasMoreElements())
		{
			Object nextKey = relEnum.nextElement();
			// The same table maps defining apars to themselves as a visited mark, so only String
			// keys are releases.
			if(nextKey instanceof String)
			{
				String release = (String)nextKey;
                String transferObject = null;

				Iterator ptfIterator1 = ptfSet.getPtfSet().iterator();
				while(ptfIterator1.hasNext())
				{
					MBPTFInfo onePTF = (MBPTFInfo)ptfIterator1.next();
					if(onePTF.get_release().equals(release))
					{
						// The last PTF of the new set in this release is the one that receives the
						// orders; if none exists the target stays null.
						transferObject = onePTF.getPTFName();
					}
				}

				Vector ptfsInRelease = (Vector)oldPTFHash.get(release);
                boolean firstPTF = true;
				for(int ptfIndex = 0; ptfIndex < ptfsInRelease.size() ; ptfIndex++)
				{
					String ptf = (String)ptfsInRelease.elementAt(ptfIndex);
                    if(!ptf.equals(transferObject))
                    {
                        foundTransfers = true;
                        if(!firstPTF)
                        {
                            orderTransferString+=", ";
                        }
                        orderTransferString+= ptf;
                        firstPTF =false;
                    }
				}
				// Adds " TO target" for every release even when all its PTFs matched the target
				// and nothing was listed.
				orderTransferString+=" TO "+transferObject+"\n";
			}
		}
		
		if(foundTransfers)
		{
			if(thisFrame != null)
			{
				javax.swing.JOptionPane.showMessageDialog(thisFrame, orderTransferString + "\nClose window when done", "Warning", javax.swing.JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				byte[] junk = new byte[10];
				try
				{
					// Without a frame this waits for console input before the old PTFs are
					// cancelled.
					System.in.read(junk);
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		killOldPTFs(ptfSet, ptfNames, brokenSet, new Vector());
	}
	
	/**
	* Cancels the PTFs in the tree of the failed set that are not
	* in the list of used PTFs.
	* @param theSet The failed ptf set that apar in error is from.
	*/
	private void killOldPTFs(MBPBuild build, Vector usedPTFS,FailedPTFSet theSet, Vector killedSets) throws MBBuildException
	{
		//skip sets that were already handled.
		if(!killedSets.contains(theSet.getDefiningAPAR()))
		{
			killedSets.addElement(theSet.getDefiningAPAR());
			for(int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++)
			{
				FailedPTFSet oneDep = (FailedPTFSet)theSet.getDependentPTFs().elementAt(depIndex);
				killOldPTFs(build, usedPTFS,oneDep,killedSets);
			}
			// Dependents are cancelled before their set and prereqs after it.
			killAPTFSet(build, theSet, usedPTFS);
			for(int prereqIndex = 0; prereqIndex < theSet.getFailedPrereqPTFS().size(); prereqIndex++)
			{
				FailedPTFSet onePre = (FailedPTFSet)theSet.getFailedPrereqPTFS().elementAt(prereqIndex);
				killOldPTFs(build, usedPTFS,onePre,killedSets);
			}
		}
	}
	
	private void killAPTFSet(MBPBuild build, FailedPTFSet theSet, Vector usedPTFS) throws MBBuildException
	{
		Iterator ptfInfoIterator = theSet.getPtfList().iterator();
		while(ptfInfoIterator.hasNext())
		{
			MBPTFInfo oneInfo = (MBPTFInfo)ptfInfoIterator.next();
			String ptfName = oneInfo.getPTFName();
			String release = oneInfo.get_release();
			MBServiceClient msc = build.getSetup().getServiceClient();
			// PTF numbers reused by the new build are never cancelled.
			if(!usedPTFS.contains(ptfName))
			{
				try
				{
					msc.cancelPTF(ptfName, "Canceled by AE process");
				}
				catch (ServiceError sec)
				{
					throw new ServiceError("An error occurred, while trying to CANCEL PTF " + ptfName +" in retain, using bps.", sec);
				}
				String aparsString = "";
				for(int i =0; i < theSet.getPTFAPARs().size(); i++)
				{
					String oneApar = ((aparInfo)theSet.getPTFAPARs().elementAt(i)).getName();
					aparsString += oneApar +" ";
				}
				try
				{
					System.out.println("about to request copysent  " + ptfName + "  " + release + "  " + aparsString);
					msc.requestCopySent(aparsString,release,ptfName);
					System.out.println("done request copysent  " + ptfName + "  " + release + "  " + aparsString);
				}
				catch (MBBuildException copysentError)
				{
					//let the end of the AE process continue, the user is asked to do it manually.
					String manualCopySentString = "There was an error setting the following PTF to COPYSENT by BPS, please do it manually:  " +ptfName +"\n";
					if(thisFrame != null)
					{
						javax.swing.JOptionPane.showMessageDialog(thisFrame, manualCopySentString + "\nClose window when done", "Warning", javax.swing.JOptionPane.WARNING_MESSAGE);
					}
					else
					{
						byte[] junk = new byte[10];
						try
						{
							System.in.read(junk);
						}
						catch(IOException ioe)
						{
							ioe.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	* Adds ptfs for a set and its tree.
	* @param ptfsBeingBuilt The ptf names to omit.
	* @param theSet The set being considered.
	* @param theHash The hashtable
	*/
	private void addPTFsForSet(Vector ptfsBeingBuilt, FailedPTFSet theSet, Hashtable theHash)
	{
		// Defining apars double as visited marks in the same table that maps release names to PTF
		// vectors.
		if(!theHash.containsKey(theSet.getDefiningAPAR()))
		{
			theHash.put(theSet.getDefiningAPAR(), theSet.getDefiningAPAR());
			Iterator ptfInfoIterator = theSet.getPtfList().iterator();
			while(ptfInfoIterator.hasNext())
			{
				MBPTFInfo oneInfo = (MBPTFInfo)ptfInfoIterator.next();
				String ptfName = oneInfo.getPTFName();
				if(!ptfsBeingBuilt.contains(ptfName))
				{
					String releaseName = oneInfo.get_release();
					Vector ptfVector = (Vector)theHash.get(releaseName);
					if(ptfVector == null)
					{
						ptfVector = new Vector();
						theHash.put(releaseName, ptfVector);
					}
					ptfVector.addElement(ptfName);
				}
			}
			for(int preIndex = 0; preIndex < theSet.getFailedPrereqPTFS().size(); preIndex++)
			{
				FailedPTFSet preSet = (FailedPTFSet)theSet.getFailedPrereqPTFS().elementAt(preIndex);
				addPTFsForSet(ptfsBeingBuilt, preSet, theHash);
			}
			for(int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++)
			{
				FailedPTFSet depSet = (FailedPTFSet)theSet.getDependentPTFs().elementAt(depIndex);
				addPTFsForSet(ptfsBeingBuilt, depSet, theHash);
			}
		}
	}
    
    public MBBuild getMultiPTFSetInfo()
    {
        return ptfSetsInfo;
    }

    public void childSave() throws MBBuildException
    {
        ptfSetsInfo.save();
    }
}
