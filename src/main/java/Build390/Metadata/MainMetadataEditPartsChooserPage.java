/*
 * A metadata editor window whose top panel lets the user pick a library release, an S/390 driver
 * and a track, and keeps an MBMetadataBuild in step with those choices. Once the page is
 * displayed, initializeListeners checks the library connection and then runs ChangeReleaseAction,
 * which reads the release's "usemetadata" configuration setting, maps the release to its MVS name,
 * scans metadata fields and clears the tabs. Its postAction then enables or disables menus from
 * that setting. The page and its panel share keywordsMap, the stopReleaseLoop flag and the build's
 * release, driver and MVS release. On dispose the chosen release and driver are saved for the next
 * window.
 */
package Build390.Metadata;

import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBDriverCombo;
import Build390.MBGuiConstants;
import Build390.MBLibraryInfo;
import Build390.MBMetadataBuild;
import Build390.MBReleaseCombo;
import Build390.MBSetup;
import Build390.MBUtilities;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.MVSReleaseAndDriversList;
import Build390.Process.Management.Haltable;
import Build390.Process.MetadataReport;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.CheckConnectionToLibrary;
import Build390.UserInterface.Graphic.Widgets.CancelableAction;
import Build390.UserInterface.Graphic.Widgets.TracksInReleaseCombo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class MainMetadataEditPartsChooserPage extends
        AbstractMetadataChooserPage {

    /**
     * Null until MetadataFieldsAction gets metadata types from a field report; that action creates
     * it once and then replaces its types on each later scan.
     */
    private MetadataKeywordsMapper keywordsMap;

    /**
     * Created only in getTopPanel, yet display, getMetadataKeywordsMapper and dispose all use it,
     * so getTopPanel must already have run when they are called.
     */
    private MetadataTopComboPanel comboPanel;
    
    /**
     * Shared with ChangeReleaseItemListener: while true, the next SELECTED release event clears
     * the flag instead of firing a release change; ChangeReleaseAction sets it on failure and
     * clears it when it finishes or is stopped.
     */
    private boolean stopReleaseLoop = false;

    /**
     * Main Chooser page constructor.
     * 
     * @throws MBBuildException
     */
    public MainMetadataEditPartsChooserPage() throws MBBuildException {
        // The title string is passed to the base chooser page.
        super("Metadata Editor");

        //Set value to make window closeable
        setClosable(true);

        // The build is handed the page's lep, and the build's log listener is then registered on
        // that same lep so its log output goes through the page.
        MBMetadataBuild tempBuild = new MBMetadataBuild(lep);

        // The setup comes from the client-wide MBClient.setup, so library and mainframe info are
        // shared with the rest of the client.
        tempBuild.setSetup(MBClient.setup);
        lep.addEventListener(tempBuild.getLogListener());
        setBuild(tempBuild);
    }

    /**
     * ShowHelp to the help page.
     */
    void helpAction() {
        // Opens the help topic registered under the "HDREDITOR" key.
        MBUtilities.ShowHelp("HDREDITOR", "chapter9_main_part_metadata_editor");
    }

    /**
     * Gets top panel.
     * 
     * @return The top panel
     * @throws MBBuildException
     */
    JPanel getTopPanel() throws MBBuildException {
        // Lazy creation keeps one panel per page, so repeated calls return the same instance and
        // its combos.
        if (comboPanel == null) {
            comboPanel = new MetadataTopComboPanel(this);
        }
        return comboPanel;
    }
    
    /**
     * Calls for display, then allows listeners to init.
     * @throws MBBuildException
     */
    public void display() throws MBBuildException {
        super.display();
        // Listeners are attached only after the base display, because initializeListeners at once
        // starts the library check and release refresh, which write to the page's status, menus
        // and tabs.
        comboPanel.initializeListeners();
    }

    /**
     * Gets metadata keyword mapper.
     * 
     * @return The metadata keyword mapper.
     */
    MetadataKeywordsMapper getMetadataKeywordsMapper() {
        // With no mapper yet, the field scan runs synchronously through doAction; the result can
        // still be null if no release or driver is selected, the release cannot be mapped, or the
        // report yields no types.
        if (keywordsMap == null) {
            comboPanel.fireMetadataFieldsEvent();
        }
        return keywordsMap;
    }

    /**
     * Wrapper panel for JComboBox GUI components.
     * 
     */
    static class MetadataTopComboPanel extends JPanel {

        /**
         * Holds JComboBox of releases from library and root.
         */
        private MBReleaseCombo releaseCombo;

        /**
         * Holds JComboBox of drivers from mainframe.
         */
        private MBDriverCombo driverCombo;

        /**
         * Holds JComboBox of tracks in release from library.
         */
        private TracksInReleaseCombo trackCombo;
        
        /**
         * Package-visible so the static CheckLibraryAction and the release item listener can start
         * the release refresh through the panel.
         */
        ChangeReleaseAction changeReleaseAction;

        /**
         * Like the other actions and the track listener, this stays null until initializeListeners
         * runs, so the fire methods depend on that call.
         */
        private MetadataFieldsAction metadataFieldsAction;

        private ClearTabDataAction clearTabDataAction;

        private TrackChangeListener trackChange;
        
        /**
         * Keys under which saveDefaults stores, and restoreDefaults reads, the selections in the
         * page's generic store.
         */
        private final static String METADATA_CHOOSER_RELEASE = "METADATA_CHOOSER_RELEASE";
        private final static String METADATA_CHOOSER_DRIVER = "METADATA_CHOOSER_DRIVER";

        private final MainMetadataEditPartsChooserPage page;

        /**
         * Constructor.
         * 
         * @param page
         * @throws MBBuildException
         */
        public MetadataTopComboPanel(
                MainMetadataEditPartsChooserPage page)
                throws MBBuildException {
            // initializeUI casts getLayout back to GridBagLayout, which depends on this layout
            // being installed here.
            super(new GridBagLayout());

            this.page = page;

            releaseCombo = null;
            driverCombo = null;
            trackCombo = null;

            /**
             * Initialize GUI.
             */
            initializeUI();
        }

        /**
         * Initializes GUI.
         * 
         * @throws MBBuildException
         */
        private void initializeUI() throws MBBuildException {

            // One constraints object is reused for every cell, so each block below resets only the
            // fields it needs.
            GridBagLayout gridBag = (GridBagLayout) getLayout();
            GridBagConstraints c = new GridBagConstraints();

            // The border title shows the full address of the current library, so the user can see
            // which library the combos are reading.
            setBorder(BorderFactory.createTitledBorder(LineBorder
                    .createGrayLineBorder(), // creating border
                    "Library Address:"
                            + page.getMetadataBuild().getSetup()
                                    .getCurrentLibraryInfo()
                                    .getLibraryAddressFullFormat(),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, null,
                    MBGuiConstants.ColorGroupHeading));

            // Initialize combo box.
            releaseCombo = new MBReleaseCombo(page.getMetadataBuild(),
                    ((MainMetadataEditPartsChooserPage) page).thisFrame,
                    ((MainMetadataEditPartsChooserPage) page).lep);
            // Release and driver are read from the build before both combos exist, then applied
            // once both have been created.
            String trel = page.getMetadataBuild().get_release();

            String tdrvr = page.getMetadataBuild().get_driver();

            driverCombo = new MBDriverCombo(page.getMetadataBuild(),
                    ((MainMetadataEditPartsChooserPage) page).thisFrame,
                    ((MainMetadataEditPartsChooserPage) page).lep);

            /**
             * Select the build's release and driver if they are set.
             */
            if (trel != null) {
                releaseCombo.selectItem(trel);
            }
            if (tdrvr != null) {
                driverCombo.selectItem(tdrvr);
            }

            /**
             * Tracks in release combo.
             */
            trackCombo = new TracksInReleaseCombo(
                    ((MainMetadataEditPartsChooserPage) page).thisFrame,
                    ((MainMetadataEditPartsChooserPage) page).lep);
            
            // When the build already has release information, the track combo starts on that
            // release's CMVC name.
            if ( page.getMetadataBuild().getReleaseInformation() != null) {
                  trackCombo.setRelease( page.getMetadataBuild().getReleaseInformation().getCmvcName());
            }

            // The track combo is given a state set holding only "fix".
            Set tempStates = new HashSet();
            tempStates.add("fix");

            trackCombo.setTrackStates(tempStates);
            

            JLabel releaseLabel = new JLabel("Library Release");

            JLabel driverLabel = new JLabel("S/390 Driver");

            JLabel trackLabel = new JLabel("Tracks In Release : ");

            // Three rows follow, each with a label in column 1 using RELATIVE width and its combo
            // in column 2 taking the REMAINDER; every cell has a one-pixel inset and weightx 1.0.
            c.gridx = 1;
            c.gridy = 1;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(1, 1, 1, 1);
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.RELATIVE;
            gridBag.setConstraints(releaseLabel, c);
            add(releaseLabel);

            c.gridx = 2;
            c.insets = new Insets(1, 1, 1, 1);
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(releaseCombo, c);
            add(releaseCombo);

            c.gridx = 1;
            c.gridy = 2;
            c.insets = new Insets(1, 1, 1, 1);
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.RELATIVE;
            gridBag.setConstraints(driverLabel, c);
            add(driverLabel);

            c.gridx = 2;
            c.insets = new Insets(1, 1, 1, 1);
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(driverCombo, c);
            add(driverCombo);

            c.gridx = 1;
            c.gridy = 3;
            c.insets = new Insets(1, 1, 1, 1);
            c.gridwidth = GridBagConstraints.RELATIVE;
            c.weightx = 1.0;
            gridBag.setConstraints(trackLabel, c);
            add(trackLabel);

            // weightx is not reset here, so the track combo keeps the 1.0 set for its label.
            c.gridx = 2;
            c.insets = new Insets(1, 1, 1, 1);
            c.gridwidth = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(trackCombo, c);
            add(trackCombo);
        }
        
        /**
         * The release change is queued on the Swing event thread, so it runs after the current
         * item-event handling returns rather than inside it.
         */
        void fireReleaseChangeEvent() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    changeReleaseAction.actionPerformed(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED, "ChangeReleaseAction"));
                }
            });
        }

        /**
         * Calls doAction directly, so the field scan runs synchronously on the caller's thread;
         * ChangeReleaseAction and getMetadataKeywordsMapper rely on the result being there when
         * this returns.
         */
        void fireMetadataFieldsEvent() {
            metadataFieldsAction.doAction(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, "MetadataFieldsAction"));
        }

        /**
         * Also synchronous through doAction; ChangeReleaseAction calls it as the last step of its
         * refresh.
         */
        void fireClearTabDataEvent() {
            clearTabDataAction.doAction(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, "ClearTabDataAction"));
        }

        void initializeListeners() {
            // The actions are built first because the listeners and the library check below call
            // them.
            changeReleaseAction = new ChangeReleaseAction(this);

            metadataFieldsAction = new MetadataFieldsAction(this);

            clearTabDataAction = new ClearTabDataAction(this);

            /**
             * ActionListener for tracksInReleaseCombo.
             */
            trackChange = new TrackChangeListener();

            /**
             * Drivers depend on releases, so drivers listen to releases
             */
            releaseCombo.addListItemListener(driverCombo);

            /**
             * If release was retrieved from registry, make sure drivers populate
             * that release.
             */
            restoreDefaults();

            // Item listener to clear tab data w/ change in driver, or scan
            // mainframe fields w/ change in release
            releaseCombo.addListItemListener(new ChangeReleaseItemListener());

            // The release and driver item listeners are added only after restoreDefaults, so the
            // restore does not reach them and does not start a refresh or clear the tabs.
            driverCombo.addListItemListener(new ChangeDriverItemListener());

            /**
             * If the track changes, update the button
             */
            trackCombo.addListActionListener(trackChange);

            // Starts the chain: connection check, then release refresh, then menu setup in the
            // postActions.
            new CheckLibraryAction(this).actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, "InitializeAction"));

        }


        static class CheckLibraryAction extends CancelableAction {
            
            /**
             * Holds the wrapper running the connection check so stop can halt it.
             */
            private Haltable stopObject;
            
            /**
             * Set when the check or the refresh throws, and read by postAction to skip the release
             * postAction.
             */
            private boolean isError;
            
            private final MetadataTopComboPanel panel;

            /**
             * Constructor.
             */
            CheckLibraryAction(final MetadataTopComboPanel panel) {
                super("CheckLibrary Action",
                        ((MainMetadataEditPartsChooserPage) panel.page).thisFrame);
                this.panel = panel;
                isError = false;
            }

            /**
             * Checks the connection to the library, then runs the release change.
             */
            public void doAction(ActionEvent e) {
                try {
                  
                   // Reset on every run so an earlier failure does not block a later postAction.
                   isError = false;
                    
                    panel.page.getStatus().updateStatus("Checking connection to library " + panel.page.getMetadataBuild().getSetup().getCurrentLibraryInfo().getLibraryAddressFullFormat(), false);
                    
                    // The single connection-check step runs inside a process wrapper that reports
                    // to the page's lep and status.
                    ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(((MainMetadataEditPartsChooserPage) panel.page).lep, panel.page.getStatus());
                    
                    CheckConnectionToLibrary connCheck = new CheckConnectionToLibrary(
                            panel.page.getMetadataBuild().getSetup()
                                    .getCurrentLibraryInfo(), wrapper);
                    
                    wrapper.setStep(connCheck);
                    
                    // Stored before externalRun so a stop during the check can halt the wrapper.
                    stopObject = wrapper;

                    // If the check throws MBBuildException, control jumps to the catch, so the
                    // release refresh below runs only after the check completes without one.
                    wrapper.externalRun();
                    
                    // Gain knowledge of metadata settings
                    panel.changeReleaseAction.doAction(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED,"ChangeReleaseAction"));
                    
                } catch (MBBuildException mbe) {
                    ((MainMetadataEditPartsChooserPage) panel.page).lep
                            .LogException(mbe);
                    
                    // An exception here makes postAction skip the release postAction, leaving
                    // menus and status as they were.
                    isError = true;
                }

            }
            
            /**
             * Hands off to the release action's postAction, which enables or disables menus based
             * on the setting that doAction read.
             */
            public void postAction() {
                if ( !isError ) {
                    panel.changeReleaseAction.postAction();
                }
            }
            
            /**
             * Halts the connection-check process, ignores any failure to halt, and then always
             * stops the release action as well.
             */
            public void stop() {
               try {
                    stopObject.haltProcess();
                } catch (MBBuildException mbe) {
                    // Just halt the other process
                }
                
                panel.changeReleaseAction.stop();
            }
        }

        class ChangeDriverItemListener implements ItemListener {
            /**
             * Tabs are cleared only for a SELECTED event with a non-blank driver; the DESELECTED
             * event for the previous driver, or a blank entry such as "  ", does nothing.
             */
            public void itemStateChanged(ItemEvent e) {
                if (driverCombo.elementSelected() != null) {
                    String driver = driverCombo.elementSelected().trim();
                    
                    if (driver.length() > 0) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            clearTabDataAction
                                    .actionPerformed(new ActionEvent(this,
                                            ActionEvent.ACTION_PERFORMED,
                                            "ClearTabDataAction"));
                        }
                    }
                }
            }
        }

        class ChangeReleaseItemListener implements ItemListener {
            /**
             * For a SELECTED, non-blank release, a queued release change is fired unless
             * stopReleaseLoop is set; in that case the flag is cleared and this event is skipped.
             */
            public void itemStateChanged(ItemEvent e) {
                if (releaseCombo.elementSelected() != null) {
                    String release = releaseCombo.elementSelected().trim();

                    if (release.length() > 0) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            if ( !page.stopReleaseLoop )
                                fireReleaseChangeEvent();
                            else
                                page.stopReleaseLoop = false;
                        }
                    }
                }
            }
        }

        /**
         * Runs the release refresh in doAction, keeping the "usemetadata" result in
         * usePartMetadata for postAction, which runs afterward.
         */
        static class ChangeReleaseAction extends CancelableAction {

            /**
             * Result of the last refresh; true only when the release's "usemetadata" setting
             * equals "TRUE" ignoring case.
             */
            private  boolean usePartMetadata;

            /**
             * Loop guard for doAction; also set by stop.
             */
            private boolean done;

            private int i;
            
            private final MetadataTopComboPanel panel;
            
            /**
             * Constructor.
             */
            ChangeReleaseAction(final MetadataTopComboPanel panel) {
                super("Change Release Action",
                        ((MainMetadataEditPartsChooserPage) panel.page).thisFrame);
                this.panel = panel;
                usePartMetadata = false;
                done = false;
                i = 0;
            }

            public void doAction(ActionEvent e) {
                // Both fields are reset so a failed refresh leaves usePartMetadata false for
                // postAction.
                done = false;
                usePartMetadata = false;

                // done is set in the finally and again after the if, so the body runs at most
                // once; with no release selected, nothing is done.
                while (!done) {
                    
                    if (panel.releaseCombo.elementSelected() != null) {
                        try {
                            MBSetup setup = panel.page.getMetadataBuild()
                                    .getSetup();

                            MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();

                            String libAddress = libInfo
                                    .getLibraryAddressFullFormat();

                            // The track combo is pointed at the current library before any track
                            // lookup.
                            panel.trackCombo.setLibrary(libInfo
                                    .getLibrary(((MainMetadataEditPartsChooserPage) panel.page).lep));

                            String release =  panel.releaseCombo.elementSelected().trim();

                            // The driver is captured before the listing, because re-selecting the
                            // release below notifies the driver combo, which listens to the
                            // release combo.
                            String selectedDriver = panel.driverCombo.elementSelected();

                            // Looks up mainframe release information by CMVC name in this library;
                            // null means no mapping is loaded yet.
                            ReleaseInformation releaseInfo = setup
                                    .getCurrentMainframeInfo()
                                    .getReleaseByCMVCName(release, libInfo);

                            if ( releaseInfo == null ) {
                                /**
                                 * Get mvs mapping
                                 */
                                MVSReleaseAndDriversList listProcess = new MVSReleaseAndDriversList(
                                        panel.page.getMetadataBuild(),
                                        ((MainMetadataEditPartsChooserPage) panel.page).lep,
                                        panel.page.getStatus());
                                // Runs the MVS release and driver listing synchronously to load
                                // the mapping that the lookup needs.
                                listProcess.externalRun();
                                
                                // The lookup is repeated with the selected release now that the
                                // listing has run.
                                releaseInfo = setup
                                        .getCurrentMainframeInfo()
                                        .getReleaseByCMVCName(
                                                release,
                                                 panel.page.getMetadataBuild()
                                        .getSetup().getCurrentLibraryInfo()
                                                );


                                // The release is selected again after the listing, and the earlier
                                // driver is then restored if there was one.
                                panel.releaseCombo.selectItem(release);
                                
                                // restore driver
                                if ( selectedDriver != null ) {
                                    panel.driverCombo.selectItem(selectedDriver);
                                }
                                                              
                            }

                            if ( panel.page.getStatus() != null ) {
                                 panel.page.getStatus().updateStatus("Checking part metadata configuration settings", false);
                            }
                            
                            // Reads the per-release setting "usemetadata" in section "METADATA",
                            // keyed by library name, address, RMI port and user.
                            String useMDString = MBClient.configurationManager.getReleaseConfigurationSetting(
                                    libInfo.getLibraryName(),
                                    libInfo.getLibraryAddress(), 
                                    libInfo.getLibraryRMIPortAsString(),
                                    libInfo.getLibraryUsername(), 
                                    release,
                                    "METADATA", 
                                    "usemetadata");
                            
                            // For example "true" or "True" gives true, while "yes", "false" or a
                            // missing setting (null) gives false.
                            usePartMetadata = (useMDString != null ? useMDString.toUpperCase().equals("TRUE") : false);
                
                            if ( panel.page.getStatus() != null ) {
                                 panel.page.getStatus().updateStatus("Part metadata configuration settings for " + release + " is " + usePartMetadata, false);
                            }
                            
                            // An empty driver string is stored when no driver is selected.
                            String driver = (panel.driverCombo.elementSelected() != null) ? panel.driverCombo
                                    .elementSelected().trim()
                                    : "";
                                    
                            panel.page.getMetadataBuild().set_release(release);
                            panel.page.getMetadataBuild().set_driver(driver);
                            
                            
                            // The MVS name is set only when the release is mapped; otherwise the
                            // build keeps its previous MVS release.
                            if ( releaseInfo != null )
                               panel.page.getMetadataBuild().set_MVSRelease( releaseInfo.getMvsName() );

                            /**
                             * On init, mainframe may get scanned
                             */
                            if ( (releaseInfo != null) & (panel.driverCombo.elementSelected() != null) )
                                panel.fireMetadataFieldsEvent();

                            
                            // With the setting false, the track combo gets a null release before
                            // it repopulates.
                            if ( usePartMetadata ) {
                                panel.trackCombo.setRelease(release);
                                panel.trackCombo.forceTrackComboPopulate();
                            } else {
                                panel.trackCombo.setRelease(null);
                                panel.trackCombo.forceTrackComboPopulate();
                            }
                            
                            // Old tab data is cleared after every successful refresh, so the tabs
                            // never show data from the previous release.
                            panel.fireClearTabDataEvent();
                            
                        } catch (MBBuildException mbe) {
                            ( (MainMetadataEditPartsChooserPage) panel.page).lep.LogException(mbe);
                            mbe.printStackTrace();
                            // Set on failure so that a pending SELECTED release event is consumed
                            // rather than starting another refresh; the end of doAction clears it
                            // again.
                            panel.page.stopReleaseLoop = true;
                        } finally {
                            done = true;
                        }
    
                    } // end if

                    done = true;
                } // end while
                
                // Reset releaseLoop flag
                panel.page.stopReleaseLoop = false;
            }

            /*
             * (non-Javadoc)
             * 
             * @see Build390.UserInterface.Graphic.Widgets.CancelableAction#postAction()
             */
            public void postAction() {

                // Pass the usemetadata setting of the current release to the page
                panel.page.setMetadataConfigurationSettings( usePartMetadata);
                               
                // Editing is disabled after every refresh until a new selection enables it.
                panel.page.setEnableEditAction(false);
                if (panel.releaseCombo.elementSelected() != null) {
        
                    if (usePartMetadata) {
                        // Menus at indexes 1 and 2 follow the setting: enabled when it is true and
                        // disabled when it is false.
                        panel.page.getJMenuBar().getMenu(1)
                                .setEnabled(true);
                        
                        panel.page.getJMenuBar().getMenu(2)
                        .setEnabled(true);
                        
                        
                        panel.page.getStatus().updateStatus("Part metadata configuration settings for " + panel.releaseCombo.elementSelected().trim() + " is " + usePartMetadata, false);
                        
                        panel.page.getStatus().updateStatus("Refresh complete.", false);
                    } else {
                        panel.page.getJMenuBar().getMenu(1)
                                .setEnabled(false);
                        
                        panel.page.getJMenuBar().getMenu(2)
                        .setEnabled(false);
                        
                        // The problem box appears only when a status bar exists, telling the user
                        // to pick another release whose setting is true.
                        if (panel.page.getStatus() != null) {
                                panel.page.getStatus().updateStatus("Part metadata configuration settings for " + panel.releaseCombo.elementSelected().trim() + " is " + usePartMetadata, false);
                                
                                panel.page.problemBox("Metadata Settings", 
                                "Metadata configuration is false for " +panel.releaseCombo.elementSelected().trim()+ ".\nPlease select a different library release.");
                        }

                    }
        
                    // Re-evaluates the track selection so the track action matches the newly
                    // populated track combo.
                    panel.trackChange.actionPerformed(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED, "TrackChange"));
                }
            }
        
            public void stop() {                
                // Marks the loop done, clears the release-loop flag and reports the cancel on the
                // status bar if one exists.
                done = true;

                // Reset releaseLoop flag
                panel.page.stopReleaseLoop = false;
                
                if (panel.page.getStatus() != null) {
                        panel.page.getStatus().updateStatus("Cancelled refresh operation.", false);
                }
            }
        }

        /**
         * Action capable of associating tracks with release
         *  in tracks in release combo box
         */
        class TrackChangeListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                /** For reading tracks in release */
                if (trackCombo.elementSelected() != null) {

                    String track = trackCombo.elementSelected().trim();

                    if (track.length() > 0) {
                        page.setEnableTrackAction(track, true);
                    }
                } else {
                    page.setEnableTrackAction("", false);
                }
            }
        }

        static class ClearTabDataAction extends CancelableAction {
            
            private final MetadataTopComboPanel panel;

            /**
             * Constructor.
             */
            ClearTabDataAction(final MetadataTopComboPanel panel) {
                super("Clear Tab Data",
                        ((MainMetadataEditPartsChooserPage) panel.page).thisFrame);
                this.panel = panel;
            }

            /**
             * Action to clear mergeview panels of old data.
             */
            public void doAction(ActionEvent e) {
                

                // Closes tabs through the page first, then empties the data of each remaining tab.
                panel.page.fireCloseTabEvent();

                for (int i = 0; i < panel.page.getTabbedPane()
                        .getTabCount(); i++) {

                    // Every tab is cast to SingleMetadataDisplay, so a tab of any other type would
                    // throw ClassCastException here.
                    SingleMetadataDisplay display = (SingleMetadataDisplay) panel.page
                        .getTabbedPane().getComponentAt(i);

                    // Only tabs that hold data are updated, and they get an empty Vector, so tabs
                    // that are already empty are not redrawn.
                    if (display.getCompositor().getData().size() > 0) {
                        display.getCompositor().updateDisplay(new Vector());
                    }
                }
            }

            public void postAction() {
                // Editing is switched off once the tabs no longer hold data.
                panel.page.setEnableEditAction(false);
            }
            
            /**
             * Empty, because doAction starts no separate process that could be halted.
             */
            public void stop() {
                
            }
        }

        static class MetadataFieldsAction extends CancelableAction {
            
            private final MetadataTopComboPanel panel;

            /**
             * Constructor.
             */
            MetadataFieldsAction(final MetadataTopComboPanel panel) {
                super("Metadata Fields",
                        ((MainMetadataEditPartsChooserPage) panel.page).thisFrame);
                this.panel = panel;
            }

            /**
             * Action when autoGenerating metadataTypes and drivers.
             */
            public void doAction(ActionEvent e) {
                try {

                    // Both a release and a driver must be selected; otherwise the action does
                    // nothing and the mapper stays as it is.
                    if ((panel.releaseCombo.elementSelected() != null)
                            && (panel.driverCombo.elementSelected() != null)) {
                        String cmvcRelease = panel.releaseCombo
                                .elementSelected().trim();

                        String driver = panel.driverCombo.elementSelected()
                                .trim();

                        // The trimmed selections are written to the build before the lookup,
                        // because the lookup reads the release back from the build.
                        panel.page.getMetadataBuild().set_release(cmvcRelease);
                        panel.page.getMetadataBuild().set_driver(driver);

                        ReleaseInformation relInfo = panel.page.getMetadataBuild().getSetup()
                                .getCurrentMainframeInfo().getReleaseByCMVCName(
                                        panel.page.getMetadataBuild().get_release(),
                                        panel.page.getMetadataBuild()
                                                .getSetup().getCurrentLibraryInfo());

                        /**
                         * Get mvs name necessary for fields extraction
                         */
                        if ( relInfo == null ) {
                            // As in ChangeReleaseAction, the listing is run only when the release
                            // has no mapping yet, and the lookup is then repeated.
                            MVSReleaseAndDriversList listProcess = new MVSReleaseAndDriversList(
                                    panel.page.getMetadataBuild(),
                                    ((MainMetadataEditPartsChooserPage) panel.page).lep,
                                    panel.page.getStatus());
                            
                            listProcess.externalRun();
                            
                            relInfo = panel
                            .page.getMetadataBuild().getSetup()
                            .getCurrentMainframeInfo().getReleaseByCMVCName(
                                    panel.page.getMetadataBuild().get_release(),
                                    panel.page.getMetadataBuild()
                                            .getSetup().getCurrentLibraryInfo());


                            
                        }
                        
                        // A third lookup supplies the MVS name; if the release still cannot be
                        // mapped after the listing, the field scan is skipped.
                        if (relInfo == null) {
                            return;
                        }
                        panel.page
                                .getMetadataBuild()
                                .set_MVSRelease(
                                        panel.page
                                                .getMetadataBuild()
                                                .getSetup()
                                                .getCurrentMainframeInfo()
                                                .getReleaseByCMVCName(
                                                        panel.page
                                                                .getMetadataBuild()
                                                                .get_release(),
                                                        panel.page
                                                                .getMetadataBuild()
                                                                .getSetup()
                                                                .getCurrentLibraryInfo())
                                                .getMvsName());

                        // The report is rooted at the build's path and limited to collecting field
                        // definitions through setJustGetFields.
                        MetadataReport metadataFieldReport = new MetadataReport(
                                panel.page.getMetadataBuild(), new File(
                                        panel.page.getMetadataBuild()
                                                .getBuildPath()), null,
                                ((MainMetadataEditPartsChooserPage) panel.page).lep,
                                panel.page.getStatus());
                        metadataFieldReport.setJustGetFields(true);
                        metadataFieldReport.externalRun();

                        // When the report returns no types, an existing mapper keeps its previous
                        // types.
                        if (metadataFieldReport.getMetadataTypes() != null) {
                            if (panel.page.keywordsMap == null) {
                                panel.page.keywordsMap = new MetadataKeywordsMapper();
                            }

                            panel.page.keywordsMap
                                    .setMetadataTypes(metadataFieldReport
                                            .getMetadataTypes());

                        }
                    }
                } catch (MBBuildException mbe) {
                    ((MainMetadataEditPartsChooserPage) panel.page).lep
                            .LogException(mbe);
                }
            }
            
            /**
             * Empty; the report has already finished by the time doAction returns.
             */
            public void stop() {
                
            }
        }

        /**
         * Restores the stored release and driver selections.
         */
        public void restoreDefaults() {

            // Each stored value is applied through initData only if present, so a first run leaves
            // the combos at their own defaults.
            if (page.getGeneric(METADATA_CHOOSER_RELEASE) != null) {
                String storeRelease = (String) page
                        .getGeneric(METADATA_CHOOSER_RELEASE);

                releaseCombo.initData(storeRelease);
            }

            if (page.getGeneric(METADATA_CHOOSER_DRIVER) != null) {
                String storeDriver = (String) page
                        .getGeneric(METADATA_CHOOSER_DRIVER);

                driverCombo.initData(storeDriver);
            }
        }

        /**
         * Stores the selected release and driver.
         */
        public void saveDefaults() {
            // Only non-null selections are stored, so an empty combo leaves the previously saved
            // value in place.
            String storeRelease = releaseCombo.elementSelected();
            if (storeRelease != null) {
                page.putGeneric(METADATA_CHOOSER_RELEASE, storeRelease);
            }

            String storeDriver = driverCombo.elementSelected();
            if (storeDriver != null) {
                page.putGeneric(METADATA_CHOOSER_DRIVER, storeDriver);
            }
        }

    }

    public void dispose() {
        // Selections are saved before the base dispose runs, while the combos still exist.
        comboPanel.saveDefaults();

        super.dispose();
    }

    /**
     * Set min size of generic window.
     * 
     * @return min size
     */
    public Dimension getMinimumSize() {

        // Smallest size of the window, 250 wide by 270 high.
        Dimension oldPref = new Dimension(250, 270);
        return oldPref;
    }

    /**
     * Set preferred size of generic window.
     * 
     * @return preferred size
     */
    public Dimension getPreferredSize() {
        // Preferred size of the window, 498 wide by 500 high.
        return new Dimension(498, 500);
    }

}
