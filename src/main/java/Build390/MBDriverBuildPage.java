/*
 * Shows and runs the internal frame that edits and launches a driver build held in an MBDBuild.
 * The constructor adds the listeners, lays out three titled panels and fills them from the build
 * through loadNewBuild. Criteria are either one level (one tab per level state, with the last tab
 * "All" merging every state) or one unassigned track, plus optional include/exclude lists of
 * components and directories held in tempComps and tempDirs. setBuildArgs copies the widgets into
 * the build before save, before the option dialog and before each Build run, and saveNeeded
 * repeats its criteria logic to detect unsaved edits. The Build action creates or reuses a
 * DriverBuildProcess, offers a restart point once steps have run, and postAction reports the
 * outcome.
 */
package Build390;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;

import Build390.Process.AbstractProcess;
import Build390.Process.DriverBuildProcess;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Management.Haltable;
import Build390.Process.Steps.DriverReport;
import Build390.Process.Steps.ListLevelsInCMVC;
import Build390.Process.Steps.ListUnassignedTracksInCMVC;
import Build390.Test.TestNotifyListener;
import Build390.UserInterface.Graphic.Panels.ProcessStepListPanel;
import Build390.Mainframe.PhaseInformation;

/**
 * The driver GUI window for MBClient
 *
 */

public class MBDriverBuildPage extends MBInternalFrame implements KeyListener,MBBuildTypeWindow, MBSaveableFrame {

    private MBGUI gui_;

    /**
     * Absolute form of the build's path, recomputed each time setBuildArgs runs.
     */
    private String basepath_ = new String();

    /**
     * Driver field text captured by the Build Options action just before it saves and opens the
     * option dialog.
     */
    String savedDriverid = new String();

    /**
     * The build this page edits, set by the constructor and by loadNewBuild; the action listeners
     * read and change it directly.
     */
    MBDBuild build;

    private Dimension prefSize = null;

    /**
     * True while the constructor runs, so that filling the combos from the build does not clear
     * the build status in the item listeners; cleared just before the frame is shown.
     */
    private boolean initializing = true;

    /**
     * Item text for the two include/exclude combos; setBuildArgs sets the exclude flags by
     * comparing the selection with this exact string, and loadNewBuild selects by the same
     * strings.
     */
    private static final String EXCLUDECONSTANT = "excluded";
    private static final String INCLUDECONSTANT = "included";

    // The buttons:
    JButton btBuild = new JButton("Build");

    /**
     * Queries the library for levels of the current release and fills the level tabs.
     */
    private JButton btCLevelsList = new JButton("List");

    /**
     * Opens the component restriction editor; enabled and disabled by the cbComponents item
     * listener.
     */
    private JButton btComponentsEdit = new JButton("View List");

    private JButton btHelp = new JButton("Help");

    private JMenuItem btOptions = new JMenuItem("Build Options");

    /**
     * Enabled by checkToEnableViewBuildLog only when Build.log exists under the build path; the
     * Build action also enables it when a run starts.
     */
    final JMenuItem btViewBuildLog = new JMenuItem("View Build Log");

    /**
     * Opens the directory restriction editor; enabled and disabled by the cbPaths item listener.
     */
    private JButton btPathsEdit = new JButton("View List");

    private JMenuItem btSave = new JMenuItem("Save");

    /**
     * Shows the phases defined for the build type in tfBuildtype; disabled while a build runs and
     * enabled again in postAction.
     */
    JMenuItem MenuPhases = new JMenuItem("View Build Type details");

    private JMenuItem btAddbuildsettings = new JMenuItem("Additional build settings");

    private JButton btUTracksList = new JButton("List");

    /**
     * Its text runs on into comboComponentChoice, so the row reads "Components to be excluded" or
     * "Components to be included".
     */
    private JCheckBox cbComponents = new JCheckBox("Components to be ");

    private JCheckBox cbDeltaBuild = new JCheckBox("Delta Build");

    /**
     * Reads on into comboPathChoice in the same way as cbComponents.
     */
    private JCheckBox cbPaths = new JCheckBox("Paths to be ");

    private JLabel Label1 = new JLabel("Library Release");

    private JLabel Label2 = new JLabel("S/390 Driver");

    private JLabel Label31 = new JLabel("Description");

    private JLabel Label41 = new JLabel("BuildType");

    /**
     * setBuildArgs never reads this label; the track listing takes a token of its text with
     * MBUtilities.getNthToken to name the items in its "No ... found" message.
     */
    JLabel Label5 = new JLabel("Unassigned Tracks");

    private JLabel Label6 = new JLabel("Criteria");

    private JLabel Label61 = new JLabel("Restrictions");

    /**
     * One tab per level state, each holding a JComboBox, with "All" as the last tab. Code
     * throughout casts getComponentAt to JComboBox and treats the last index as the merged tab.
     * Every tab must therefore stay a combo box, with All at the end.
     */
    JTabbedPane levelPane = new JTabbedPane();

    /**
     * Unassigned track choices. Item 0 is a blank entry meaning "no track", and every code path
     * that refills this combo adds that blank first.
     */
    JComboBox comboUTracks = new JComboBox();

    /**
     * Holds only EXCLUDECONSTANT and INCLUDECONSTANT, in that order.
     */
    private JComboBox comboComponentChoice = new JComboBox();

    private JComboBox comboPathChoice = new JComboBox();

    /**
     * Read-only. It carries this frame's key listener for the Ctrl+Shift+E shortcut.
     */
    JTextField tfBuildtype = new JTextField();

    private JTextField tfDescription = new JTextField();

    /**
     * Displays hlq.MVSRelease.driver; setBuildArgs keeps only the text after the last dot as the
     * driver.
     */
    JTextField tfDriver = new JTextField();

    private JTextField tfRelease = new JTextField();

    /**
     * Kept so that the rerun in postAction can fire the Build action again through
     * actionPerformed.
     */
    MBCancelableActionListener btBuildAL;

    private MBCancelableActionListener btOptionsAL;

    private MBCancelableActionListener btSaveAL;

    /**
     * One GridBagLayout shared by all three panels. Because setConstraints stores a copy of the
     * constraints for each component, sharing the layout works.
     */
    protected GridBagLayout gridBag = new GridBagLayout();

    protected JPanel centerPanel = new JPanel();

    /**
     * False once the build has a status or a run has been started; setEditablePage applies it to
     * the criteria and restriction controls.
     */
    boolean editableFrame = true;

    /**
     * Noun used in the level listing's "No ... found" status message; the constructor sets it to
     * "Level".
     */
    String levelOrDriver = null;

    /**
     * Preferred size captured at the end of the constructor and set back as the preferred size.
     */
    private Dimension sz;

    /**
     * Working component restriction list. It starts as the build's own list, is replaced by the
     * edited copy the View List dialog returns, and reaches the build only through setBuildArgs
     * while cbComponents is checked.
     */
    private Vector tempComps = null;

    /**
     * Working directory restriction list, handled like tempComps; after each edit, entries are
     * normalised to end with "/".
     */
    private Vector tempDirs = null;

    /**
     * Set by setBuildArgs when the page shows no level or track but the build already has one.
     * From then on saveNeeded skips its criteria comparison.
     */
    private boolean restartOfCmdLine = false;

