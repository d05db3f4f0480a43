/*
 * Collects the release, driver, build type, description and delta, fast-track or source-type
 * choices for a new build, then creates that build and opens the page that runs it. The
 * constructors call initializeDialog, which chains the release, driver and build-type combos so
 * each selection feeds the next. It then wires the listeners, lays out the grid, shows the frame
 * and restores earlier selections. The Ok handler runs validateEntries, then for new
 * non-fast-track builds a driver report step, then setBuildArgs, dispose and finally the driver or
 * user build page. The fields build and dbuild are shared by all of these: build is replaced by
 * the new build in setBuildArgs, and dbuild decides which settings keys dispose and
 * RestoreDefaults use.
 */
package Build390;

import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.PhaseInformation;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.DriverReport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 *
 * Dialog gathers information to create a new build. This includes the MVS
 * Release, MVS Driver, Build Type, Build Description, and whether or not the
 * new build is a Delta build or a full build.
 *
 */
public class MBNewBuildDialog extends MBInternalFrame {

    private MBGUI gui_;
    private String basepath_ = new String();
    /**
     * The build the dialog takes its defaults from. setBuildArgs replaces it with the newly
     * created build, so the Ok handler and dispose work on the new build after that call.
     */
    MBBuild build = null;
    /**
     * Holds the build passed to the second constructor until setBuildArgs overwrites it with a
     * fresh MBDBuild or MBUBuild.
     */
    private MBBuild returnBuild = null;
    /**
     * Null means the dialog was opened from an existing build. Otherwise it is compared with
     * MBConstants.DRIVERBUILDDIRECTORY or USERBUILDDIRECTORY to choose the help page, the driver
     * report check and the user-build defaults.
     */
    String typeOfBuildToMake = null;
    /**
     * True for a driver build and false for a user build. initializeDialog recomputes it before
     * RestoreDefaults runs, and setBuildArgs and dispose read it later, so those calls depend on
     * initialization having finished.
     */
    private boolean dbuild = true;

    private MBReleaseCombo releaseCombo;
    private MBDriverCombo driverCombo;
    MBBuildtypeCombo buildtypeCombo;

    private JButton btHelp = new JButton("Help");
    private JButton btOk = new JButton("Ok");
    /**
     * Set from the selected driver's base information, or from the old build. It is forced on and
     * disabled for user builds and for drivers whose report says delta.
     */
    JCheckBox cbDeltaBuild = new JCheckBox("Delta Build");
    /**
     * Only added to the layout for user builds. While selected, it disables the build-type combo
     * and validateEntries skips the build-type and description checks.
     */
    JCheckBox cbFastTrack = new JCheckBox("FastTrack Build");
    /**
     * Only added to the layout for driver builds, and copied into the new build by setBuildArgs.
     */
    private JCheckBox cbSyncDriver = new JCheckBox("Synchronize full delta driver with base");
    private JLabel Label1 = new JLabel("Library Release");
    private JLabel Label2 = new JLabel("S/390 Driver");
    private JLabel Label31 = new JLabel("Description");
    private JLabel Label41 = new JLabel("BuildType");
    private JLabel Label51 = new JLabel("SourceType");
    /**
     * local and pds share Group1, so at most one is selected. They map to source type 0 and 1 in
     * setBuildArgs, dispose and the Ok handler.
     */
    JRadioButton local = new JRadioButton("Local Directory");
    JRadioButton pds = new JRadioButton("PDS");
    private ButtonGroup Group1 = new ButtonGroup();
    private JTextField tfDescription = new JTextField();
    private JMenu btOptions = new JMenu("Options");
    /**
     * The phase-details item is enabled only while the build-type combo has a selection.
     */
    private JMenuItem btMenu = new JMenuItem("Build Type details");
    /**
     * True when the second constructor received a build. It stops RestoreDefaults from replacing
     * that build's values with saved selections.
     */
    private boolean createFromOld = false;

    protected GridBagLayout gridBag = new GridBagLayout();

    protected JPanel centerPanel = new JPanel(gridBag);

    /**
     * Keys under which dispose saves, and RestoreDefaults reads back, driver-build selections. The
     * host, family and address keys record which mainframe and library the saved release, driver
     * and build type belong to.
     */
    private static final String DBRELEASE_CONSTANT = "NEWDBUILDRELEASE_SETTING";  
    private static final String DBDRIVER_CONSTANT = "NEWDBUILDDRIVER_SETTING";  
    private static final String DBBUILDTYPE_CONSTANT = "NEWDBUILDBUILDTYPE_SETTING"; 
    private static final String DBDELTABUILD_CONSTANT = "NEWDBUILDDELTABUILD_SETTING";  
    private static final String DBHOST_CONSTANT = "NEWDBUILDHOST_SETTING";  
    private static final String DBFAMILY_CONSTANT = "NEWDBUILDFAMILY_SETTING";  
    private static final String DBFAMADDR_CONSTANT = "NEWDBUILDFAMADDR_SETTING";  
   
