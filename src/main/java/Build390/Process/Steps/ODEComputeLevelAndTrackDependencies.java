/*
 * Builds a level graph node for each track in the release-to-tracks map, then collapses
 * prerequisite cycles so that tracks in a cycle share one node. execute fills computedDependencies
 * release by release. When a track already has a node from an earlier release, that node is merged
 * into the new one. execute then calls shrinkGraph until a pass finds no cycle. shrinkGraph uses
 * checkForCycle, a depth-first walk over prerequisites, and rewrites the shared map in place.
 */
package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBLevelGraphNode;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This step computes the dependencies among ODE tracks from the given release to tracks map,
 * merging tracks that form prerequisite cycles into a single graph node.
 */
public class ODEComputeLevelAndTrackDependencies extends ProcessStep {
    static final long serialVersionUID = 1111111111111111L;

    private MBLibraryInfo libInfo = null;
    private Map releaseToTracksMap = null;

    /**
     * Maps each track name to its MBLevelGraphNode. After merging, several tracks point to one
     * node object. The field stays null until execute runs.
     */
    private Map computedDependencies = null;

    public ODEComputeLevelAndTrackDependencies(MBLibraryInfo tempInfo, Map releaseToTracksMap, AbstractProcess tempProc) throws MBBuildException
    { 
	super(tempProc, "Compute Level And Track Dependencies for ODE");
	setVisibleToUser(true);
	setUndoBeforeRerun(false);
	libInfo = tempInfo;
	this.releaseToTracksMap = releaseToTracksMap;
    }

    /**
     * Return the map of each track to its level graph node.
     */		
    public Map getComputedDependencies()
  {
      return computedDependencies;
  }

    public void execute() throws MBBuildException
  {
 
      getLEP().LogSecondaryInfo(getFullName(), "Entry");
      getStatusHandler().updateStatus("Formulating dependecy map for ODE starts.", false);
      
      //convert release level to set of related dependencies
      computedDependencies = new HashMap();
      Iterator releaseIterator = releaseToTracksMap.keySet().iterator();
      while (releaseIterator.hasNext()){
	  String oneRelease = (String)releaseIterator.next();
	  Set trackSet = (Set)releaseToTracksMap.get(oneRelease);

	  //Putting all tracks into Prereq Graph
	  Set handledTracks = new HashSet();
	  Iterator odeaparsIterator = trackSet.iterator();
	  while (odeaparsIterator.hasNext()){
	      String currTrack = (String)odeaparsIterator.next();
	      if (!handledTracks.contains(currTrack)){
		  // The node is built from the release's whole track set, and handledTracks then skips
		  // every track it absorbed.
		  MBLevelGraphNode currNode = new MBLevelGraphNode(trackSet, new HashSet(), new HashSet());
		  handledTracks.addAll(currNode.getMembers());
		  if(!currNode.getMembers().isEmpty()){
		      // If a track already has a node from an earlier release, that node is merged in
		      // before the member entries below overwrite it.
		      MBLevelGraphNode mainNode = (MBLevelGraphNode)computedDependencies.get(currTrack);
		      if (mainNode != null)
			  currNode.mergeNode(mainNode);
		  }
		  Iterator memberIterator = currNode.getMembers().iterator();
		  while (memberIterator.hasNext())
		      computedDependencies.put(memberIterator.next(), currNode);
	      }
	  }
      }

      //Graph-Shrinking Starts!
      while (shrinkGraph(computedDependencies));
      
  }
    
    /**
     * Returns true if this pass merged any cycle, so execute repeats until a full pass merges
     * nothing.
     */
    private boolean shrinkGraph(Map nodeSource){
	boolean graphChanged = false;
	Iterator trackIterator = nodeSource.keySet().iterator();
	HashSet handledNodes = new HashSet();
	while (trackIterator.hasNext()){    	    
	    String tempTrack = (String)trackIterator.next();
	    MBLevelGraphNode tempNode = (MBLevelGraphNode)nodeSource.get(tempTrack);                                
	    LinkedList testPath = new LinkedList();
	    testPath.add(tempNode);
	    LinkedList cycle = checkForCycle(testPath, nodeSource);
	    if (cycle != null){
		// The first node of the cycle absorbs the rest. Every member is then remapped to it, so
		// the next pass sees a single node.
		tempNode = (MBLevelGraphNode)(cycle.getFirst());
		for(int i = 1; i < cycle.size(); i++)
		    tempNode.mergeNode(((MBLevelGraphNode)cycle.get(i)));
		
		//Point all members at the merged node
		Iterator memberIterator = tempNode.getMembers().iterator();
		while(memberIterator.hasNext()){
		    String tempTrack2 = (String)memberIterator.next();
		    nodeSource.put(tempTrack2, tempNode);
		}
		
		graphChanged = true;
	    }
	}
	
	return graphChanged;
    }
    
    /**
     * Extends nodePath depth-first through the node of each prerequisite. It returns the part of
     * the path from the repeated node to the end, or null if no chain leads back into the path.
     * For path [A, B], where one of B's prerequisites maps to A, the result is [A, B].
     */
    private LinkedList checkForCycle(LinkedList nodePath, Map nodeSource) {
	if (nodePath != null & nodeSource != null){
	    MBLevelGraphNode lastNode = (MBLevelGraphNode)nodePath.getLast();
	    Iterator prereqIterator = lastNode.getPrereqs().iterator();
	    while (prereqIterator.hasNext()){
		String currentPrereq = (String)prereqIterator.next();
		MBLevelGraphNode currentNode = (MBLevelGraphNode)nodeSource.get(currentPrereq);
		if(currentNode!=null){
		    if(nodePath.contains(currentNode)){
			LinkedList nodeCycle = new LinkedList();
			int cycleStart = nodePath.indexOf(currentNode);
			for(int i = cycleStart; i < nodePath.size(); i++)
			    nodeCycle.add(nodePath.get(i));
			return nodeCycle;
		    }
		    // Each branch gets its own copy of the path, so a dead end does not leave nodes on the
		    // path its siblings use.
		    LinkedList newPath = (LinkedList)nodePath.clone();
		    newPath.add(currentNode);
		    LinkedList tempVect = checkForCycle(newPath, nodeSource);
		    if(tempVect!=null) return tempVect;
		}
	    }    
        }
        return null;
    }
}