    public MBDriverBuildPage(MBDBuild tempBuild, Point location)
        throws MBBuildException {
        // Order matters here. The combos get their fixed items before any listener exists, the
        // listeners and layout are built before loadNewBuild fills the fields, and initializing is
        // cleared only after that, so loading the build does not wipe its status.
        super("Driver Build", true, null);
        // Routes this frame's log events to the build's log listener.
        lep.addEventListener(tempBuild.getLogListener());
        gui_ = MBClient.mbgui;

        // The blank first entry means "no track"; handlers select index 0 to clear the track
        // choice.
        comboUTracks.addItem(" ");
        // EXCLUDECONSTANT is added first, so it is the selection until loadNewBuild chooses from
        // the build's flags.
        comboComponentChoice.addItem(EXCLUDECONSTANT);
        comboPathChoice.addItem(EXCLUDECONSTANT);
        comboComponentChoice.addItem(INCLUDECONSTANT);
        comboPathChoice.addItem(INCLUDECONSTANT);

        getContentPane().setLayout(new BorderLayout());

        build = tempBuild;

        // Starts from the build's own lists; the edit dialogs later replace these references with
        // edited copies.
        tempComps = build.getComponents();
        tempDirs = build.getDirectories();

        // Set the app colors
        setForeground(MBGuiConstants.ColorRegularText);
        setBackground(MBGuiConstants.ColorGeneralBackground);

        // The page is not editable once the build has a status.
        if (build.get_status() != null &&
            build.get_status().trim().length() > 0)
            editableFrame = false;
        // Must come after build is assigned, because it reads the build path.
        checkToEnableViewBuildLog();
        setEditablePage(editableFrame);

        // create the Buttons
        btBuild.setForeground(MBGuiConstants.ColorActionButton);
        // Build action. It copies the page into the build and requires level or track criteria. It
        // shows the option dialog until options are confirmed, then locks the page and runs a new
        // or reused DriverBuildProcess. Build exceptions from any of these steps are logged.
        btBuild.addActionListener(btBuildAL = new MBCancelableActionListener(
            thisFrame)
        {
            // The process being run, kept so that stop can halt it; null until the first run
            // reaches buildProcess.run.
            Haltable stopObject;
            public void doAction(ActionEvent evt) {
                try {

                if (build == null) {
                    problemBox("Error",
                               "You must load a build first");
                    return;
                } else {
                    // The widget values must be pushed into the build first, because the criteria
                    // check below reads the build and not the widgets.
                    setBuildArgs();
                }

                // At least one of levels or track must be set. setBuildArgs clears the levels
                // whenever a track is chosen, so normally only one of them is present.
                if (build.getCLevels() == null &
                    build.getUTracks() == null) {
                    problemBox("Error",
                               "You must specify part selection criteria first ");
                } else {
                    boolean statusSet = false;

                    // If options have not been validated do
                    // an options dialog
                        if (!build.get_optionsSet()) {
                            // If optionsSet is still false after this dialog, the second check
                            // skips the run and the page stays editable.
                            new MBOptionDialog(thisFrame,
                                                      build,lep
                                                      );
                        }
                        if (build.get_optionsSet()) {
                            statusSet =
                                build.get_status() != null
                                && (build.get_status().trim().length() > 0
                                & !build.get_status().equals(
                                    "buildcomplete"));

                            // Marks the page as no longer editable and disables menus 0 and 1 and
                            // the phase viewer for the run. postAction re-enables those menus, but
                            // it applies editableFrame, which is now false, so the criteria
                            // controls stay locked.
                            editableFrame = false;
                            getJMenuBar().getMenu(0).
                                setEnabled(false);
                            getJMenuBar().getMenu(1).
                                setEnabled(false);
                            getJMenuBar().getMenu(2).
                                setEnabled(true);
                            btViewBuildLog.setEnabled(true);
                            MenuPhases.setEnabled(false);

                            DriverBuildProcess buildProcess = null;
                            // A process stored on the build is reused, with this frame's log,
                            // status and build rebound to it, so that its step history is
                            // available for a restart. A fresh process gets a TestNotifyListener
                            // attached.
                            if (build.getProcessForThisBuild() == null) {
                              buildProcess = new DriverBuildProcess(
                                                        build, lep, status);
                                buildProcess.addProcessActionListener(new
                                                        TestNotifyListener());
                            } else {
                                buildProcess =(DriverBuildProcess) build.getProcessForThisBuild();
                                buildProcess.setLEPAndStatusHandler(lep, getStatus());
                                buildProcess.setBuild(build);
                            }
                            // When steps have already run, the step list dialog lets the user
                            // choose the step and iteration to restart from. A selected step of -1
                            // or less cancels without running.
                            if (!buildProcess.getStepsThatHaveRun().isEmpty()) {
                                ProcessStepListPanel phaseList = new ProcessStepListPanel(
                                    buildProcess,thisFrame, lep);
                                List phaseStepsList = null;
                                if (buildProcess.getStepsThatHaveRun().
                                    get(0) != null) {
                                    // The cast requires the first step that ran to wrap a
                                    // DriverReport step; its parser supplies the phase list for
                                    // the build type so that the dialog can name the phases.
                                    AbstractProcess.RepeatedProcessStep step = (
                                        AbstractProcess.RepeatedProcessStep) buildProcess.
                                        getStepsThatHaveRun().get(0);
                                    DriverReport driverReportStep = (DriverReport)step.getStep();
                                    if(driverReportStep != null){
                                    MBDrReport driverRep = driverReportStep.getDriverReportParser();
                                    if (driverRep != null) {
                                        phaseStepsList =
                                            driverRep.getPhaseInforamtion(
                                            build.get_buildtype());
                                    }
                                    }
                                }
                                // phaseStepsList is still null here if the report step or its
                                // parser is missing.
                                phaseList.populateStepList(phaseStepsList);
                                phaseList.setEnablePreviousResultsCheckBox(true);
                                phaseList.setVisible(true);
                                int selectedStep = phaseList.
                                    getStepToStartWith();

                                int selectedIteration = phaseList.
                                    getIterationToStartWith();

                                if (selectedStep <= -1) {
                                    return;
                                }

                                // Rewinds the process to the chosen step and iteration before run
                                // is called.
                                buildProcess.prepareRestart(selectedStep,
                                    selectedIteration, lep, status);
                            }
                            // The process gets this frame as its parent and is recorded as
                            // stopObject before it runs, so that stop can reach it.
                            buildProcess.setParentInternalFrame(thisFrame);
                            stopObject = buildProcess;
                            buildProcess.run();
                        }
                    }
                } catch (MBBuildException mbe) {
                    lep.LogException(mbe);
                }
            }

            // Restores the menus and the phase viewer after a Build action. If the stored process
            // completed successfully, the Build button is enabled only when the process can
            // restart after completion. When the driver parts were already up to date and the
            // driver check was not skipped, the user is offered a rerun that skips that check. A
            // stored process that did not succeed shows "-build failed".
            public void postAction() {
                setEditablePage(editableFrame);
                getJMenuBar().getMenu(0).setEnabled(true);
                getJMenuBar().getMenu(1).setEnabled(true);
                MenuPhases.setEnabled(true);
                if(build.getProcessForThisBuild()!= null){
                    if(build.getProcessForThisBuild().hasCompletedSuccessfully()){
                        btBuild.setEnabled(build.getProcessForThisBuild().
                                               isRestartableAfterCompletion());
                        if (((DriverBuildProcess)build.getProcessForThisBuild()).isPartsInDriverUpToDate()) {
                            getStatus().updateStatus("Driver " +
                                                build.getDriverInformation().
                                                getName() + " is up to date.",
                                                false);
                            if (!build.get_skipdcheck()) {
                                MBMsgBox answerBox = new MBMsgBox(
                                                        "Question",
                                                        "Driver " +
                                                        build.getDriverInformation().
                                                        getName() +
                                                        " is up to date.\n" +
                                                        "If this is a packaging-only type of build,\n" +
                                                        "run with build option \"Skip Driver Check phase.\"\n" +
                                                        "Do you wish to run the build again with \"Skip Driver Check phase\"?", parentFrame,
                                        true);
                    if (answerBox.isAnswerYes()) {
                        // Queued with invokeLater so that the rerun starts after this postAction
                        // has returned. Clearing the stored process forces a new
                        // DriverBuildProcess, and clearing optionsSet makes the option dialog
                        // appear again before the second run.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                build.setProcessForThisBuild(null);
                                build.set_skipdcheck(true);
                                build.set_optionsSet(false);
                                btBuildAL.actionPerformed(new ActionEvent(
                                    "BuildAgain", ActionEvent.ACTION_LAST,"Buildagainlistener") );
                            }
                        });
                    }
                        }
                    }
                    }else{
                        getStatus().updateStatus("-build failed", true);
                    }
                }

            }

