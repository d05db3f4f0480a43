package Build390.Process;

import Build390.GeneralError;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBInternalFrame;
import Build390.MBLevelGraphNode;
import Build390.MBStatus;
import Build390.MBUMBuild;
import Build390.Process.Steps.ComputeLevelAndTrackDependenciesInLibrary;
import Build390.Process.Steps.ConcurrentSteps;
import Build390.Process.Steps.CreateListOfTracksInBuild;
import Build390.Process.Steps.NoOp;
import Build390.Process.Steps.ProcessStep;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the usermods of a usermod build: lists the tracks of the staging level (or takes the one
 * track), computes their requisite graph in the library, and runs one UsermodSingle per node of
 * the graph, each once the nodes holding its prereqs have built. A node needing a track that is
 * neither in the level nor committed is left unbuilt; failed usermods are backed out while they
 * can be. The results stay in the build for the usermod results viewer.
 */
public class UsermodGeneral extends AbstractProcess {

	static final long serialVersionUID = 1111111111111111L;

	private MBUMBuild build = null;
	private CreateListOfTracksInBuild listTracks = null;
	private ComputeLevelAndTrackDependenciesInLibrary computeGraph = null;
	private Set tracks = null;
	private List nodes = null;
	private List usermods = null;
	private ConcurrentSteps usermodSteps = null;
	/**
	 * These sets are shared with every UsermodSingle, which records its tracks in them.
	 */
	private Set tracksBuilt = Collections.synchronizedSet(new HashSet());
	private Set tracksFailed = Collections.synchronizedSet(new HashSet());
	private transient MBInternalFrame parentFrame = null;

	public UsermodGeneral(MBUMBuild tempBuild, LogEventProcessor tempLep, MBStatus tempStatus) {
		super("Usermod build", 3, tempLep, tempStatus);
		build = tempBuild;
	}

	public void setParentFrame(MBInternalFrame tempFrame) {
		parentFrame = tempFrame;
	}

	public void childSave() throws MBBuildException {
		build.save();
	}

	/** a new run starts with no usermods and no unbuilt tracks */
	protected void preExecution() {
		// This clears the results of an earlier run before the steps run again.
		build.resetUsermodHash();
		build.resetBadTracks();
		tracksBuilt.clear();
		tracksFailed.clear();
	}

	protected ProcessStep getProcessStep(int stepToGet, int stepIteration) throws MBBuildException {
		switch (stepToGet) {
		case 0:
			if (!build.isLevelSource()) {
				// The NoOp keeps step numbering fixed, so postStep 0 still runs and adds the
				// single track.
				return new NoOp(this);
			}
			listTracks = new CreateListOfTracksInBuild(build, this);
			listTracks.setSourceLevel(build.getStagingLevel());
			listTracks.setWriteAndUploadFile(false);
			return listTracks;
		case 1:
			Map releaseToTracks = new HashMap();
			// tracks was filled by postStep for step 0.
			releaseToTracks.put(build.get_release(), tracks);
			// prereqs count unless they are committed or complete already
			Set states = new HashSet();
			states.add("commit");
			states.add("complete");
			computeGraph = new ComputeLevelAndTrackDependenciesInLibrary(build.getSetup().getCurrentLibraryInfo(), releaseToTracks, states, false, this);
			return computeGraph;
		case 2:
			usermodSteps = new ConcurrentSteps("Build the usermods", this);
			// the usermods share the build's optional path part, so they run one after another
			usermodSteps.forceStepsToExecuteSerially();
			// One usermod's exception does not stop the rest. It is logged in postStep, and
			// failures are counted per usermod.
			usermodSteps.setSwallowException();
			usermods = new ArrayList();
			for (int i = 0; i < nodes.size(); i++) {
				MBLevelGraphNode node = (MBLevelGraphNode) nodes.get(i);
				// Nodes whose members were all marked failed get no usermod. A node with only some
				// failed members is still built.
				if (tracksFailed.containsAll(node.getMembers())) {
					continue;
				}
				// The number follows the node's position, so skipped nodes leave gaps, e.g. build
				// id B1 and i 0 give B1/usermod1.
				final String localName = build.get_buildid() + File.separator + "usermod" + (i + 1);
				UsermodSingle usermod = new UsermodSingle(build, node, build.get_release(), localName, build.getStagingLevel(),
						tracksBuilt, tracksFailed, getLEP(), getStatusHandler()) {
					// Each usermod sets its own path part just before it runs, which works only
					// because the usermods run serially.
					protected void preExecution() {
						build.setBuildPathOptionalPart(localName);
					}
				};
				usermod.setParentFrame(parentFrame);
				usermods.add(usermod);
				usermodSteps.addStepToRun(usermod.getStepVersionOfProcess(this));
			}
			// This clears any path part left by an earlier run, so the build path has no usermod
			// part outside a usermod.
			build.setBuildPathOptionalPart(null);
			return usermodSteps;
		default:
			return null;
		}
	}

