/*
 * Provides the internal frame where a user reviews and runs a usermod build for a staging level or
 * a single track. The constructor lays out three titled panels, wires the menu items and buttons,
 * fills the fields through loadNewBuild, shows the frame, and then freezes the staging level and
 * fills the track list. The shared MBUMBuild in build is the hub of the page. setBuildArgs copies
 * the form into it before a build or a save. Track changes run CMVC steps through a
 * ProcessWrapperForSingleStep and always end with loadTracksIntoLevel, which rebuilds
 * tracksListModel. dispose unfreezes the level on a background thread.
 */
package Build390;

import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.CreateListOfTracksInBuild;
import Build390.Process.Steps.ListUnassignedTracksInCMVC;
import Build390.Process.Steps.ManipulateTracksInCMVC;
import Build390.Process.UsermodGeneral;
import Build390.Process.Management.Haltable;
import Build390.Test.TestNotifyListener;
import Build390.UserInterface.Graphic.Widgets.CancelableAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements the build-type window and saveable-frame contracts; saveNeeded reports needToSave,
 * which the Logic dialog sets and Save or a successful build clears.
 */
public class MBUsermodBuildPage extends MBInternalFrame implements MBBuildTypeWindow, MBSaveableFrame {
	/**
	 * Authorization type handed to every ManipulateTracksInCMVC step, for both adding tracks to
	 * the staging level and removing them from it.
	 */
	private final static String AUTHORIZATIONTYPE = "S390Usermod";

	private MBGUI gui_;
	/**
	 * The build this page edits and runs; loadNewBuild reassigns it, and every listener reads it
	 * through MBUsermodBuildPage.this.build at the time it fires.
	 */
	MBUMBuild build;

	/**
	 * The only action button placed in the button panel; after each run, the build listener's
	 * postAction decides whether it stays enabled.
	 */
	JButton btBuild  = new JButton("Build");
	private JMenuItem btSave  = new JMenuItem("Save");
	private JMenuItem btOptions  = new JMenuItem("Options");
	private JMenuItem btAddbuildsettings  = new JMenuItem("Additional build settings");
	private JMenuItem btLogic  = new JMenuItem("Logic");
	JMenuItem btRefresh = new JMenuItem("Refresh");
	JMenuItem btErrors = new JMenuItem("View Detailed Info");
	private  JMenuItem btHoldDataPage = new JMenuItem("Hold Data");
	JMenuItem btViewBuildLog= new JMenuItem("View Build Log");

	private JButton btTracksDelete = new JButton("Delete");
	private JButton btTracksAdd = new JButton("Add");
	private JButton btHelp = new JButton("Help");

	private JLabel Label1 = new JLabel("Library Release");
	private JLabel Label2 = new JLabel("MVS Driver");
	private JLabel Label31 = new JLabel("Description");
	private JLabel Label41 = new JLabel("Staging Level");

	private JLabel shipToLabel = new JLabel("Send built USERMODs to node.userid :");
	private JLabel PutInPDSLabel = new JLabel("Put built USERMODs into PDS :");

	/**
	 * Backing model for listLevelTracks; loadTracksIntoLevel empties and refills it on every call,
	 * so it only ever holds the latest listing.
	 */
	private DefaultListModel tracksListModel = new DefaultListModel();
	JList listLevelTracks = new JList(tracksListModel);

	private JTextField tfStagingLevel = new JTextField();
	private JTextField tfDescription = new JTextField();
	private JTextField tfDriver = new JTextField();
	private JTextField tfRelease = new JTextField();

	private JTextField tfShipTo = new JTextField();
	private JTextField tfPutInPDS = new JTextField();


	/**
	 * When selected, setBuildArgs marks the build as a dry run; after the run the tracks are not
	 * reloaded, and on success Build stays enabled.
	 */
	JCheckBox cbDryrun = new JCheckBox("Dry run");
	/**
	 * Its selected state is the inverse of the "build_many" config value read in loadNewBuild.
	 */
	private JCheckBox cbBuildOneUsermod = new JCheckBox("Build all tracks into one usermod");

	private MBButtonPanel buttonPanel;

	/**
	 * Set by the Logic dialog when a track's if-requisites change; cleared by Save and by a
	 * successful build.
	 */
	boolean needToSave = false;

	//	 Layout managers
	protected GridBagLayout gridBag = new GridBagLayout();

	protected JPanel centerPanel = new JPanel();

