/*
 * Presents an internal frame where the user picks which APARs of a release go into a PTF
 * definition, then hands the picks to MultiplePTFFrame.runPTFDefine. The constructor builds the
 * table and buttons, then queues the View > Refresh action. Its ViewRefreshAction fetches the
 * unPTFed PDT report, parses it, and fills ptfTableModel with one row per APAR that has a defect
 * name: name, include flag, abstract and a blank supercedes cell. Toggling an include checkbox
 * runs checkAparDependencies over the parsed report to switch dependent rows as well, then calls
 * enableButton. OK reads the checked rows through setBuildParms.
 */
package Build390;

import Build390.Process.PDTReport;
import Build390.UserInterface.Graphic.Widgets.CancelableAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class MBPTFDefine extends MBInternalFrame 
{
	/*****************************************************************************/

	private String className = new String("MBPTFDefine");
	private MBSetup setup_;
	/**
	 * Release handed to PDTReport on every refresh.
	 */
	private String PDTRelease = null;
	/**
	 * Replaced from the parsed report on each refresh.
	 */
	private String PDTName = null;
	/**
	 * Chooses the frame title and is passed on to runPTFDefine.
	 */
	private boolean bundledPTFBuild = true;
	private boolean stopped = false;

	/**
	 * Shared by ptfAparTable; each refresh replaces its data and columns wholesale. The column
	 * indexes 0 to 3 read elsewhere (name, include flag, abstract, supercedes) therefore depend on
	 * the heading order built in the refresh.
	 */
	private MBPTFTableModel ptfTableModel = new MBPTFTableModel();
	JTable ptfAparTable = new JTable(ptfTableModel);


	private JLabel 
		Label0 = new JLabel("Select APAR(s)"),
		supInstruction = new JLabel("Enter force supercedes in a comma "+
		"separated list.");


	// Controls
	private JButton bSubmit;
	private JButton bHelp;
	protected JPanel centerPanel = new MBInsetPanel(new BorderLayout(),10,10,10,10);
	/**
	 * Null when MBClient.fakeService is set; otherwise fetched from setup_ on each refresh.
	 */
	private MBServiceClient msc;
	private Vector aparNames = new Vector();


	public MBPTFDefine(MBSetup tempSetup, String tempRel, boolean tempBundled) 
	throws MBBuildException
	{
		super("PTF Definition", true, null);

		if (tempBundled) // is the PTF being built attached to a discrete build?
			title = "PTF Definition - Bundled";
		else
			title = "PTF Definition - Unbundled";

		setTitle(title);

		setup_ = tempSetup; 
		PDTRelease = tempRel;
		bundledPTFBuild = tempBundled;

		lep.LogSecondaryInfo("Debug",className+":Entry");

		Box labelPanel = Box.createVerticalBox();
		labelPanel.add(supInstruction);
		labelPanel.add(Label0);
		centerPanel.add("North", labelPanel);

		JScrollPane jsp = new JScrollPane(ptfAparTable);
		Dimension dm = jsp.getPreferredSize();
		// Halves the default scroll pane height so the table asks for a shorter viewport.
		dm.height /= 2;
		jsp.setPreferredSize(dm);

		centerPanel.add("Center", jsp);

		ptfAparTable.setColumnSelectionAllowed(false);
		ptfAparTable.setRowSelectionAllowed(false);
		ptfAparTable.setCellSelectionEnabled(false);

		getContentPane().add("Center", centerPanel);

		bSubmit = new JButton("OK");
		bHelp = new JButton("Help");

		// Set Colors
		setForeground(MBGuiConstants.ColorRegularText);

		setBackground(MBGuiConstants.ColorGeneralBackground);

		bHelp.setForeground(MBGuiConstants.ColorHelpButton);

		bSubmit.setForeground(MBGuiConstants.ColorActionButton);

		// OK stays disabled until enableButton finds a checked include flag.
		bSubmit.setEnabled(false);

		Vector actionButtons = new Vector();
		actionButtons.addElement(bSubmit);

		addButtonPanel(bHelp, actionButtons);

		// Build errors from bSubmit_Action are logged here rather than thrown out of the listener.
		bSubmit.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt)
			{
				try {bSubmit_Action(evt);}
				catch (MBBuildException mbe) {lep.LogException(mbe.getMessage(), mbe);}
			}
		});


		bHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				MBUtilities.ShowHelp("HDRPTF",
				"chapter8_ptf_builds_PTFDefine");
			}
		});

		viewRefresh = new ViewRefreshAction(this);
		JMenu viewMenu = new JMenu("View");
		getJMenuBar().add(viewMenu);
		viewMenu.add(viewRefresh);


		addButtonPanel(null, actionButtons);

		// Refresh is queued on the event thread instead of called inline, so the first load goes
		// through the same action as the View menu item.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					viewRefresh.actionPerformed(new ActionEvent(thisFrame, 0, "viewRefresh"));
				}
			}
		);

		setVisible(true);

	}

	/*****************************************************************************/
	final Vector checkAparDependencies(final Hashtable dependencyHash, String aparChanged, final boolean wasSelected,
		Vector dependentApars)
	{
		// Collects, depth first, every APAR reachable from aparChanged: predecessors when it was
		// just selected, successors when it was deselected. The shared vector both gathers the
		// result and blocks revisits, so cycles end. Example: if A's node lists predecessor B and
		// B's lists C, selecting A returns [B, C]. An APAR with no node in the hash adds nothing.
		if (dependentApars ==null)
			dependentApars = new Vector();

		MBDependencyNode tempNode = (MBDependencyNode) dependencyHash.get(aparChanged);
		if (tempNode != null)
		{
			// what about adding/removing this apar
			if (wasSelected)
			{                                    
				Vector tempPred = tempNode.getPredecessors();

				for (int i=0; i<tempPred.size(); i++)
				{
					String onePred = (String) tempPred.elementAt(i);
					if ( !dependentApars.contains(onePred))
					{
						dependentApars.addElement(onePred);
						// The same vector is passed down, so deeper calls see names already
						// collected.
						checkAparDependencies(dependencyHash, onePred, wasSelected, dependentApars );
					}
				}
			}
			else
			{
				Vector tempSucc = tempNode.getSuccessors();

				for (int i=0; i<tempSucc.size(); i++)
				{
					String oneSucc = (String) tempSucc.elementAt(i);
					if ( !dependentApars.contains(oneSucc))
					{
						dependentApars.addElement(oneSucc);
						checkAparDependencies(dependencyHash, oneSucc, wasSelected, dependentApars );
					}
				}
			}
		}

		return dependentApars;
	}


	/*****************************************************************************/
	void bSubmit_Action(ActionEvent event) throws MBBuildException
	{
		lep.LogSecondaryInfo("Debug",className+":bSubmit_Action:Entry");

		// Proceeds only when the table reports a selected row; otherwise the status line asks for
		// one and the frame stays open.
		if (ptfAparTable.getSelectedRow() > -1)
		{
			lep.LogSecondaryInfo(className, ":bSubmit_Action");

			try
			{
				// Under Swing, editCellAt first stops any open editor, so a supercedes value still
				// being typed reaches the model before setBuildParms reads it. The frame is
				// disposed before the define runs.
				ptfAparTable.editCellAt(0, 0);
				dispose();

				// Call the new PTF definition routine;
				MultiplePTFFrame displayFrame = new MultiplePTFFrame();
				Set tempSet = setBuildParms();
				displayFrame.runPTFDefine( tempSet, setup_, bundledPTFBuild, false, null, null);// no construct PTF
			}
			catch (MBBuildException e) { lep.LogException(e); }
		}
		else
		{
			status.updateStatus("You must first select an APAR",false);
		}
	}

	/*****************************************************************************/
	private Set setBuildParms() throws MBBuildException
	{
		// Makes one aparInfo per row whose column 1 flag is true, from column 0 (name), column 2
		// (abstract) and column 3 (supercedes). A supercedes cell that is blank after trimming,
		// such as "  ", becomes null. The set is empty when no row is checked.
		Set aparInfoSet = new HashSet();

		for (int i=0; i<ptfAparTable.getRowCount(); i++)
		{
			String tableAparName = (String) ptfAparTable.getValueAt(i, 0);

			if (((Boolean)ptfAparTable.getValueAt(i, 1)).booleanValue())
			{
				String tempSup = (String) ptfAparTable.getValueAt(i, 3);
				if (tempSup.trim().length() < 1)
				{
					tempSup = null;
				}

				aparInfo oneApar = new aparInfo( tableAparName, (String)ptfAparTable.getValueAt(i, 2), tempSup);

				aparInfoSet.add( oneApar);
				lep.LogSecondaryInfo("Apar detail", "APAR " + tableAparName +  "  ABSTRACT "+
					ptfAparTable.getValueAt(i, 2).toString());
			}
		}

		return aparInfoSet;
	}

	/*****************************************************************************/

	public void stop() throws MBBuildException  {stopped = true;}

	/*****************************************************************************/
	final void enableButton() {
		// With no rows the button keeps its state. Otherwise OK is disabled for each unchecked row
		// until a checked one is met, which enables it and returns. Flags false, true leave it
		// enabled; all false leave it disabled.
		if ( ptfAparTable.getModel().getRowCount() > 0 ) {
			for(int i = 0; i < ptfAparTable.getModel().getRowCount(); i++) {
				final boolean isRowSelected = (Boolean)ptfAparTable.getModel().getValueAt(i,1);
				if (isRowSelected) {
					bSubmit.setEnabled(true);
					return;
				}
				else
				{
					bSubmit.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Reloads the table from the PDT report. doAction does the work, and postAction afterwards
	 * refocuses the table and tells the model that all of its data changed.
	 */
	static class ViewRefreshAction extends CancelableAction 
	{
		final MBPTFDefine owner;

		ViewRefreshAction(MBPTFDefine owner) {
			super("Refresh",owner.thisFrame);
			this.owner = owner;
		}

		public void doAction(ActionEvent evt) {
			try {
				// Asks for the unPTFed report, runs it, and parses the resulting print file.
				PDTReport pdtReportGetter = new PDTReport(owner.setup_, owner.PDTRelease, owner.lep, owner.status);
				pdtReportGetter.setUnPTFedReport();

				pdtReportGetter.externalRun();

				File pdtFile = pdtReportGetter.getPrintFile();

				MBPDTReportParser pdtReport = new MBPDTReportParser(pdtFile);

				// The checkbox listener below captures reportHash and passes it to
				// checkAparDependencies, which looks APAR names up in it as dependency nodes. The
				// ALLAPARS entry supplies the names for the rows.
				final Hashtable reportHash = pdtReport.getParsedReport();

				owner.PDTName = pdtReport.getPdtName();

				Vector aparNames = 
					(Vector)reportHash.get(MBPDTReportParser.ALLAPARS);

				// This heading order fixes the column indexes 0 to 3 used throughout the class.
				Vector columnHeadings = new Vector();

				columnHeadings.addElement("APAR name");

				columnHeadings.addElement("Include in PTF");

				columnHeadings.addElement("Abstract");

				columnHeadings.addElement("Supercedes");

				owner.status.updateStatus("Lookup Service390 RMI Server",false);

				// In fake mode there is no client: each defect name is the APAR followed by
				// "Real", and abstracts are not fetched because msc stays null.
				if(MBClient.fakeService) {
					owner.msc=null;
				}
				else {
					owner.msc=owner.setup_.getServiceClient();

				}

				Vector dataVector = new Vector();
				String apar = null;
				for (int i=0; i<aparNames.size(); i++)
				{
					Vector tempVector = new Vector();

					apar=aparNames.elementAt(i).toString();

					String defectNameforApar=null;
					if(MBClient.fakeService)
						defectNameforApar=apar+"Real";
					else {
						defectNameforApar=owner.msc.getDefectNameForApar(apar);
						owner.lep.LogPrimaryInfo("Debug:","BPS: getDefectNameForApar("+apar+
							") = "+defectNameforApar, true);
					}

					// An APAR whose defect name is null or empty gets no row at all.
					if(defectNameforApar != null && defectNameforApar.length() > 0) {
						tempVector.addElement(apar);

						// Include-in-PTF flag; only addressed by its column index.
						tempVector.addElement(new Boolean(false));

						String aparAbstract=null;
						if(owner.msc != null) {
							owner.status.updateStatus("Getting APAR Abstract from RMI Server",false);
							// A failed abstract lookup is only logged, and the row still gets the
							// placeholder text.
							try {
								owner.lep.LogPrimaryInfo("Debug:","BPS: getAparAbstract("+apar+")", true);
								aparAbstract = owner.msc.getAparAbstract(apar);
								owner.lep.LogPrimaryInfo("Debug:","BPS: AparAbstract = "+aparAbstract, true);
							}
							catch (Exception e) {
								owner.lep.LogException(e.getMessage(), e);
							}
						}
						if(aparAbstract != null) {
							tempVector.addElement(aparAbstract);
						}
						else {
							tempVector.addElement("APAR Abstract not available");
						}

						// This is supercedes and has a magic number for index.
						tempVector.addElement("");

						dataVector.addElement(tempVector);
					}
				}
				owner.status.updateStatus("",false);

				// Replaces rows and headings together, so the include column is looked up again by
				// its heading right after.
				owner.ptfTableModel.setDataVector(dataVector, columnHeadings);
				owner.ptfTableModel.setEditableArray();

				final TableColumn tempCol = 
					owner.ptfAparTable.getColumn(columnHeadings.elementAt(1));

				// Serves as the editor for the include column; its listener drives the dependency
				// updates.
				final JCheckBox testBox = new JCheckBox();
				testBox.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent evt)
							{
								// Dependency handling is queued on the event thread so that it runs
								// after the checkbox click has committed its edit to the table.
								SwingUtilities.invokeLater(
									new Runnable()
									{
										public void run()
										{
											// get the APAR name being clicked
											// determine if turning on or off
											
											boolean boxValue = 
												((Boolean)owner.ptfAparTable.
												getValueAt(owner.ptfAparTable.getSelectedRow(), 1)).booleanValue(); 

											// determine the dependencies
											Vector dependentApars = 
												owner.checkAparDependencies(reportHash, (String) owner.ptfAparTable.
												getValueAt(owner.ptfAparTable.getSelectedRow(), 0), boxValue, null);

											// now go through dependencies
											// check to see which to change (can set only once)
											// must check to see successors or predecessors depending
											// on box value
											// if turning on, must turn on predecessors
											// if turning off, must turn off successors
											for (int i=0; i<owner.ptfAparTable.getRowCount(); i++)
											{
												String tableAparName = (String) owner.ptfAparTable.getValueAt(i, 0);
												// Only rows whose names were collected as dependents
												// are touched.
												if (dependentApars.contains(tableAparName))
												{

													// Rows already at the target value are dropped from
													// the list, so the message names only rows that
													// changed. Selecting A with predecessors B
													// (unchecked) and C (checked) checks B and reports
													// only B.
													if (((Boolean) owner.ptfAparTable.getValueAt(i, 1)).booleanValue() ==
														boxValue)
														// note that it is already turned on or off
														// remove from set
														dependentApars.removeElement(tableAparName);
													else
													{  // it is different; turn on or off
														owner.ptfAparTable.setValueAt(new Boolean(boxValue), i, 1);
													}

												}
											}

											// check for successors or predecessors that need to be turned off or on
											String aparString = new String();
											for (int i=0; i<dependentApars.size(); i++)
											{
												aparString += dependentApars.elementAt(i) + " ";
											}

											if (boxValue)
											{
												// put out message that there are predecessors
												aparString = "If you include this APAR you must also include these APARS : " +
													aparString;
											}
											else
												// put up a message box for succesors
												aparString = "If you do not include this APAR you must also not include " +
													"these APARS : " + aparString;

											// No message box when nothing had to change.
											if (dependentApars.size() > 0)
											{
												new MBMsgBox("APAR Dependencies",aparString);
											}

											// Recomputes the OK state after the flags changed.
											owner.enableButton();

										}
									}
								);
							}
						}
					);
				try {
					// Default Boolean editor for the table; the logged text says that without it a
					// check needs two clicks.
					owner.ptfAparTable.setDefaultEditor(
							Class.forName("java.lang.Boolean"),
							new GeneralCellEditor(new JCheckBox()));
				}
				catch(ClassNotFoundException cnfe) {
					owner.lep.LogException(
							"A class is missing.  Checking a checkbox will require "+
							"2 clicks.",cnfe);
				}

				// In a later event, the include column gets the listener-carrying editor, which
				// overrides the default Boolean editor for that column, and the columns are
				// resized to fit.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						GeneralCellEditor aparCheck =
							new GeneralCellEditor(testBox);

						tempCol.setCellEditor(aparCheck);

						owner.ptfAparTable.sizeColumnsToFit(-1);
						owner.repaint();
					}
				});



			}
			catch (java.io.IOException fnfe) {
				owner.lep.LogException(fnfe.getMessage(), fnfe);
			}
			catch (MBBuildException mbe) {
				owner.lep.LogException(mbe);
			}

		}
		/**
		 * Runs after doAction to put focus back on the table and redraw it from the refreshed
		 * model.
		 */
		public void postAction() {

			owner.ptfAparTable.requestFocusInWindow();
			((AbstractTableModel)owner.ptfAparTable.getModel()).fireTableDataChanged();

		}
		public void stop() throws MBBuildException {}
	}
	private ViewRefreshAction viewRefresh;

}

/***********************************************************************************/