	protected void postStep(int stepRun, int stepIteration) throws MBBuildException {
		switch (stepRun) {
		case 0:
			// listTracks is null when the build takes one track rather than a level.
			tracks = listTracks != null && listTracks.getTracksFound() != null ? new HashSet(listTracks.getTracksFound()) : new HashSet();
			if (!build.isLevelSource()) {
				tracks.add(build.getTrackToBuild());
			}
			if (tracks.isEmpty()) {
				throw new GeneralError("There are no tracks to build in " + (build.isLevelSource() ? "level " + build.getStagingLevel() : "the build"));
			}
			break;
		case 1:
			Map graph = computeGraph.getComputedDependencies();
			nodes = new ArrayList();
			Hashtable relations = new Hashtable();
			// Several tracks map to the same node. The contains check keeps one entry per node, in
			// the map's iteration order.
			for (Iterator trackIterator = graph.keySet().iterator(); trackIterator.hasNext();) {
				MBLevelGraphNode node = (MBLevelGraphNode) graph.get(trackIterator.next());
				if (!nodes.contains(node)) {
					nodes.add(node);
				}
			}
			// A build of one usermod merges all nodes into one node, so a single usermod holds
			// every track.
			if (build.isBuildOneUsermod() && nodes.size() > 1) {
				MBLevelGraphNode all = new MBLevelGraphNode();
				for (int i = 0; i < nodes.size(); i++) {
					all.mergeNode((MBLevelGraphNode) nodes.get(i));
				}
				nodes.clear();
				nodes.add(all);
			}
			for (int i = 0; i < nodes.size(); i++) {
				MBLevelGraphNode node = (MBLevelGraphNode) nodes.get(i);
				for (Iterator members = node.getMembers().iterator(); members.hasNext();) {
					// The results viewer finds each track's node through this table.
					relations.put(members.next(), node);
				}
				// a node needing a track the build does not hold can never be built
				Set needed = new HashSet(node.getMembers());
				needed.addAll(node.getPrereqs());
				if (!tracks.containsAll(needed)) {
					tracksFailed.addAll(node.getMembers());
					for (Iterator members = node.getMembers().iterator(); members.hasNext();) {
						build.addBadTrack((String) members.next());
					}
				}
			}
			build.setTrackRelations(relations);
			break;
		case 2:
			if (usermodSteps.getException() != null) {
				getLEP().LogException(usermodSteps.getException());
			}
			int failed = 0;
			for (int i = 0; i < usermods.size(); i++) {
				UsermodSingle usermod = (UsermodSingle) usermods.get(i);
				if (!usermod.hasCompletedSuccessfully()) {
					failed++;
					// A dry run is never undone. Only usermods that ran and can still be undone
					// are backed out, and a failing undo is logged, not thrown.
					if (!build.getUsermodDryRun() && usermod.getTimeOfLastRun() != null && usermod.isUndoable()) {
						try {
							usermod.undoProcess();
						} catch (MBBuildException mbe) {
							getLEP().LogException(mbe);
						}
					}
				}
			}
			// The build fails even when every usermod succeeded if some track was left unbuilt.
			if (failed > 0 || !build.getUnbuiltTracks().isEmpty()) {
				throw new GeneralError(failed + " of " + usermods.size() + " usermod(s) failed and " + build.getUnbuiltTracks().size()
						+ " track(s) were not built. See the usermod build results viewer.");
			}
			break;
		}
	}
}