            // Halts the running process if one was started; any exception from haltProcess is
            // printed and not rethrown.
            public void stop() {
                try{
                    if(stopObject != null){
                        stopObject.haltProcess();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        );
        btCLevelsList.addActionListener(
            new MBCancelableActionListener(thisFrame)
        {
            // Level listing. Every level tab is refilled from the library for the current release,
            // and the track choice is cleared because levels and tracks are alternatives.
            public void doAction(ActionEvent evt) {
                // Get a list of all levels in the library. Can't tell which
                // ones belong to the driver though.

                boolean clearStatus = true;

                try{
                    // Selecting the blank track fires the track listener, but a blank selection
                    // does not reset the level tabs, so the two listeners do not loop.
                    comboUTracks.setSelectedIndex(0);

                    // Clear outthe combo boxes
                    for (int i = 0; i < levelPane.getTabCount(); i++) {
                        // Every tab, All included, is cut back to just its blank entry.
                        JComboBox tempCombo = (JComboBox) levelPane.
                                                      getComponentAt(i);
                        if (tempCombo.getItemCount() > 0)
                            tempCombo.removeAllItems();
                        tempCombo.addItem(" ");
                    }

                    if (build.get_release() != null) {

                        // The states queried are the lower-cased titles of every tab except the
                        // last (All), for example "complete", "commit", "certify", "ready",
                        // "build" and "integrate".
                        Set types = new HashSet();
                        for (int i = 0; i < levelPane.getTabCount() - 1; i++) {
                           types.add(levelPane.getTitleAt(i).toLowerCase());
                       }

                        // types is empty only if the pane has nothing but the All tab.
                        if (!types.isEmpty()) {

                            // The wrapper reports to this frame's log and status. run is called
                            // before getLevelsFound is read, so the results are complete when the
                            // combos are filled.
                            ProcessWrapperForSingleStep processWrapper = new
                                ProcessWrapperForSingleStep(lep, getStatus());
                            ListLevelsInCMVC listGetter = new ListLevelsInCMVC(
                                build.getSetup().getCurrentLibraryInfo(),
                                build.get_release(), types,
                                processWrapper);
                            processWrapper.setStep(listGetter);

                            //get levels and fill the combo boxes
                            processWrapper.run();

                              if (listGetter.getLevelsFound() != null) {
                                  ArrayList arayList = new ArrayList(listGetter.
                                      getLevelsFound());
                                  // Sorted case-insensitively by comboComparitor, so each tab
                                  // lists its levels alphabetically.
                                  Collections.sort(arayList,
                                      new comboComparitor());

                                  String currentName ;

                                  Iterator levelIterator = arayList.
                                      iterator();
                                  if (levelIterator.hasNext()) {

                                      while (levelIterator.hasNext()) {
                                          // Each result is "type name" separated by whitespace.
                                          // For example, "commit L123" puts L123 under the Commit
                                          // tab (the type is matched ignoring case) and also under
                                          // All. Setting i to the tab count stops the loop after
                                          // the first matching tab.
                                          currentName = (String)levelIterator.next();

                                          StringTokenizer tempToke = new
                                              StringTokenizer(currentName);
                                          String levelType = tempToke.nextToken();
                                          String levelName = tempToke.nextToken();
                                          for (int i = 0;
                                                  i < levelPane.
                                                  getTabCount() - 1; i++) {
                                              if (levelType.toUpperCase().equals(levelPane. getTitleAt(i).toUpperCase())) {
                                                  JComboBox tempCombo = (JComboBox) levelPane.
                                                          getComponentAt(i);
                                                  tempCombo.addItem(levelName);
                                                  i =
                                                          levelPane.
                                                          getTabCount();
                                                  //First instance of level name works.
                                                  }
                                          }
                                          // Add all levels to the last combo
                                          JComboBox tempCombo = (JComboBox) levelPane.
                                                getComponentAt(levelPane.getTabCount() -
                                              1);
                                          // All receives every level, including one whose type
                                          // matched no tab.
                                          tempCombo.addItem(levelName);
                                      }
                                      // Make the selection the top level.
                                      for (int i = 0;
                                              i < levelPane.
                                              getTabCount(); i++) {
                                          JComboBox tempCombo = (JComboBox)
                                              levelPane.
                                              getComponentAt(i);
                                          // Each tab that has a real level selects its first one
                                          // (index 1); tabs with only the blank entry stay blank.
                                          if (tempCombo.
                                              getItemCount() > 1)
                                              tempCombo.
                                                  setSelectedIndex(
                                                      1);
                                      }
                                  }
                                  else {
                                      // A result list that is present but empty keeps "No Level
                                      // found" visible by suppressing the status clear in finally.
                                      getStatus().updateStatus("No " +
                                          levelOrDriver + " found",
                                          false);
                                      clearStatus = false;
                                  }
                              }
                              else {
                                  clearStatus = false;
                                  getStatus().updateStatus("No " +
                                      levelOrDriver + " found",
                                      false);
                              }
                          }
                        else {
                            // Error in select level types
                            problemBox("Selection Error",
                                               "You must select level states");
                        }
                    }
                }finally{
                    // The status is cleared unless a "No ... found" message must stay, and the log
                    // menu state is checked again either way.
                    if(clearStatus){
                        getStatus().clearStatus();
                    }
                    checkToEnableViewBuildLog();
                }
            }
        }
        );
        btAddbuildsettings.addActionListener(
            new MBCancelableActionListener(thisFrame)
        {
            // Opens the additional build settings dialog on this build; build exceptions go to the
            // log.
            public void doAction(ActionEvent evt) {
                try{
                    new MBDriverAddBuildSettings(build,thisFrame);
                }catch (MBBuildException mbe) {
                    lep.LogException(mbe);
                }
            }
        }
        );

        btHelp.setForeground(MBGuiConstants.ColorHelpButton);
        btHelp.addActionListener(new MBCancelableActionListener(thisFrame)
        {
            public void doAction(ActionEvent evt) {
                // Opens the help topic for the driver build page.
                MBUtilities.ShowHelp("HDRBUILD",
                                     "chapter8_managing_builds_DriverBuildPage");
            }
        }
        );

        btOptions.addActionListener(btOptionsAL = new MBCancelableActionListener(thisFrame)
        {
            // Saves the page first, which also validates the release, driver, build type and
            // description. A SyntaxError or other build exception from save is logged, and the
            // option dialog is then not opened.
            public void doAction(ActionEvent evt) {
                if (build == null) {
                    problemBox("Error",
                                       "You must load a build first");
                } else {
                    savedDriverid = tfDriver.getText();
                    try {
                        save();
                        new MBOptionDialog(thisFrame,
                                                  build,lep);
                    } catch (MBBuildException mbe) {
                        lep.LogException(mbe);
                    }
                }
            }

            public void postAction() {
                // Checks the log menu item again after the dialog closes.
                checkToEnableViewBuildLog();
            }
        }
        );

        // Runs on a new thread. It opens Build.log from the build path in an MBEdit viewer, or
        // reports it as empty when the file does not exist.
        btViewBuildLog.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                new Thread(new Runnable() {
                    public void run() {
                        String currbuildpath = build.getBuildPath() +  "Build.log" ;
                        if (build == null ||
                            !(new File(currbuildpath)).exists())
                            problemBox("Information:",
                                       "Build.log empty");
                        else {
                            // Put up the build output
                            new MBEdit(build.getBuildPath() +
                                "Build.log",lep
                                );
                        }
                    }
                }
                ).start();
            }
        });

        MenuPhases.addActionListener(
            new MBCancelableActionListener(thisFrame)
        {
            public void doAction(ActionEvent evt) {
                // Initialises a driver report for the build and lists the phases for the build
                // type. Each line is "PhaseN=name", with " Check after M" added when the phase to
                // halt on after errors differs from the phase's own number; for example, index 2
                // named X halting at 4 gives "Phase2=X Check after 4".
                MBDrReport driverRep = new MBDrReport(build,status, lep);
                try{
                    driverRep.initializeReport(false);
                 }catch(MBBuildException mbe){}
                List phaseList = driverRep.getPhaseInforamtion(tfBuildtype.getText());
                String phases = new String();
                // N is the list index, not getPhaseNumber, so numbering starts at Phase0.
                for(int x=0;x<phaseList.size();x++){
                    PhaseInformation onePhase = (PhaseInformation)phaseList.get(x);
                    phases = phases + "Phase" + x + "=" + onePhase.getName();
                    if(onePhase.getPhaseNumberToHaltOnIfErrorsFound() !=
                       onePhase.getPhaseNumber())
                        phases = phases + " Check after " + onePhase.
                        getPhaseNumberToHaltOnIfErrorsFound();
                    phases = phases + "\n";
                }
                new MBMsgBox("Phase definitions for Build Type " +
                                   tfBuildtype.getText(), phases);
                // Checks the log menu item again, since the report may have touched the build
                // directory.
                checkToEnableViewBuildLog();
            }
        }
        );

        // Stays disabled until cbPaths is checked.
        btPathsEdit.setEnabled(false);
        // Edits the directory list on a worker thread. It works on a clone of tempDirs and can
        // append lines from a chosen *.dir file. The user then edits the list, the result becomes
        // tempDirs, and every entry is given a trailing "/".
        btPathsEdit.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                new Thread(new Runnable() {
                    public void run() {
                        Vector tempVect = null;
                        if (tempDirs == null) {
                            tempVect = new Vector();
                        } else
                            tempVect = (Vector) tempDirs.clone();

                        MBMsgBox optionBox = new MBMsgBox("Option",
                            "Do you want to select a file for source?",
                            thisFrame, true);
                        if (optionBox.isAnswerYes()) {
                            File file;
                            MBFileChooser openFileChooser1 = new MBFileChooser();
                            // The chooser opens in the process's working directory and shows only
                            // files; DirFilter still lists directories so that the user can
                            // navigate.
                            String dir = System.getProperty("user.dir");
                            openFileChooser1.setCurrentDirectory(new File(dir));
                            openFileChooser1.setFileFilter(new DirFilter(MBDriverBuildPage.this));
                            openFileChooser1.
                                setFileSelectionMode(JFileChooser.
                                                     FILES_ONLY);
                            openFileChooser1.setDialogTitle(
                                "Select *.dir File for Restriction");
                            openFileChooser1.showDialog(thisFrame,
                                "Select");
                            file = null;
                            if (openFileChooser1.getSelectedFile() != null) {
                                file = openFileChooser1.getSelectedFile();

                                try {
                                    BufferedReader in = new BufferedReader(new
                                        FileReader(file));
                                    String inStr;
                                    do {
                                        inStr = in.readLine();
                                        if (inStr != null) {
                                            inStr = inStr.trim();
                                            // Blank lines are skipped, and so is a line the list
                                            // already holds with a trailing slash. For example,
                                            // "src/util" is dropped when "src/util/" is present,
                                            // but a second "src/util" without a slash is added.
                                            if ((inStr.length() > 0) &
                                                !tempVect.contains(inStr +
                                                "/")) {
                                                tempVect.add(inStr);
                                            }
                                        }
                                    } while (inStr != null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        MultipleTextEntryDialog pathEdit = new
                            MultipleTextEntryDialog("Directories to restrict by:",
                                                    tempVect,
                                                    thisFrame,
                                                    JOptionPane.OK_OPTION,
                                                    false);
                        // A null from getEntries leaves tempDirs unchanged.
                        if (pathEdit.getEntries() != null) {
                            tempDirs = pathEdit.getEntries();
                        }
                        if (tempDirs != null) {
                            // Normalises entries in place, for example "src/util" becomes
                            // "src/util/". The trimmed text is written back only when a slash is
                            // added; entries that already end in "/" are left as they are.
                            for (int i = 0; i != tempDirs.size(); i++) {
                                String entry =((String) tempDirs.get(i)).trim();
                                if (!entry.endsWith("/")) {
                                    entry= entry + "/";
                                    tempDirs.set(i, entry);
                                }
                            }
                        }
                    }
                }).start();
            }
        });
        // Stays disabled until cbComponents is checked.
        btComponentsEdit.setEnabled(false);
        // Edits the component list the same way as the directory editor, using *.cmp files. There
        // is no duplicate check and no trailing slash.
        btComponentsEdit.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                new Thread(new Runnable() {
                    public void run() {
                        Vector tempVect = null;
                        if (tempComps == null) {
                            tempVect = new Vector();
                        } else
                            tempVect = (Vector) tempComps.clone();

                        MBMsgBox optionBox = new MBMsgBox("Option",
                            "Do you want to select a file for source?",
                            thisFrame, true);
                        if (optionBox.isAnswerYes()) {
                            File file;
                            MBFileChooser openFileChooser1 = new MBFileChooser();
                            String dir = System.getProperty("user.dir");
                            openFileChooser1.setCurrentDirectory(new File(dir));
                            openFileChooser1.setFileFilter(new CmpFilter(MBDriverBuildPage.this));
                            openFileChooser1.
                                setFileSelectionMode(JFileChooser.
                                                     FILES_ONLY);
                            openFileChooser1.setDialogTitle(
                                "Select *.cmp File for Restriction");
                            openFileChooser1.showDialog(thisFrame,
                                "Select");
                            file = null;
                            if (openFileChooser1.getSelectedFile() != null) {
                                file = openFileChooser1.getSelectedFile();

                                try {
                                    BufferedReader in = new BufferedReader(new
                                        FileReader(file));
                                    String inStr;
                                    do {
                                        inStr = in.readLine();
                                        if (inStr != null) {
                                            inStr = inStr.trim();
                                            // Every non-blank trimmed line is appended, even if
                                            // the list already contains it.
                                            if (inStr.length() > 0)
                                                tempVect.add(inStr);
                                        }
                                    } while (inStr != null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        MultipleTextEntryDialog compEdit = new
                            MultipleTextEntryDialog("Components to restrict by:",
                                                    tempVect,
                                                    thisFrame,
                                                    JOptionPane.OK_OPTION,
                                                    false);
                        // A null from getEntries leaves tempComps unchanged.
                        if (compEdit.getEntries() != null)
                            tempComps = compEdit.getEntries();
                    }
                }).start();
            }
        });
        btSave.addActionListener(btSaveAL = new MBCancelableActionListener(thisFrame)
        {
            public void doAction(ActionEvent evt) {
                try {
                    // Validates and saves the build; a SyntaxError naming the missing fields is
                    // logged.
                    save();
                } catch (MBBuildException mbe) {
                    lep.LogException(mbe);
                }
            }
        }
        );

        btUTracksList.addActionListener(
            new MBCancelableActionListener(thisFrame)
        {
            // Track listing. It lists unassigned tracks in the integrate, fix or review states for
            // the release and fills comboUTracks, selecting the first real track.
            public void doAction(ActionEvent evt) {
                //get a list of unassigned tracks and fill the combo box with them
                boolean clearStatus = true;
                try{
                    // Reset the level combo boxes
                    for (int i = 0; i < levelPane.getTabCount(); i++) {
                        // Choosing tracks replaces any level choice, so every tab returns to its
                        // blank entry.
                        JComboBox tempCombo = (JComboBox) levelPane.
                                                      getComponentAt(i);
                        tempCombo.setSelectedIndex(0);
                    }
                    if (comboUTracks.getItemCount() > 0)
                        comboUTracks.removeAllItems();
                    comboUTracks.addItem(" ");

                    if (build.get_release() != null) {
                        // Taken before the listing runs, for use in the "No ... found" message.
                        String waOrTrack = MBUtilities.getNthToken(Label5.getText(),1);
                        ProcessWrapperForSingleStep processWrapper = new
                            ProcessWrapperForSingleStep(lep,getStatus() );

                        Set types = new HashSet();
                        types.add("integrate");
                        types.add("fix");
                        types.add("review");
                        ListUnassignedTracksInCMVC listGetter = new ListUnassignedTracksInCMVC(
                            build.getSetup().getCurrentLibraryInfo(), types,
                            build.get_release(), processWrapper);
                        processWrapper.setStep(listGetter);
                        //get unassigned tracks so we can fill up the combo box
                        processWrapper.run();

                        // When the list returned is empty, only the blank item remains, and that
                        // is reported the same way as a missing list.
                        if (listGetter.getTracksFound() != null) {
                            ArrayList arayList = new ArrayList(listGetter.
                                                               getTracksFound());
                            // Sorted case-insensitively, after the blank entry that stays at index
                            // 0.
                            Collections.sort(arayList, new comboComparitor());
                            Iterator trackIterator = arayList.iterator();
                            while (trackIterator.hasNext()) {
                                comboUTracks.addItem(trackIterator.next());
                            }
                            if (comboUTracks.getItemCount() > 1) {
                                comboUTracks.
                                    setSelectedIndex(1);
                            } else {
                                getStatus().updateStatus("No " +
                                    waOrTrack +" found",
                                    false);
                                clearStatus = false;
                            }
                        } else {
                            getStatus().updateStatus("No " +
                                waOrTrack +" found",
                                false);
                            clearStatus = false;
                        }
                    }
                }finally{
                    if(clearStatus){
                        getStatus().clearStatus();
                    }
                    checkToEnableViewBuildLog();
                }
            }
        }
        );
        // Once the constructor has finished, any change of track selection clears the build
        // status. Choosing a non-blank track resets every level tab to blank, which keeps levels
        // and tracks mutually exclusive.
        comboUTracks.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (build.get_status() != null & !initializing)
                    build.set_status(new String());

                String testString = (String) comboUTracks.getSelectedItem();
                if (testString != null && testString.trim().length() > 0) {
                    for (int i = 0; i < levelPane.getTabCount(); i++) {
                        ( (JComboBox) levelPane.getComponentAt(i)).setSelectedIndex(0);
                    }
                }
                repaint();
            }
        }
        );
        // Setup components

        levelOrDriver = "Level";
        // Shows the build's delta flag but is never enabled here; setEditablePage does not touch
        // it.
        cbDeltaBuild.setEnabled(false);
        Label6.setForeground(MBGuiConstants.ColorGroupHeading);
        Label61.setForeground(MBGuiConstants.ColorGroupHeading);
        // The four top fields are read-only and are filled by loadNewBuild.
        tfBuildtype.setEditable(false);
        tfBuildtype.setBackground(MBGuiConstants.ColorFieldBackground);
        tfDescription.setEditable(false);
        tfDescription.setBackground(MBGuiConstants.ColorFieldBackground);
        tfDriver.setEditable(false);
        tfDriver.setBackground(MBGuiConstants.ColorFieldBackground);
        tfRelease.setEditable(false);
        tfRelease.setBackground(MBGuiConstants.ColorFieldBackground);

        //Setup menus
        JMenu optionMenu = new JMenu("Options");
        // Options and View are appended after any menus the bar already holds; the Build action
        // and postAction address the menus by index.
        getJMenuBar().add(optionMenu);
        optionMenu.add(btOptions);
        optionMenu.add(btAddbuildsettings);

        JMenu ViewMenu = new JMenu("View");
        getJMenuBar().add(ViewMenu);
        ViewMenu.add(MenuPhases);
        ViewMenu.addSeparator();
        ViewMenu.add(btViewBuildLog);

        // Save and a separator go at the top of menu 0, which is the bar's first menu at this
        // point.
        getJMenuBar().getMenu(0).insertSeparator(0);
        getJMenuBar().getMenu(0).insert(btSave, 0);

        // Build is the only action button; Help is passed separately to addButtonPanel.
        Vector actionButtons = new Vector();
        actionButtons.addElement(btBuild);
        addButtonPanel(btHelp, actionButtons);

        JPanel topPanel = new JPanel();
        JPanel cenPanel = new JPanel();
        JPanel botPanel = new JPanel();

        // All three panels share gridBag; each component gets its own constraints through
        // setConstraints.
        topPanel.setLayout(gridBag);
        topPanel.setBorder(BorderFactory.createTitledBorder(
            LineBorder.createGrayLineBorder(), "User Selections ",
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            null, MBGuiConstants.ColorGroupHeading));
        cenPanel.setLayout(gridBag);
        cenPanel.setBorder(BorderFactory.createTitledBorder(
            LineBorder.createGrayLineBorder(), "Criteria ",
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            null, MBGuiConstants.ColorGroupHeading));
        botPanel.setLayout(gridBag);
        botPanel.setBorder(BorderFactory.createTitledBorder(
            LineBorder.createGrayLineBorder(), "Restrictions ",
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            null, MBGuiConstants.ColorGroupHeading));

        centerPanel.setLayout(new BorderLayout());
        centerPanel.add("North", topPanel);
        centerPanel.add("Center", cenPanel);
        centerPanel.add("South", botPanel);

        // One constraints object is reused and changed between components. setConstraints copies
        // it, so only the values at each call matter.
        GridBagConstraints c = new GridBagConstraints();

        //Labels

        // First Top pane.
        c.gridx = 1;
        c.gridy = 1;
        c.weighty = 0.0;
        c.insets = new Insets(2, 5, 2, 5);
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(Label1, c);
        topPanel.add(Label1);

        c.gridy = 2;
        gridBag.setConstraints(Label2, c);
        topPanel.add(Label2);

        c.gridy = 3;
        gridBag.setConstraints(Label41, c);
        topPanel.add(Label41);

        c.gridy = 4;
        gridBag.setConstraints(Label31, c);
        topPanel.add(Label31);

        // Second pane.
        c.gridy = 7;
        // The tab order fixes the indices: 0 Complete to 5 Integrate, and 6 All. The listing,
        // setBuildArgs and saveNeeded all treat the last index as All.
        levelPane.addTab("Complete", createLevelComboBox());
        levelPane.addTab("Commit", createLevelComboBox());
        levelPane.addTab("Certify", createLevelComboBox());
        levelPane.addTab("Ready", createLevelComboBox());
        levelPane.addTab("Build", createLevelComboBox());
        levelPane.addTab("Integrate", createLevelComboBox());
        levelPane.addTab("All", createLevelComboBox());
        c.gridwidth = 2;
        // Fill is saved and restored so that only the level pane stretches both horizontally and
        // vertically.
        int holdFill = c.fill;
        c.weighty = 1.0;
        levelPane.setPreferredSize(new Dimension(450, 50));
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBag.setConstraints(levelPane, c);
        cenPanel.add(levelPane);
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = holdFill;
        // Index 6 is All, so a level picked here is typed by looking it up in the other tabs.
        levelPane.setSelectedIndex(6); // All as default selection.

        c.gridy = 9;
        gridBag.setConstraints(Label5, c);
        cenPanel.add(Label5);

        // Second Top pane.
        c.gridx = 2;
        // Column 2 holds the fields; they stretch horizontally and take the rest of each row.
        c.weightx = 1.0;
       c.fill = GridBagConstraints.HORIZONTAL;
       c.gridwidth = GridBagConstraints.REMAINDER;
       c.gridy = 1;
        gridBag.setConstraints(tfRelease, c);
        topPanel.add(tfRelease);

        c.gridy = 2;
        gridBag.setConstraints(tfDriver, c);
        topPanel.add(tfDriver);

        c.gridy = 3;
        gridBag.setConstraints(tfBuildtype, c);
        topPanel.add(tfBuildtype);

        c.gridy = 4;
        gridBag.setConstraints(tfDescription, c);
        topPanel.add(tfDescription);

        c.gridx = 1;
        c.gridy = 5;
        gridBag.setConstraints(cbDeltaBuild, c);
        topPanel.add(cbDeltaBuild);

        // Second pane.

        c.gridx = 2;

        c.gridy = 7;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;

        c.gridy = 8;

        c.gridy = 9;
        // comboUTracks gets its constraints at row 9, column 2 here but is added to cenPanel near
        // the end of the constructor.
        gridBag.setConstraints(comboUTracks, c);

        // Column 3 holds the List buttons, which do not stretch.
        c.gridx = 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridy = 7;
        gridBag.setConstraints(btCLevelsList, c);
        cenPanel.add(btCLevelsList);

        c.gridx = 3;
        c.gridy = 9;
        gridBag.setConstraints(btUTracksList, c);
        cenPanel.add(btUTracksList);

        // Lower bottom pane
        c.gridx = 1;
        // Bottom panel rows 11 and 12 each have a checkbox, an include/exclude combo and a View
        // List button.
        c.gridy = 11;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        gridBag.setConstraints(cbComponents, c);
        botPanel.add(cbComponents);

        c.gridx = 2;
        c.gridy = 11;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        gridBag.setConstraints(comboComponentChoice, c);
        botPanel.add(comboComponentChoice);

        c.gridx = 3;
        c.gridy = 11;
        c.gridwidth = 1;
        gridBag.setConstraints(btComponentsEdit, c);
        botPanel.add(btComponentsEdit);

        //Second
        c.gridx = 1;
        c.gridy = 12;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        gridBag.setConstraints(cbPaths, c);
        botPanel.add(cbPaths);

        c.gridx = 2;
        c.gridy = 12;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        gridBag.setConstraints(comboPathChoice, c);
        botPanel.add(comboPathChoice);

        c.gridx = 3;
        c.gridy = 12;
        c.gridwidth = 1;
        gridBag.setConstraints(btPathsEdit, c);
        botPanel.add(btPathsEdit);

        // The criteria panels fill the centre of the frame; the button panel was placed by
        // addButtonPanel.
        getContentPane().add("Center", centerPanel);

        // Ctrl+Shift+E is handled only while the build type field has focus.
        tfBuildtype.addKeyListener(this);

        // Added here, under the constraints recorded earlier for row 9, column 2; loadNewBuild
        // follows and fills the page from the build.
        cenPanel.add(comboUTracks);

        // Fill the fields from the build
        loadNewBuild(build);

        // Enables or disables the component editor on a new thread when the box is toggled, then
        // checks the log menu item again.
        cbComponents.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent ie) {
                new Thread(new Runnable() {
                    public void run() {
                        switch (ie.getStateChange()) {
                            case ItemEvent.SELECTED:
                                btComponentsEdit.setEnabled(true);
                                break;
                            case ItemEvent.DESELECTED:
                                btComponentsEdit.setEnabled(false);
                                break;
                            default:
                                break;
                        }
                        checkToEnableViewBuildLog();
                    }
                }).start();
            }
        });

        // Does the same for the directory editor when cbPaths is toggled.
        cbPaths.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent ie) {
                new Thread(new Runnable() {
                    public void run() {
                        switch (ie.getStateChange()) {
                            case ItemEvent.SELECTED:
                                btPathsEdit.setEnabled(true);
                                break;
                            case ItemEvent.DESELECTED:
                                btPathsEdit.setEnabled(false);
                                break;
                            default:
                                break;
                        }
                        checkToEnableViewBuildLog();
                    }
                }).start();
            }
        });

        // getPreferredSize is overridden, so this captures the fixed 525x450. Clearing
        // initializing afterwards means that later combo changes clear the build status.
        sz = getPreferredSize();
        initializing = false;
        // The frame does not close by itself; internalFrameClosing disposes it instead.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setPreferredSize(sz);
        setVisible(true);
    }

    /**
    * preferred size
    */
    public Dimension getPreferredSize() {
        // Fixed size regardless of the contents.
        return new Dimension(525, 450);
    }

    /**
     * Chooser filter for the directory restriction file. It accepts directories so that the user
     * can navigate, and files whose extension is "dir" in any letter case.
     */
    private static class DirFilter
            extends FileFilter {
      private final MBDriverBuildPage page;

      private DirFilter(MBDriverBuildPage page) {
            this.page = page;
      }

        public boolean accept(File f) {

            boolean accept = f.isDirectory();
            if (!accept) {
                String suffix = getSuffix(f);
                if (suffix != null) {
                    accept = suffix.equals("dir");
                }
            }
            return accept;
        }

        /**
         * full descriptin for file filter
         */
        public String getDescription() {
            return "*.dir files";
        }

        /**
         * Returns the lower-cased text after the last dot of the whole path. It returns null when
         * there is no dot, when the dot is the first character or when it ends the path. For
         * example, "/x/Paths.DIR" gives "dir", while "/x.d/file" gives "d/file", which matches
         * nothing.
         */
        private String getSuffix(File f) {
            String s = f.getPath(), suffix = null;
            int i = s.lastIndexOf('.');
            if (i > 0 && i < s.length() - 1) {
                suffix = s.substring(i + 1).toLowerCase();
            }
            return suffix;
        }
    }

    /**
     * Chooser filter for the component restriction file; it works like DirFilter but matches the
     * "cmp" extension.
     */
    private static class CmpFilter
            extends FileFilter {
      private final MBDriverBuildPage page;

      private CmpFilter(MBDriverBuildPage page) {
            this.page = page;
      }

        public boolean accept(File f) {

            boolean accept = f.isDirectory();
            if (!accept) {
                String suffix = getSuffix(f);
                if (suffix != null) {
                    accept = suffix.equals("cmp");
                }
            }
            return accept;
        }

        /**
         * full descriptin for file filter
         */
        public String getDescription() {
            return "*.cmp files";
        }

        /**
         * Same rule as DirFilter.getSuffix; for example, "list.CMP" gives "cmp".
         */
        private String getSuffix(File f) {
            String s = f.getPath(), suffix = null;
            int i = s.lastIndexOf('.');
            if (i > 0 && i < s.length() - 1) {
                suffix = s.substring(i + 1).toLowerCase();
            }
            return suffix;
        }
    }

    /**
     * Makes the combo for one level tab, starting with the blank entry. Once the constructor has
     * finished, its listener clears the build status on any change, and choosing a real level
     * resets the track combo to blank. That reset fires the track listener with a blank selection,
     * which does not touch the levels, so the two do not loop.
     */
    private JComboBox createLevelComboBox() {
        final JComboBox levelBox = new JComboBox();
        levelBox.addItem(" ");

        levelBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

                if (build.get_status() != null & !initializing)
                    build.set_status(new String());
                String testString = (String) levelBox.getSelectedItem();
                if (testString != null && testString.trim().length() > 0) {
                        comboUTracks.setSelectedIndex(0);
                }

                repaint();
            }
        }
        );

        return levelBox;
    }

    /**
     * Enables or disables the criteria and restriction controls, including each tab's combo. The
     * Build button, the menus, the read-only text fields and the View List buttons are not changed
     * here.
     */
    public void setEditablePage(boolean editableFrame) {
        btCLevelsList.setEnabled(editableFrame);
        btUTracksList.setEnabled(editableFrame);
        cbComponents.setEnabled(editableFrame);
        cbPaths.setEnabled(editableFrame);

        levelPane.setEnabled(editableFrame);

        for (int i = 0; i < levelPane.getTabCount(); i++)
            levelPane.getComponentAt(i).setEnabled(editableFrame);

        comboUTracks.setEnabled(editableFrame);
        comboComponentChoice.setEnabled(editableFrame);
        comboPathChoice.setEnabled(editableFrame);
    }

    /**
     * Enables View Build Log only when Build.log exists directly under the build path. The name is
     * appended by plain concatenation, so getBuildPath must end with a separator.
     */
    final void checkToEnableViewBuildLog() {
        String currbuildpath1 = build.getBuildPath() +  "Build.log" ;
        if (build != null && (new File(currbuildpath1)).exists()) {
            btViewBuildLog.setEnabled(true);
        } else
            btViewBuildLog.setEnabled(false);
    }

    /**
     * Fixed minimum of 470x420.
     */
    public Dimension getMinimumSize() {
        Dimension oldPref = new Dimension(470, 420);
        return oldPref;
    }

    public void settfBuildtype(String bt) {
        tfBuildtype.setText(bt);
    }

    public void settfDescription(String dsc) {
        tfDescription.setText(dsc);
    }

    public void settfDriver(String drv) {
        tfDriver.setText(drv);
    }

    public void settfRelease(String rel) {
        tfRelease.setText(rel);
    }

    /**
     * Ctrl+Shift+E opens MBDBuildEdit with this frame and a null second argument; build exceptions
     * are logged.
     */
    public void keyPressed(KeyEvent e) {
        // Ctrl+Shift+E opens the build editor

        if (e.getKeyCode() == KeyEvent.VK_E &&
            e.isControlDown() & e.isShiftDown()) {
            try {
                new MBDBuildEdit(thisFrame, null);
            } catch (MBBuildException mbex) {
                lep.LogException(mbex);
            }
        }
    }

    /**
     * Required by KeyListener; no action.
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Required by KeyListener; no action.
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Returns the build currently loaded into the page.
     */
    public MBDBuild getBuild() {
        return build;
    }

    /**
     * Copies the page into the build. Empty text fields leave the build's values as they are.
     * Criteria become one "Type Name" level string or one track string, with a track clearing any
     * level. When the page shows neither but the build already has one, the build keeps it and
     * restartOfCmdLine is set. The method also sets the restriction lists, the exclude flags,
     * basepath_ and the title suffix.
     */
    public void setBuildArgs() throws LibraryError {
        String rel = new String(tfRelease.getText());

        if (rel.length() > 0) {
            build.set_release(rel);
        }

        String drv = new String(tfDriver.getText());
       // Keeps only the part after the last dot of "hlq.MVSRelease.driver", so "ABC.R1.DRV7" gives
       // "DRV7". With no dot, lastIndexOf returns -1 and the whole text is kept.
       drv = drv.substring(drv.lastIndexOf(".") + 1, drv.length());
            if (drv.length() > 0)
                build.set_driver(drv);

        String buildtype = new String(tfBuildtype.getText());

        if (buildtype.length() > 0) {
            build.set_buildtype(buildtype);
        }

        String descr = new String(tfDescription.getText());

        if (descr.length() > 0) {
            build.set_descr(descr);
        }

        // setup Criteria

        // get the selected level types
        String testString = (String) ( (JComboBox) levelPane.getSelectedComponent()).
                            getSelectedItem();
        // A blank selection counts as no level.
        if (testString != null && testString.trim().length() < 1)
            testString = null;
        if (testString != null) {
            // For any tab but All, the tab title is prefixed; choosing "L5" in Commit gives
            // "Commit L5".
            if (levelPane.getSelectedIndex() < levelPane.getTabCount() - 1) {
                testString = levelPane.getTitleAt(levelPane.getSelectedIndex()) + " " + (String) ( (JComboBox) levelPane.getSelectedComponent()).getSelectedItem();
            } else {
                // Determine which level type to add based on selected name
                String levelName = (String) ( (JComboBox) levelPane.getSelectedComponent()).getSelectedItem();
                // For All, the first type tab holding the same name supplies the type, so "L5"
                // found in Ready gives "Ready L5". If no tab holds it, testString stays as the
                // bare name. Setting i2 and i to their counts ends both loops.
                for (int i = 0; i < levelPane.getTabCount() - 1; i++) {
                    JComboBox tempBox = (JComboBox) levelPane.getComponentAt(i);
                    for (int i2 = 0; i2 < tempBox.getItemCount(); i2++) {
                        if (levelName.equals( (String) tempBox.getItemAt(i2))) {
                            testString = levelPane.getTitleAt(i) + " " +
                                levelName;
                            i2 = tempBox.getItemCount();
                            i = levelPane.getTabCount();
                        }
                    }
                }
            }
        }
        if (testString != null && testString.trim().length() < 1)
            testString = null;

        // A chosen level is stored. With nothing chosen and none in the build, null is stored.
        // With nothing chosen but levels already in the build, those are kept and restartOfCmdLine
        // is set.
        if (testString != null) {
            build.setCLevels(testString);
        }else if(build.getCLevels() == null){
            build.setCLevels(null);
        }else
            restartOfCmdLine = true;

        testString = (String) comboUTracks.getSelectedItem();
        if (testString != null && testString.trim().length() < 1)
            testString = null;

        // Same three cases for the unassigned track.
        if (testString != null) {
          build.setUTracks(testString);
        } else if (build.getUTracks() == null) {
            build.setUTracks(null);
        } else
            restartOfCmdLine = true;

        // A chosen track overrides any level stored above, so the build carries only the track.
        if(testString != null){
            build.setCLevels(null);
        }

        // The lists are given to the build only while their box is checked; an unchecked box
        // clears the list in the build.
        if (cbComponents.isSelected()) {
            build.setComponents(tempComps);
        } else build.setComponents(null);
        if (cbPaths.isSelected()) {
            build.setDirectories(tempDirs);
        } else build.setDirectories(null);

        // True means exclude; each combo holds only the two constant strings.
        build.setExcludeDirectory(((String)comboPathChoice.getSelectedItem()).
                                  equals(this.EXCLUDECONSTANT));
        build.setExcludeComponent(((String)comboComponentChoice.getSelectedItem()).
                                  equals(this.EXCLUDECONSTANT));

        File buildpath_ = new File(build.getBuildPath());
        basepath_ = buildpath_.getAbsolutePath();
        String title = new String(getTitle());
        // Replaces any existing " (id)" suffix instead of stacking them, so "Driver Build (42)"
        // becomes "Driver Build (43)".
        int idx = title.indexOf(" (");
        if (idx > -1)
            this.setTitle(title.substring(0, idx) + " (" +
                          build.get_buildid() + ")");
        else
            this.setTitle(title + " (" + build.get_buildid() + ")");
    }

    /**
     * Fills the page from the build. It sets the text fields, adds the stored level to the tab
     * whose title matches its type (ignoring case) and selects it, sets the stored track as the
     * selected track, and sets the restriction and exclude controls. The constructor calls it
     * while initializing is true, so its selections do not clear the build status.
     */
    private void loadNewBuild(MBBuild tempBuild) {
        lep.LogSecondaryInfo("INFORMATION",
                            "MBDriverBuildPage:PopulateDialog:Entry");
        build = (MBDBuild) tempBuild;
        settfRelease(build.get_release());
        settfDriver(build.get_hlq() + "." + build.get_MVSRelease() +
                    "." + build.get_driver());
        settfBuildtype(build.get_buildtype());
        settfDescription(build.get_descr());
        cbDeltaBuild.setSelected(build.get_deltaBuild());
        String cl = build.getCLevels();
        if (cl != null) {
            StringTokenizer tempToke = new StringTokenizer(cl);
            // Levels are stored as "Type Name"; a value with a single token is not shown. The name
            // goes only into the matching tab, and the loop stops at the first match.
            if(tempToke.countTokens() > 1){
               String levelType = (String)tempToke.nextToken();
          String levelName = tempToke.nextToken();
            for (int i = 0; i < levelPane.getTabCount(); i++) {
                if (levelPane.getTitleAt(i).toUpperCase().equals(levelType. toUpperCase())) {
                    levelPane.setSelectedIndex(i);
                    JComboBox tempCombo = (JComboBox) levelPane.
                                                  getComponentAt(i);
                    tempCombo.addItem(levelName);
                    tempCombo.setSelectedItem(levelName);
                    i = levelPane.getTabCount();
                }
            }
            }
        }
        // The track combo is rebuilt as the blank entry plus the build's track, if it has one.
        if (comboUTracks.getItemCount() > 0)
            comboUTracks.removeAllItems();
        comboUTracks.addItem(" ");
        String ut = build.getUTracks();
          if (ut != null) {
              comboUTracks.addItem(ut);
              comboUTracks.setSelectedItem(ut);
          }

        // Each restriction box is checked only when the build has a list; both edit buttons start
        // disabled.
        cbComponents.setSelected(false);
        btComponentsEdit.setEnabled(false);
        if (build.getComponents() != null) {
            cbComponents.setSelected(true);
        }

        cbPaths.setSelected(false);
        btPathsEdit.setEnabled(false);
        if (build.getDirectories() != null) {
            cbPaths.setSelected(true);
        }

        // The include/exclude combos follow the build's exclude flags.
        if (build.excludeComponent())
            comboComponentChoice.setSelectedItem(EXCLUDECONSTANT);
        else comboComponentChoice.setSelectedItem(INCLUDECONSTANT);

        if (build.excludeDirectory())
            comboPathChoice.setSelectedItem(EXCLUDECONSTANT);
        else comboPathChoice.setSelectedItem(INCLUDECONSTANT);

    }

    /**
     * Fires the Build action through the button, as a click would.
     */
    public void runTheBuild() {
        btBuild.doClick();
    }

    /**
     * Copies the page into the build, then collects one line for each missing required value:
     * release, driver, build type and description. It throws a single SyntaxError listing all of
     * them, so a missing driver and description give two lines. The build is saved only when
     * nothing is missing.
     */
    public void save() throws MBBuildException {
        setBuildArgs();
        String errorData = null;
        if (build.get_release() == null)
            errorData = "You must fill in the release.\n";
        if (build.get_driver() == null)
            errorData = (errorData == null ? "" : errorData) + "You must fill in the driver.\n";
        if (build.get_buildtype() == null)
            errorData = (errorData == null ? "" : errorData) + "You must fill in the buildtype.\n";
        if (build.get_descr() == null)
            errorData = (errorData == null ? "" : errorData) + "You must fill in the description.\n";
        if (errorData != null)
            throw new SyntaxError(errorData);
        else  build.save();
    }

    /**
    * check to see if the current build needs saving
    *
    * @return true if the page differs from the saved build
    */
   public boolean saveNeeded() {
       // Rebuilds the criteria strings the same way setBuildArgs does and ORs together every
       // difference from the build. Component and directory lists are compared with Vector.equals,
       // element by element. The criteria logic must stay in step with setBuildArgs, or unsaved
       // changes will be misreported.
       boolean needed = false;

       /* Level Types */
       String testString = (String) ( (JComboBox) levelPane.getSelectedComponent()).
                           getSelectedItem();
       if (testString != null && testString.trim().length() < 1)
           testString = null;
       if (testString != null) {
           if (levelPane.getSelectedIndex() < levelPane.getTabCount() - 1) {
               testString = levelPane.getTitleAt(levelPane.getSelectedIndex()) + " " + (String) ( (JComboBox) levelPane.getSelectedComponent()).getSelectedItem();
           } else {
               // Determine which level type to add based on selected name
               String levelName = (String) ( (JComboBox) levelPane.getSelectedComponent()).getSelectedItem();
               for (int i = 0; i < levelPane.getTabCount() - 1; i++) {
                   JComboBox tempBox = (JComboBox) levelPane.getComponentAt(i);
                   for (int i2 = 0; i2 < tempBox.getItemCount(); i2++) {
                       if (levelName.equals( (String) tempBox.getItemAt(i2))) {
                           testString = levelPane.getTitleAt(i) + " " +
                               levelName;
                           i2 = tempBox.getItemCount();
                           i = levelPane.getTabCount();
                       }
                   }
               }
           }
           // A string that is blank after the lookup counts as no level.
           if (testString != null && testString.trim().length() < 1)
           testString = null;
       }

       // Skipped once setBuildArgs has kept the build's own criteria, since the page then shows
       // none while the build still has some.
       if(!restartOfCmdLine){
         if (build.getCLevels() != null) {
            needed |= !build.getCLevels().equals(testString);
         } else needed |= testString != null;
       }    

        /* Unassigned Tracks */
        testString = (String) comboUTracks.getSelectedItem();
        if (testString != null && testString.trim().length() < 1)
            testString = null;
        // The track comparison is skipped under the same condition.
        if(!restartOfCmdLine){
          if (build.getUTracks() != null) {
              needed |= !build.getUTracks().equals(testString);
          } else needed |= testString != null;
        }

        /* Components */
        if (cbComponents.isSelected()) {
            if (build.getComponents() != null) {
                needed |= !build.getComponents().equals(tempComps);
            } else {
                // A checked box with no list in the build counts as a change.
                needed = true;
            }
        } else
            needed |= build.getComponents() != null;

        /* Directories */
        if (cbPaths.isSelected()) {
            // Checked directory box: differs unless the build holds an equal list.
            if (build.getDirectories() != null) {
                needed |= !build.getDirectories().equals(tempDirs);
            } else {
                needed = true;
            }
        } else
            needed |= build.getDirectories() != null;

        return needed;
    }

    /**
     * Delegates to the inherited dispose(boolean) with true.
     */
    public void dispose(){
      dispose(true);
    }

    /**
     * With DO_NOTHING_ON_CLOSE set, closing takes effect only through this call to dispose.
     */
    public void internalFrameClosing(InternalFrameEvent e){
      dispose();
    }

    /**
     * Orders strings ignoring case by comparing upper-cased copies, so "abc" sorts before "ABD".
     * Every item must be a String, or the cast throws ClassCastException.
     */
    class comboComparitor
            implements Comparator {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.toUpperCase().compareTo(s2.toUpperCase());
        }
    }

}
