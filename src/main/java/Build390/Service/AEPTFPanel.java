/*
 * Shows an internal frame where the user picks a failed PTF set and the APARs to rebuild it with,
 * then hands that choice to MultiplePTFFrame. Building the frame starts RetrieveAparAction, which
 * runs an unPTFed PDT report, fills the APAR table and wires its checkbox editors. Only when that
 * report succeeds does it call RetrieveFailedPTFsAction, which fills the tree of failed sets.
 * nodeToPTFHash is the shared state: the tree loader fills it with set-level nodes, and the submit
 * helpers read it back through the selected tree path. handleSubmit checks the reuse configuration
 * and the selections, then disposes the frame and starts the PTF define run.
 */
package Build390.Service;

import Build390.GeneralCellEditor;
import Build390.GeneralError;
import Build390.MBBpsInfo;
import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBClient;
import Build390.MBDependencyNode;
import Build390.MBGuiConstants;
import Build390.MBInsetPanel;
import Build390.MBInternalFrame;
import Build390.MBLibraryInfo;
import Build390.MBMsgBox;
import Build390.MBPDTReportParser;
import Build390.MBPTFInfo;
import Build390.MBServiceClient;
import Build390.MBSetup;
import Build390.MBUtilities;
import Build390.MultiplePTFFrame;
import Build390.Process.Management.Haltable;
import Build390.ServiceError;
import Build390.UserInterface.Graphic.Widgets.CancelableAction;
import Build390.aparInfo;
import Build390.configAdmin.DictionaryOfConfigOptions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * valueChanged comes from TreeSelectionListener, so the panel can keep the tree selection on a
 * set-level node.
 */
public class AEPTFPanel extends MBInternalFrame implements TreeSelectionListener {

	
	private javax.swing.JPanel centerPanel = null;
	private javax.swing.JButton submitButton = null;
	private javax.swing.JButton helpButton = null;
	private MBSetup setup = null;
	private MBBpsInfo bpsInfo = null;
	private javax.swing.JTree failedPTFTree = null;
	private AEPTFTableModel ptfTableModel = null;
	/**
	 * The column layout comes from RetrieveAparAction: 0 APAR name, 1 AE APAR flag, 2 include
	 * flag, 3 abstract, 4 supercedes. getAEApar and getAparInfoSet read by these fixed indexes.
	 */
	javax.swing.JTable ptfAparTable = null;
	/**
	 * Stays hidden until handleSubmit finds that the numbers must be switched. Its selected state
	 * is passed to runPTFDefine.
	 */
	private javax.swing.JCheckBox dontReuseNumbers = null;
	
	/**
	 * Keys are the set-level tree nodes (children of the root) and values are their FailedPTFSet.
	 * The failed-PTF retrieval fills it, and getBrokenApar and getFailedPTFSet look up selected
	 * path component 1 in it.
	 */
	private Hashtable nodeToPTFHash = new Hashtable();
	/**
	 * Both actions are built in field initializers, which run after the superclass constructor.
	 * They therefore exist before initializePanel starts the first one.
	 */
	private RetrieveAparAction retrieveApar = new RetrieveAparAction(this);
	private RetrieveFailedPTFsAction retrieveFailedPTFs = new RetrieveFailedPTFsAction(this);
	
	/**
	 * In a vertical split the "left" component is drawn on top, so the failed-set tree sits above
	 * the APAR table.
	 */
	JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	public AEPTFPanel(MBSetup tempSetup) throws MBBuildException {
		super("AE Process", true, null);
		setup = tempSetup;
		// Takes the BPS entry at the current index. This field supplies the release passed to the
		// PDT report.
		bpsInfo = (MBBpsInfo)setup.GetBpsInfoVector().elementAt(setup.getCurrentBpsIndex());
		initializePanel();
	}

