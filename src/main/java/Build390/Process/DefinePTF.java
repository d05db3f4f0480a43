/*
 * Defines PTF sets for a group of APARs as an eight-step process that AbstractProcess drives
 * through getProcessStep and postStep. Step 0 runs a PDT report for the service release. Step 1
 * computes track dependencies, and postStep then groups the APARs into MBPBuild or AparInErrorInfo
 * objects in dependency order. Steps 2 to 6 run concurrent sub-steps over those builds: they map
 * RETAIN names to library names, fetch dependent-PTF reports, define closing text, and pull and
 * upload hold data; supercedes are validated after step 3. Step 7 defines each PTF set, and
 * postProcessing then reports failures and, for an AE run, cancels the replaced PTFs. The steps
 * share state through fields, so they must run in order.
 */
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
import Build390.Process.Steps.ListReleaseIncludingTracksForADefect;
import Build390.Process.Steps.NoOp;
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

import javax.swing.JOptionPane;

public class DefinePTF extends AbstractProcess implements ProcessActionListener {

	static final long serialVersionUID = 1111111111111111l;

	/**
	 * Authorization name handed to each PTFSetDefineSingle built in createIndivualPTFDefineSteps.
	 */
	private static final String AUTHORIZATIONNAME = "S390PTF";
	private static final String APARINRELEASE = "RELEASE";
	/**
	 * Optional UI frame; when it is null, no PTF sets are shown and the AE prompts wait on console
	 * input instead of a dialog.
	 */
	private transient MultiplePTFFrame thisFrame = null;

	/**
	 * Error text for dependency nodes that could not become PTF sets, built in
	 * createPTFBuildObjectsToProcess and reported after step 7; it stays null when no node is left
	 * unhandled.
	 */
	private String badPTFSets = null;
	/**
	 * The APARs to process; it is the constructor's own Set, which constructAparSet adds
	 * failed-set APARs to in AE runs.
	 */
	private Set aparInfoSet = null;
	/**
	 * Rebuilt by every constructAparSet call and handed to each AparInErrorInfo build as the APARs
	 * of the original PTF.
	 */
	private Set aparsFromFailedPTFs = null; // apars from failed ptfSet in AE
											// process
	private List failedPTFsToSupercede = null; // failed ptfs - add to
												// supercedes of new PTF
	private boolean bundledBuild = false;
	/**
	 * Maps each RETAIN APAR name to its GetLibraryNameForRETAINApar step; filled when step 2 is
	 * created, and read by validateSupercede after step 3 to get library names.
	 */
	private Map RETAINNameToLibraryName = null;
	/**
	 * Maps each MBPBuild to its hold-fetching process, created for step 5 and read when step 6 is
	 * built so that the hold data can be uploaded.
	 */
	private Map getHoldStepsMap = null;
	/**
	 * Maps a superceded PTF name to the PDTReport step that lists its dependents, with one entry
	 * per distinct name across all builds.
	 */
	private Map ptfToDependentPTF = null;
	/**
	 * Maps each MBPBuild to its PTFSetDefineSingle; read by postProcessing and by the backout in
	 * handleProcessCompletion.
	 */
	private Map ptfSetToPTFBuildSet = null;
	/**
	 * Multi-set build record shared by all steps: it holds the setup, build path, build id and the
	 * PTF sets made after step 1, and childSave persists it.
	 */
	private PTFMultiSetInfo ptfSetsInfo = null;
	/**
	 * Taken from the REUSEPTFNUMBERS setting in setAEInformation unless the caller overrides it;
	 * it changes which supercedes and APARs are carried over from the failed set.
	 */
	private boolean reusingNumbers = false;
	/**
	 * Failed PTF set that holds the broken APAR; it is non-null only after setAEInformation, and
	 * then every build is made as an AparInErrorInfo.
	 */
	private FailedPTFSet brokenSet = null;
	private String aeApar = null;
	/**
	 * Step 0's report; its print file supplies the PDT name for every PTF set.
	 */
	private Build390.Process.Steps.PDTReport pdtReportGetter = null;
	/**
	 * Step 1's result, mapping track names to level graph nodes whose members are built together
	 * and whose prereqs must be built first.
	 */
	private Build390.Process.Steps.ComputeLevelAndTrackDependenciesInLibrary dependencyComputation = null;
	/**
	 * Kept so that postProcessing can rethrow the exception this concurrent step swallowed.
	 */
	private ConcurrentSteps concurrentPTFDefines = null;

	/**
	 * Filled only for ODE builds, with every APAR name under the single key "RELEASE".
	 */
	private Hashtable aparsInODEReleasesHashtable;
	private boolean odeBuild = false;

	/**
	 * This constructor is used for the normal good build case.
	 * 
	 * @param tempSetup
	 * @param aparSet
	 * @param tempBundled
	 * @param tempLep
	 * @param tempStatus
	 * @throws MBBuildException
	 */
	public DefinePTF(MBSetup tempSetup, Set aparSet, boolean tempBundled,
			LogEventProcessor tempLep, MBStatus tempStatus)
			throws MBBuildException {
		// Eight steps, numbered 0 to 7 in getProcessStep.
		super("Define PTF", 8, tempLep, tempStatus);
		// The build record gets the setup and a back-reference to this process before anything
		// reads its build path.
		ptfSetsInfo = new PTFMultiSetInfo(tempLep);
		ptfSetsInfo.setSetup(tempSetup);
		ptfSetsInfo.setProcessForThisBuild(this);
		aparInfoSet = aparSet;
		// brokenSet is still null here, so this call only resets the failed-PTF collections;
		// setAEInformation runs it again once the broken set is known.
		constructAparSet(aparSet);
		ptfToDependentPTF = new HashMap();
		ptfSetToPTFBuildSet = new HashMap();
		bundledBuild = tempBundled;
		// Registers itself, so that handleProcessCompletion can back out PTF names when the
		// process fails.
		addProcessActionListener(this);
	} // END Method DefinePTF

	public void preExecution() throws MBBuildException {
	
		// add the build to be processed for cleanup
		getCleanableEntity().addLocalFileOrDirectory(new File(ptfSetsInfo.getBuildPath()));
		
	} // END Method preExecution
				
	
	
	/**
	 * Attaches the frame and appends the build id to its title, so a title T with build id B
	 * becomes "T (B)". Passing null keeps the process headless.
	 */
	public void setOutputFrame(MultiplePTFFrame tempFrame) {
		thisFrame = tempFrame;
		if (thisFrame != null) {
			thisFrame.setBuild(ptfSetsInfo);
			String title = thisFrame.getTitle();
			thisFrame.setTitle(title + " (" + ptfSetsInfo.get_buildid() + ")");
		}
	} // END Method setOutputFrame

	/**
	 * Switches the process to the AE path. It finds the failed set holding brokenApar, throwing
	 * ServiceError if there is none, decides on number reuse unless overridden (reusingNumbers
	 * then stays false unless already set), and rebuilds the APAR set. It must run before step 1,
	 * which reads these fields.
	 */
	public void setAEInformation(String tempAeApar, String brokenApar,
			boolean overrideReusingNumbersSetting) throws MBBuildException {
		brokenSet = getFailedSetForAPAR(brokenApar);
		aeApar = tempAeApar;
		if (!overrideReusingNumbersSetting)
			reusingNumbers = isReusingPTFNumbers(brokenSet);
		// Runs again now that brokenSet is set, adding the failed set's APARs to aparInfoSet.
		constructAparSet(aparInfoSet);
	} // END Method setAEInformation

	/**
	 * Builds the step for each index from 0 to 7, and returns null beyond that to end the run.
	 * Steps 2 to 7 read ptfSetsInfo.getPTFSets(), which postStep fills only after step 1.
	 */
	protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
			throws MBBuildException {
		switch (stepToGet) {
		
		
		case 0:
			// For ODE builds, records all APARs under one release key before the report runs.
			if (MBClient.getODEBUILD())
				getAparsInODEReleases(aparInfoSet);
			
			
		// run the PDT report to get the PDT that is currently at the service RELEASE
		// get the bps info from the setup object
		MBBpsInfo bpsInfo = (MBBpsInfo) ptfSetsInfo.getSetup().GetBpsInfoVector().elementAt(ptfSetsInfo.getSetup().getCurrentBpsIndex());
		// Release now in service for the selected BPS entry; the PDT report runs against it.
		String bpsRelease = bpsInfo.getRelInService();
				
			pdtReportGetter = new Build390.Process.Steps.PDTReport(ptfSetsInfo.getSetup(), bpsRelease, this);
			pdtReportGetter.setUnPTFedReport();
			return pdtReportGetter;
		
		case 1: // Step 1 computes dependency map
			// ODE builds skip the dependency computation with a no-op step.
			if (MBClient.getODEBUILD())
				return new NoOp(this);
			// Maps each service release to the names of the APARs that have tracks in it.
			Map releaseToTrackMap = getReleaseToTrackMapForApars(aparInfoSet);
			// Track states handed to the dependency computation as the ones of interest.
			Set interestedStates = new HashSet();
			interestedStates.add("commit");
			interestedStates.add("complete");
			interestedStates.add("certify");
			dependencyComputation = new Build390.Process.Steps.ComputeLevelAndTrackDependenciesInLibrary(
					ptfSetsInfo.getSetup().getCurrentLibraryInfo(),
					releaseToTrackMap, interestedStates, false, this);
			return dependencyComputation;
		case 2 :  // Step 2 retain to library name mapping
			// Every step from here on works over the PTF sets created in postStep after step 1.
			return createRetainToLibraryNameMappingStep(ptfSetsInfo.getPTFSets());
		case 3 : // Step 3 get dependent PTFs reports;
			return createDependentPTFReportStep(ptfSetsInfo.getPTFSets());
		case 4 :
			return createDefineClosingTextSteps(ptfSetsInfo.getPTFSets());
		case 5 : 
			return createGetHoldFromBPSAndRemoveFromPDTSteStep(ptfSetsInfo.getPTFSets());
		case 6 :
			// Depends on getHoldStepsMap, filled when step 5's processes were created.
			return createUploadAndDefineHoldStep();
		case 7 : 
			concurrentPTFDefines = createIndivualPTFDefineSteps(ptfSetsInfo
					.getPTFSets());
			// A failed single define does not stop the others; postProcessing rethrows the stored
			// exception after handling the sets that succeeded.
			concurrentPTFDefines.setSwallowException();
			return concurrentPTFDefines;
		default:
			return null;
		}
	} // END Method getProcessStep

