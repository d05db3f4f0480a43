/*
 * Checks whether a track can go ahead by walking its prerequisite graph in the current library.
 * The constructor first grows aparvector in passes. Each pass asks
 * ComputeLevelAndTrackDependenciesInLibrary for the dependencies of the newest tracks, and
 * getCyclicPreReqs adds any prerequisite not seen yet; the passes stop when one finds nothing new.
 * It then computes one graph for all collected tracks, maps every member track to its node, and
 * repeatedly calls shrinkGraph, which uses checkForCycle to fold prerequisite cycles into single
 * nodes. Prerequisites left on the track's node raise a ServiceError; other members of its node
 * are co-requisites, shown in a warning box and kept for getLogicallyDependantApars.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.ComputeLevelAndTrackDependenciesInLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class MBAparPTFReqChk {
    private LogEventProcessor lep = null;
    private Vector coreqvector = new Vector();
    /**
     * Every track found so far, starting with the one checked; it feeds the final dependency query
     * and keeps getCyclicPreReqs from adding a track twice.
     */
    private Vector aparvector = new Vector();
    private String release;
    private MBSetup setup;
    private MBBuild build;
    /**
     * Co-requisite tracks other than apar; filled only when the track's node has more than one
     * member, null otherwise.
     */
    private String[] logicallDependentApar = null;
    private String apar;


    public MBAparPTFReqChk(MBBuild build,MBStatus status,String release,String apar,boolean checkReviewAndHigher,LogEventProcessor lep) throws MBBuildException{

        status.updateStatus("Determining APAR dependencies.",false);
        this.apar = apar;
        this.lep = lep;
        this.release = release;
        this.build = build;
        setup = build.getSetup();
        Hashtable allRelease = new Hashtable();
        aparvector.addElement(apar);
        boolean isCyclic=true;
        // Now Start the PreREq Process
        Vector iscyclicPreReqVector=new Vector();
        // Track states the dependency query considers: fix always, and review as well when
        // checkReviewAndHigher is set.
        Vector interestedStatesVector=new Vector();
        interestedStatesVector.addElement("fix");
        if(checkReviewAndHigher) interestedStatesVector.addElement("review");
        iscyclicPreReqVector.addElement(apar);
    	// Example: A needs B and B needs C. Pass one queries {A} and adds B, pass two queries {B}
    	// and adds C, and pass three queries {C}, finds nothing new and ends the loop. A pass
    	// whose query returns no nodes throws ServiceError.
    	while (isCyclic){
        Map releaseToTrackMap = new HashMap();
		releaseToTrackMap.put(build.get_release(), new HashSet(iscyclicPreReqVector));
		ComputeLevelAndTrackDependenciesInLibrary showLevelRelationships = new ComputeLevelAndTrackDependenciesInLibrary(build.getSetup().getCurrentLibraryInfo(),releaseToTrackMap, new HashSet(interestedStatesVector),true,lep,status);
		showLevelRelationships.externalRun();
    	Map reqGraph = showLevelRelationships.getComputedDependencies();
        if(reqGraph.size() > 0 ){

         // collect the prereqs not seen yet; repeat until no new ones turn up
         iscyclicPreReqVector.removeAllElements();
         iscyclicPreReqVector=getCyclicPreReqs(reqGraph);
         if(iscyclicPreReqVector.size() <= 0 ) isCyclic=false;
        } else throw new ServiceError("The Track "+apar+" Being Reviewed is INVALID !!");
    	}

        // compute the dependencies of the track together with all prereqs collected above
        Map releaseToTrackMap = new HashMap();
		releaseToTrackMap.put(build.get_release(), new HashSet(aparvector));
		ComputeLevelAndTrackDependenciesInLibrary showLevelRelationships = new ComputeLevelAndTrackDependenciesInLibrary(build.getSetup().getCurrentLibraryInfo(),releaseToTrackMap, new HashSet(interestedStatesVector),true,lep,status);
		showLevelRelationships.externalRun();
    	Map reqGraph = showLevelRelationships.getComputedDependencies();
        if(reqGraph.size() > 0 ){
         Vector handledTracks = new Vector();
         Iterator keyIterator = reqGraph.keySet().iterator();
         while ( keyIterator.hasNext() ){
          String currTrack = (String) keyIterator.next();
        // A node can hold several tracks; once one member has been processed the rest are skipped,
        // so each node is handled once.
        if(handledTracks.contains(currTrack)) continue;
        MBLevelGraphNode currNode = (MBLevelGraphNode) reqGraph.get(currTrack);
        Iterator memberIterator = currNode.getMembers().iterator();
        while(memberIterator.hasNext()){
          handledTracks.addElement(memberIterator.next());
         }
        // If a node was already stored under this track, fold it in so the track is not split
        // across two nodes.
        if(!currNode.getMembers().isEmpty()){
          MBLevelGraphNode mainNode = (MBLevelGraphNode)allRelease.get(currTrack);
          if(mainNode!=null){
             currNode.mergeNode(mainNode);
          }
         }
        memberIterator = currNode.getMembers().iterator();
        while(memberIterator.hasNext()){
        // Every member maps to the same node object, so a later lookup of any member gives one
        // shared node.
        allRelease.put(memberIterator.next(),currNode);
        }

     }
  } else throw new ServiceError("The Track "+apar+" Being Reviewed is INVALID !!");
     // merge cycles into single nodes until none are left
     while (shrinkGraph((Hashtable)allRelease));
     // Looked up after shrinking, so its members include every track that shares a cycle with it.
     MBLevelGraphNode aparNode = (MBLevelGraphNode)allRelease.get(apar);

        //To display the results
        String ErrorStringPreReq= new String();
        // Any prerequisite left outside the track's own node blocks it; the message lists them
        // separated by spaces.
        Set atlastPreReqVector = aparNode.getPrereqs();
        if( !atlastPreReqVector.isEmpty() ){
         ErrorStringPreReq+=FormatErrorStr( atlastPreReqVector,false);
         throw new ServiceError("The Track "+apar+" has Pre Req Tracks "+ErrorStringPreReq);
        }

        //To display the results
        String ErrorStringCoReq= new String();
        boolean isCoReqWarningToBePopped=false;
        Set nodemembers = aparNode.getMembers();
        // A single member is the track itself, so only a count above one means co-requisites
        // exist.
        if(nodemembers.size() > 1 ){
            isCoReqWarningToBePopped=true;
         ErrorStringCoReq+=FormatErrorStr( nodemembers,true);
        }

        if(isCoReqWarningToBePopped){
         int k=-1;
           // The string is space separated and already has apar removed, so tokenizing yields
           // exactly the other tracks for logicallDependentApar.
           StringTokenizer strk = new StringTokenizer(ErrorStringCoReq);
         logicallDependentApar=new String[strk.countTokens()];
           while (strk.hasMoreTokens()) {
             k++;
             logicallDependentApar[k]=strk.nextToken();
          }

            new MBMsgBox("Warning ","The Track "+apar+" has Co Req Tracks "+ErrorStringCoReq);
        }
     }

    /**
     * Joins names with a space after each. For co-requisites, a name equal to apar after trimming
     * is left out: members {A, B} with apar A give "B ".
     */
    private String FormatErrorStr(Set badtracks,boolean isCoReq){

         String estring=new String();
        for(Iterator badTrackIterator= badtracks.iterator();badTrackIterator.hasNext();) {

         if( !isCoReq ){
          estring+=badTrackIterator.next().toString()+" ";
         } else {
          String testTrack=badTrackIterator.next().toString();
          if(!testTrack.trim().equals(apar))
           estring+=testTrack+" ";
         }
        }

        return estring;

    }

    /**
     * Scans every node's prerequisites and returns those not yet in aparvector, adding each there
     * at once. A track named by two nodes in one pass is therefore returned only once, and an
     * empty result ends the constructor's loop.
     */
    private Vector getCyclicPreReqs(Map reqGraph) throws ServiceError{

        Vector tempchkVector=new Vector();
        for(Iterator graphIterator= reqGraph.values().iterator();graphIterator.hasNext();) {
            MBLevelGraphNode currNode = (MBLevelGraphNode) graphIterator.next();
            if(currNode.getPrereqs().size()>0){
                Iterator prereqIterator = currNode.getPrereqs().iterator();
                while (prereqIterator.hasNext()) {
                    String nextApar = (String) prereqIterator.next();
                    if(!isNodeAlreadyExists(nextApar)) {
                        aparvector.addElement(nextApar);
                        tempchkVector.addElement(nextApar);
                    }
                }
            }
        }

          return tempchkVector;
    }

    private boolean isNodeAlreadyExists(String chkapar){
          if(aparvector.contains(chkapar)) return true;
        return false;
    }

    /**
     * For each track's node, looks for a cycle, merges the cycle's nodes into its first node and
     * remaps all their tracks to it. It returns true if anything merged, so the caller repeats
     * until a pass finds no cycle. An exception is printed and the changes made so far are kept.
     */
    private boolean shrinkGraph(Hashtable nodeSource){
        boolean graphChanged=false;
           Enumeration trackEnum = nodeSource.keys();
           Vector handledTracks = new Vector();
           try{
           while (trackEnum.hasMoreElements()){
           String tempTrack=(String)trackEnum.nextElement();
           MBLevelGraphNode tempNode = (MBLevelGraphNode)nodeSource.get(tempTrack);
           Vector testPath = new Vector();
           testPath.addElement(tempNode);
           Vector cycle = checkForCycle(testPath,nodeSource);
           if(cycle!=null){
            tempNode=(MBLevelGraphNode)cycle.elementAt(0);
            for(int i=1;i<cycle.size();i++){
              tempNode.mergeNode((MBLevelGraphNode)cycle.elementAt(i));
            }
            Set tracks = tempNode.getMembers();
            for(Iterator trackIterator=tracks.iterator();trackIterator.hasNext();){
              String tempTrack2=(String)trackIterator.next();
              nodeSource.put(tempTrack2,tempNode);
            }
            graphChanged = true;
           }
       }
          }catch ( Exception e ) {
        System.out.println(e);
    }
           return graphChanged;
    }
    /*
         Returns a Vector of MBLevelGraphNode to provide the cycle,if one exists
    */
    private Vector checkForCycle(Vector nodePath, Hashtable nodeSource) {
       // Depth-first walk along prerequisites from the path's last node, with each branch on its
       // own cloned path; prerequisites not in nodeSource are skipped. When a prerequisite's node
       // is already on the path, the span from its first occurrence to the end is the cycle: path
       // [A, B] with B needing A returns [A, B].
       if((nodePath!=null)&(nodeSource!=null)){
        MBLevelGraphNode lastNode = (MBLevelGraphNode)nodePath.lastElement();
        for(Iterator prereqIterator = lastNode.getPrereqs().iterator(); prereqIterator.hasNext();){
           String currentPrereq = (String)prereqIterator.next();
           MBLevelGraphNode currentNode = (MBLevelGraphNode)nodeSource.get(currentPrereq);
           if(currentNode!=null){
            if(nodePath.contains(currentNode)){
               Vector nodeCycle = new Vector();
               int cycleStart = nodePath.indexOf(currentNode);
               for(int i=cycleStart;i<nodePath.size();i++){
                 nodeCycle.addElement(nodePath.elementAt(i));
               }
               return nodeCycle;
            }
            Vector newPath = (Vector)nodePath.clone();
            newPath.addElement(currentNode);
            Vector tempVect = checkForCycle(newPath,nodeSource);
            if(tempVect!=null){
               return tempVect;
            }
           }
        }
       }
       return null;
    }

    /**
     * Null unless the check found co-requisites.
     */
    public String[] getLogicallyDependantApars() {
        return logicallDependentApar;
    }

    public static void main(String args[])throws Exception {

    MBGlobals.Build390_path=System.getProperty("user.dir")+File.separator;

    MBClient.mbgui=null;
    try{ // load the serialized setup object
        String iniFile=new String(MBGlobals.Build390_path+"misc"+File.separator+"client.ser");
        ObjectInputStream ois=new ObjectInputStream(new FileInputStream(iniFile));
        // A missing or unreadable client.ser is ignored and MBClient.setup keeps its previous
        // value.
        MBClient.setup=(MBSetup)ois.readObject();
    }catch(Exception ioe){
    }

    LogEventProcessor lep=new LogEventProcessor();
    MBBuild bld=new MBBuild(lep);
    // args[0] is the release; the build gets the loaded setup, but no dependency check is run
    // here.
    bld.set_release(args[0]);
    bld.setSetup(MBClient.setup);
    }
}
// end MBAparPTFReqChk