    /**
     * The user-build counterparts of the driver-build keys, plus fast-track state, fast-track
     * description and source type.
     */
    private static final String UBRELEASE_CONSTANT = "NEWUBUILDRELEASE_SETTING";
    private static final String UBDRIVER_CONSTANT = "NEWUBUILDDRIVER_SETTING";
    private static final String UBBUILDTYPE_CONSTANT = "NEWUBUILDBUILDTYPE_SETTING";
    private static final String UBFASTTRACK_CONSTANT = "NEWUBUILDFASTTRACK_SETTING";
    private static final String UBFASTTRACK_DESCRIPTION = "NEWUBUILDFASTTRACK_DESCRIPTION";
    private static final String UBHOST_CONSTANT = "NEWUBUILDHOST_SETTING";
    private static final String UBFAMILY_CONSTANT = "NEWUBUILDFAMILY_SETTING";
    private static final String UBFAMADDR_CONSTANT = "NEWUBUILDFAMADDR_SETTING";
    private static final String UBSOURCE_TYPE_CONSTANT = "NEWUBUILDSOURCETYPE_SETTING";

    /**
     * Filled from the driver report only when Ok is pressed for a non-delta driver build.
     */
    String driverType;

    /**
     *
     * @param tempTypeOfBuildToMake String
     * @throws MBBuildException
     */
    public MBNewBuildDialog(final String tempTypeOfBuildToMake) throws MBBuildException {
        // The new empty MBBuild is built on the frame's lep, so the super call must come first.
        super("New Build Dialog", false, null);
        // Set before initializeDialog, because layout, help and delta defaults all branch on it.
        typeOfBuildToMake = tempTypeOfBuildToMake;
        initializeDialog(new MBBuild(lep));
    }

    /**
     * Constructs a new build dialog based on the users settings in a
     * previous dialog. 
     * @param tempBuild MBBuild
     * @throws MBBuildException
     */
    public MBNewBuildDialog(final MBBuild tempBuild) throws MBBuildException {
        // typeOfBuildToMake stays null here, so initializeDialog treats this as create-from-old.
        // initializeDialog dereferences tempBuild at once, so it must not be null.
        super("New Build", false, null);
        returnBuild = tempBuild;
        // previous build was not null implies create from old build   
        createFromOld = (tempBuild != null);
        initializeDialog(tempBuild);
    }