	protected void postStep(int stepRun, int stepIteration)
			throws MBBuildException {
		switch (stepRun) {
		case 1:
			// For a bundled or AE build, all dependency nodes are merged into one node and every
			// key is pointed at it, so all APARs land in a single PTF set. For example, A→{A} and
			// B→{B} both become →{A,B}.
			if(bundledBuild|aeApar!=null) {
				MBLevelGraphNode massiveNode = new MBLevelGraphNode();
					Iterator keyIterator =
					dependencyComputation.getComputedDependencies().keySet().iterator();
					while (keyIterator.hasNext()) {
						String key = (String)keyIterator.next();
						MBLevelGraphNode tempNode  = (MBLevelGraphNode)dependencyComputation.getComputedDependencies().get(key);
						massiveNode.mergeNode(tempNode);
						dependencyComputation.getComputedDependencies().put(key, massiveNode);
				     }
			}
			// Turns the dependency nodes into PTF build objects, which every later step iterates
			// over.
			ptfSetsInfo.setPTFSets(createPTFBuildObjectsToProcess());
			break;
		case 3 :
			// Runs after step 3 because getDependentPTFs reads the reports that step produced; any
			// invalid supercede throws ServiceError.
			validateSupercede(ptfSetsInfo.getPTFSets());
			break;
		case 7:
			ServiceError badPTFSetError = null;
			// Node errors are fatal only when no PTF set was created; otherwise they are logged
			// and the built sets go on.
			if (badPTFSets != null) {
				badPTFSetError = new ServiceError(badPTFSets);
				if (ptfSetsInfo.getPTFSets().size() <= 0) {
					throw badPTFSetError;
				}
				else {
					this.getLEP().LogException(badPTFSetError);
				}
			}
			// Handles the results of the defines and rethrows any swallowed define failure.
			postProcessing();
		default:
			break;
		}
	} // END Method postStep

	/**
	 * @param aparInfoSource
	 * @throws MBBuildException
	 */
	private void constructAparSet(Set aparInfoSource) throws MBBuildException {
		// Rebuilds aparsFromFailedPTFs and failedPTFsToSupercede from brokenSet and adds the
		// failed-set APARs to aparInfoSource. With no broken set, both collections end empty and
		// the source is unchanged. ptfsInFailedSet collects every MBPTFInfo reachable from the
		// broken set.
		List ptfsInFailedSet = new ArrayList();

		aparsFromFailedPTFs = new HashSet();
		failedPTFsToSupercede = new ArrayList();

		// AE or MPMEF incorporated
		if (brokenSet != null)
			getAllPTFsInFailedSet(brokenSet, ptfsInFailedSet);

		// AE scenarios
		if (brokenSet != null) {
			addAparsFromFailedSet(brokenSet, aparsFromFailedPTFs,
					ptfsInFailedSet);
			addSupercedesOfFailedSet(brokenSet, failedPTFsToSupercede);
			// AE - reusing supplement PTF number case
			if (reusingNumbers) {
				// remove all ptfs from the old PTF from the list of PTFs to
				// supercede.
				failedPTFsToSupercede.removeAll(brokenSet.getPtfList());
				// AE - reuse supplent case
				// we need to remove all of the old PTF's APARs from the
				// "exclude these" list and
				// add them to the list of APARs to process.
				Set newAparsFromLastPTFBuild = new HashSet(brokenSet
						.getPTFAPARs());
				// Keeps only the APARs new to the last PTF build. For example, PTF APARs {A,B,C}
				// with {A} from previous PTFs leave {B,C}, which leave the exclude set and join
				// the source.
				newAparsFromLastPTFBuild
						.removeAll(brokenSet.getAparsFromPreviousPTFs());
				aparsFromFailedPTFs.removeAll(newAparsFromLastPTFBuild);
				aparInfoSource.addAll(newAparsFromLastPTFBuild);
			}
			// The failed-set APARs still in the exclude set are added to the source as well.
			aparInfoSource.addAll(aparsFromFailedPTFs);
		}

		// AE or MPMEF or regular - INCORPORATED.
		Iterator aparIterator = aparInfoSource.iterator();
		while (aparIterator.hasNext()) {
			aparInfo oneInfo = (aparInfo) aparIterator.next();
			// AE - JIT case
			// we need to remove all failed PTFs from APAR superecede lists
			if (reusingNumbers) {
				oneInfo.removeFromSupercedes(new Vector(ptfsInFailedSet));
			}
		}
	} // END private constructAparSet

	/**
	 * Scans the library's failed PTF sets and returns the first one found whose APAR list has an
	 * APAR with exactly this name. Case matters here, and a name that matches nothing, null
	 * included, throws ServiceError.
	 */
	private FailedPTFSet getFailedSetForAPAR(String aparName)
			throws MBBuildException {
		Hashtable allPTFHash = ptfSetsInfo.getSetup().GetLibrary(getLEP())
				.getAllFailedPTFS();
		Enumeration failedSetEnum = allPTFHash.elements();
		while (failedSetEnum.hasMoreElements()) {
			FailedPTFSet oneSet = (FailedPTFSet) failedSetEnum.nextElement();
			for (int aparIndex = 0; aparIndex < oneSet.getPTFAPARs().size(); aparIndex++) {
				aparInfo oneApar = (aparInfo) oneSet.getPTFAPARs().elementAt(
						aparIndex);
				if (oneApar.getName().equals(aparName))
					return oneSet;
			}
		}
		throw new ServiceError("Error finding failed ptf set for apar "
				+ aparName);
	} // END Method getFailedSetForAPAR

	/**
	 * Reads the SERVICE REUSEPTFNUMBERS setting for the release of the set's first PTF. YES, ON or
	 * TRUE, in any case, mean reuse; any other value or no setting means no reuse. The PTF list
	 * must not be empty, or next() throws.
	 */
	private boolean isReusingPTFNumbers(FailedPTFSet theSet)
			throws LibraryError {
		MBLibraryInfo libInfo = ptfSetsInfo.getSetup()
				.getCurrentLibraryInfo();
		MBPTFInfo oneInfo = (MBPTFInfo) theSet.getPtfList().iterator().next();
		oneInfo.getPTFName();
		String releaseName = oneInfo.get_release();
		String reuseNumbers = MBClient.configurationManager
				.getComponentConfigurationSetting(
						libInfo.getLibraryName(),
						libInfo.getLibraryAddress(),
						libInfo.getLibraryRMIPortAsString(),
						libInfo.getLibraryUsername(), releaseName, "SERVICE",
						"REUSEPTFNUMBERS");
		if (reuseNumbers != null)
			return (reuseNumbers.toUpperCase().equals("YES")
					| reuseNumbers.toUpperCase().equals("ON") | reuseNumbers
					.toUpperCase().equals("TRUE"));
		else
			return false;

	}

	/**
	 * Runs one ListReleaseIncludingTracksForADefect step at a time per APAR, limited to service
	 * releases, and inverts the results. For example, A in R1 and R2 plus B in R1 give R1→{A,B}
	 * and R2→{A}; an APAR found in no release adds nothing.
	 */
	private Map getReleaseToTrackMapForApars(Set aparInfoSet)
			throws MBBuildException {
		Map releaseMap = new HashMap();
		Iterator infoIterator = aparInfoSet.iterator();
		while (infoIterator.hasNext()) {
			aparInfo oneApar = (aparInfo) infoIterator.next();
			ListReleaseIncludingTracksForADefect listAparReleases = new ListReleaseIncludingTracksForADefect(
					ptfSetsInfo.getSetup().getCurrentLibraryInfo(), oneApar
							.getName(), this);
			listAparReleases.setOnlyIncludeServiceReleases(true);
			listAparReleases.execute();
			Iterator listRelIter = listAparReleases.getReleasesFound()
					.iterator();
			while (listRelIter.hasNext()) {
				String currRelease = (String) listRelIter.next();
				Set aparsInRelease = (Set) releaseMap.get(currRelease);
				if (aparsInRelease == null) {
					aparsInRelease = new HashSet();
					releaseMap.put(currRelease, aparsInRelease);
				}
				aparsInRelease.add(oneApar.getName());
			}

		}
		return releaseMap;
	} // END Method getReleaseToTrackMapForApars
	
