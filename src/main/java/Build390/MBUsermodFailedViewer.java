/*
 * Shows the results of a usermod build as a tree inside an internal frame. initiateTree reads the
 * build's usermod table, track relations and unbuilt tracks, then fills three branches: missing
 * pre or co reqs, failed usermod builds and completed usermod builds. addUsermodNode adds each
 * usermod's details and records every BuildID leaf in buildIDToBuildObjectMap. The View Build menu
 * item and the right-click popup look builds up in that map. The tree is rebuilt and expanded when
 * the frame is constructed and again each time it is shown.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.UsermodSingle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

// USERMOD VIEWER PANEL
public class MBUsermodFailedViewer extends MBInternalFrame {
	private MBGUI gui_;

	private MBUMBuild build; // build this viewer is for
	private TreeSelectionModel selModel;

	protected JPanel centerPanel = new MBInsetPanel(new BorderLayout(), 2, 5,
			2, 5);

	private Hashtable nodeHash;

	// hash of usermods --> usermod Hash
	private Hashtable usermodHash = null;

	// Placeholders for tracks
	private Vector builtTracks = new Vector();

	/**
	 * Replaced on each initiateTree by the build's unbuilt-track list; it decides which member and
	 * prereq leaves are labelled as missing reqs.
	 */
	private Vector presentUnbuiltTracks = new Vector();

	/**
	 * Gets the member tracks of every usermod whose hash has a FAILURE entry; builtTracks gets the
	 * members of the rest.
	 */
	private Vector failedBuildTracks = new Vector();

	private JButton btHelp = new JButton("Help");

	private JMenuItem btExpand = new JMenuItem("Expand");

	private JMenuItem btViewBuild = new JMenuItem("View Build");

	JTree tree;

	/**
	 * Placeholder root only; initiateTree swaps in a new "Usermods" root and model.
	 */
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode("");

	/**
	 * The popup listener currently on the tree, kept so addUsermodNode can remove it before adding
	 * a new one, leaving at most one attached.
	 */
	private MouseAdapter treePopupListener;

	protected DefaultTreeModel treeModel;

	/**
	 * Keys are BuildID leaf node instances and values are their MBBuild objects;
	 * DefaultMutableTreeNode keeps identity equality, so lookups must pass the same node object
	 * that was stored.
	 */
	Map buildIDToBuildObjectMap = new HashMap();

	private TreeData data;

	private ImageIcon icon;

	/**
	 * Wires the menu items and Help button, creates an empty tree, then calls initiateTree and
	 * expandTree so the frame opens populated and fully expanded.
	 */
	public MBUsermodFailedViewer(MBUMBuild tempBuild, LogEventProcessor lep)
			throws MBBuildException {
		super("Usermod build results viewer", true, lep);
		build = tempBuild;

		setForeground(MBGuiConstants.ColorRegularText);
		setBackground(MBGuiConstants.ColorGeneralBackground);

		btExpand.addActionListener(new MBCancelableActionListener(thisFrame) {
			public void doAction(ActionEvent evt) {
				expandTree();
			}
		});
		
		btViewBuild.addActionListener(new MBCancelableActionListener(thisFrame) {
			public void doAction(ActionEvent evt) {
                try {
                    // Only BuildID leaves are map keys, so any other selected node gives null
                    // here.
                    MBBuild tempDBuild = (MBBuild) buildIDToBuildObjectMap.get(tree.getLastSelectedPathComponent());
                    if (tempDBuild != null) {
                        tempDBuild.viewBuild(thisFrame);
                    }
                    else {
                        // Reached when the selected leaf has no map entry.
                        lep.LogException("Build has been removed", new Exception());
                    }
                }
                catch (MBBuildException mbe) {
                    lep.LogException(mbe);
                }				
			}
		});
		
		btHelp.setForeground(MBGuiConstants.ColorHelpButton);
		btHelp.addActionListener(new MBCancelableActionListener(thisFrame) {
			public void doAction(ActionEvent evt) {
				MBUtilities.ShowHelp("HDRUSERMOD",
						"chapter8_usermods_option_UsermodFailedViewer");
			}
		});

		JMenu viewMenu = new JMenu("View");
		getJMenuBar().add(viewMenu);
		viewMenu.add(btExpand);
		viewMenu.add(btViewBuild);
		
		getContentPane().add("Center", centerPanel);

		Vector actionButtons = new Vector();

		addButtonPanel(btHelp, actionButtons);
		
		// Stays disabled until the selection listener sees a node whose parent is labelled
		// "BuildID".
		btViewBuild.setEnabled(false);
		
		treeModel = new DefaultTreeModel(top);
		tree = new JTree(treeModel);
		// A row height of zero makes the tree ask the renderer for each row's height.
		tree.setRowHeight(0);

		DefaultTreeCellRenderer tempRend = (DefaultTreeCellRenderer) tree
				.getCellRenderer();
		tempRend.setBackground(tree.getBackground());
		JScrollPane sp = new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		sp.getViewport().add(tree);

		centerPanel.add("Center", sp);

		// initiateTree later makes the root visible again.
		tree.setRootVisible(false);
		selModel = tree.getSelectionModel();
		selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				btViewBuild.setEnabled(false);
				
				TreePath tempPath = e.getNewLeadSelectionPath();
				if (tempPath != null) {
					Object[] pathObjects = tempPath.getPath();
					// Needs at least two path elements so a parent exists; e.g. path [Usermods,
					// Failed Usermod Builds, UM1, BuildID, 1234] has parent "BuildID", so View
					// Build is enabled.
					if (pathObjects.length > 1) {
						String parent = pathObjects[pathObjects.length-2].toString();
						if (parent.equals("BuildID")) {
							btViewBuild.setEnabled(true);
						}
					}
				}
			}
		});

		// initiateTree must run before expandTree, since expandTree only walks rows that already
		// exist.
		initiateTree();
		expandTree();

	}

	/**
	 * Rebuilds the whole model from the build: first it sorts usermod member tracks into built or
	 * failed, then it adds the three top-level branches in order.
	 */
	private void initiateTree() {
		lep.LogSecondaryInfo("Debug", "MBUsermodFailedViewer:initiate:Entry");
		setPreferredSize(new Dimension(350, 350));
		// Each value is a Hashtable with keys such as NODE, FAILURE, NAME, STAGE and BADBUILD or
		// GOODBUILD.
		usermodHash = build.getUsermodHash();
		top = new DefaultMutableTreeNode("Usermods");
		treeModel = new DefaultTreeModel(top);
		tree.setModel(treeModel);
		tree.setRootVisible(true);
		Hashtable reqHash = build.getTrackRelations();
		presentUnbuiltTracks = build.getUnbuiltTracks();

		Enumeration vals = usermodHash.elements();
		while (vals.hasMoreElements()) {
			Hashtable currUM = (Hashtable) vals.nextElement();
			MBLevelGraphNode tempNode = (MBLevelGraphNode) currUM.get("NODE");
			Set tracks = tempNode.getMembers();
			// A usermod counts as failed whenever a FAILURE entry is present, whatever its value.
			if (currUM.get("FAILURE") == null) {
				builtTracks.addAll(tracks);
			} else {
				failedBuildTracks.addAll(tracks);
			}

		}

		// add the missing reqs tree branch
		DefaultMutableTreeNode missingReqsNode = new DefaultMutableTreeNode(
				"Missing Pre or Co reqs");
		top.add(missingReqsNode);

		// Holds tracks already listed, so a track covered by an earlier temp usermod starts no new
		// one; e.g. unbuilt tracks [A, B] where A's node has members {A, B} give only "Temp
		// Usermod 1" listing A and B.
		Vector tempDone = new Vector();
		int tempNumber = 1;
		for (int i = 0; i < presentUnbuiltTracks.size(); i++) {
			String currTrack = (String) presentUnbuiltTracks.elementAt(i);
			if (!tempDone.contains(currTrack)) {
				// Each unbuilt track needs an entry in reqHash; without one tempReqNode is null
				// and getMembers throws NullPointerException.
				MBLevelGraphNode tempReqNode = (MBLevelGraphNode) reqHash
						.get(currTrack);
				DefaultMutableTreeNode usermodNode = new DefaultMutableTreeNode(
						"Temp Usermod " + (tempNumber++));
				missingReqsNode.add(usermodNode);

				DefaultMutableTreeNode membersNode = new DefaultMutableTreeNode(
						"Members");
				usermodNode.add(membersNode);
				Set tracks = tempReqNode.getMembers();
				Iterator trackIterator = tracks.iterator();
				while (trackIterator.hasNext()) {
					Object currentTrack = trackIterator.next();
					if (presentUnbuiltTracks.contains(currentTrack)) {
						DefaultMutableTreeNode memberLeaf = new DefaultMutableTreeNode(
								currentTrack);
						membersNode.add(memberLeaf);
						tempDone.addElement(currentTrack);
					} else {
						DefaultMutableTreeNode memberLeaf = new DefaultMutableTreeNode(
								currentTrack + " Not in staging level");
						membersNode.add(memberLeaf);
						tempDone.addElement(currentTrack);
					}
				}

				DefaultMutableTreeNode prereqsNode = new DefaultMutableTreeNode(
						"Prereqs");
				usermodNode.add(prereqsNode);
				// Prereq labels are chosen in this order: still unbuilt, built, failed, and
				// otherwise not in the staging level.
				tracks = tempReqNode.getPrereqs();
				Iterator trackIterator1 = tracks.iterator();
				while (trackIterator1.hasNext()) {
					Object currentTrack = trackIterator1.next();
					if (presentUnbuiltTracks.contains(currentTrack)) {
						DefaultMutableTreeNode prereqsLeaf = new DefaultMutableTreeNode(
								currentTrack + " Missing Reqs");
						prereqsNode.add(prereqsLeaf);
					} else if (builtTracks.contains(currentTrack)) {
						DefaultMutableTreeNode prereqsLeaf = new DefaultMutableTreeNode(
								currentTrack + " Built");
						prereqsNode.add(prereqsLeaf);
					} else if (failedBuildTracks.contains(currentTrack)) {
						DefaultMutableTreeNode prereqsLeaf = new DefaultMutableTreeNode(
								currentTrack + " Failed");
						prereqsNode.add(prereqsLeaf);
					} else {
						DefaultMutableTreeNode prereqsLeaf = new DefaultMutableTreeNode(
								currentTrack + " Not in staging level");
						prereqsNode.add(prereqsLeaf);
					}
				}
			}
		}

		// Append the Failed Builds Node
		DefaultMutableTreeNode failuresNode = new DefaultMutableTreeNode(
				"Failed Usermod Builds");
		top.add(failuresNode);

		// Append the Completed Builds Node
		DefaultMutableTreeNode successNode = new DefaultMutableTreeNode(
				"Completed Usermod Builds");
		top.add(successNode);

		// Add the nodes from the List of Usermods (and their
		// related builds/successes/failures).
		Enumeration keys = usermodHash.keys();
		while (keys.hasMoreElements()) {
			String currentName = (String) keys.nextElement();

			Hashtable currentHash = (Hashtable) usermodHash.get(currentName);
			if (currentHash.get("FAILURE") != null) {
				addUsermodNode(currentName, failuresNode, currentHash);
			} else {
				addUsermodNode(currentName, successNode, currentHash);
			}
		}
	}

	/**
	 * Adds one usermod subtree under parentNode with its stage, merge status, delta driver,
	 * optional BuildID, members, optional packaged results and prereqs, then replaces the tree's
	 * popup listener.
	 */
	private void addUsermodNode(String currUsermod,
			DefaultMutableTreeNode parentNode, Hashtable currHash) {
		String officialName = (String) currHash.get("NAME");
		MBLevelGraphNode tempReqNode = (MBLevelGraphNode) currHash.get("NODE");
		// A failed build object is used first; GOODBUILD is read only when BADBUILD is absent.
		MBBuild usermodBuild = (MBBuild) currHash.get("BADBUILD");
		List usermodStagingResults = currHash
				.containsKey("PACKAGED_RESULTS") ? (List) currHash
				.get("PACKAGED_RESULTS") : null;

		if (usermodBuild == null) {
			usermodBuild = (MBBuild) currHash.get("GOODBUILD");
		}

		DefaultMutableTreeNode usermodNode = new DefaultMutableTreeNode(
				currUsermod);
		parentNode.add(usermodNode);

		DefaultMutableTreeNode stageNode = new DefaultMutableTreeNode(
				"Build stage");
		usermodNode.add(stageNode);
		String stage = (String) currHash.get("STAGE");
		DefaultMutableTreeNode actualStageNode = new DefaultMutableTreeNode(
				stage);
		stageNode.add(actualStageNode);

		DefaultMutableTreeNode mergeNode = new DefaultMutableTreeNode(
				"Merge Status");
		usermodNode.add(mergeNode);
		// No MERGE_STATUS entry shows "Not executed"; otherwise the Boolean picks "Successful" or
		// "Failed".
		String mergeStatus = currHash.get("MERGE_STATUS") != null ? (((Boolean) currHash
				.get("MERGE_STATUS")).booleanValue() ? "Successful" : "Failed")
				: "Not executed";
		DefaultMutableTreeNode mergeStatusNode = new DefaultMutableTreeNode(
				mergeStatus);
		mergeNode.add(mergeStatusNode);
		DefaultMutableTreeNode officialNameNode = new DefaultMutableTreeNode(
				"Delta driver");
		usermodNode.add(officialNameNode);
		DefaultMutableTreeNode nameNode = new DefaultMutableTreeNode(
				officialName);
		officialNameNode.add(nameNode);

		// The BuildID branch exists only when a build object was found, and its single leaf is the
		// key the View Build actions look up.
		if (usermodBuild != null) {
			DefaultMutableTreeNode buildNode = new DefaultMutableTreeNode(
					"BuildID");
			usermodNode.add(buildNode);
			DefaultMutableTreeNode buildLeaf = new DefaultMutableTreeNode(
					usermodBuild.get_buildid());
			buildNode.add(buildLeaf);
			buildIDToBuildObjectMap.put(buildLeaf, usermodBuild);
		}

		DefaultMutableTreeNode membersNode = new DefaultMutableTreeNode(
				"Members");
		usermodNode.add(membersNode);

		if (usermodStagingResults != null) {
			DefaultMutableTreeNode shippedUsermodsNode = new DefaultMutableTreeNode(
					"Packaged Usermods");
			usermodNode.add(shippedUsermodsNode);

			for (Iterator iter = usermodStagingResults.iterator(); iter
					.hasNext();) {
				UsermodSingle.UsermodStagingResult result = (UsermodSingle.UsermodStagingResult) iter
						.next();
				DefaultMutableTreeNode resultNode = new DefaultMutableTreeNode(
						result.getPackagedName()
								+ "[FMID="
								+ result.getFMID()
								+ (result.getRC() > 4 ? ", failed.]"
										: " successful.]"));
				shippedUsermodsNode.add(resultNode);
			}
		}

		Set tracks = tempReqNode.getMembers();
		Iterator trackIterator = tracks.iterator();
		while (trackIterator.hasNext()) {
			membersNode
					.add(new DefaultMutableTreeNode(trackIterator.next()));
		}

		DefaultMutableTreeNode prereqsNode = new DefaultMutableTreeNode(
				"Prereqs");
		usermodNode.add(prereqsNode);
		tracks = tempReqNode.getPrereqs();
		Iterator trackIterator1 = tracks.iterator();
		while (trackIterator1.hasNext()) {
			prereqsNode.add(new DefaultMutableTreeNode(trackIterator1.next()));
		}
		
		// Runs once per usermod, so each call drops the previous listener and the last one added
		// is the only one left.
		tree.removeMouseListener(treePopupListener);
		tree.addMouseListener(treePopupListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// if right mouse button clicked
				if (SwingUtilities.isRightMouseButton(e)) {
					int selRow = tree.getRowForLocation(e.getX(), e.getY());
					TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
					String buildidTitle = "";
					if (selPath != null) {
						buildidTitle = ((DefaultMutableTreeNode) selPath
								.getLastPathComponent()).getUserObject()
								.toString();
					}

					// selRow is -1 when the click is not on a row; the popup appears only over a
					// node labelled BuildID, compared in upper case.
					if ((selRow != -1)
							&& buildidTitle.toUpperCase().equals("BUILDID")) {
						DefaultMutableTreeNode buildNode = (DefaultMutableTreeNode) selPath
								.getLastPathComponent();
						if (buildNode.getChildCount() > 0) {
							// The build-id leaf is the BuildID node's first and only child, and it
							// is the map key.
							final DefaultMutableTreeNode idNode = (DefaultMutableTreeNode)buildNode.getChildAt(0);
							
							JPopupMenu menu = new JPopupMenu("View");
							JMenuItem view = new JMenuItem("View Build");
							view.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									 try {
									        idNode.getUserObject()
									        .toString();
									        MBBuild tempDBuild = (MBBuild) buildIDToBuildObjectMap
									        .get(idNode);

									        // Only MBDBuild instances are opened; any other build
									        // type found here does nothing.
									        if (tempDBuild instanceof MBDBuild) {
									        		((MBDBuild) tempDBuild)
									            .viewBuild(thisFrame);
									        }

									    } catch (MBBuildException mbe) {
									        mbe.printStackTrace();
									    }

								}
							});
							menu.add(view);
							menu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}
			
		});
	}

	/**
	 * Showing the frame clears the selection and rebuilds and expands the tree, so it reflects the
	 * build's current tables; hiding skips the rebuild.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			for (int x=0;x<tree.getRowCount();x++) {
				tree.removeSelectionRow(x);
			}
			initiateTree();
			expandTree();
		}

		super.setVisible(visible);
	}

	// expand all the nodes in the tree.
	final void expandTree() {			
		// getRowCount grows as rows expand, so the loop also reaches newly visible descendants and
		// ends with every node expanded.
		for (int x=0;x<tree.getRowCount();x++) {
			tree.expandRow(x);
		}
	}
}