	private void initializePanel() {

		centerPanel = new MBInsetPanel(new BorderLayout(), 10, 10, 10, 10);

		//initialize failed ptf tree
		failedPTFTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
		TreeSelectionModel selectionModel = failedPTFTree.getSelectionModel();
		// With single selection, getSelectionPath always describes one set, which the submit
		// helpers depend on.
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		selectionModel.addTreeSelectionListener(this);
		JScrollPane treeScroll = new JScrollPane(failedPTFTree);
		Dimension dm = new Dimension(420, 150);
	    treeScroll.setPreferredSize(dm);
	    treeScroll.setMinimumSize(new Dimension(320, 50));
	    treeScroll.setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(), "Failed PTF Sets ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,null, MBGuiConstants.ColorGroupHeading));
	    					
		//initialize apar table		    
	    JPanel tablePanel = new javax.swing.JPanel(new BorderLayout());
		tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.border.LineBorder.createGrayLineBorder(), "APARS", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, MBGuiConstants.ColorGroupHeading));
		ptfTableModel = new AEPTFTableModel();
		ptfAparTable = new JTable(ptfTableModel);
		
	    JScrollPane tableScroller = new JScrollPane(ptfAparTable);
	    dm = tableScroller.getPreferredSize();
	    // Keeps only a quarter of the scroller's default preferred height, so the tree gets most
	    // of the space.
	    dm.height = dm.height/4;
	    tableScroller.setPreferredSize(dm);
		tableScroller.setAlignmentY(0.0f);
      	// Replacing the BorderLayout with BoxLayout means the "Center" and "South" strings below
      	// have no layout effect. Components are stacked top to bottom in the order they are added.
      	tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.PAGE_AXIS));
		tablePanel.add(Box.createRigidArea(new Dimension(0,5)));
		tablePanel.add(tableScroller);
		tablePanel.add("Center", tableScroller);
		
		dontReuseNumbers = new JCheckBox("Don't reuse PTF numbers");
		dontReuseNumbers.setSelected(false);
		// Starts unchecked and hidden, so a normal submit passes false for not reusing numbers.
		dontReuseNumbers.setVisible(false);
		
		tablePanel.add("South", dontReuseNumbers);
		
		split.setLeftComponent(treeScroll);
		split.setRightComponent(tablePanel);
		split.setOneTouchExpandable(false);
		split.setDividerLocation(0.5d);
		
		//add to center panel
		centerPanel.add("Center", split);
		getContentPane().add("Center", centerPanel);
		
		submitButton = new JButton("Submit");
		helpButton = new JButton("Help");
		
		//set up the submit button
		submitButton.addActionListener(new MBCancelableActionListener(thisFrame) {
			public void doAction(ActionEvent evt) {
				try {
					handleSubmit();
				} catch (MBBuildException mbe) {
					lep.LogException(mbe);
				}
			}
		});

		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				MBUtilities.ShowHelp("HDRAE", "service_process_guide_aeprocess");
			}
		});

		// Only Submit goes in the action group; Help is passed separately to addButtonPanel.
		Vector actionVector = new Vector();
		actionVector.addElement(submitButton);

		addButtonPanel(helpButton, actionVector);

		//handle ensuring that we are visible
		setVisible(true);
		
		//send off our worker to initialize the apars and retrieve failed ptfs
		retrieveApar.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Retrieve Apar"));

	}

   /**
    * Collects the APARs that must share the changed APAR's include state,
    * following predecessors when it was selected and successors otherwise.
    */
   final Vector checkAparDependencies(Hashtable dependencyHash, String aparChanged, boolean wasSelected) {
   	
	   // dependencyHash is the parsed PDT report, keyed by APAR name. An APAR with no node there
	   // yields an empty vector.
	   Vector dependentApars = new Vector();
   	MBDependencyNode tempNode = (MBDependencyNode)dependencyHash.get(aparChanged);
	if (tempNode != null) {
	   	if (wasSelected) {
	   
	    	Vector tempPred = tempNode.getPredecessors();	    
	    	for (int i = 0; i < tempPred.size(); i++) {
	    		String onePred = (String)tempPred.elementAt(i);
	    		if (!dependentApars.contains(onePred)) {
	    	    	dependentApars.addElement(onePred);
	    		}
	    		// Recursion into onePred is skipped when onePred lists aparChanged among its own
	    		// predecessors, so two APARs that are each other's predecessor do not recurse back
	    		// and forth. Example: A has predecessor B and B has predecessor C, so selecting A
	    		// returns [B, C].
	    		if (!isCyclic(aparChanged, onePred, dependencyHash, false)) {
	        		Vector recursivePred = checkAparDependencies(dependencyHash, onePred, wasSelected);
	        		for (int i2 = 0; i2 < recursivePred.size(); i2++) {
	        	    	String oneRecursivePred = (String)recursivePred.elementAt(i2);
	        	    	if (!dependentApars.contains(oneRecursivePred)) {
	        				dependentApars.addElement(oneRecursivePred);
	        	    	}
	        		}
	    		}
	    	}
	    	
	   	} else {
	   		
	    	Vector tempSucc = tempNode.getSuccessors();
	    	for (int i = 0; i < tempSucc.size(); i++) {
	    		String oneSucc = (String)tempSucc.elementAt(i);
	    		if (!dependentApars.contains(oneSucc)) {
	    	    	dependentApars.addElement(oneSucc);
	    		}
	    		// Same walk in the other direction: deselecting A whose successor B has successor
	    		// D returns [B, D]. Duplicates are filtered by the contains checks.
	    		if (!isCyclic(aparChanged, oneSucc, dependencyHash, true)) {
	        		Vector recursiveSucc = checkAparDependencies(dependencyHash, oneSucc, wasSelected);
	        		for (int i2 = 0; i2 < recursiveSucc.size(); i2++) {
	        	    	String oneRecursiveSucc = (String)recursiveSucc.elementAt(i2);
	        	    	if (!dependentApars.contains(oneRecursiveSucc)) {
	        				dependentApars.addElement(oneRecursiveSucc);
	        	    	}
	        		}
	    		}
	    	}
	    	
	   	}
	}
   	
   	return dependentApars;
   }

   /**
    * Looks up checkName's own node and reports whether it points straight back at aparChanged in
    * the same direction being walked. Only this direct back-link is tested.
    */
   private boolean isCyclic(String aparChanged, String checkName, Hashtable nodesHash, boolean isSuccessor) {
   	MBDependencyNode node = (MBDependencyNode)nodesHash.get(checkName);
   	if (isSuccessor) {
   		return node.getSuccessors().contains(aparChanged);
   	} else {
   		return node.getPredecessors().contains(aparChanged);
   	}
   }
   
   final void handleSubmit() throws MBBuildException {
   	
	    // APARs are collected before any validation. On every early return below the frame stays
	    // open and nothing is run.
	    Set aparInfos = getAparInfoSet();
	    if (isReuseEnableAndAllowSwitch()) {
	    	// Reuse switching takes two presses. The first reveals the checkbox and stops; later
	    	// presses stop again until the box is checked.
	    	if (!dontReuseNumbers.isVisible()) {
			    dontReuseNumbers.setVisible(true);
			    String warningMessage = "This PTF set cannot be rebuilt with the same numbers.  This is due to dependent PTFs that call this " +
			    						"PTF as a requisite.\nThe Don't reuse PTF numbers checkbox has been enabled.\n" +
			    						"To continue, you must select it then press submit again." ;
				new MBMsgBox("Warning!", warningMessage);
				return;
	    	} else if (!dontReuseNumbers.isSelected()) {
	    		String warningMessage = "You must select Don't reuse PTF numbers to continue this build";
				new MBMsgBox("Warning!", warningMessage);
				return;
	    	}
	    }
	    
	    // Either lookup can throw a ServiceError when nothing is selected. Because dispose comes
	    // after these calls, a missing selection leaves the frame open.
	    String tempAEApar = getAEApar();
	    String tempBrokenApar = getBrokenApar();
	    
	    dispose();
	    
		MultiplePTFFrame displayFrame = new MultiplePTFFrame();
		displayFrame.runPTFDefine(aparInfos, setup, true, dontReuseNumbers.isSelected(), tempAEApar, tempBrokenApar);
				
   }


   private String getBrokenApar() throws MBBuildException {
	   	
	   	if (failedPTFTree.isSelectionEmpty()) {
	   		throw new ServiceError("You must select a failed PTF set.");
	   	}
	   	
	   	TreePath selectedSetPath = failedPTFTree.getSelectionPath();
	   	// Component 0 is the root and component 1 the set node, because valueChanged trims deeper
	   	// selections back to depth two. The set node's user object is the defining APAR, whose
	   	// name is returned.
	   	FailedPTFSet setForPath = (FailedPTFSet)nodeToPTFHash.get(selectedSetPath.getPathComponent(1));
	   	return setForPath.getDefiningAPAR().getName();
	   	
	}
   
   private FailedPTFSet getFailedPTFSet() throws MBBuildException {
	   	
	   	if (failedPTFTree.isSelectionEmpty()) {
	   		throw new ServiceError("You must select a failed PTF set.");
	   	}
	   	
	   	TreePath selectedSetPath = failedPTFTree.getSelectionPath();
	   	return (FailedPTFSet)nodeToPTFHash.get(selectedSetPath.getPathComponent(1));
	   	
	}

   private String getAEApar() throws MBBuildException {
   	
	    String AEApar = null;
	    
	    // Scans every row and keeps the last one flagged in column 1. The column-1 editor unchecks
	    // the other rows, so normally at most one is flagged. No rows, or no flag, leads to the
	    // ServiceError below.
	    for (int i = 0; i < ptfAparTable.getRowCount(); i++) {
	    
	    	String tableAparName = (String)ptfAparTable.getValueAt(i, 0);
	        if (((Boolean)ptfAparTable.getValueAt(i, 1)).booleanValue()) {
	        	AEApar = tableAparName;
	        }
	    }
	    
	    if (AEApar == null) {
	    	throw new ServiceError("You must select the AE APAR.");
	    }
	    
	    return AEApar;
   	
   }

   private Set getAparInfoSet() throws MBBuildException {
	    
	    Set aparInfoSet = new HashSet();
	    
	    // Only rows ticked in column 2 ("Include in PTF") become aparInfo entries. If none are
	    // ticked, the returned set is empty.
	    for (int i = 0; i < ptfAparTable.getRowCount(); i++) {
	    
	    	String tableAparName = (String)ptfAparTable.getValueAt(i, 0);
	        if (((Boolean)ptfAparTable.getValueAt(i, 2)).booleanValue()) {
	        	
	        	//FIXME apar supercedes may not be available under current retrieval method
	        	String tempSup = (String)ptfAparTable.getValueAt(i, 4);
	        	// RetrieveAparAction fills column 4 with "", so a blank supercedes value is passed
	        	// on as null rather than as an empty string.
	        	if (tempSup.trim().length() < 1) {
	        		tempSup = null;
	        	}
	        	
	        	aparInfo oneApar = new aparInfo(tableAparName, (String)ptfAparTable.getValueAt(i, 3), tempSup);
	        	aparInfoSet.add(oneApar);
	        	lep.LogSecondaryInfo("Apar detail", "APAR " + tableAparName + "  ABSTRACT " + ptfAparTable.getValueAt(i, 3).toString());
	        }
	    }
	    
	    return aparInfoSet;
	    
   }
   
	/**
	 * Needs to ensure that selection is on the correct node.
	 */
	public void valueChanged(javax.swing.event.TreeSelectionEvent e) {

		TreePath selectedPath = e.getPath();
				
		// Deeper paths are cut back to root plus set node. Example: root > set > "APARS" > APAR
		// name has four components, so the loop calls getParentPath twice. The resulting
		// setSelectionPath fires another event of depth two, which changes nothing.
		if (selectedPath.getPathCount() > 2) {
			
			TreePath pathToSelect = selectedPath;
			for (int trimIndex = 0; trimIndex < selectedPath.getPathCount()-2; trimIndex++) {
				pathToSelect = pathToSelect.getParentPath();
			}
			
			failedPTFTree.setSelectionPath(pathToSelect);
			
		} else if (selectedPath.getPathCount() == 1) {
			// Selecting the root alone is not a valid choice, so the selection is cleared and the
			// submit helpers will report that no set is selected.
			failedPTFTree.clearSelection();
		}
		
	}
	/**
	 * Make sure that we return a size that is really small.
	 * @return a java.awt.Dimension object that holds the minimum size.
	 */
	public Dimension getMinimumSize() {
		// Fixed values, independent of the contents: 300 by 300 minimum and 470 by 450 preferred.
		Dimension oldPref = new Dimension(300, 300);
		return oldPref;
	}
	/**
	 * Return the Dimension of the tree panel.
	 * @return a java.awt.Dimension object holding the size of this component.
	 */
	public Dimension getPreferredSize() {
		Dimension oldPref = new Dimension(470, 450);
		return oldPref;
		
	}

    /**
     * Returns true if PTF numbers are configured for reuse but the selected set has
     * dependent PTFs and switching to new numbers is allowed.
     */
	public boolean isReuseEnableAndAllowSwitch() throws MBBuildException {
		// This local bpsInfo hides the field and is read fresh from setup on each call.
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		MBBpsInfo bpsInfo = setup.getCurrentBPSInfo();
		String reuseNumbers =
			MBClient.configurationManager.getComponentConfigurationSetting(
				libInfo.getLibraryName(),
				libInfo.getLibraryAddress(),
				libInfo.getLibraryRMIPortAsString(),
				libInfo.getLibraryUsername(),
				bpsInfo.getRelInService(),
				"SERVICE",
				"REUSEPTFNUMBERS");
		
		// Non-short-circuit | binds tighter than &&, so the three comparisons are grouped behind
		// the null check and a null setting never reaches toUpperCase. Matching ignores case, so
		// "on" counts as ON.
		if (reuseNumbers != null && reuseNumbers.toUpperCase().equals("YES") |
				reuseNumbers.toUpperCase().equals("ON") | 
				reuseNumbers.toUpperCase().equals("TRUE")) {
			// getFailedPTFSet throws when no set is selected, so this check needs a tree selection
			// whenever reuse is enabled.
			if (getFailedPTFSet().getDependentPTFs().isEmpty()) {
				return false;
			} else {
				String allowSwitch = 
					MBClient.configurationManager.getComponentConfigurationSetting(
						libInfo.getLibraryName(),
						libInfo.getLibraryAddress(),
						libInfo.getLibraryRMIPortAsString(),
						libInfo.getLibraryUsername(),
						bpsInfo.getRelInService(),
						"SERVICE",
						DictionaryOfConfigOptions.ALLOWDYNAMICAESWITCH);
				// Three outcomes in all: false when reuse is off or the set has no dependent PTFs,
				// true when dependents exist and switching is allowed, and a ServiceError that
				// halts the submit otherwise.
				if (allowSwitch != null && allowSwitch.toUpperCase().equals("YES") |
						allowSwitch.toUpperCase().equals("ON") | 
						allowSwitch.toUpperCase().equals("TRUE")) {
					return true;
				} else {
					throw new ServiceError("The product you are working with is configured to reuse PTF numbers in all cases.\n" +
							"Because the process has identified dependent PTFs, those that call the current set as a requisite (PRE, for example), " +
							"the PTF set cannot simply be rebuilt with the same numbers.  The AE process will halt and an administrator " +
							"will have to assist in performing necessary backouts manually (to allow for reuse of PTF numbers).");
				}
			}
		} else {
			return false;
		}		
	}

	/**
	 * Retrieve action puts the apars into the table model.
	 */
	static class RetrieveAparAction extends CancelableAction {

		/**
		 * Holds the running PDT report once doAction has started, so stop can halt it. Before that
		 * it is null and stop does nothing.
		 */
		Haltable stopObject;
		final AEPTFPanel panel;

		RetrieveAparAction(AEPTFPanel panel) {
			super("Refresh",panel.thisFrame);
			this.panel = panel;
		}
		/**
		 *These unPTFed apars are displayed in a panel below
		 *the tree, however, it may not be as easy to select
		 *the PTF for this.  It may need to be able to be
		 *moved into this panel.
		 */
		public void doAction(ActionEvent e) {

			try {
				//create worker and execute it.
				Build390.Process.PDTReport pdtReportGetter =
					new Build390.Process.PDTReport(
						panel.setup,
						panel.bpsInfo.getRelInService(),
						panel.lep,
						panel.status);
				pdtReportGetter.setUnPTFedReport();
				stopObject = pdtReportGetter;
				pdtReportGetter.externalRun();
				// Return code 4 only shows a message, and any code above 4 does nothing. In both
				// cases the table is not built and the failed-PTF tree is never loaded.
				if (pdtReportGetter.getReturnCode() == 4) {
					new MBMsgBox("Information", "There are no unptfed apars.");
				} else if (pdtReportGetter.getReturnCode() < 4) {
					File pdtFile = pdtReportGetter.getPrintFile();
					MBPDTReportParser pdtReport = null;
					try {
						pdtReport = new MBPDTReportParser(pdtFile);
					} catch (IOException ioe) {
						throw new GeneralError("Error parsing PDT report " + pdtFile.getAbsolutePath(), ioe);
					}
					final Hashtable reportHash = pdtReport.getParsedReport();
					pdtReport.getPdtName();

					Vector aparNames = (Vector)(reportHash.get(MBPDTReportParser.ALLAPARS));

					Vector columnHeadings = new Vector();
					columnHeadings.addElement("APAR name");
					columnHeadings.addElement("AE APAR");
					columnHeadings.addElement("Include in PTF");
					columnHeadings.addElement("Abstract");
					columnHeadings.addElement("Supercedes");
	
					panel.status.updateStatus("Lookup Service390 RMI Server", false);
					MBServiceClient msc = null;
					// With fakeService there is no service client, so every APAR gets a made-up
					// defect name and the abstract stays unavailable.
					if (!MBClient.fakeService) {
						msc = panel.setup.getServiceClient();
					}
					
					Vector dataVector = new Vector();
					for (int i = 0; i < aparNames.size(); i++) {
						Vector tempVector = new Vector();
						String apar = aparNames.elementAt(i).toString();
						
						String defectNameforApar = null;
						if (MBClient.fakeService) {
							defectNameforApar = apar + "Real";
						} else {
							defectNameforApar = msc.getDefectNameForApar(apar);
						}
						// APARs with no defect name, or an empty one, get no row at all. Row
						// indexes therefore need not match positions in aparNames.
						if (defectNameforApar != null && defectNameforApar.length() > 0) {
		
							tempVector.addElement(apar);
							
							tempVector.addElement(new Boolean(false));
							tempVector.addElement(new Boolean(false));
		
							String aparAbstract = null;
							if (msc != null) {
								panel.status.updateStatus("Getting APAR Abstract from RMI Server", false);
								// A failed abstract lookup is logged and the row falls back to the
								// placeholder text, so one bad APAR does not stop the table load.
								try {
									panel.lep.LogPrimaryInfo("Debug:", "BPS: getAparAbstract(" + apar + ")", true);
									aparAbstract = msc.getAparAbstract(apar);
									panel.lep.LogPrimaryInfo("Debug:", "BPS: AparAbstract = " + aparAbstract, true);
								} catch (Exception e1) {
									panel.lep.LogException(e1.getMessage(), e1);
								}
							}
							if (aparAbstract != null) {
								tempVector.addElement(aparAbstract);
							} else {
								tempVector.addElement("APAR Abstract not available");
							}
		
							tempVector.addElement("");
							dataVector.addElement(tempVector);
		
						} 
					}
					
					panel.status.updateStatus("", false);
					
					panel.ptfTableModel.setDataVector(dataVector, columnHeadings);
					// setEditableArray is called after setDataVector, so it sees the new rows and
					// columns.
					panel.ptfTableModel.setEditableArray();
					
					TableColumn tempCol = panel.ptfAparTable.getColumn(columnHeadings.elementAt(1));
					JCheckBox testBox = new JCheckBox();
					// The AE APAR column behaves like a radio button. Checking a row clears column
					// 1 on every other row and also ticks that row's include column. Unchecking
					// changes nothing else. The edited row is taken from getSelectedRow.
					testBox.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							new Thread(new Runnable() {
								public void run() {
									boolean boxValue = ((Boolean)panel.ptfAparTable.getValueAt(panel.ptfAparTable.getSelectedRow(), 1)).booleanValue();
						    		if (boxValue) {
							    		for (int rowIndex = 0; rowIndex < panel.ptfAparTable.getRowCount(); rowIndex++) {
							    			if (rowIndex != panel.ptfAparTable.getSelectedRow()) {
										    	boolean testBoxValue = ((Boolean)panel.ptfAparTable.getValueAt(rowIndex, 1)).booleanValue();
										    	if (testBoxValue) {
										    		panel.ptfAparTable.setValueAt(new Boolean(false), rowIndex, 1);
										    	}
										    }
									    }
						    			
						    			//the checkbox that refers to the beast includes it in the apar
						    			panel.ptfAparTable.setValueAt(new Boolean(true), panel.ptfAparTable.getSelectedRow(), 2);
						    		}
								}
							}).start();
			    		}
				    });
					try {
						// Boolean columns without their own editor use a plain checkbox editor.
						// Columns 1 and 2 get custom editors below that override it.
						panel.ptfAparTable.setDefaultEditor(Class.forName("java.lang.Boolean"), new GeneralCellEditor(new JCheckBox()));
					} catch (ClassNotFoundException cnfe) {
						panel.lep.LogException("A class is missing.  Checking a checkbox will require 2 clicks.", cnfe);
					}
					GeneralCellEditor aparCheck = new GeneralCellEditor(testBox);
					tempCol.setCellEditor(aparCheck);
				    
					tempCol = panel.ptfAparTable.getColumn(columnHeadings.elementAt(2));
					testBox = new JCheckBox();
					testBox.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							new Thread(new Runnable() {
								public void run() {
									boolean boxValue = ((Boolean)panel.ptfAparTable.getValueAt(panel.ptfAparTable.getSelectedRow(), 2)).booleanValue();
									Vector dependentApars = panel.checkAparDependencies(
											reportHash, 
											(String)panel.ptfAparTable.getValueAt(panel.ptfAparTable.getSelectedRow(), 0), 
											boxValue);
									for (int i = 0; i < panel.ptfAparTable.getRowCount(); i++) {
										String tableAparName = (String)panel.ptfAparTable.getValueAt(i, 0);
										if (dependentApars.contains(tableAparName)) {
											// Rows already in the required state are dropped from
											// the list, and the others are flipped. The message
											// then names the changed rows plus any dependent APARs
											// not in the table. Example: unchecking A with
											// successors B (already unchecked) and C (checked)
											// unchecks C and names only C.
											if (((Boolean)panel.ptfAparTable.getValueAt(i, 2)).booleanValue() == boxValue) {
										    	dependentApars.removeElement(tableAparName);
											} else {
												panel.ptfAparTable.setValueAt(new Boolean(boxValue), i, 2);
											}
										}
									}
									String aparString = new String();
									for (int i = 0; i < dependentApars.size(); i++) {
										aparString = aparString + dependentApars.elementAt(i) + " ";
									}
									if (boxValue) {
										aparString = "If you include this APAR you must also include these APARS : " + aparString;
									} else {
										aparString = "If you do not include this APAR you must also not include these APARS : " + aparString;
									}
									// No dialog is shown when nothing had to change.
									if (dependentApars.size() > 0) {
										new MBMsgBox("APAR Dependencies", aparString);
									}
								}
							}).start();
			    		}
				    });
					try {
						panel.ptfAparTable.setDefaultEditor(Class.forName("java.lang.Boolean"), new GeneralCellEditor(new JCheckBox()));
					} catch (ClassNotFoundException cnfe) {
						panel.lep.LogException("A class is missing.  Checking a checkbox will require 2 clicks.", cnfe);
					}
					aparCheck = new GeneralCellEditor(testBox);
					tempCol.setCellEditor(aparCheck);
					
					// Resizes the columns to fit the new data, then repaints and invalidates so
					// the rebuilt model is displayed.
					panel.ptfAparTable.sizeColumnsToFit(-1);
					panel.repaint();
					panel.ptfAparTable.invalidate();
					
					//fire off the next thread to retrieve failed ptfs
					panel.retrieveFailedPTFs.doAction(new ActionEvent(this,
										   ActionEvent.ACTION_PERFORMED,
										   "Retrieve Failed PTFs"));
					
				}
			} catch (MBBuildException mbe) {
				panel.lep.LogException(mbe);
			}
		
		}
		/**
		 * Stop the action from running....
		 */
		public void stop() throws MBBuildException {
			if (stopObject != null) {
				stopObject.haltProcess();
			}
		}

	}

	
    /**
     * Retrieve action puts the failed PTF sets into the tree.
     */
    static class RetrieveFailedPTFsAction extends CancelableAction {
            
            Haltable stopObject;
            private final AEPTFPanel panel;
            
            RetrieveFailedPTFsAction(AEPTFPanel panel) {
                    super("Refresh failed ptfs", panel.thisFrame);
	            this.panel = panel;
                    
            }
            /**
             * Builds a tree node for each failed PTF set, holding its APARs and PTFs.
             */
            public void doAction(ActionEvent e) {
            
                    try {
                            panel.getStatus().updateStatus("Getting failed ptfsets.", false);

                            // The result is keyed by name, and several keys can map to the same
                            // FailedPTFSet. handledSets makes sure each set gets only one node.
                            Hashtable allPTFHash = 
                                    panel.setup.GetLibrary(panel.lep).getAllFailedPTFS();

                            DefaultMutableTreeNode top = new DefaultMutableTreeNode("Failed PTF Sets");
                            DefaultTreeModel treeModel = new DefaultTreeModel(top);
                            Enumeration ptfEnum = allPTFHash.keys();
                            Vector handledSets = new Vector();
                            while (ptfEnum.hasMoreElements()) {
                    
                                    String nextPtf = (String)ptfEnum.nextElement();
                                    FailedPTFSet failedSet = (FailedPTFSet)allPTFHash.get(nextPtf);
                                    if (!handledSets.contains(failedSet)) {
                                    
                                            handledSets.addElement(failedSet);
                                    		// Each set node has a child "APARS" holding the set's
                                    		// APAR names, followed by one child per PTF name.
                                    		// valueChanged trims any selection among these back to
                                    		// the set node.
                                    		DefaultMutableTreeNode setNode = 
                                                    new DefaultMutableTreeNode(failedSet.getDefiningAPAR());
                                            // Registers the node object itself as the key, so the
                                            // lookup in getFailedPTFSet only matches nodes from
                                            // this model.
                                            panel.nodeToPTFHash.put(setNode, failedSet);
                                            top.add(setNode);
                                            
                                            DefaultMutableTreeNode aparsInSet = 
                                                    new DefaultMutableTreeNode("APARS");
                                            setNode.add(aparsInSet);
                                            
                                            Vector aparVector = failedSet.getPTFAPARs();
                                            for (int aparIndex = 0; aparIndex < aparVector.size(); aparIndex++) {
                                            
                                                    aparInfo oneApar = (aparInfo)aparVector.elementAt(aparIndex);
                                                    DefaultMutableTreeNode oneAparNode = 
                                                            new DefaultMutableTreeNode(oneApar.getName());
                                                    aparsInSet.add(oneAparNode);
                                            
                                            }
                                            
                                            Iterator ptfInfoIterator = failedSet.getPtfList().iterator();
                                            while (ptfInfoIterator.hasNext()) {
                                    
                                                    MBPTFInfo oneInfo = (MBPTFInfo)ptfInfoIterator.next();
	                                                DefaultMutableTreeNode onePTF = 
	                                                    new DefaultMutableTreeNode(oneInfo.getPTFName());
	                                            setNode.add(onePTF);
                                    
                                            }
                                            
                                    }
	                                    
                            }
                            
                            // Replacing the whole model drops any earlier selection. The user must
                            // pick a set again after a refresh.
                            panel.failedPTFTree.setModel(treeModel);
                            
                            panel.getStatus().updateStatus("Refresh complete.", false);
                    
                            panel.repaint();
                            
                    } catch (MBBuildException mbe) {
                    
                            panel.lep.LogException(mbe);
                            
                    } 
            
            }
            /**
             * Stop the action from running....
             */
            public void stop() throws MBBuildException {
                    if (stopObject != null) {
                            stopObject.haltProcess();
                    }
            }

    }

}