	/**
	 * Puts every APAR name into one Vector under the key "RELEASE", in set iteration order, and
	 * logs entry and the result.
	 */
	private void getAparsInODEReleases(Set aparInfoSet) {
		getLEP().LogPrimaryInfo(getName() + ":Debug",
				"getAparsInODERelease: Entry ", false);
		aparsInODEReleasesHashtable = new Hashtable();
		Iterator aparInfoIterator = aparInfoSet.iterator();
				while (aparInfoIterator.hasNext()) {
					aparInfo oneApar = (aparInfo) aparInfoIterator.next();
					String currRelease = "RELEASE";
					Vector aparsInRelease = (Vector) aparsInODEReleasesHashtable
							.get(currRelease);
					if (aparsInRelease == null) {
						aparsInRelease = new Vector();
						aparsInODEReleasesHashtable.put(
								currRelease,
								aparsInRelease);
					}
					aparsInRelease.addElement(oneApar.getName());				
					}
							getLEP().LogSecondaryInfo(
									"Debug",
									"getAparsInODERelease: aparsin releases ="
											+ aparsInODEReleasesHashtable
													.toString());
		}

	/**
	 * Walks a failed set, then its failed prereqs, then its dependents, stripping the failed PTFs
	 * from each APAR's supercedes before adding it. Meeting an APAR already in the set returns
	 * from that whole call, which skips the rest of the set along with its prereqs and dependents
	 * and ends the recursion on sets seen before.
	 */
	private void addAparsFromFailedSet(FailedPTFSet theSet, Set aparSet,
			List ptfsInFailedSet) {
		for (int aparIndex = 0; aparIndex < theSet.getPTFAPARs().size(); aparIndex++) {
			aparInfo oneApar = (aparInfo) theSet.getPTFAPARs().elementAt(
					aparIndex);
			if (aparSet.contains(oneApar))
				return;
			oneApar.removeFromSupercedes(new Vector(ptfsInFailedSet));
			aparSet.add(oneApar);
		}
		for (int preqIndex = 0; preqIndex < theSet.getFailedPrereqPTFS().size(); preqIndex++) {
			FailedPTFSet onePrereq = (FailedPTFSet) theSet
					.getFailedPrereqPTFS().elementAt(preqIndex);
			addAparsFromFailedSet(onePrereq, aparSet, ptfsInFailedSet);
		}
		for (int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++) {
			FailedPTFSet oneDependent = (FailedPTFSet) theSet
					.getDependentPTFs().elementAt(depIndex);
			addAparsFromFailedSet(oneDependent, aparSet, ptfsInFailedSet);
		}
	} // END private addAparsFromFailedSet

	/**
	 * Collects the former PTFs and own PTFs of each set with its prereqs handled first, then those
	 * of its dependents. A set whose PTFs are all listed already is skipped; this ends the
	 * recursion on revisits, and it also applies to a set with an empty PTF list.
	 */
	private void addSupercedesOfFailedSet(FailedPTFSet theSet,
			List failedSupercedes) {
		if (failedSupercedes.containsAll(theSet.getPtfList()))
			return;
		for (int preqIndex = 0; preqIndex < theSet.getFailedPrereqPTFS().size(); preqIndex++) {
			FailedPTFSet onePrereq = (FailedPTFSet) theSet
					.getFailedPrereqPTFS().elementAt(preqIndex);
			addSupercedesOfFailedSet(onePrereq, failedSupercedes);
		}
		failedSupercedes.addAll(theSet.getListOfFormerPTFs());
		failedSupercedes.addAll(theSet.getPtfList());
		for (int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++) {
			FailedPTFSet oneDependent = (FailedPTFSet) theSet
					.getDependentPTFs().elementAt(depIndex);
			addSupercedesOfFailedSet(oneDependent, failedSupercedes);
		}
	} // END private addSupercedesOfFailedSet

	/**
	 * Gathers a set's PTF infos, then its dependents' PTF infos, then its failed prereqs'.
	 * Reaching a PTF gathered before returns at once, so a visited set is not walked again.
	 */
	private void getAllPTFsInFailedSet(FailedPTFSet theSet, List ptfsGotten) {
		Iterator ptfIterator = theSet.getPtfList().iterator();

		while (ptfIterator.hasNext()) {
			MBPTFInfo onePTF = (MBPTFInfo) ptfIterator.next();
			if (ptfsGotten.contains(onePTF))
				return;
			ptfsGotten.add(onePTF);
		}
		for (int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++) {
			FailedPTFSet oneDep = (FailedPTFSet) theSet.getDependentPTFs()
					.elementAt(depIndex);
			getAllPTFsInFailedSet(oneDep, ptfsGotten);
		}
		for (int prereqIndex = 0; prereqIndex < theSet.getFailedPrereqPTFS()
				.size(); prereqIndex++) {
			FailedPTFSet onePre = (FailedPTFSet) theSet.getFailedPrereqPTFS()
					.elementAt(prereqIndex);
			getAllPTFsInFailedSet(onePre, ptfsGotten);
		}
	} // END private getAllPTFsInFailedSet