	// Build Viewers
	MBUsermodFailedViewer viewer=null;

	private UsermodGeneral buildUsermod = null;

	/**
	 * Process name under which loadNewBuild looks up the build_many and build_many_enabled config
	 * keys.
	 */
	private final static String processName="USERMOD";

	/**
	 * The restart flag is used only by being passed to loadNewBuild; the frame is visible before
	 * the freeze and the first track load at the end.
	 */
	public MBUsermodBuildPage(MBUMBuild tempBuild,
			boolean restart,
			Point location) throws MBBuildException {
		// Call parent construct to set frame name and status of frame
		super("Usermod Build", true, null);
		// Registers the build's log listener on this frame's log event processor, so anything
		// logged through lep is also delivered to that listener.
		lep.addEventListener(tempBuild.getLogListener());

		this.gui_ = MBClient.mbgui;
		this.build = tempBuild;

		this.getContentPane().setLayout(new BorderLayout());

		this.setForeground(MBGuiConstants.ColorRegularText);
		this.setBackground(MBGuiConstants.ColorGeneralBackground);
		// Build.log may already exist from an earlier run, so the View Build Log item starts
		// enabled only if that file is found.
		this.checkToEnableViewBuildLog();
		this.btBuild.setForeground(MBGuiConstants.ColorActionButton);

		//
		// Place components()
		//

		JPanel topPanel =  new JPanel();
		JPanel cenPanel = new JPanel();
		JPanel botPanel = new JPanel();

		topPanel.setLayout(gridBag);
		topPanel.setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(),
				"User Selections ", TitledBorder.DEFAULT_POSITION,TitledBorder.DEFAULT_POSITION,null,
				MBGuiConstants.ColorGroupHeading));

		cenPanel.setLayout(gridBag);
		cenPanel.setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(),
				"Tracks In Staging Level", TitledBorder.DEFAULT_POSITION,TitledBorder.DEFAULT_POSITION,null,
				MBGuiConstants.ColorGroupHeading));

		botPanel.setLayout(gridBag);
		botPanel.setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(),
				"Other usermod options/ship usermod to PDS/VM" , TitledBorder.DEFAULT_POSITION,TitledBorder.DEFAULT_POSITION,null,
				MBGuiConstants.ColorGroupHeading));


		centerPanel.setLayout(new BorderLayout());
		centerPanel.add("North", topPanel);
		centerPanel.add("Center", cenPanel);
		centerPanel.add("South", botPanel);

		listLevelTracks.setVisibleRowCount(5);

		//
		// Add Listeners()
		//
		btBuild.addActionListener(new CancelableAction("Usermod Build",thisFrame) {
			// Holds the running UsermodGeneral so stop() can halt it; it stays null until the
			// first run starts, and stop then does nothing.
			Haltable  stopObject;

			public  void doAction(ActionEvent evt)  {
				try {
					// If options were never set, the options dialog is shown first; the second
					// get_optionsSet check below lets the build go ahead only if the options are
					// set by then.
					if( MBUsermodBuildPage.this.build.get_optionsSet() == false ) {
						new MBOptionDialog(MBUsermodBuildPage.this.thisFrame,
								MBUsermodBuildPage.this.build,
								MBUsermodBuildPage.this.lep);
					}
				}
				catch(MBBuildException mbe) {
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
				//Do not allow build to start if there are no tracks in staging level
				if (listLevelTracks.getFirstVisibleIndex() == -1){
					problemBox("Error", "You must add at least one track");
					return;
				}

				try {
					if(MBUsermodBuildPage.this.build ==null) {
						problemBox("Error", "You must load  a build first");
						return;
					}

					if( MBUsermodBuildPage.this.build.get_optionsSet() == true ) {
						// Copies the dry-run, one-usermod, ship-to and PDS values into the build,
						// and stamps the build id on the title, before the process reads them.
						MBUsermodBuildPage.this.setBuildArgs();

						// Menus 0 and 1 are disabled and menu 2 kept enabled while the process
						// runs; postAction enables all three again.
						MBUsermodBuildPage.this.getJMenuBar().getMenu(0).setEnabled(false);
						MBUsermodBuildPage.this.getJMenuBar().getMenu(1).setEnabled(false);
						MBUsermodBuildPage.this.getJMenuBar().getMenu(2).setEnabled(true);

						MBUsermodBuildPage.this.btErrors.setEnabled(false);
						MBUsermodBuildPage.this.btRefresh.setEnabled(false);
						MBUsermodBuildPage.this.btViewBuildLog.setEnabled(true);

						// A new process object is made for each click and registered with the
						// build, so postAction can ask it how the run ended; it is stored in
						// stopObject before externalRun so a cancel can reach it during the run.
						UsermodGeneral buildUsermod = new UsermodGeneral (MBUsermodBuildPage.this.build,
								MBUsermodBuildPage.this.lep,
								MBUsermodBuildPage.this.getStatus());
						buildUsermod.addProcessActionListener(new TestNotifyListener());
						buildUsermod.setParentFrame(thisFrame);
						MBUsermodBuildPage.this.build.setProcessForThisBuild(buildUsermod);
						stopObject = buildUsermod;
						buildUsermod.externalRun();
						//reload the tracks in the level after a build, pulling from cmvc
						if (cbDryrun.isSelected() == false) {
							loadTracksIntoLevel(MBUsermodBuildPage.this.getStatus());
						}
					}

				}
				catch(MBBuildException mbe) {
					// Errors go to the failed-usermod viewer's log processor once getViewer has
					// created one, otherwise to this frame's.
					if (viewer != null) {
						viewer.getLogEventProcessor().LogException(mbe);
					}
					else {
						MBUsermodBuildPage.this.lep.LogException(mbe);
					}
				}
			}

			// Restores the menus and View items, then sets Build's enabled state from the process
			// registered with the build. Examples: a successful real run leaves Build enabled only
			// if isRestartableAfterCompletion is true; a successful dry run always enables it.
			public void postAction() {
				MBUsermodBuildPage.this.getJMenuBar().getMenu(0).setEnabled(true);
				MBUsermodBuildPage.this.getJMenuBar().getMenu(1).setEnabled(true);
				MBUsermodBuildPage.this.getJMenuBar().getMenu(2).setEnabled(true);
				MBUsermodBuildPage.this.btErrors.setEnabled(true);
				MBUsermodBuildPage.this.btRefresh.setEnabled(true);
				MBUsermodBuildPage.this.btViewBuildLog.setEnabled(true);

				// Null when no process has ever been registered with the build; then only the
				// menus and items are restored.
				if(MBUsermodBuildPage.this.build.getProcessForThisBuild () != null) {

					if (MBUsermodBuildPage.this.build.getProcessForThisBuild ().hasCompletedSuccessfully()){
						MBUsermodBuildPage.this.needToSave = false;

						if(cbDryrun.isSelected() == false) {
							MBUsermodBuildPage.this.btBuild.setEnabled(MBUsermodBuildPage.this.build.getProcessForThisBuild ().isRestartableAfterCompletion());
						}
						else {
							MBUsermodBuildPage.this.btBuild.setEnabled(true);
						}

						MBUsermodBuildPage.this.getStatus().clearStatus();
						MBUsermodBuildPage.this.getStatus().updateStatus(MBUsermodBuildPage.this.build.getProcessForThisBuild ().getName() + " completed successfully", false);

					} else {
						// Example: a failed level-source build that ran 5 steps or fewer can be
						// retried; one that ran 6 or more steps, or any failed single-track build,
						// leaves Build disabled.
						if(MBUsermodBuildPage.this.build.isLevelSource() && (MBUsermodBuildPage.this.build.getProcessForThisBuild().getStepsThatHaveRun().size() <= 5)){
							MBUsermodBuildPage.this.btBuild.setEnabled(true);
						}
						else {
							MBUsermodBuildPage.this.btBuild.setEnabled(false);
						}
						MBUsermodBuildPage.this.getStatus().updateStatus("-build failed", true);
					}
				}
			}

			// Called on cancel; an exception from haltProcess is printed to standard error rather
			// than sent to the log.
			public void stop() {
				try {
					if(stopObject != null) {
						stopObject.haltProcess();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});//end of add listener

		// Opens the options dialog on demand; the build listener also opens it by itself whenever
		// the options are still unset.
		btOptions.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt) {
				try {
					new MBOptionDialog(MBUsermodBuildPage.this.thisFrame,
							MBUsermodBuildPage.this.build,
							MBUsermodBuildPage.this.lep);
				}
				catch(MBBuildException mbe){
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}
		});//end of add listener

		btLogic.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			// Edits the if-requisites of one track; with several rows selected, getSelectedValue
			// yields the one at the lowest selected index.
			public void doAction(ActionEvent evt) {
				try {
					// build selected
					String trackSelected = (String) listLevelTracks.getSelectedValue();
					if (trackSelected != null) { //i.e. has something been selected to edit?

						MBUsermodLogicDialog tempLogic =
								new MBUsermodLogicDialog(MBUsermodBuildPage.this.thisFrame,
										MBUsermodBuildPage.this.build,
										trackSelected);

						//in order to check for differences
						Vector oldIfReqs = MBUsermodBuildPage.this.build.getTrackIfReqs(trackSelected);

						Vector newIfReqs = tempLogic.getLogic();
						MBUsermodBuildPage.this.build.setTrackIfReqs(trackSelected, tempLogic.getLogic());

						//compare differences
						if(oldIfReqs != null & newIfReqs != null){
							if(oldIfReqs.size() == newIfReqs.size() ){
								//Set needToSave = !(v2.contains(v1.elementAt(i)))
								for(int i=0; i<oldIfReqs.size(); i++) {
									needToSave = needToSave | !(newIfReqs.contains(oldIfReqs.elementAt(i)));
								}
							}
							//lengths don't match therefore something different
							else {
								needToSave = true;
							}
						}
						else {//only used if one of the vectors is null and other isn't
							// Reached when at least one vector is null; reference inequality then
							// means exactly one is null, which sets needToSave, while both null
							// leave it as it was.
							needToSave = needToSave | (oldIfReqs != newIfReqs);
						}
					}
					else { //No track selected so no logic available
						new MBMsgBox("Error","You must choose a track",MBUsermodBuildPage.this.thisFrame);
					}
				}
				catch(MBBuildException mbe){
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}
			public void postAction() {
				// Rechecks for Build.log once the action is done, as the other track and settings
				// actions do.
				MBUsermodBuildPage.this.checkToEnableViewBuildLog();
			}
		});//end of add listener


		btHoldDataPage.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			// Opens the hold data dialog for the selected track, or shows an error box when no
			// track is selected.
			public void doAction(ActionEvent evt) {
				try {
					String trackSelected = (String) listLevelTracks.getSelectedValue();
					if (trackSelected != null) {
						new MBHoldDataDialog(MBUsermodBuildPage.this.build,
								trackSelected,
								MBUsermodBuildPage.this.lep);
					}
					else { //No track selected
						new MBMsgBox("Error","You must choose a track",MBUsermodBuildPage.this.thisFrame);
					}
				}
				catch(MBBuildException mbe){
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}
			public void postAction() {
				MBUsermodBuildPage.this.checkToEnableViewBuildLog();
			}
		});

		btTracksDelete.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt)  {
				try {
					Hashtable tempHash=new Hashtable();
					tempHash.put("BUILD", MBUsermodBuildPage.this.build);

					//get the tracks selected in the list
					Object[] selectedTracks = MBUsermodBuildPage.this.listLevelTracks.getSelectedValues();
					if (selectedTracks != null) {
						//put all selected tracks into a set
						Set trackSet = new HashSet();
						for (int i = 0; i < selectedTracks.length; i++) {
							trackSet.add(selectedTracks[i]);
						}

						// The wrapper reports to this frame's log and status bar. setRemoveMode
						// must be called before run, so the step removes the tracks from the
						// staging level instead of adding them.
						ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(MBUsermodBuildPage.this.lep, MBUsermodBuildPage.this.getStatus());
						ManipulateTracksInCMVC trackManipulator = new ManipulateTracksInCMVC(MBUsermodBuildPage.this.build.getSetup().getCurrentLibraryInfo(), trackSet, MBUsermodBuildPage.this.build.get_release(), MBUsermodBuildPage.this.build.getStagingLevel(), AUTHORIZATIONTYPE, processWrapper);
						trackManipulator.setRemoveMode();

						processWrapper.setStep(trackManipulator);

						processWrapper.run();

						//reload the tracks in the level after deleting one
						loadTracksIntoLevel(MBUsermodBuildPage.this.getStatus());
					}
				}
				catch(MBBuildException mbe){
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}
			public void postAction() {
				MBUsermodBuildPage.this.checkToEnableViewBuildLog();
			}
		});//end of delete listener

		//
		//btTracksAdd
		//
		btTracksAdd.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt)  {
				try {
					// Adding takes two steps on one wrapper. The first lists unassigned tracks of
					// the release in the "integrate" state, excluding open fix records. After the
					// user picks some, the second moves them into the staging level, and the list
					// is then reloaded.
					ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(MBUsermodBuildPage.this.lep, MBUsermodBuildPage.this.getStatus());

					Set types = new HashSet();
					types.add("integrate");

					ListUnassignedTracksInCMVC listGetter = new ListUnassignedTracksInCMVC(MBUsermodBuildPage.this.build.getSetup().getCurrentLibraryInfo(), types, MBUsermodBuildPage.this.build.get_release(),processWrapper);
					listGetter.setAllowOpenFixRecords(false);

					processWrapper.setStep(listGetter);

					processWrapper.run();

					// A null result skips both the dialog and the message; an empty result shows
					// the "no unassigned tracks" message instead.
					if(listGetter.getTracksFound() != null) {
						if(!listGetter.getTracksFound().isEmpty()){
							//then pick some tracks from a dialog
							MBListBox lb = new MBListBox("Unassigned Tracks/Workareas", new Vector(listGetter.getTracksFound()).elements(), true, false, thisFrame, lep);
							String[] selectedTracks = lb.getElementsSelected();
							// A null selection skips the add step and the reload.
							if (selectedTracks != null) {
								//now take those tracks and move them into this level
								Set trackSet = new HashSet();
								for (int i = 0; i < selectedTracks.length; i++){
									trackSet.add(selectedTracks[i]);
								}

								// The same wrapper is reused; setStep replaces the listing step
								// with the add step before the second run.
								ManipulateTracksInCMVC trackManipulator = new ManipulateTracksInCMVC(MBUsermodBuildPage.this.build.getSetup().getCurrentLibraryInfo(), trackSet, MBUsermodBuildPage.this.build.get_release(), MBUsermodBuildPage.this.build.getStagingLevel(),AUTHORIZATIONTYPE, processWrapper);
								trackManipulator.setAddMode();
								processWrapper.setStep(trackManipulator);

								processWrapper.run();

								loadTracksIntoLevel(getStatus());
							}
						}
						else{
							//no tracks available
							new MBMsgBox("No unassigned tracks!","No unassigned tracks in integrate state found for Release "+build.get_release());
						}
					}
				}
				catch(MBBuildException mbe) {
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}

			@Override
			public void postAction() {
				MBUsermodBuildPage.this.checkToEnableViewBuildLog();
			}
		});

		//
		//btRefresh
		//
		btRefresh.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt) {
				try {
					// Refresh repeats the same load as the constructor, from CMVC for a
					// level-source build or from the build's single track otherwise.
					loadTracksIntoLevel(MBUsermodBuildPage.this.getStatus());
				}
				catch(MBBuildException mbe) {
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}
			public void postAction() {
				MBUsermodBuildPage.this.checkToEnableViewBuildLog();
			}
		});//end of refresh listener

		//
		//btViewBuildLog
		//

		btViewBuildLog.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent evt)  {
				// Opens the log on a new thread, so the event thread is not held while the editor
				// starts; the file name is appended directly to getBuildPath's value.
				new Thread( new Runnable() {
					public void run() {
						String currbuildpath = MBUsermodBuildPage.this.build.getBuildPath()+"Build.log";

						if(MBUsermodBuildPage.this.build != null && new File(currbuildpath).exists()){
							new MBEdit(MBUsermodBuildPage.this.build.getBuildPath()+"Build.log", lep);
						}
						else {
							MBUsermodBuildPage.this.problemBox("Information:", "Build.log empty!!!");
						}
					}
				}).start();
			}
		});

		//
		//btErrors
		//
		btErrors.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt) {
				try {
					// Each click opens a new failed-usermod viewer, separate from the one cached
					// in viewer by getViewer.
					new MBUsermodFailedViewer(MBUsermodBuildPage.this.build,
							MBUsermodBuildPage.this.lep).setVisible(true);
				}
				catch(MBBuildException mbe) {
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}

			public void postAction() {
				MBUsermodBuildPage.this.checkToEnableViewBuildLog();
			}
		});
		//end of errors listener

		//
		//btSave
		//
		btSave.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt) {
				try{
					save();
				}
				catch(MBBuildException mbe) {
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}

				// Cleared even when save throws, since the exception is caught and only logged
				// above.
				needToSave = false;
			}
		});
		//end of add listener

		//Help button
		this.btHelp.setForeground(MBGuiConstants.ColorHelpButton);
		this.btHelp.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt)  {
				// Opens the help topic for this page by its two fixed keys.
				MBUtilities.ShowHelp("HDRUSERMOD", "chapter8_usermods_option_UsermodBuildPage");
			}
		});

		this.btAddbuildsettings.addActionListener(new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent evt)  {
				try {
					// Opens the dialog for the build's additional settings, owned by this frame.
					new MBDriverAddBuildSettings(build, thisFrame);
				}
				catch(MBBuildException mbe) {
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}
		});

		//
		// Set fields to non - editable
		//
		this.listLevelTracks.setBackground(MBGuiConstants.ColorFieldBackground);

		// staging level isn't editable
		this.tfStagingLevel.setEditable(false);
		this.tfStagingLevel.setBackground(MBGuiConstants.ColorFieldBackground);

		this.tfDescription.setBackground(MBGuiConstants.ColorFieldBackground);
		this.tfDescription.setEditable(false);

		this.tfDriver.setEditable(false);
		this.tfDriver.setBackground(MBGuiConstants.ColorFieldBackground);

		this.tfRelease.setEditable(false);
		this.tfRelease.setBackground(MBGuiConstants.ColorFieldBackground);

		// Control Panel
		// Set constraints on the labels

		GridBagConstraints c = new GridBagConstraints();
		// Top panel: labels go in column 1, rows 1 to 4; the text fields go in column 2 of the
		// same rows and fill the rest of each row.
		c.gridx=1;
		c.gridy=1;
		c.weighty=1;
		c.insets= new Insets(2,5,2,5);
		c.anchor = GridBagConstraints.WEST;

		gridBag.setConstraints(Label1,c);
		topPanel.add(Label1);

		c.gridy=2;
		gridBag.setConstraints(Label2,c);
		topPanel.add(Label2);

		c.gridy=3;
		gridBag.setConstraints(Label41,c);
		topPanel.add(Label41);

		c.gridy=4;
		gridBag.setConstraints(Label31,c);
		topPanel.add(Label31);

		// Set constraints on the text fields
		c.gridx=2;
		c.weightx=1;
		c.fill=GridBagConstraints.HORIZONTAL;

		c.gridwidth=GridBagConstraints.REMAINDER;

		c.gridy=1;
		gridBag.setConstraints(tfRelease,c);
		topPanel.add(tfRelease);

		c.gridy=2;
		gridBag.setConstraints(tfDriver,c);
		topPanel.add(tfDriver);

		c.gridy=3;
		gridBag.setConstraints(tfStagingLevel,c);
		topPanel.add(tfStagingLevel);

		c.gridy=4;
		gridBag.setConstraints(tfDescription,c);
		topPanel.add(tfDescription);

		//set contraints for the list of tracks
		c.gridx=1;
		// The list goes in column 1, row 8, with RELATIVE width, so the Add/Delete panel placed at
		// column 3 closes the row.
		c.gridy=8;
		c.fill=GridBagConstraints.BOTH;
		c.gridwidth=GridBagConstraints.RELATIVE;

		JScrollPane listScroller = new JScrollPane(listLevelTracks);
		gridBag.setConstraints(listScroller,c);
		cenPanel.add(listScroller);

		c.gridx=3;
		c.gridy=8;
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;

		// Add and Delete are stacked in a 2x1 grid; weightx 0 leaves any extra width to the list.
		MBInsetPanel pB = new MBInsetPanel(new GridLayout(2,1),5,0,5,0);
		pB.add(btTracksAdd);
		pB.add(btTracksDelete);
		c.weightx=0;

		gridBag.setConstraints(pB,c);
		cenPanel.add(pB);

		c.gridx=1;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridwidth=GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.WEST;

		// Dryrun  Checkbox
		c.gridy=9;
		gridBag.setConstraints(cbDryrun,c);
		botPanel.add(cbDryrun);

		c.gridy=10;
		c.insets= new Insets(2,5,2,5);
		gridBag.setConstraints(shipToLabel,c);
		botPanel.add(shipToLabel);

		c.gridy=11;
		c.insets= new Insets(2,5,2,5);
		gridBag.setConstraints(PutInPDSLabel,c);
		botPanel.add(PutInPDSLabel);

		c.gridx=2;
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.gridy=9;
		gridBag.setConstraints(cbBuildOneUsermod,c);
		botPanel.add(cbBuildOneUsermod);

		c.gridy=10;
		gridBag.setConstraints(tfShipTo,c);
		botPanel.add(tfShipTo);

		c.gridy=11;
		gridBag.setConstraints(tfPutInPDS,c);
		botPanel.add(tfPutInPDS);

		//
		// Add components to the frame()
		//
		this.getContentPane().add("Center", centerPanel);

		// Save goes at the top of menu 0, above a new separator; Settings and View are appended
		// after the menus already in the bar.
		this.getJMenuBar().getMenu(0).insertSeparator(0);
		this.getJMenuBar().getMenu(0).insert(btSave, 0);

		JMenu settingsMenu = new JMenu("Settings");
		this.getJMenuBar().add(settingsMenu);
		settingsMenu.add(btOptions);
		settingsMenu.add(btAddbuildsettings);
		settingsMenu.add(btLogic);
		settingsMenu.add(btHoldDataPage);

		JMenu viewMenu = new JMenu("View");
		this.getJMenuBar().add(viewMenu);
		viewMenu.add(btRefresh);
		viewMenu.add(btErrors);
		viewMenu.addSeparator();
		viewMenu.add(btViewBuildLog);

		Vector actionButtons=new Vector();
		actionButtons.addElement(btBuild);

		// The Build button joins Help in the frame's button panel.
		this.addButtonPanel(btHelp,actionButtons);

		//			Populate the fields on the screen from the build info

		this.loadNewBuild(build, restart);
		// If this level is not the source of the tracks we need to disable the Add and Delete Tracks
		// buttons so they cant modify the staging level.
		if (!build.isLevelSource() ) {
			this.btTracksAdd.setEnabled(false);
			this.btTracksDelete.setEnabled(false);
		}
		this.listLevelTracks.setModel(tracksListModel);
		this.listLevelTracks.setVisibleRowCount(5);
		this.setVisible(true);

		// The freeze and the first load run through a cancelable action that is fired directly
		// with a synthetic event once the frame is visible. A failed freeze is logged and the
		// tracks are still loaded; dispose unfreezes the level later.
		MBCancelableActionListener tempList = new MBCancelableActionListener(thisFrame){
			public void doAction(ActionEvent evt) {
				try {
					MBUsermodBuildPage.this.build.freezeLevel();
				}
				catch (MBBuildException mbe){
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}

				try{
					loadTracksIntoLevel(MBUsermodBuildPage.this.getStatus());
				}
				catch(MBBuildException mbe) {
					MBUsermodBuildPage.this.lep.LogException(mbe);
				}
			}
		};
		tempList.actionPerformed(new ActionEvent( this,0,""));
	}//end of constructor

	/**
	 * Shows the viewer in the viewer field; only getViewer assigns it, so getViewer must have run
	 * first.
	 */
	public void displayFailedUsermodViewer() {
		viewer.setVisible(true);
	}

	/**
	 * Creates one viewer for the build, with no log processor, and returns that same viewer on
	 * later calls; if creating it throws, the error is logged and null is returned.
	 */
	public MBInternalFrame getViewer() {
		try {
			if (viewer == null) {
				viewer = new MBUsermodFailedViewer(build,null);
			}
		}
		catch (MBBuildException mbe) {
			lep.LogException(mbe);
		}
		return viewer;
	}

	public void settfBuildtype(String bt) {

	}

	/**
	 * Copies the form values into the build and appends the build id to the title in parentheses.
	 * Example: with the title "Usermod Build" and id X it becomes "Usermod Build (X)"; a later
	 * call finds " (" at index 13 and cuts there first, so suffixes do not pile up.
	 */
	public void setBuildArgs() {
		if(cbDryrun.isSelected()) {
			build.setUsermodDryRun(true);
		}
		else {
			build.setUsermodDryRun(false);
		}

		build.setBuildOneUsermod(cbBuildOneUsermod.isSelected());

		build.setShipTo(tfShipTo.getText());
		build.setDestinationPDSName(tfPutInPDS.getText());

		String title = new String(getTitle());
		int idx = title.indexOf(" (");
		if(idx>-1) {
			setTitle(title.substring(0,idx)+" ("+build.get_buildid()+")");
		}
		else {
			setTitle(title+" ("+build.get_buildid()+")");
		}
	}

	/**
	 * Casts to MBUMBuild, so any other MBBuild subtype throws ClassCastException here.
	 */
	private void loadNewBuild(MBBuild tempBuild, boolean restart) throws MBBuildException {
		this.build = (MBUMBuild)tempBuild;
		this.lep.LogSecondaryInfo("Debug", "MBUsermodBuildPage:PopulateDialog:Entry");
		// Populate fields

		this.tfRelease.setText(build.get_release());
		// Shows the driver as hlq, MVS release and driver joined by dots.
		this.tfDriver.setText(build.get_hlq()+"."+build.get_MVSRelease()+"."+build.get_driver());
		if(build.isLevelSource()) {
			this.tfStagingLevel.setText(build.getStagingLevel());
		}
		else {
			this.tfStagingLevel.setText("Single Track Build");
		}
		this.tfDescription.setText(build.get_descr());

		this.tfShipTo.setText(build.getShipTo());
		this.tfPutInPDS.setText(build.getDestinationPDSName());
		String tempTest = null;
		// "TRUE" in any case leaves the one-usermod box unchecked, any other value checks it, and
		// a missing key keeps the default. Example: "true" means unchecked; "false" means checked.
		if((tempTest = build.getConfigInfo(processName,"build_many")) != null){
			cbBuildOneUsermod.setSelected(!tempTest.toUpperCase().equals("TRUE"));
		}

		// The box is enabled only when the value equals "TRUE" ignoring case; a missing key leaves
		// it as it was.
		if((tempTest = build.getConfigInfo(processName,"build_many_enabled")) != null){
			cbBuildOneUsermod.setEnabled(tempTest.toUpperCase().equals("TRUE"));
		}
	}

	/**
	 * A level-source build lists the staging level's tracks with a CreateListOfTracksInBuild step;
	 * otherwise the list shows just getTrackToBuild. A null listing leaves tempVect empty.
	 */
	final void loadTracksIntoLevel(MBStatus status) throws MBBuildException {
		//Tracks to show in the list
		//Will be empty if no tracks in level
		Vector tempVect = new Vector();

		if(build.isLevelSource()) {
			//run the track listing as a single step process
			ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(lep, status);
			CreateListOfTracksInBuild listGetter = new CreateListOfTracksInBuild(build, processWrapper);

			//collect the tracks of the staging level without writing a file
			listGetter.setSourceLevel(build.getStagingLevel());
			listGetter.setWriteAndUploadFile(false);
			processWrapper.setStep(listGetter);

			processWrapper.run();

			if(listGetter.getTracksFound() != null) {
				//create a new Vector, passing in the previous Vector as a parameter
				tempVect = new Vector(listGetter.getTracksFound());
			}
		}
		else {
			//only have one track to put in tempVect
			tempVect.addElement(build.getTrackToBuild());
		}

		/*
		 * now we have all the tracks in a single-level build or
		 * all the tracks in the build staging level in a Vector.
		 */

		// now need to update staging info
		tracksListModel.removeAllElements();

		// Because the model is cleared first, an empty or null listing leaves the list empty
		// rather than stale, and the Build listener then refuses to run.
		for (int i = 0; i < tempVect.size(); i++) {
			tracksListModel.addElement(tempVect.elementAt(i));
		}
		repaint();
	}

	//
	// save()
	// Applies the current settings to the build and saves it
	//
	public void save() throws MBBuildException {
		// The form values are applied first, so the saved build holds what the user sees.
		this.setBuildArgs();
		this.build.save();
	}

	// Whether tracking want to know we've changed anything
	public boolean saveNeeded() {
		return needToSave;
	}

	/** Returns the minimum size of this internal frame.
	 *
	 * @returns The minimum size this window could be.
	 */
	public Dimension getMinimumSize() {
		// A fixed minimum of 480 by 416, whatever the contents.
		Dimension oldPref = new Dimension(480,416);
		return oldPref;
	}

	final void checkToEnableViewBuildLog() {
		// Enables View Build Log only when a file named Build.log, appended directly to
		// getBuildPath's value, exists.
		String currbuildpath = build.getBuildPath()+"Build.log";

		if(build != null && new File(currbuildpath).exists()){
			btViewBuildLog.setEnabled(true);
		}
		else {
			btViewBuildLog.setEnabled(false);
		}
	}

	/**
	 * Unfreezes the staging level in a background thread and disposes the frame.
	 */
	@Override
	public void dispose(){
		// The level is unfrozen on a separate thread, and super.dispose(true) is called right away
		// without waiting for it to finish.
		new Thread( new Runnable() { public void run(){
			try {
				MBUsermodBuildPage.this.build.unfreezeLevel(thisFrame);
			} catch (MBBuildException mbe) {
				MBUsermodBuildPage.this.lep.LogException(mbe);
			}
		}}).start();
		super.dispose(true);
	}
}