    /**
     * Initializes all visual dialog components and adds necessary listeners.
     * @param tempBuildParm MBBuild
     * @throws LibraryError
     */
    public void initializeDialog(final MBBuild tempBuildParm) throws LibraryError {

        // Stored before anything else because every combo and listener below reads from this
        // build.
        build = tempBuildParm;
        lep.addEventListener(build.getLogListener());
        gui_ = MBClient.mbgui;

        lep.LogSecondaryInfo("Debug", "MBNewBuildDialog:initializeDialog:Entry");

        // Captured before the combos are built so each combo can be pointed back at the build's
        // existing value once it exists.
        String trel = build.get_release();
        String tdrvr = build.get_driver();
        String tbuildtype = build.get_buildtype();

        releaseCombo = new MBReleaseCombo(build, thisFrame, lep);

        if (trel != null) {
            releaseCombo.selectItem(trel);
        }

        driverCombo = new MBDriverCombo(build, thisFrame, lep);

        // Chains the combos: a release selection notifies the driver combo, and the driver combo
        // in turn notifies the build-type combo. The driver and build type are selected only after
        // the chain is in place.
        releaseCombo.addListItemListener(driverCombo);

        buildtypeCombo = new MBBuildtypeCombo(build, thisFrame, lep);

        driverCombo.addListItemListener(buildtypeCombo);

        if (tdrvr != null) {
            driverCombo.selectItem(tdrvr);
        }

        if (tbuildtype != null) {
            buildtypeCombo.selectItem(tbuildtype);
        }

        getJMenuBar().add(btOptions);
        btOptions.add(btMenu);

        // disable until a valid buildtype has been selected   
        btMenu.setEnabled(false);

        // Enables the details item at once if a build type was already selected above.
        if (buildtypeCombo.elementSelected() != null) {
            btMenu.setEnabled(true);
        }

        // find out what is the driver type   
        driverCombo.addListActionListener(new ActionListener() {

            // Runs whenever the driver selection changes, so the delta default follows the newly
            // chosen driver.
            @Override
            public void actionPerformed(final ActionEvent e) {

                // this is needed to update the Delta Build checkbox to reflect
                // the type of drive selected.
                final ReleaseInformation relInfo = releaseCombo.getSelectedRelease();

                if (relInfo != null) {
                    final DriverInformation driverInfo = relInfo.getDriverByName(driverCombo.elementSelected());

                    if (driverInfo != null) {
                        // Delta is checked when the driver has a base driver or an explicit base
                        // chain and is not a full driver. For example, a driver with a base driver
                        // that is not full gives checked, while a full driver with a base driver
                        // gives unchecked.
                        cbDeltaBuild.setSelected(((driverInfo.getBaseDriver() != null) | (driverInfo.getExplicitBaseChain() != null)) & !driverInfo.isFullDriver());
                    }
                }

                // Queues driverCombo.forceEvent() on the Swing event thread so it runs after this
                // listener returns, not inside it.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        driverCombo.forceEvent();
                    }
                });
            }
        });

        // Keeps the details item enabled only while a build type is selected.
        buildtypeCombo.addListActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (buildtypeCombo.elementSelected() != null) {
                    btMenu.setEnabled(true);
                } else {
                    btMenu.setEnabled(false);
                }
            }
        });

        // Fast track and build-type selection exclude each other in the UI. The same rule is
        // reapplied at the end of initializeDialog for any restored state.
        cbFastTrack.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (cbFastTrack.isSelected()) {
                    buildtypeCombo.setEnabled(false);
                } else {
                    buildtypeCombo.setEnabled(true);
                }
            }
        });

        btMenu.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Does the report work on a separate thread so the menu action returns at once. If
                // initializeReport fails, the exception is dropped and the phase list is still
                // requested.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final MBDrReport driverRep = new MBDrReport(build, status, lep);

                        try {
                            driverRep.initializeReport(false);
                        } catch (final MBBuildException mbe) {
                        }

                        final List phaseList = driverRep.getPhaseInforamtion(buildtypeCombo.elementSelected());

                        String phases = new String();

                        for (int x = 0; x < phaseList.size(); x++) {
                            final PhaseInformation onePhase = (PhaseInformation) phaseList.get(x);
                            // x is the list index, not the phase number. For example, a first
                            // phase named COMPILE whose halt phase 2 differs from its own number 1
                            // gives the line "Phase0=COMPILE Check after 2".
                            phases = phases + "Phase" + x + "=" + onePhase.getName();

                            if (onePhase.getPhaseNumberToHaltOnIfErrorsFound() != onePhase.getPhaseNumber()) {
                                phases = phases + " Check after " + onePhase.getPhaseNumberToHaltOnIfErrorsFound();
                            }

                            phases = phases + "\n";
                        }

                        new MBMsgBox("Phase definitions for Build Type " + buildtypeCombo.elementSelected(), phases);
                    }
                }).start();
            }
        });
        btHelp.setForeground(MBGuiConstants.ColorHelpButton);

        // In create-from-old mode typeOfBuildToMake is null, so help falls back to the driver
        // build page.
        btHelp.addActionListener(new MBCancelableActionListener(thisFrame) {

            @Override
            public void doAction(final ActionEvent evt) {

                if (typeOfBuildToMake != null) {

                    if (typeOfBuildToMake.equals(MBConstants.DRIVERBUILDDIRECTORY)) {
                        MBUtilities.ShowHelp("HDRBUILD", "chapter8_managing_builds_DriverBuildPage");
                    } else if (typeOfBuildToMake.equals(MBConstants.USERBUILDDIRECTORY)) {
                        MBUtilities.ShowHelp("HDRUB", "chapter8_user_build_NewBuildDialog");
                    }
                } else {
                    MBUtilities.ShowHelp("HDRBUILD", "chapter8_managing_builds_DriverBuildPage");
                }
            }
        });

        btOk.setForeground(MBGuiConstants.ColorActionButton);
        btOk.addActionListener(new MBCancelableActionListener(thisFrame) {

            @Override
            public void doAction(final ActionEvent evt) {
                try {
                    MBNewBuildDialog.this.lep.LogSecondaryInfo("Debug", "MBNewBuildDialog:initializeDialog:OKButton");

                    // An empty result means every check passed. Otherwise the messages are shown
                    // and the dialog stays open.
                    final String errorData = validateEntries();
                    if (!errorData.equals("")) {
                        MBNewBuildDialog.this.problemBox("Syntax Error", errorData);
                        // didn't verify, don't leave this screen   
                        return;
                    }

                    // The driver report step runs only for new builds, not create-from-old, and
                    // only when fast track is off.
                    if (typeOfBuildToMake != null) {
                        if (!cbFastTrack.isSelected()) {
                            // call the Drivrpt parser class to parse the information
                            final ProcessWrapperForSingleStep driverReportWrapper = new ProcessWrapperForSingleStep(MBNewBuildDialog.this.lep, MBNewBuildDialog.this.getStatus());
                            final DriverReport driverReportStep = new DriverReport(build, driverReportWrapper);

                            // These flags are set before the step is attached to the wrapper and
                            // run. The parser is read from the step right after externalRun
                            // returns.
                            driverReportStep.setAlwaysRun(true);
                            driverReportStep.setCheckForDriverLock(true);
                            driverReportStep.setCheckForHLQAndDriver(true);
                            driverReportStep.setForceNewReport(true);
                            driverReportStep.setSummaryType("ONLY");

                            driverReportWrapper.setStep(driverReportStep);
                            driverReportWrapper.externalRun();

                            // The thin-delta warning applies only to driver builds with Delta
                            // Build unchecked, meaning full builds.
                            if (typeOfBuildToMake.equals(MBConstants.DRIVERBUILDDIRECTORY)
                                    && !cbDeltaBuild.isSelected()) {
                                final Hashtable BuildVersions = new Hashtable();
                                final MBDrReport driverRep = driverReportStep.getDriverReportParser();
                                driverType = driverRep.getDriverType();

                                // warn before a full build into a thin delta driver
                                if (driverType != null && driverType.equals("THINDEL")) {
                                    final MBMsgBox msgBox = new MBMsgBox("Delta Check Warning",
                                            "*WARNING* "
                                            + "Executing a full build into a thin delta driver will cause every part in the "
                                            + "release to participate in the build - possibly adding many unintended parts to the driver. "
                                            + "Are you sure you want a full build? If so select 'YES' to continue. If not then select "
                                            + "'NO' and check the 'Delta Build' check box before building.", MBNewBuildDialog.this.thisFrame, true);

                                    // Answering no returns without creating a build, so the user
                                    // can check Delta Build and press Ok again.
                                    if (!msgBox.isAnswerYes()) {
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // setBuildArgs returns true whenever it returns normally. Its failures surface
                    // as MBBuildException and reach the catch below.
                    if (setBuildArgs()) {
                        // Disposed before the next page opens. build is now the new build, and
                        // dispose saves the selections under the keys dbuild chooses.
                        MBNewBuildDialog.this.dispose();

                        // Compares the exact runtime class name, so the next page is chosen only
                        // for exactly MBDBuild or MBUBuild.
                        if (build.getClass().getName().equals("Build390.MBDBuild")) {
                            new MBDriverBuildPage((MBDBuild) build, MBNewBuildDialog.this.getLocation());
                        } else if (build.getClass().getName().equals("Build390.MBUBuild")) {
                            // Source type 0 is local and 1 is PDS. Because Group1 allows only one
                            // selection, at most one user page opens.
                            if (local.isSelected()) {
                                ((MBUBuild) build).setSourceType(0);
                                new MBLocalPartsUserBuildPage((MBUBuild) build, MBNewBuildDialog.this.getLocation());
                            }

                            if (pds.isSelected()) {
                                ((MBUBuild) build).setSourceType(1);
                                new MBPDSUserBuildPage((MBUBuild) build, MBNewBuildDialog.this.getLocation());
                            }
                        }
                    }
                } catch (final MBBuildException mbe) {
                    // Build errors anywhere in the Ok path are logged, and the dialog stays as it
                    // is.
                    MBNewBuildDialog.this.lep.LogException(mbe);
                }
            }
        });

        // In create-from-old mode delta comes from the old build. For new builds it comes from the
        // selected driver, using the same rule as the driver listener.
        if (typeOfBuildToMake == null) {
            // Create from old build   
            cbDeltaBuild.setSelected(build.get_deltaBuild());
        } else {

            // default the delta build setting from the selected driver
            final ReleaseInformation relInfo = releaseCombo.getSelectedRelease();

            if (relInfo != null) {
                final DriverInformation driverInfo = relInfo.getDriverByName(driverCombo.elementSelected());

                if (driverInfo != null) {
                    cbDeltaBuild.setSelected(((driverInfo.getBaseDriver() != null) | (driverInfo.getExplicitBaseChain() != null)) & !driverInfo.isFullDriver());
                }
            }
        }

        tfDescription.setBackground(MBGuiConstants.ColorFieldBackground);

        // Lays out labels in column 1, rows 1 to 4, and Delta Build in row 5. One constraints
        // object is reused throughout, so each setting carries into later components until it is
        // changed.
        GridBagConstraints c = new GridBagConstraints();

        c.weighty = 1.0;

        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 5, 2, 5);
        gridBag.setConstraints(Label1, c);
        centerPanel.add(Label1);

        c.gridy = 2;
        gridBag.setConstraints(Label2, c);
        centerPanel.add(Label2);

        c.gridy = 3;
        gridBag.setConstraints(Label41, c);
        centerPanel.add(Label41);

        c.gridy = 4;
        gridBag.setConstraints(Label31, c);
        centerPanel.add(Label31);

        c.gridy = 5;
        gridBag.setConstraints(cbDeltaBuild, c);
        centerPanel.add(cbDeltaBuild);

        // Switches to column 2 with horizontal fill and REMAINDER width for the release, driver,
        // build-type and description fields.
        c.gridy = 1;
        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER; //end row   
        gridBag.setConstraints(releaseCombo, c);
        centerPanel.add(releaseCombo);

        c.gridy = 2;
        gridBag.setConstraints(driverCombo, c);
        centerPanel.add(driverCombo);

        c.gridy = 3;
        gridBag.setConstraints(buildtypeCombo, c);
        centerPanel.add(buildtypeCombo);

        c.gridwidth = GridBagConstraints.REMAINDER; //end row   
        c.gridy = 4;
        gridBag.setConstraints(tfDescription, c);
        centerPanel.add(tfDescription);

        // Driver build unless the type is USERBUILDDIRECTORY. In create-from-old mode, the build's
        // runtime class decides instead.
        dbuild = true;

        if (typeOfBuildToMake != null) {
            if (typeOfBuildToMake.equals(MBConstants.USERBUILDDIRECTORY)) {
                dbuild = false;
            }
        } else {
            if (build.getClass().getName().equals("Build390.MBUBuild")) {
                dbuild = false;
            }
        }

        if (dbuild) {
            // driver build
            setTitle("New Driver Build");

            // Only gridx and gridy change, so the sync checkbox keeps the horizontal fill and
            // REMAINDER width carried over from the fields above.
            c.gridy = 6;
            c.gridx = 1;
            gridBag.setConstraints(cbSyncDriver, c);
            centerPanel.add(cbSyncDriver);
            cbSyncDriver.setSelected(false);
        } else {
            // user build
            setTitle("New User Build");

            Group1.add(local);
            Group1.add(pds);

            // default to local dir   
            local.setSelected(true);

            c.gridy = 5;
            c.gridx = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER; //end row   
            gridBag.setConstraints(cbFastTrack, c);
            centerPanel.add(cbFastTrack);
            cbFastTrack.setSelected(false);

            // Create-from-old copies fast-track and source type from the old user build. A source
            // type other than 0 or 1 keeps the local default.
            if (typeOfBuildToMake == null) { // Create from Old   
                cbFastTrack.setSelected(((MBUBuild) build).getFastTrack());

                switch (((MBUBuild) build).getSourceType()) {

                    case 0:
                        local.setSelected(true);
                        break;

                    case 1:
                        pds.setSelected(true);
                        break;

                    default:
                        break;
                }
            }

            c.gridx = 1;
            c.gridy = 6;
            gridBag.setConstraints(Label51, c);
            centerPanel.add(Label51);

            // need to add sourcetype panel
            final JPanel sourceTypePanel = new JPanel(new GridLayout(1, 2));
            // Both radio buttons share one row of a 1-by-2 grid placed in column 2, row 6, beside
            // the SourceType label.
            sourceTypePanel.add(local);
            sourceTypePanel.add(pds);

            c.gridx = 2;
            c.gridy = 6;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = GridBagConstraints.REMAINDER; //end row   
            c.weightx = 1.0;
            gridBag.setConstraints(sourceTypePanel, c);
            centerPanel.add(sourceTypePanel);
        }

        // The button panel is added after the centre panel, and the frame is shown only once its
        // content is complete.
        getContentPane().add("Center", centerPanel);

        final Vector actionButtons = new Vector();
        actionButtons.addElement(btOk);
        addButtonPanel(btHelp, actionButtons);

        setVisible(true);

        // The create-from-old setup below runs after the frame is visible. User builds always have
        // Delta Build forced on and disabled.
        if (typeOfBuildToMake == null) {
            if (build.getClass().getName().equals("Build390.MBUBuild")) {
                // default to delta   
                cbDeltaBuild.setSelected(true);
                // disable   
                cbDeltaBuild.setEnabled(false);
            }

            // Wrapped in MBCancelableActionListener and invoked directly with a synthetic event
            // below rather than from a button. It reloads build types and reads the old build's
            // driver report.
            final MBCancelableActionListener tempListen = new MBCancelableActionListener(thisFrame) {

                @Override
                public void doAction(final ActionEvent evt) {
                    try {
                        //load buildtypes incase this is create from old build   
                        buildtypeCombo.refresh();
                        final MBDrReport driverRep = new MBDrReport(build, MBNewBuildDialog.this.status, MBNewBuildDialog.this.lep);
                        MBNewBuildDialog.this.setRunningItem(driverRep);
                        driverRep.initializeReport(false);

                        // A delta driver report locks Delta Build on, even for a driver build.
                        if (driverRep.getisDelta()) {
                            // default to delta   
                            cbDeltaBuild.setSelected(true);
                            // disable   
                            cbDeltaBuild.setEnabled(false);
                        }

                        // save off mvs release   
                        build.set_MVSRelease(driverRep.getRel());
                        // The report's MVS release and HLQ are saved into the old build, so
                        // dumpFields in setBuildArgs carries them into the new build.
                        build.set_hlq(driverRep.getHlq());
                    } catch (final MBBuildException mbe) {
                        MBNewBuildDialog.this.lep.LogException(mbe);
                    }
                }
            };
            tempListen.actionPerformed(new ActionEvent(this, 0, ""));
        } else if (typeOfBuildToMake.equals(MBConstants.USERBUILDDIRECTORY)) {
            // default to delta   
            cbDeltaBuild.setSelected(true);
            // disable   
            cbDeltaBuild.setEnabled(false);
        }

        // Saved selections are applied only for new builds, so a create-from-old build keeps its
        // own values.
        if (!createFromOld) {
            RestoreDefaults();
        }

        // Fast track may have been set by create-from-old or RestoreDefaults after the checkbox
        // listener was added, so the combo's enabled state is reapplied here.
        if (cbFastTrack.isSelected()) {
            buildtypeCombo.setEnabled(false);
        } else {
            buildtypeCombo.setEnabled(true);
        }
    }

    /**
     * Performs validation on the information entered during the creation of a
     * new build.
     * @return String
     */
    final String validateEntries() {
        // Collects one message per missing entry. For example, an empty release, a null build type
        // and a blank description with fast track off give three lines. The release check assigns
        // rather than appends because it comes first.
        String errorData = new String("");

        if (releaseCombo.elementSelected() == null) {
            errorData = "You must fill in the release.\n";
        } else if (releaseCombo.elementSelected().trim().equals("")) {
            errorData = "You must fill in the release.\n";
        }

        if (driverCombo.elementSelected() == null) {
            errorData += "You must fill in the driver.\n";
        } else if (driverCombo.elementSelected().trim().equals("")) {
            errorData += "You must fill in the driver.\n";
        }

        // Fast-track builds skip the build-type and description checks, and setBuildArgs later
        // sets the build type itself.
        if (!cbFastTrack.isSelected()) {
            if (buildtypeCombo.elementSelected() == null) {
                errorData += "You must specify a supported buildtype or the value 'NONE'.\n";
            } else {
                if (buildtypeCombo.elementSelected().trim().equals("")) {
                    errorData += "You must specify a supported buildtype or the value 'NONE'.\n";
                }
            }
        }

        if (!cbFastTrack.isSelected()) {
            if (tfDescription.getText().trim().length() < 1) {
                errorData += "You must fill in the description.\n";
            }
        }

        return errorData;
    }

    @Override
    public Dimension getPreferredSize() {
        // Fixes the preferred width at 300 and keeps the superclass's preferred height.
        final Dimension oldPref = new Dimension(300, super.getPreferredSize().height);
        return oldPref;
    }

    public void settfDescription(final String dsc) {
        tfDescription.setText(dsc);
    }

    /**
     *
     * @return boolean
     * @throws MBBuildException
     */
    public boolean setBuildArgs() throws MBBuildException {

        // The release and driver selections must be non-null, because rel.length() and
        // drv.length() are called on them. validateEntries guarantees this on the Ok path.
        lep.LogSecondaryInfo("Debug", "MBNewBuildDialog:setBuildArgs:Entry");

        build.getSetup();

        // A driver build is created as "D" when Delta Build is checked and as "F" otherwise.
        if (dbuild) {
            if (cbDeltaBuild.isSelected()) {
                returnBuild = new MBDBuild("D", lep);
            } else {
                returnBuild = new MBDBuild("F", lep);
            }
        } else {
            returnBuild = new MBUBuild(lep);

            if (local.isSelected()) {
                ((MBUBuild) returnBuild).setSourceType(0);
            } else if (pds.isSelected()) {
                ((MBUBuild) returnBuild).setSourceType(1);
            }
        }

        // copy the driver report of the old build over to the new build
        final File tf = new File(build.getBuildPath() + "drvrrpt" + ".out");

        // The old build's driver report file is copied to the new build's path only when it
        // exists.
        if (tf.exists()) {
            final MBJavaFile jf = new MBJavaFile(lep);
            jf.copy(build.getBuildPath() + "drvrrpt" + ".out", returnBuild.getBuildPath() + "drvrrpt" + ".out", true);
        }

        // All of the old build's fields are copied first, so every setter below overrides a copied
        // value. Swapping this order would let the old values win.
        returnBuild.initializeFields(build.dumpFields());

        // the driver report supplies the MVS release and HLQ
        final MBDrReport driverRep = new MBDrReport(build, status, lep);
        // The report must be initialized before getRel and getHlq are read further down.
        driverRep.initializeReport(false);

        String rel = releaseCombo.elementSelected();

        // An empty selection keeps the release copied from the old build.
        if (rel.length() > 0) {
            returnBuild.set_release(rel);
        }

        String drv = driverCombo.elementSelected();

        if (drv.length() > 0) {
            returnBuild.set_driver(drv);
        }

        final String buildtype = buildtypeCombo.elementSelected();

        // The MVS release and HLQ are taken from the driver report of the chosen release and
        // driver; the fields copied from the old build stay only when the report lacks them.
        if (driverRep.getRel() != null) {
            returnBuild.set_MVSRelease(driverRep.getRel());
        }

        if (driverRep.getHlq() != null) {
            returnBuild.set_hlq(driverRep.getHlq());
        }

        // The build type is stored in upper case, so "test" becomes "TEST".
        if (buildtype != null && buildtype.length() > 0) {
            returnBuild.set_buildtype(buildtype.toUpperCase());
        }

        // Initialize buildtype if this is a fast track build   
        if (cbFastTrack.isSelected()) {
            // Fast track overwrites any build type set just above with a single space.
            returnBuild.set_buildtype(" ");
        }

        final String descr = new String(tfDescription.getText());

        // An empty description keeps the one copied from the old build.
        if (descr.length() > 0) {
            returnBuild.set_descr(descr);
        }

        // Delta, fast track and sync are always written, unlike the fields above, which are
        // skipped when empty.
        returnBuild.set_deltaBuild(cbDeltaBuild.isSelected());

        if (!dbuild) {
            ((MBUBuild) returnBuild).setFastTrack(cbFastTrack.isSelected());
        } else {
            returnBuild.set_SyncDriver(cbSyncDriver.isSelected());
        }

        // After this, build refers to the new build, which the Ok handler passes to the next page.
        build = returnBuild;

        return true;
    }

    /**
     * 
     * Allows previous user preferences to persist.
     */
    private void RestoreDefaults() {

        lep.LogSecondaryInfo("Debug", "MBNewBuildDialog:RestoreDefaults:Entry");

        /* Values stored as persistent:
        1. Library host (mvs)
        2. Library type 
        3. Library addr
        4. Selected Library Release
        5. Selected Driver
        6. Selected buildtype
         */
        String host = new String("");
        // Each value stays empty when nothing was saved under its key for this build kind.
        String family = new String("");
        String famaddr = new String("");
        final MBSetup st = build.getSetup();
        cbSyncDriver.setSelected(false);

        if (dbuild) {
            // Driver Build   
            if (getGeneric(DBHOST_CONSTANT) != null) {
                host = (String) getGeneric(DBHOST_CONSTANT);
            }

            if (getGeneric(DBFAMILY_CONSTANT) != null) {
                family = (String) getGeneric(DBFAMILY_CONSTANT);
            }

            if (getGeneric(DBFAMADDR_CONSTANT) != null) {
                famaddr = (String) getGeneric(DBFAMADDR_CONSTANT);
            }
        } else {
            // User Build   
            if (getGeneric(UBHOST_CONSTANT) != null) {
                host = (String) getGeneric(UBHOST_CONSTANT);
            }

            if (getGeneric(UBFAMILY_CONSTANT) != null) {
                family = (String) getGeneric(UBFAMILY_CONSTANT);
            }

            if (getGeneric(UBFAMADDR_CONSTANT) != null) {
                famaddr = (String) getGeneric(UBFAMADDR_CONSTANT);
            }
        }

        // Saved selections are restored only when the saved host, library name and library address
        // all equal the current setup's values. The non-short-circuit & evaluates all three
        // comparisons.
        if (host.equals(st.getCurrentMainframeInfo().getMainframeAddress())
                & family.equals(st.getCurrentLibraryInfo().getLibraryName())
                & famaddr.equals(st.getCurrentLibraryInfo().getLibraryAddressMVSFormat())) {

            // failures while restoring stored preferences are ignored
            try {
                if (dbuild) {
                    // Restore any fields needing overrides for a Driver Build   
                    if (getGeneric(DBRELEASE_CONSTANT) != null) {
                        releaseCombo.initData((String) getGeneric(DBRELEASE_CONSTANT));
                    }

                    if (getGeneric(DBDRIVER_CONSTANT) != null) {
                        driverCombo.initData((String) getGeneric(DBDRIVER_CONSTANT));
                    }

                    if (getGeneric(DBBUILDTYPE_CONSTANT) != null) {
                        buildtypeCombo.initData(((String) getGeneric(DBBUILDTYPE_CONSTANT)));
                    }
                } else {
                    // Restore any fields needing overrides for a User Build   
                    if (getGeneric(UBFASTTRACK_CONSTANT) != null) {
                        // The casts match the types dispose stores: Boolean for fast track and
                        // Integer for source type.
                        cbFastTrack.setSelected((Boolean) getGeneric(UBFASTTRACK_CONSTANT));
                    }

                    if (cbFastTrack.isSelected()) {
                        // The description is restored only when fast track is on, because dispose
                        // saves it only in that case.
                        tfDescription.setText(((String) getGeneric(UBFASTTRACK_DESCRIPTION)));
                    }

                    if (getGeneric(UBRELEASE_CONSTANT) != null) {
                        releaseCombo.initData((String) getGeneric(UBRELEASE_CONSTANT));
                    }

                    if (getGeneric(UBDRIVER_CONSTANT) != null) {
                        driverCombo.initData((String) getGeneric(UBDRIVER_CONSTANT));
                    }

                    if (getGeneric(UBBUILDTYPE_CONSTANT) != null) {
                        buildtypeCombo.initData(((String) getGeneric(UBBUILDTYPE_CONSTANT)));
                    }

                    if (getGeneric(UBSOURCE_TYPE_CONSTANT) != null) {
                        // 0 selects local and 1 selects PDS. Any other saved value leaves the
                        // current radio selection unchanged.
                        switch ((Integer) getGeneric(UBSOURCE_TYPE_CONSTANT)) {
                            case 0:
                                local.setSelected(true);
                                break;

                            case 1:
                                pds.setSelected(true);
                                break;

                            default:
                                break;
                        }
                    }
                }
            } catch (final Exception e) {
            }
        }
    }

    @Override
    public void dispose() {
        // Selections are saved only when a release is selected. Otherwise nothing is stored and
        // only super.dispose runs.
        if (releaseCombo.elementSelected() != null) {
            MBSetup st = build.getSetup(); // the build setup we'll base the hashing off of
            MBLibraryInfo libInfo = st.getCurrentLibraryInfo();
            MBMainframeInfo mainInfo = st.getCurrentMainframeInfo();

            // dbuild decides whether the driver-build or user-build key set is written, matching
            // what RestoreDefaults reads.
            if (dbuild) {
                // Store build information common to both Driver and User Builds for overrides   
                if (mainInfo.getMainframeAddress() != null) {
                    putGeneric(DBHOST_CONSTANT, mainInfo.getMainframeAddress());
                }

                if (libInfo.getLibraryName() != null) {
                    putGeneric(DBFAMILY_CONSTANT, libInfo.getLibraryName());
                }

                if (libInfo.getLibraryAddressMVSFormat() != null) {
                    putGeneric(DBFAMADDR_CONSTANT, libInfo.getLibraryAddressMVSFormat());
                }

                if (releaseCombo.elementSelected() != null) {
                    putGeneric(DBRELEASE_CONSTANT, releaseCombo.elementSelected());
                } else {
                    putGeneric(DBRELEASE_CONSTANT, new String());
                }

                if (driverCombo.elementSelected() != null) {
                    putGeneric(DBDRIVER_CONSTANT, driverCombo.elementSelected());
                } else {
                    putGeneric(DBDRIVER_CONSTANT, new String());
                }

                if (buildtypeCombo.elementSelected() != null) {
                    putGeneric(DBBUILDTYPE_CONSTANT, buildtypeCombo.elementSelected());
                } else {
                    putGeneric(DBBUILDTYPE_CONSTANT, new String());
                }
            } else {
                // Store build information common to both Driver and User Builds for overrides   
                if (mainInfo.getMainframeAddress() != null) {
                    putGeneric(UBHOST_CONSTANT, mainInfo.getMainframeAddress());
                }

                if (libInfo.getLibraryName() != null) {
                    putGeneric(UBFAMILY_CONSTANT, libInfo.getLibraryName());
                }

                if (libInfo.getLibraryAddressMVSFormat() != null) {
                    putGeneric(UBFAMADDR_CONSTANT, libInfo.getLibraryAddressMVSFormat());
                }

                if (releaseCombo.elementSelected() != null) {
                    putGeneric(UBRELEASE_CONSTANT, releaseCombo.elementSelected());
                } else {
                    putGeneric(UBRELEASE_CONSTANT, new String());
                }

                if (driverCombo.elementSelected() != null) {
                    putGeneric(UBDRIVER_CONSTANT, driverCombo.elementSelected());
                } else {
                    putGeneric(UBDRIVER_CONSTANT, new String());
                }

                if (buildtypeCombo.elementSelected() != null) {
                    putGeneric(UBBUILDTYPE_CONSTANT, buildtypeCombo.elementSelected());
                } else {
                    putGeneric(UBBUILDTYPE_CONSTANT, new String());
                }

                // Fast-track state is always saved for user builds. Source type is saved only when
                // one of the radio buttons is selected.
                putGeneric(UBFASTTRACK_CONSTANT, new Boolean(cbFastTrack.isSelected()));

                if (local.isSelected()) {
                    putGeneric(UBSOURCE_TYPE_CONSTANT, new Integer(0));
                } else if (pds.isSelected()) {
                    putGeneric(UBSOURCE_TYPE_CONSTANT, new Integer(1));
                }

                // The description is saved trimmed, and only for fast-track builds, which is the
                // one case RestoreDefaults puts it back.
                if (cbFastTrack.isSelected()) {
                    String fastTrackDescription = tfDescription.getText();

                    if (fastTrackDescription == null) {
                        fastTrackDescription = new String();
                    }

                    putGeneric(UBFASTTRACK_DESCRIPTION, fastTrackDescription.trim());
                }
            }
        }

        // The superclass dispose runs last, after every selection has been read from the
        // components.
        super.dispose();
    }
}