	/**
	 * Turns dependency nodes into builds over repeated passes. Each pass builds every node that
	 * still has an unhandled member, whose prereq tracks all have builds and whose members are all
	 * in aparInfoSet. Passes repeat while a pass built something. For example, node {B} with
	 * prereq A and node {A}: pass one may skip B, build A, then pass two builds B with A's build
	 * id as its prereq. Whatever is left over is described in badPTFSets.
	 */
	private Set createPTFBuildObjectsToProcess() throws MBBuildException {

		// Step 0's print file; its PDT name is set on every build.
		File pdtFile = pdtReportGetter.getPrintFile();

		try {
			MBPDTReportParser pdtReport = new MBPDTReportParser(pdtFile);

			Set buildsToReturn = new HashSet();
			// Maps a track name to the build holding it; prereq tracks resolve to build ids
			// through this map.
			Map handledTracks = new HashMap();
			boolean unhandledNodes = false;
			boolean continueHandlingNodes = true;
			while (continueHandlingNodes) {
				unhandledNodes = false;
				continueHandlingNodes = false;
				Iterator nodeIterator = dependencyComputation
						.getComputedDependencies().entrySet().iterator();
				while (nodeIterator.hasNext()) {
					MBLevelGraphNode oneNode = (MBLevelGraphNode) ((Map.Entry) nodeIterator
							.next()).getValue();
					boolean isNodeUnhandled = false;
					Iterator memberIterator = oneNode.getMembers().iterator();
					// A node is unhandled if any member lacks a build. In bundled runs every key
					// shares one node, so once that node is built this check skips it for the
					// other keys.
					while (memberIterator.hasNext())
						isNodeUnhandled |= !handledTracks
								.containsKey(memberIterator.next());
					if (isNodeUnhandled) {
						unhandledNodes = true;
						boolean isNodePrereqsSatisfied = true;
						Vector preqPTFs = new Vector();
						Iterator prereqIterator = oneNode.getPrereqs()
								.iterator();
						while (prereqIterator.hasNext()) {
							String prereqTrack = prereqIterator.next()
									.toString();
							if (handledTracks.containsKey(prereqTrack)) {
								String prereqPTF = ((MBPBuild) handledTracks
										.get(prereqTrack)).get_buildid();
								if (!preqPTFs.contains(prereqPTF))
									preqPTFs.addElement(prereqPTF);
							} else
								isNodePrereqsSatisfied = false;
						}

						// MPMEF specific code to handle case where not all APARs are in a bundle or
						// when a failed AE object in there
						boolean isNodeCoreqsPresent = true;
						// Each member track must equal an APAR name exactly; otherwise the node is
						// held back and later reported under missing coreqs.
						Iterator coreqMemberIterator = oneNode.getMembers().iterator();
						while (coreqMemberIterator.hasNext()) {
								String memberTrack = coreqMemberIterator.next().toString();
								boolean trackFound = false;
								Iterator infoIterator = aparInfoSet.iterator();
								while (infoIterator.hasNext()) {
									aparInfo myInfo = (aparInfo) infoIterator.next();
									trackFound |= myInfo.getName().equals(memberTrack);
								}  // end of while loop for infoIterator
								isNodeCoreqsPresent &= trackFound;
							}  // end of while loop.

						// Both flags are evaluated with a non-short-circuit &; a node that passes
						// both becomes a build and forces another pass.
						if ( (isNodePrereqsSatisfied )&(isNodeCoreqsPresent) ) {
							continueHandlingNodes = true;
							MBPBuild onePTFSet = null;
							// A regular run gets a plain MBPBuild. An AE run gets an
							// AparInErrorInfo carrying the reuse flag, the original PTF's APARs
							// and the failed PTFs to supercede. Each build gets its own clone of
							// the log processor.
							if (brokenSet == null) {
								onePTFSet = new MBPBuild((String) null,
										(LogEventProcessor) getLEP().clone());
								onePTFSet
										.setLocationHeaderForDirectoryStructure(ptfSetsInfo);
								onePTFSet.CreateId("P");
							} else {
								onePTFSet = new AparInErrorInfo((String) null,
										(LogEventProcessor) getLEP().clone());
								onePTFSet
										.setLocationHeaderForDirectoryStructure(ptfSetsInfo);
								onePTFSet.CreateId("P");
								((AparInErrorInfo) onePTFSet)
										.setReusingNumbers(reusingNumbers);
								((AparInErrorInfo) onePTFSet)
										.setAparsOfOriginalPTF(aparsFromFailedPTFs);
								((AparInErrorInfo) onePTFSet)
										.setFormerPTFList(failedPTFsToSupercede);
							}
							onePTFSet
									.set_release(ptfSetsInfo.getSetup()
											.getCurrentBPSInfo()
											.getRelInService());
							onePTFSet.setPdtName(pdtReport.getPdtName());
							onePTFSet.setPrereqPTFs(preqPTFs);
							Vector nodeAparVect = new Vector();
							Iterator infoIterator = aparInfoSet.iterator();
							while (infoIterator.hasNext()) {
								aparInfo myInfo = (aparInfo) infoIterator
										.next();
								// Only APARs that are node members join this build, and each is
								// marked handled so that later passes and prereq lookups find it.
								if (oneNode.getMembers().contains(
										myInfo.getName())) {
									nodeAparVect.addElement(myInfo);
									handledTracks.put(myInfo.getName(),
											onePTFSet);
								}
							}
							onePTFSet.setSelectedApars(nodeAparVect);

							// needed for AE - broken test procedure objects.

							if (aeApar != null) {
								// In AE runs the AE APAR defines the PTF; with number reuse, the
								// defining APAR of the set at the end of the broken set's
								// first-prereq chain defines it instead. Names match ignoring
								// case, and when none matches, setDefiningApar is not called.
								String aparToFind = aeApar;
								if (reusingNumbers)
									aparToFind = getParentApar(brokenSet);
								Iterator matchingAparIterator = aparInfoSet
										.iterator();
								while (matchingAparIterator.hasNext()) {
									aparInfo myInfo = (aparInfo) matchingAparIterator
											.next();
									if (myInfo.getName().toUpperCase().equals(
											aparToFind.toUpperCase()))
										onePTFSet.setDefiningApar(myInfo);
								}
							} else {
								// The first member APAR found defines the PTF; the vector is
								// non-empty here because every member passed the coreq check.
								onePTFSet
										.setDefiningApar((aparInfo) nodeAparVect
												.firstElement());
							}

							if (thisFrame != null)
								thisFrame.addPTFSet(onePTFSet);

							buildsToReturn.add(onePTFSet);
						} // END if isNodePrereqsSatisfied
					} // END if isNodeUnhandled
				} // END for each node
			} // END while continueHandlingNodes
			// Reached when the last pass left nodes unbuilt. Each distinct node is checked for
			// missing coreqs (members not in aparInfoSet) and missing prereqs (prereq tracks with
			// no build).
			if (unhandledNodes) {
				badPTFSets = new String(
						"The following errors are due to unbuilt APARs or APARs with failed test records.\n"
						+ "You must build them (using AE or normal PTF builds) before these can be built.\n");
				// Nodes shared by several keys are reported only once.
				Set nodeErrorsHandled = new HashSet();
				Iterator nodeIterator = dependencyComputation
						.getComputedDependencies().entrySet().iterator();
				while (nodeIterator.hasNext()) {
					MBLevelGraphNode oneNode = (MBLevelGraphNode) ((Map.Entry) nodeIterator
							.next()).getValue();
					if (!nodeErrorsHandled.contains(oneNode)) {
						nodeErrorsHandled.add(oneNode);
						boolean isNodeUnhandled = false;
						String missingCoreqs = new String();
						Iterator memberIterator = oneNode.getMembers()
								.iterator();
						while (memberIterator.hasNext()) {
							String memberTrack = memberIterator.next()
									.toString();
							isNodeUnhandled |= !handledTracks
									.containsKey(memberTrack);

							// MPMEF specific code to handle case where not all APARs are in a bundle or
							// when a failed AE object in there
							boolean trackFound = false;
							Iterator infoIterator = aparInfoSet.iterator();
							while (infoIterator.hasNext()) {
								aparInfo myInfo = (aparInfo) infoIterator
										.next();
								trackFound |= myInfo.getName().equals(
										memberTrack);
							}
							if (!trackFound) {
								if (missingCoreqs.trim().length() > 0)
									missingCoreqs = missingCoreqs + ", ";
								missingCoreqs = missingCoreqs + memberTrack;
							}
							// END MPMEF specific code to handle case where not
							// all APARs are in a bundle or
							// when a failed AE object in there

						}
						String missingPrereqs = new String();
						// Missing prereqs are gathered only for nodes that still have a member
						// without a build.
						if (isNodeUnhandled) {
							Iterator prereqIterator = oneNode.getPrereqs()
									.iterator();
							while (prereqIterator.hasNext()) {
								String prereqTrack = prereqIterator.next()
										.toString();
								if (!handledTracks.containsKey(prereqTrack)) {
									if (missingPrereqs.trim().length() > 0)
										missingPrereqs = missingPrereqs + ", ";
									missingPrereqs = missingPrereqs
											+ prereqTrack;
								}
							}
						}

						// add the aparname to each line so user knows what
						// PTF has the problems
						// MPMEF changes to include coreq check in if statement
						if (missingCoreqs.length() > 0 | missingPrereqs.length() > 0) {
							badPTFSets = badPTFSets
									+ "For the PTF set consisting of ";
							Iterator printMemberIterator = oneNode.getMembers()
									.iterator();
							while (printMemberIterator.hasNext()) {
								badPTFSets = badPTFSets
										+ printMemberIterator.next() + " ";
							}
							badPTFSets = badPTFSets + "\n";
							if (missingCoreqs.length() > 0) {
								badPTFSets = badPTFSets + "\tMissing Coreqs: "
										+ missingCoreqs + "\n";
							}
							badPTFSets = badPTFSets + "\n";
							if (missingPrereqs.length() > 0) {
								badPTFSets = badPTFSets
										+ "\tMissing Prereqs: "
										+ missingPrereqs + "\n";
							}
							badPTFSets = badPTFSets + "\n\n";
						}

					}
				}
			}
			return buildsToReturn;
		} // END Try
		catch (java.io.IOException ioe) {
			// A read failure on the PDT report becomes a GeneralError naming the file's absolute
			// path.
			throw new GeneralError("There was a problem reading file "
					+ pdtFile.getAbsolutePath(), ioe);
		}
	} // END Method createPTFBuildObjectsToProcess

	/**
	 * Follows the first failed prereq until it reaches a set with none and returns that set's
	 * defining APAR name. For example, C, whose first prereq is B, whose first prereq is A, gives
	 * A's defining APAR.
	 */
	private String getParentApar(FailedPTFSet testSet) {
		if (testSet.getFailedPrereqPTFS().size() < 1)
			return testSet.getDefiningAPAR().getName();
		return getParentApar((FailedPTFSet) testSet.getFailedPrereqPTFS()
				.elementAt(0));
	}

	/**
	 * Creates one GetLibraryNameForRETAINApar per distinct APAR name across all builds and keeps
	 * it in RETAINNameToLibraryName. The returned step runs them concurrently, and
	 * validateSupercede later reads their library names.
	 */
	private ConcurrentSteps createRetainToLibraryNameMappingStep(Set ptfBuildInfoSet) throws MBBuildException{
		RETAINNameToLibraryName = new HashMap();
		MBServiceClient serviceClient = ptfSetsInfo.getSetup()
			.getServiceClient();
		ConcurrentSteps mappingStep = new ConcurrentSteps(
				"RETAIN to library name mapping", this);
		Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
		while (ptfInfoIterator.hasNext()) {
			Vector tmpVect = ((MBPBuild) ptfInfoIterator.next())
					.getSelectedApars();
			Iterator aparInfoIterator = tmpVect.iterator();
			while (aparInfoIterator.hasNext()) {
				aparInfo ainfo = (aparInfo) aparInfoIterator.next();
				if (!RETAINNameToLibraryName.containsKey(ainfo.getName())) {
					GetLibraryNameForRETAINApar getLibraryName = 
						new GetLibraryNameForRETAINApar(serviceClient, ainfo.getName(), this);
					RETAINNameToLibraryName.put(ainfo.getName(),
							getLibraryName);
					mappingStep.addStepToRun(getLibraryName);
				} // END if RETAINNameToLibraryName.containsKey
			} // END while aparInfoIterator.hasNext
		} // END while ptfInfoIterator.hasNext()
		return mappingStep;

	}
	/**
	 * Adds one PDTReport step per distinct superceded PTF name across all selected APARs, using
	 * setPTFName(name, "RIP"). The setup and release come from whichever build named that PTF
	 * first.
	 */
	private ConcurrentSteps createDependentPTFReportStep(Set ptfBuildInfoSet) {
		ConcurrentSteps dependentPTFReportStep = new ConcurrentSteps(
				"RETAIN to library name mapping", this);
		Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
		while (ptfInfoIterator.hasNext()) {
			MBPBuild pbuild = (MBPBuild) ptfInfoIterator.next();
			Vector tmpVect = pbuild.getSelectedApars();
			Iterator aparInfoIterator = tmpVect.iterator();
			while (aparInfoIterator.hasNext()) {
				aparInfo ainfo = (aparInfo) aparInfoIterator.next();
				Iterator supIterator = ainfo.getSupercedes().iterator();
				while (supIterator.hasNext()) {
					String oneSup = (String) supIterator.next();
					if (!ptfToDependentPTF.containsKey(oneSup)) {
						Build390.Process.Steps.PDTReport pdtReportStep = new Build390.Process.Steps.PDTReport(pbuild
								.getSetup(), pbuild.get_release(), this);
						pdtReportStep.setPTFName(oneSup, "RIP");
						ptfToDependentPTF.put(oneSup, pdtReportStep);
						dependentPTFReportStep.addStepToRun(pdtReportStep);
					} // END if ptfToDependentPTF
				} // END while supIterator.hasNext
			} // END while aparInfoIterator.hasNext()
		} // END while ptfInfoIterator.hasNext()
		return dependentPTFReportStep;

	}

