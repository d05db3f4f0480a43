/*
 * An internal frame that lists PTF sets and their individual PTF builds in a tree and shows a
 * detail panel for the selected build. addPTFSet and addOnePTFBuildToPTFSet create the tree nodes
 * and panels, and setPTFBuildName relabels a node when its name becomes known. Three hashtables
 * hold this shared state, keyed by build id or node label, and access is synchronized on the root
 * node. Selecting a node switches a CardLayout to the matching panel. runPTFDefine, runPTFBuild
 * and runRepackagePTF start the process steps and enable or disable the Build button as each
 * finishes.
 */
package Build390;

import Build390.Info.PTFMultiSetInfo;
import Build390.Process.PTFBuild;
import Build390.Process.RepackagePTF;
import Build390.Process.DefinePTF;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class MultiplePTFFrame extends  MBInternalFrame implements TreeSelectionListener{
   /**
    * Keys are build ids of both PTF sets and individual PTF builds, so a set id must not equal a
    * build id.
    */
   private Hashtable nodeHash = new Hashtable();     //node hash  (buildid, tree node)
   private Hashtable panelHash = new Hashtable();    //panel hash (buildid, panel)
   /**
    * Maps the current node label (its user object) to a build id; valueChanged uses it to pick the
    * card. Old labels are not removed when a node is renamed.
    */
   private Hashtable nodeToPanelMap = new Hashtable();  // node name - build id

   private Vector buildVector = new Vector();
   private CardLayout infoPanelLayout = new CardLayout();
   private JPanel infoPanel = new JPanel(infoPanelLayout);
   private DefaultMutableTreeNode top  = null;
   protected DefaultTreeModel treeModel = null;
   private JTree ptfTree = new JTree();
   private JButton btHelp = new JButton("Help");
   JButton btSubmit = new JButton ("Build");
   private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
						 infoPanel,
						 new JScrollPane(ptfTree));
   /**
    * Card name of the empty panel shown when the selection maps to no build.
    */
   private final String BLANKKEY = "BLANKPANEL";
   private PTFMultiSetInfo ptfSetInfo = null;

   public MultiplePTFFrame(){
      super("Multiple PTF Frame", true, null);
      this.getContentPane().add(splitPane,BorderLayout.CENTER);
      splitPane.setResizeWeight(.5);
      splitPane.setDividerLocation(.66);
      ptfTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      top = new DefaultMutableTreeNode("PTF Sets");
      treeModel = new DefaultTreeModel(top);
      ptfTree.setModel(treeModel);
      ptfTree.setRootVisible(true);
      ptfTree.setShowsRootHandles(true);

      Vector componentsToAvoid = new Vector();
      componentsToAvoid.addElement(ptfTree);

      this.setNondisablableComponentClasses(componentsToAvoid);

      Vector actionButtons = new Vector();
      actionButtons.addElement(btSubmit);
      addButtonPanel( btHelp, actionButtons);
      // Build runs the PTF build for the set passed to setBuild, then disables itself in
      // postAction.
      btSubmit.addActionListener(new  MBCancelableActionListener(this){
	    public void doAction(ActionEvent e){
	       try{
		  runPTFBuild();
	       }catch(MBBuildException mbe){
		  lep.LogException(mbe);
	       }
	    }

	    public void postAction(){
	       btSubmit.setEnabled(false);
	    }
	 });

      btHelp.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent evt){
	       MBUtilities.ShowHelp("HDRPTF","chapter8_ptf_build_MultiplePTFFrame");
	    }
	 });

      btnCancel.setVisible(false);
      // The blank card is registered before any build panels, so valueChanged always has a card to
      // fall back on.
      infoPanel.add(new JPanel(),BLANKKEY);
      ptfTree.addTreeSelectionListener(this);
      this.setVisible(true);
      // Build starts disabled; runPTFDefine re-enables it when its define step finishes.
      btSubmit.setEnabled(false);
   }

   /**
    * The node label uses the defining APAR name when there is one. The nodeHash key is always the
    * set's build id, because addOnePTFBuildToPTFSet finds the parent through
    * getPTFSet().get_buildid().
    */
   public void addPTFSet(MBPBuild oneSet){
      String nodeName = null;
      if(oneSet.getDefiningApar()!=null)
	 nodeName = oneSet.getDefiningApar().getName();
      else
	 nodeName = oneSet.get_buildid();

      this.buildVector.addElement(oneSet);
      synchronized(top){
	 DefaultMutableTreeNode thisSetNode =
	    new DefaultMutableTreeNode("PTF Set "+nodeName);
	 top.add(thisSetNode);
	 this.nodeHash.put(oneSet.get_buildid(),thisSetNode);
      }

      if(oneSet.getPtfSet() != null){
	 Iterator ptfIterator=oneSet.getPtfSet().iterator();
	 while(ptfIterator.hasNext()){
	    MBPTFInfo currentBuild = (MBPTFInfo)ptfIterator.next();
	    addOnePTFBuildToPTFSet(currentBuild);
	 }
      }
      // Nodes were added directly rather than through the model's insert methods, so no change
      // events fired. Installing a fresh model makes the tree redisplay them.
      treeModel = new DefaultTreeModel(top);
      ptfTree.setModel(treeModel);
      expandTree();
   }

   /**
    * A build id that already has a panel returns the existing panel, so repeated calls are
    * harmless. The build's set must have been added through addPTFSet first; otherwise setNode is
    * null and add fails.
    */
   public OnePTFBuildPanel addOnePTFBuildToPTFSet(MBPTFInfo oneBuild){
      OnePTFBuildPanel oneInfoPanel=null;
      synchronized(top){
	 if(!panelHash.containsKey(oneBuild.get_buildid())){
	    String setName = oneBuild.getPTFSet().get_buildid();
	    DefaultMutableTreeNode oneBuildNode =
	       new DefaultMutableTreeNode(oneBuild.get_buildid());
	    DefaultMutableTreeNode setNode = (DefaultMutableTreeNode)nodeHash.get(setName);

	    setNode.add(oneBuildNode);
	    nodeHash.put(oneBuild.get_buildid(),oneBuildNode);
	    // Relabels the new node and maps its label to the build id before the panel is created.
	    setPTFBuildName(oneBuild);
	    oneInfoPanel = new OnePTFBuildPanel(oneBuild,this);
	    panelHash.put(oneBuild.get_buildid(),oneInfoPanel);
	    nodeToPanelMap.put(oneBuildNode.getUserObject(),oneBuild.get_buildid());
	    
	    // The card name is the build id, matching the values stored in nodeToPanelMap, so
	    // valueChanged can show the panel.
	    infoPanel.add(oneInfoPanel,oneBuild.get_buildid());
	    expandTree();
	 } else {
	    oneInfoPanel = (OnePTFBuildPanel) panelHash.get(oneBuild.get_buildid());
	 }
      }
      return oneInfoPanel;
   }
   public OnePTFBuildPanel getPTFBuildPanel(String buildid){
      return (OnePTFBuildPanel)panelHash.get(buildid);
   }

   public Dimension getMinimumSize(){
      return new Dimension(300,200);

   }

   /**
    * The label is chosen in order: the PTF name, else "Temp " plus the temp name, else "ID " plus
    * the build id. For example, a build with no PTF name and temp name T1 becomes "Temp T1". The
    * model is replaced even when no node exists yet for this build.
    */
   public void  setPTFBuildName(MBPTFInfo oneBuild){
      synchronized(top){
	 String nodeName = null;
	 if(oneBuild.getPTFName() !=null)
	    nodeName = oneBuild.getPTFName();
	 else
	    if(oneBuild.getTempName() !=null)
	       nodeName = "Temp "+oneBuild.getTempName();
	    else
	       nodeName = "ID "+oneBuild.get_buildid();

	 DefaultMutableTreeNode buildsNode =
	    (DefaultMutableTreeNode)nodeHash.get(oneBuild.get_buildid());
	 if(buildsNode != null){
	    buildsNode.setUserObject(nodeName);
	    this.nodeToPanelMap.put(nodeName,oneBuild.get_buildid());
	 }
	 treeModel = new DefaultTreeModel(top);
	 ptfTree.setModel(treeModel);
      }
   }

   /**
    * Builds a cancelable listener around the define step and fires it immediately with a synthetic
    * event. AE information is set only when aeApar is non-null. Build is re-enabled in finally
    * even on failure, and postAction disables it again when the define did not complete
    * successfully.
    */
   public void runPTFDefine(Set aparSet, MBSetup tempSetup, boolean buildBundledPTF, boolean overrideReuseSettings, String aeApar, String brokenApar) {

      MBCancelableActionListener initPage = new MBCancelableActionListener(thisFrame){
	    DefinePTF definePTF = null;
	    public void doAction(ActionEvent evt){
	       try {
		  definePTF =
		     new DefinePTF(tempSetup, aparSet, buildBundledPTF, lep,MultiplePTFFrame.this.getStatus());

		  if (aeApar != null) {
		     definePTF.setAEInformation(aeApar, brokenApar, overrideReuseSettings);
		  }
		  definePTF.setOutputFrame((MultiplePTFFrame)thisFrame);
		  definePTF.externalRun();
	       }catch(MBBuildException mbe){
		  status.updateStatus("PTF Setup failed",false);
		  lep.LogException(mbe);
	       }finally{
		  btSubmit.setEnabled(true);
	       }//finally
	    }

	    public void postAction(){
	       if((definePTF != null) && !definePTF.hasCompletedSuccessfully()) {
		  btSubmit.setEnabled(false);
	       }
	    }
	 };

      initPage.actionPerformed(new ActionEvent (this, 0, ""));
   }

   public void runPTFBuild() throws MBBuildException{

      // Uses the set info given to setBuild, so setBuild must be called before this runs.
      PTFBuild ptfBuild =  new PTFBuild(ptfSetInfo,lep,this.getStatus());
      ptfBuild.setOutputFrame((MultiplePTFFrame)thisFrame);
      ptfBuild.externalRun();
   }

   /**
    * Failures are logged and reported in the status rather than rethrown. Build is disabled
    * afterwards in every case.
    */
   public void runRepackagePTF() throws MBBuildException{

      RepackagePTF repackagePTF = null;
      try {
	 getStatus().updateStatus("Preparing to repackage PTF"+ptfSetInfo.get_buildid(),false);
	 repackagePTF = new RepackagePTF(ptfSetInfo,lep,getStatus());
	 repackagePTF.setOutputFrame((MultiplePTFFrame)thisFrame);
	 repackagePTF.externalRun();
      }catch(MBBuildException mbe){
	 getStatus().updateStatus("Repackaging ptf build "+ptfSetInfo.get_buildid()+" failed.",false);
	 lep.LogException(mbe);
      }finally{
	 if((repackagePTF != null) &&
	    (repackagePTF.hasCompletedSuccessfully())){
	 }
	 
	 btSubmit.setEnabled(false);

      }
   }

   /**
    * getRowCount is re-read on every pass, so rows that appear under a newly expanded node are
    * expanded as well, which leaves the whole tree open.
    */
   private void expandTree(){
      synchronized (ptfTree){
	 for(int x = 0 ; x < ptfTree.getRowCount(); x++)
	    ptfTree.expandRow(x);
      }
   }
   /**
    * No selection, or a node whose label has no mapping (the root or a set node), shows the blank
    * card.
    */
   public void valueChanged(TreeSelectionEvent tse){
      DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)ptfTree.getLastSelectedPathComponent();
      String buildIdForNodeSelected = null;
      if(selectedNode != null){
	 buildIdForNodeSelected = (String)nodeToPanelMap.get(selectedNode.getUserObject());
      }
      if(buildIdForNodeSelected==null)
	 buildIdForNodeSelected = BLANKKEY;
      infoPanelLayout.show(infoPanel,buildIdForNodeSelected);
   }

   public void setBuild(PTFMultiSetInfo tempInfo){
      ptfSetInfo = tempInfo;
   }

}