	/**
	 * Creates one AparClosingTextDefine, wrapped in a FullProcess, per distinct APAR name. An APAR
	 * in two builds uses the PDT and log of whichever build is met first.
	 */
	private ConcurrentSteps createDefineClosingTextSteps(Set ptfBuildInfoSet) {
		Set aparsHandled = new HashSet();
		ConcurrentSteps closingTextSteps = new ConcurrentSteps(
				"Define closing text for all APARs", this);
		Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
		while (ptfInfoIterator.hasNext()) {
			MBPBuild pbuild = (MBPBuild) ptfInfoIterator.next();
			Iterator aparInfoIterator = pbuild.getSelectedApars().iterator();
			while (aparInfoIterator.hasNext()) {
				aparInfo ainfo = (aparInfo) aparInfoIterator.next();
				if (!aparsHandled.contains(ainfo.getName())) {
					AparClosingTextDefine closingTextProcess = 
					new AparClosingTextDefine(pbuild, ainfo.getName(),
					pbuild.getLEP(), getStatusHandler());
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

	/**
	 * Creates one hold-fetching process per build, covering that build's distinct APAR names, and
	 * stores it in getHoldStepsMap so that step 6 can read its hold data. A RemoteException from
	 * the ODE check becomes a LibraryError.
	 */
	private ConcurrentSteps createGetHoldFromBPSAndRemoveFromPDTSteStep(Set ptfBuildInfoSet) throws MBBuildException {
		getHoldStepsMap = new HashMap();
		ConcurrentSteps holdTextSteps = new ConcurrentSteps(
				"Get Hold data from BPS and remove from PDT for all Apars", this);
	
		try {
			Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
			while (ptfInfoIterator.hasNext()) {
				Set aparsHandled = new HashSet();
				MBPBuild pbuild = (MBPBuild) ptfInfoIterator.next();
				Iterator aparInfoIterator = pbuild.getSelectedApars().iterator();
				while (aparInfoIterator.hasNext()) {
					aparInfo ainfo = (aparInfo) aparInfoIterator.next();
					if (!aparsHandled.contains(ainfo.getName())) {
						aparsHandled.add(ainfo.getName());
					}
				}
				// When ODE is active, the build's own release is the only applicable CMVC release;
				// otherwise the set stays empty.
				boolean isODEActive = MBClient.isOdeActive(pbuild, pbuild.get_release(), getLEP());
				Set applicableCMVCRels = new HashSet();
				if (isODEActive) {					
						applicableCMVCRels.add(pbuild.get_release());
				}	
				MultiReleaseContext multiContext = new MultiReleaseContext(isODEActive);
				
				GetHoldTextFromBPSAndRemoveFromPDT getHolds = 
					new GetHoldTextFromBPSAndRemoveFromPDT(pbuild.getSetup(), pbuild.getBuildPath(), 
							aparsHandled, multiContext, pbuild.getLEP(), getStatusHandler());
				getHolds.setApplicableCMVCRels(applicableCMVCRels);
				getHoldStepsMap.put(pbuild, getHolds);
				FullProcess singleHoldStep = new FullProcess(getHolds, this);
				getHolds.setLEPAndStatusHandler(pbuild.getLEP(), getStatusHandler());
				
				holdTextSteps.addStepToRun(singleHoldStep);
			}
			return holdTextSteps;
		} catch (RemoteException rme) {
			throw new LibraryError("Unable to determine if ODE is Active", rme);
		}
	}

	/**
	 * For each build handled in step 5, uploads its hold data and defines it to the PDT. The
	 * temporary data set parameters use the PDT name, HLQ, MVS release and the first selected
	 * APAR's name, so each build needs at least one APAR.
	 */
	private ConcurrentSteps createUploadAndDefineHoldStep() throws MBBuildException {
		ConcurrentSteps uploadAndDefineHoldTextSteps = new ConcurrentSteps(
				"Upload Hold data and define to PDT for all Apars", this);
		Iterator getHoldsIter = getHoldStepsMap.entrySet().iterator();
		while (getHoldsIter.hasNext()) {
			Map.Entry entry = (Map.Entry) getHoldsIter.next();
			MBPBuild build = (MBPBuild) entry.getKey();
			HoldInfoWrapper holdWrapper = 
				((GetHoldTextFromBPSAndRemoveFromPDT)entry.getValue()).getHoldInfoWrapper();
			UploadAndDefineHoldTextToPDT uploadAndDefine =  new UploadAndDefineHoldTextToPDT(
				build.getSetup(), build.getBuildPath(), holdWrapper, build.getLEP(), getStatusHandler());
			uploadAndDefine.setTempDSNParameters(build.getPdtName(), build.get_hlq(), build.get_MVSRelease(),
					((aparInfo) build.getSelectedApars().elementAt(0)).getName());
			FullProcess singleUploadHoldStep = new FullProcess(uploadAndDefine, this);
			uploadAndDefine.setLEPAndStatusHandler(build.getLEP(), getStatusHandler());
			
			uploadAndDefineHoldTextSteps.addStepToRun(singleUploadHoldStep);
			
		}
		return uploadAndDefineHoldTextSteps;
	}
	
	/**
	 * Checks every supercede of every build and throws one ServiceError that lists all breaches. A
	 * superceded PTF must be in commit or complete state; its same-release dependents must also be
	 * superceded or be failed PTFs; and some APAR must have a track in the PTF's release.
	 * Broken-set PTFs are exempt from the first two checks. For AE builds, the former failed PTFs
	 * also get the release check.
	 */
	private void validateSupercede(Set ptfBuildInfoSet) throws MBBuildException {
		HashSet uncommittedSups = new HashSet();
		HashMap dependentSups = new HashMap();
		HashMap supercedesOfAparsNotInRelease = new HashMap();

		ptfSetsInfo.getSetup().getServiceClient();
		Vector failedPTFs = new Vector();
		boolean testOne = false;
		
		// AE or MPMEF: add the failed ptfs to the vector
		if (brokenSet != null) {
			Vector failedPTFInfos = new Vector();
			getAllPTFsInFailedSet(brokenSet, failedPTFInfos);
			Iterator failedInfoIterator = failedPTFInfos.iterator();
			while (failedInfoIterator.hasNext())
				failedPTFs.addElement(((MBPTFInfo) failedInfoIterator.next()).getPTFName());
		}
		
		Iterator infoIterator = ptfBuildInfoSet.iterator();
		while (infoIterator.hasNext()) {

			MBPBuild ptf = (MBPBuild) infoIterator.next();

			Vector tmpVect = ptf.getSelectedApars();
			HashSet supercedeSet = new HashSet();
			Set aparNameSet = new HashSet();  // name of the defect to be processed - can be multiple in MPMEF
			if (ptf instanceof AparInErrorInfo) {
				// AE or MPMEF - collect the library names of all apars in this ptf build object,
				// except the APARs that were processed previously.
				AparInErrorInfo aparInError =  (AparInErrorInfo)ptf;
				Iterator aparIterator = aparInError.getSelectedApars().iterator();
				while (aparIterator.hasNext()) {
					aparInfo apar = (aparInfo) aparIterator.next();
					// add the apar only if it was not processed previously from the failed PTF or
					// was built in last PTF builds (for re-use PTF number case).
					if (!aparInError.getAparsOfOriginalPTF().contains(apar))
						aparNameSet.add(((GetLibraryNameForRETAINApar)RETAINNameToLibraryName.get(apar.getName()))
							.getLibraryName());
				}
				
				// now let us see if a PTF is supercedeing the PTF from an older release 
				// than the apars of this PTF 
				Iterator tempIterator = aparInError.getFormerPTFList().iterator();
				while (tempIterator.hasNext()) {
					MBPTFInfo oneInfo = (MBPTFInfo) tempIterator.next();
					// Fails only when none of these APARs has a track in the former PTF's release;
					// the whole APAR set is then recorded as one string.
					if (!isAparInSupercedeRelease(aparNameSet, oneInfo)) {
						HashSet aparSet = (HashSet) supercedesOfAparsNotInRelease
								.get(oneInfo.getPTFName());
						if (aparSet == null)
							aparSet = new HashSet();
						aparSet.add(aparNameSet.toString());
						supercedesOfAparsNotInRelease.put(oneInfo.getPTFName(),
								aparSet);

					}
				}

			}
			for (int n = 0; n != tmpVect.size(); n++) {
				aparInfo ainfo = (aparInfo) tmpVect.get(n);
				// Relies on step 2 having made a mapping entry for every selected APAR.
				String cmvcNameOfApar = 
						((GetLibraryNameForRETAINApar)RETAINNameToLibraryName.get(ainfo.getName()))
						.getLibraryName();
				Iterator oneAparSupIterator = ainfo.getSupercedes().iterator();
				while (oneAparSupIterator.hasNext()) {
					String oneSup = (String) oneAparSupIterator.next();
					supercedeSet.add(oneSup);
					// Release check for a single APAR by its library name; a failure records the
					// RETAIN name against the PTF.
					if (!isAparInSupercedeRelease(cmvcNameOfApar, oneSup)) {
						HashSet aparSet = (HashSet) supercedesOfAparsNotInRelease
								.get(oneSup);
						if (aparSet == null)
							aparSet = new HashSet();
						aparSet.add(ainfo.getName());
						supercedesOfAparsNotInRelease.put(oneSup, aparSet);

					}
				}
			}
			//
			// supercedeSet contains all supercedes for this
			// AparInErrorInfo
			//
			Iterator supIterator = supercedeSet.iterator();
			while (supIterator.hasNext()) {
				String oneSupPTF = (String) supIterator.next();
				// Broken-set PTFs skip the commit and dependent checks.
				if (!failedPTFs.contains(oneSupPTF)) {
					if (!isCommitted(oneSupPTF))
						uncommittedSups.add(oneSupPTF);
					// Gets the dependents of this PTF that share its release; if any is neither
					// superceded by this build nor a failed PTF, all of them are recorded. For
					// example, superceding P1 with dependents {P2,P3} when only P2 is superceded
					// records P1→{P2,P3}.
					HashSet dependentPTFs = getDependentPTFs(oneSupPTF, ptf);

					HashSet handledPTFs = new HashSet(supercedeSet);
					handledPTFs.addAll(failedPTFs);

					if (!handledPTFs.containsAll(dependentPTFs)) {
						HashSet requiredDependentSups = (HashSet) dependentSups
								.get(oneSupPTF);
						if (requiredDependentSups == null)
							requiredDependentSups = new HashSet();
						requiredDependentSups.addAll(dependentPTFs);
						dependentSups.put(oneSupPTF, requiredDependentSups);
					}

				}

			}

		}

		// Joins the uncommitted PTF names with commas; the trim check leaves the first name
		// without a prefix.
		String uncommittedPTFMessage = new String();
		Iterator uncommittedPTFIterator = uncommittedSups.iterator();

		while (uncommittedPTFIterator.hasNext()) {
			if (uncommittedPTFMessage.trim().length() > 0)
				uncommittedPTFMessage += ", ";
			uncommittedPTFMessage += (String) uncommittedPTFIterator.next();
		}

		String dependentSupMessage = new String();

		Iterator dependentSupKeyIterator = dependentSups.keySet().iterator();

		String ptfName = null;
		while (dependentSupKeyIterator.hasNext()) {
			ptfName = (String) dependentSupKeyIterator.next();

			dependentSupMessage += ptfName + " :   ";
			HashSet dependentPTFs = (HashSet) dependentSups.get(ptfName);
			Iterator dependentPTFIterator = dependentPTFs.iterator();
			while (dependentPTFIterator.hasNext()) {
				dependentSupMessage += (String) dependentPTFIterator.next();
				if (dependentPTFIterator.hasNext())
					dependentSupMessage += ", ";
			}
			dependentSupMessage += "\n";

		}

		String supercedesNotInAPARReleaseMessage = new String();

		Iterator supNotInReleaseIterator = supercedesOfAparsNotInRelease
				.keySet().iterator();

		String oneSup = null;
		while (supNotInReleaseIterator.hasNext()) {
			oneSup = (String) supNotInReleaseIterator.next();

			supercedesNotInAPARReleaseMessage += oneSup + " :   ";
			HashSet aparsWithoutReleases = (HashSet) supercedesOfAparsNotInRelease
					.get(oneSup);
			Iterator aparWithoutReleasesIterator = aparsWithoutReleases
					.iterator();
			while (aparWithoutReleasesIterator.hasNext()) {
				supercedesNotInAPARReleaseMessage += (String) aparWithoutReleasesIterator
						.next();
				if (aparWithoutReleasesIterator.hasNext())
					supercedesNotInAPARReleaseMessage += ", ";
			}
			supercedesNotInAPARReleaseMessage += "\n";

		}
		String bigMasterErrorMessage = new String();

		if (uncommittedPTFMessage.trim().length() > 0) {
			bigMasterErrorMessage += "The following PTFs are still in test and cannot be force superceded."
					+ "\nPlease use the AE process: "
					+ uncommittedPTFMessage + "\n\n\n";
		}
		if (dependentSupMessage.trim().length() > 0) {
			bigMasterErrorMessage += "The following PTFs cannot be force superceded unless the dependent PTFs are also force superceded. " +
					"\n\tThe format is PTFNAME :  dependent PTF list.\n"
					+ dependentSupMessage + "\n\n\n";
		}
		if (supercedesNotInAPARReleaseMessage.trim().length() > 0) {
			bigMasterErrorMessage += "The following PTFs cannot be superceded by the listed APARs " +
					"because the APARs do not appear in the release of the PTF." +
					"\nThe format is PTFNAME :  list of apars that cannot supercede it\n" +
					supercedesNotInAPARReleaseMessage;
		}
		// Throws only when at least one of the three sections has content.
		if (bigMasterErrorMessage.trim().length() > 0)
			throw new ServiceError(
					"The following supercedes are invalid for the reasons listed:\n\n"
							+ bigMasterErrorMessage);

	}

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	/**
	 * Parses step 3's report for ptfName and then keeps only the dependents whose level shares
	 * ptfName's release, queried through LevelView. With no dependents, no query runs and the
	 * empty set is returned. ptfToDependentPTF must hold a report for ptfName, which step 3
	 * creates for every superceded name.
	 */
	private HashSet getDependentPTFs(String ptfName, MBPBuild ptfSet)
			throws MBBuildException {
		File parentDirectoryFile = new File(ptfSet.getBuildPath());
		getLEP()
				.LogPrimaryInfo("Debug:",
						"MBC_PTFDEFINE: getDependentPTFS : Entry ", false);
		parentDirectoryFile.mkdirs();
		File ptfReport = ((Build390.Process.Steps.PDTReport) ptfToDependentPTF.get(ptfName))
				.getOutputFile();
		PTFDependentReportParser dependentParser = new PTFDependentReportParser(
				ptfReport);

		try {
			dependentParser.parseReport();
			Vector ptfNames = dependentParser.getDependentPTFs();
			HashSet ptfsToReturn = new HashSet(ptfNames);
			getLEP()
					.LogPrimaryInfo(
							"Debug:",
							"MBC_PTFDEFINE: getDependentPTFS : ptfsToReturn hashSet : "
									+ ptfsToReturn, false);
			String levelString = new String();
			getLEP().LogPrimaryInfo("Debug:",
					"MBC_PTFDEFINE: getDependentPTFS : ptfNames =  "
							+ ptfNames.toString(), false);
			Iterator ptfIterator = ptfNames.iterator();
			while (ptfIterator.hasNext()) {
				String onePTF = (String) ptfIterator.next();
				// Each name is quoted and escaped, so P2 and P3 give "'P2', 'P3'" for the IN list.
				levelString += "'" + escapeSqlLiteral(onePTF) + "'";
				if (ptfIterator.hasNext())
					levelString += ", ";
			}
			getLEP().LogPrimaryInfo("Debug:",
					"MBC_PTFDEFINE: getDependentPTFS : levelsString =  "
							+ levelString, false);
			String levelsInSameReleaseQuery = "SELECT DISTINCT l2.name FROM "
					+ "LevelView l2, "
					+ "LevelView l1 WHERE "
					+ "l1.name='"
					+ escapeSqlLiteral(ptfName)
					+ "' and "
					+ "l2.releaseid=l1.releaseid and "
					+ "L2.name in ("
					+ levelString + ")";
			/**
			 * TODO: Use the release name to identify PTFs to order instead of
			 * assuming the entire ptfName list is within one release.
			 */
			if (levelString.length() > 0) {
				getLEP()
						.LogPrimaryInfo(
								"Debug:",
								"MBC_PTFDEFINE: getDependentPTFS : levelsInSameReleaseQuery : "
										+ levelsInSameReleaseQuery, false);
				try {
					getStatusHandler().updateStatus(
							"checking if dependent PTFs levels are in the "
									+ "same release", false);

					Vector levelsInSameRelease = ptfSetsInfo
							.getSetup()
							.GetLibrary(getLEP())
							.getLibraryOpServer()
							.executeQuery(
									levelsInSameReleaseQuery,
									ptfSetsInfo.getSetup()
											.getCurrentLibraryInfo()
											.getLibraryUsername(),
									System.getProperty("user.name"));
					// The parsed set is replaced by only the first-column names that the query
					// returns.
					ptfsToReturn = new HashSet();
					Iterator resultVectorIterator = levelsInSameRelease
							.iterator();
					while (resultVectorIterator.hasNext()) {
						Vector oneResult = (Vector) resultVectorIterator.next();
						String onePTF = (String) oneResult.firstElement();
						ptfsToReturn.add(onePTF);
					}
				} catch (RemoteException re) {
					throw new LibraryError(
							"An error occurred determining required "
									+ "supercedes " + ptfName, (Exception) re.detail);
				}
			}
			getLEP()
					.LogPrimaryInfo(
							"Debug:",
							"MBC_PTFDEFINE: getDependentPTFS : Exit : ptfsToReturn ="
									+ ptfsToReturn.toString(), false);
			return ptfsToReturn;

		} catch (IOException ioe) {
			throw new ServiceError("Error parsing the dependency report "
					+ ptfReport.getAbsolutePath());
		}

	}

	/**
	 * Single-name form of the level-based release check.
	 */
	private boolean isAparInSupercedeRelease(String aparName, String ptfName)
			throws LibraryError {
		Set nameSet = new HashSet();
		nameSet.add(aparName);
		return isAparInSupercedeRelease(nameSet, ptfName);
	}

	/**
	 * True when any of the defects has a track in the release that owns the named level. The IN
	 * list quotes each name, so {A,B} gives defectName in ('A', 'B').
	 */
	private boolean isAparInSupercedeRelease(Set aparNames, String ptfName)
			throws LibraryError {
		String aparQuery = "SELECT DISTINCT T.releasename "
				+ " FROM TrackView T, LevelView L WHERE T.defectName in (";
		Iterator aparIterator = aparNames.iterator();
		while (aparIterator.hasNext()) {
			String oneApar = (String) aparIterator.next();

			aparQuery += "'" + escapeSqlLiteral(oneApar) + "'";
			if (aparIterator.hasNext())
				aparQuery += ", ";
		}
		aparQuery += ") and L.name='" + escapeSqlLiteral(ptfName)
				+ "' and L.releaseid=T.releaseid";
		try {
			Vector commonReleases = ptfSetsInfo.getSetup()
					.GetLibrary(getLEP())
					.getLibraryOpServer()
					.executeQuery(
							aparQuery,
							ptfSetsInfo.getSetup().getCurrentLibraryInfo()
									.getLibraryUsername(),
							System.getProperty("user.name"));
			return commonReleases.size() > 0;
		} catch (RemoteException re) {
			throw new LibraryError(
					"An error occurred checking the release commonality of "
							+ "defects " + aparNames.toString() + " and PTF "
							+ ptfName, (Exception) re.detail);
		}

	}
	
	/**
	 * Single-name form of the release check against a PTF info.
	 */
	private boolean isAparInSupercedeRelease(String aparName, MBPTFInfo ptfInfo) throws LibraryError {
		Set nameSet = new HashSet();
		nameSet.add(aparName);
		return isAparInSupercedeRelease(nameSet, ptfInfo);
		
	}
	
	/**
	 * Same check, but the release is matched by the PTF info's release name through ReleaseView
	 * rather than through a level lookup.
	 */
	private boolean isAparInSupercedeRelease(Set aparNames, MBPTFInfo ptfInfo)
		throws LibraryError {
		String aparQuery = "SELECT DISTINCT T.releasename " +
		" FROM TrackView T, ReleaseView R WHERE T.defectName in (";
		Iterator aparIterator = aparNames.iterator();
		while (aparIterator.hasNext()) {
			String oneApar = (String) aparIterator.next();
			
			aparQuery += "'" + escapeSqlLiteral(oneApar) + "'";
			if (aparIterator.hasNext())
				aparQuery += ", ";
		}
		aparQuery += ") and R.name='"+ escapeSqlLiteral(ptfInfo.get_release()) + 
			"' and R.id=T.releaseid";
		try {
			Vector commonReleases = ptfSetsInfo.getSetup()
			.GetLibrary(getLEP())
			.getLibraryOpServer()
			.executeQuery(aparQuery, 
					ptfSetsInfo.getSetup().getCurrentLibraryInfo()
					.getLibraryUsername(), System.getProperty("user.name"));
			return commonReleases.size() > 0;
		}
		catch (RemoteException re) {
			throw new LibraryError("An error occurred checking the release commonality of " +
					"defects " + aparNames.toString() + " and PTF " + ptfInfo.getPTFName(), 
					(Exception)re.detail);
		}
		
	}
	
	/**
	 * True when a level with this name is in commit or complete state; a level that does not exist
	 * reads as not committed.
	 */
	private boolean isCommitted(String levelName) throws LibraryError {

		String isLevelCommittedQuery = "SELECT DISTINCT name FROM LevelView"
				+ " WHERE name='" + escapeSqlLiteral(levelName)
				+ "' and state in ('commit', 'complete')";

		try {
			Vector committedLevels = ptfSetsInfo.getSetup()
					.GetLibrary(getLEP())
					.getLibraryOpServer()
					.executeQuery(
							isLevelCommittedQuery,
							ptfSetsInfo.getSetup().getCurrentLibraryInfo()
									.getLibraryUsername(),
							System.getProperty("user.name"));
			return committedLevels.size() > 0;
		} catch (RemoteException re) {
			throw new LibraryError(
					"An error occurred checking the state of level "
							+ levelName, (Exception) re.detail);
		}
	}

	/**
	 * Wraps one PTFSetDefineSingle per build as a step; all of them share synchronized completed
	 * and broken sets because they run concurrently. The frame and AE settings are passed on, and
	 * each define is stored in ptfSetToPTFBuildSet for postProcessing and backout.
	 */
	private ConcurrentSteps createIndivualPTFDefineSteps(Set ptfBuildInfoSet)
			throws MBBuildException {
		ConcurrentSteps theStep = new ConcurrentSteps(
				"Individual PTF Set defines", this);

		Set completedPTFSet = Collections
				.synchronizedSet(new HashSet());
		Set brokenPTFSet = Collections.synchronizedSet(new HashSet());

		Iterator ptfInfoIterator = ptfBuildInfoSet.iterator();
		while (ptfInfoIterator.hasNext()) {
			MBPBuild oneSet = (MBPBuild) ptfInfoIterator.next();
			PTFSetDefineSingle oneDefineStep = 
				new PTFSetDefineSingle(oneSet, AUTHORIZATIONNAME, oneSet.getLEP(), getStatusHandler());
			
			if(thisFrame != null)
				oneDefineStep.setFrame(thisFrame);
			
			if (aeApar != null) {
				if (reusingNumbers)
					oneDefineStep.setReusePTFNumbers();
				oneDefineStep.setAEAparAndBrokenSet(aeApar, brokenSet);
			}
			ptfSetToPTFBuildSet.put(oneSet, oneDefineStep);

			ProcessStep step = oneDefineStep.getStepVersionOfProcess(
					completedPTFSet, brokenPTFSet, this);
			
			oneDefineStep.setLEPAndStatusHandler(oneSet.getLEP(),getStatusHandler());

			theStep.addStepToRun(step);
		}
		return theStep;
	}

	/**
	 * For each define that completed, runs the AE cleanup, logging its errors instead of throwing,
	 * and logs success. It then rethrows the exception the concurrent step held, so the process
	 * still fails. Every build needs an entry in ptfSetToPTFBuildSet, which step 7 creates.
	 */
	private void postProcessing() throws MBBuildException {
		

		// do any processing after the PTFs were defined
		Iterator ptfInfoIterator = ptfSetsInfo.getPTFSets().iterator();
		while (ptfInfoIterator.hasNext()) {
			MBPBuild oneSet = (MBPBuild) ptfInfoIterator.next();
			PTFSetDefineSingle oneDefineStep = (PTFSetDefineSingle) ptfSetToPTFBuildSet
					.get(oneSet);
			if (oneDefineStep.hasCompletedSuccessfully()) {

				// do AE stuff if we have to
				if (aeApar != null) {
					try {
						handleAEPostDefine(oneSet);
					} catch (MBBuildException e) {
						this.getLEP().LogException(e);						
					}
				}
				getLEP().LogPrimaryInfo("Debug:",
						"DefinePTF build completed successfully "
								+ oneSet.getDefiningApar().getName(), true);

			}
		} // END while

		// Rethrown only after the successful sets are handled.
		if (concurrentPTFDefines.getException() != null)
			throw concurrentPTFDefines.getException();

	} // END Method postProcessing

	/**
	 * Called as this process's own listener. On failure it clears the PTF names of each PTF set
	 * whose DEFREAL did not succeed and then undoes the process; an MBBuildException from the undo
	 * is only printed.
	 */
	public void handleProcessCompletion(AbstractProcess ap) {
		try {
			if (!ap.hasCompletedSuccessfully()) {
				// setup failed.. backout and display error
				getStatusHandler().updateStatus(
						"PTF setup failed. backout in progress.", false);

				Iterator executedPTFsIterator = ptfSetToPTFBuildSet.keySet()
						.iterator();

				while (executedPTFsIterator.hasNext()) {
					MBPBuild oneSet = (MBPBuild) executedPTFsIterator.next();
					PTFSetDefineSingle oneDefineStep = (PTFSetDefineSingle) ptfSetToPTFBuildSet
							.get(oneSet);
					// Sets whose DEFREAL succeeded keep their names.
					if (!oneDefineStep.wasDEFREALSuccessful()
							&& oneSet.getPtfSet() != null) {
						Iterator iter = oneSet.getPtfSet().iterator();
						while (iter.hasNext()) {
							MBPTFInfo info = (MBPTFInfo) iter.next();
							info.setPTFName(null);
							System.out.println("tempName ="+info.getTempName()+",ptfName ="+info.getPTFName());
						}
					} // END if
				}
				ap.undoProcess();
	            
			}
		} catch (MBBuildException mbe) {
			mbe.printStackTrace();
		}
	} // END Method handleProcessCompletion

	/**
	 * Lists, per release, the old failed-set PTFs this build does not reuse and the new PTF in
	 * that release that their orders move to; for example, old P1 and P2 with new P9 in R1 give
	 * "P1, P2 TO P9". If any are listed, it shows a warning dialog, or waits on console input
	 * without a frame, then cancels the old PTFs.
	 */
	private void handleAEPostDefine(MBPBuild ptfSet) throws MBBuildException {
		String orderTransferString = "You must now transfer orders for the following ptfs:\n";
		Hashtable oldPTFHash = new Hashtable();
		Vector ptfNames = new Vector();
		Iterator ptfIterator = ptfSet.getPtfSet().iterator();
		while (ptfIterator.hasNext()) {
			MBPTFInfo onePTF = (MBPTFInfo) ptfIterator.next();
			ptfNames.addElement(onePTF.getPTFName());
		}
		addPTFsForSet(ptfNames, brokenSet, oldPTFHash);
		boolean foundTransfers = false;

		Enumeration relEnum = oldPTFHash.keys();
		while (relEnum.hasMoreElements()) {
			Object nextKey = relEnum.nextElement();
			// Keys that are not Strings are the defining-APAR markers that addPTFsForSet uses to
			// mark visited sets; String keys are release names.
			if (nextKey instanceof String) {
				String release = (String) nextKey;
				String transferObject = null;
				Iterator releasePTFIterator = ptfSet.getPtfSet().iterator();
				while (releasePTFIterator.hasNext()) {
					MBPTFInfo onePTF = (MBPTFInfo) releasePTFIterator.next();
					if (onePTF.get_release().equals(release))
						transferObject = onePTF.getPTFName();
				}
				Vector ptfsInRelease = (Vector) oldPTFHash.get(release);
				boolean firstPTF = true;
				for (int ptfIndex = 0; ptfIndex < ptfsInRelease.size(); ptfIndex++) {
					String ptf = (String) ptfsInRelease.elementAt(ptfIndex);
					if (!ptf.equals(transferObject)) {
						foundTransfers = true;
						if (!firstPTF)
							orderTransferString += ", ";
						orderTransferString += ptf;
						firstPTF = false;
					}
				}
				orderTransferString += " TO " + transferObject + "\n";
			}
		}
		if (foundTransfers) {
			if (thisFrame != null)
				JOptionPane.showMessageDialog(thisFrame,
						orderTransferString
								+ "\nClose window when done", "Warning",
						JOptionPane.WARNING_MESSAGE);
			else {
				// Without a frame, blocks until up to 10 bytes are read from standard input,
				// pausing for the user.
				byte[] junk = new byte[10];
				try {
					System.in.read(junk);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// Cancels the old PTFs, skipping those this build reused.
		killOldPTFs(ptfSet, ptfNames, brokenSet, new Vector());

	} // END private handleAEPostDefine

	/**
	 * Visits each failed set once, keyed by its defining APAR: its dependents first, then the set
	 * itself, then its failed prereqs.
	 */
	private void killOldPTFs(MBPBuild build, Vector usedPTFS,
			FailedPTFSet theSet, Vector killedSets) throws MBBuildException {
		if (!killedSets.contains(theSet.getDefiningAPAR())) {
			killedSets.addElement(theSet.getDefiningAPAR());
			for (int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++) {
				FailedPTFSet oneDep = (FailedPTFSet) theSet.getDependentPTFs()
						.elementAt(depIndex);
				killOldPTFs(build, usedPTFS, oneDep, killedSets);
			}
			killAPTFSet(build, theSet, usedPTFS);
			for (int prereqIndex = 0; prereqIndex < theSet
					.getFailedPrereqPTFS().size(); prereqIndex++) {
				FailedPTFSet onePre = (FailedPTFSet) theSet
						.getFailedPrereqPTFS().elementAt(prereqIndex);
				killOldPTFs(build, usedPTFS, onePre, killedSets);
			}
		}

	} // END private killOldPTFs

	/**
	 * For each PTF the new build did not reuse, cancels it through the service client, where a
	 * failure becomes a ServiceError that stops the rest. It then requests COPYSENT for all of the
	 * set's APARs, joined with spaces as in "A B ", for that release; a failure there only prompts
	 * the user to do it by hand.
	 */
	private void killAPTFSet(MBPBuild build, FailedPTFSet theSet, Vector usedPTFS)
			throws MBBuildException {
		Iterator ptfInfoIterator = theSet.getPtfList().iterator();
		while (ptfInfoIterator.hasNext()) {
			MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
			String ptfName = oneInfo.getPTFName();
			String release = oneInfo.get_release();
			MBServiceClient msc = build.getSetup().getServiceClient();
			if (!usedPTFS.contains(ptfName)) {
				try {
					msc
							.cancelPTF(ptfName,
									"Canceled by AE process");
				} catch (ServiceError sec) {
					throw new ServiceError(
							"An error occurred, while trying to CANCEL "
									+ "PTF " + ptfName + " in "
									+ "retain, using bps.", sec);
				}
				
				String aparsString = new String("");
				for (int i = 0; i < theSet.getPTFAPARs().size(); i++) {
					String oneApar = ((aparInfo) theSet.getPTFAPARs()
							.elementAt(i)).getName();
					aparsString = aparsString + oneApar + " ";
				}
				// set all defects in PTF to COPYSENT by BPS

				try {
					getLEP().LogPrimaryInfo("INFORMATION",
							"About to requestCopySent " + "Apars="+aparsString+", " +
									"Release="+release+", PTF="+ptfName, false);
					msc.requestCopySent(aparsString, release, ptfName);
					getLEP().LogPrimaryInfo("INFORMATION",
							"Done     requestCopySent " + "Apars="+aparsString+", " +
									"Release="+release+", PTF="+ptfName, false);
					
				} catch (MBBuildException e) {
					// ignore and do it manually
					String manualCopySentString = 
						"There was an error setting the following PTF" 
						+ " to COPYSENT by BPS, please do it manually:  " 
						+ ptfName
						+ "\n";
					if (thisFrame != null)
						JOptionPane.showMessageDialog(thisFrame,
								manualCopySentString
										+ "\nClose window when done",
								"Warning", JOptionPane.WARNING_MESSAGE);
					else {
						byte[] junk = new byte[10];
						try {
							System.in.read(junk);
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				} // END catch (MBBuildException e)
				
			} // END if (!usedPTFS...
		} // while (ptfInfoIterator.hasNext())
	} // END private killAPTFSet

	/**
	 * Groups per release the PTF names of this set, its prereqs and its dependents that the new
	 * build does not reuse. The defining APAR is stored as its own key to mark the set visited.
	 */
	private void addPTFsForSet(Vector ptfsBeingBuilt, FailedPTFSet theSet,
			Hashtable theHash) {
		if (!theHash.containsKey(theSet.getDefiningAPAR())) {
			theHash.put(theSet.getDefiningAPAR(), theSet.getDefiningAPAR());
			Iterator ptfInfoIterator = theSet.getPtfList().iterator();
			while (ptfInfoIterator.hasNext()) {
				MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
				String ptfName = oneInfo.getPTFName();
				if (!ptfsBeingBuilt.contains(ptfName)) {
					String releaseName = oneInfo.get_release();
					Vector ptfVector = (Vector) theHash.get(releaseName);
					if (ptfVector == null) {
						ptfVector = new Vector();
						theHash.put(releaseName, ptfVector);
					}
					ptfVector.addElement(ptfName);
				}
			}
			for (int preIndex = 0; preIndex < theSet.getFailedPrereqPTFS()
					.size(); preIndex++) {
				FailedPTFSet preSet = (FailedPTFSet) theSet
						.getFailedPrereqPTFS().elementAt(preIndex);
				addPTFsForSet(ptfsBeingBuilt, preSet, theHash);
			}
			for (int depIndex = 0; depIndex < theSet.getDependentPTFs().size(); depIndex++) {
				FailedPTFSet depSet = (FailedPTFSet) theSet.getDependentPTFs()
						.elementAt(depIndex);
				addPTFsForSet(ptfsBeingBuilt, depSet, theHash);
			}
		}

	} // END private addPTFsForSet

	public MBBuild getMultiPTFSetInfo() {
		return ptfSetsInfo;
	} // END Method getMultiPTFSetInfo

	/**
	 * Persists the multi-set record, which holds the created PTF sets.
	 */
	public void childSave() throws MBBuildException {
		ptfSetsInfo.save();
	}

} // END Class DefinePTF
