/*
 * Builds an abstract internal frame in which a user loads build parts into tabs, filters them by
 * metadata kept on the host, in the library, or both, replaces metadata values, and opens metadata
 * editors or a model-part page for the selected parts. setBuild() must run before display(),
 * because display() creates the actions from the build and then adds the menus, the four fixed
 * tabs (driver, track, not in driver, all parts), the subclass top panel and the filter history
 * panel. The list actions fill the fixed tabs through shared DefaultPartsCompositor fields. Each
 * filter or replace action searches the parts of the currently selected tab and adds its result as
 * a new tab. Criteria history is kept per key in ComboxWithHistoryMap combos and in
 * MBBasicInternalFrame's generic static store. update() re-enables the edit and model actions
 * whenever the selected tab or its selection changes.
 */
package Build390.Metadata;

import Build390.Filter.Criteria.MultiFilterCriteria;
import Build390.Filter.EliminateDuplicatesFilter;
import Build390.Filter.FilterOutput;
import Build390.Filter.MultiCriteriaFilter;
import Build390.Filter.RegularExpressionFilter;
import Build390.Filter.ReplaceableFilter;
import Build390.GeneralError;
import Build390.LibraryError;
import Build390.MBBasicInternalFrame;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBCmvcPartNameEntryDialog;
import Build390.MBDBuild;
import Build390.MBGuiConstants;
import Build390.MBInternalFrame;
import Build390.MBMetadataBuild;
import Build390.MBMsgBox;
import Build390.MBPartInfo;
import Build390.Metadata.Criteria.CmvcMetadataFilterCriteria;
import Build390.Metadata.Criteria.CmvcMetadataReplaceHandler;
import Build390.Metadata.Criteria.EliminateDuplicatePartsCriteria;
import Build390.Metadata.Criteria.FindCmvcPartNameCriteria;
import Build390.Metadata.Mainframe.MetadataSettings;
import Build390.MetadataListEntryDialog;
import Build390.Process.DriverPartListFilteredByMetadata;
import Build390.Process.FindMetadataProcess;
import Build390.Process.Management.Haltable;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.GetDriverContentsReport;
import Build390.Process.Steps.Library.Metadata.FindAndReplaceMetadataInCmvcStep;
import Build390.Process.Steps.Library.Metadata.FindMetadataInCmvcStep;
import Build390.Process.Steps.LibraryPartlistGeneration;
import Build390.UserInterface.Graphic.Panels.CloseableTabHandler;
import Build390.UserInterface.Graphic.Panels.UserSelection;
import Build390.UserInterface.Graphic.Widgets.CancelableAction;
import Build390.UserInterface.Graphic.Widgets.ComboBoxWithHistory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Subclasses supply the help action, the top panel and the keyword mapper. The class implements
 * Observer so that update() can recompute the actions that depend on the selection; the tab change
 * listener also calls it directly.
 */
public abstract class AbstractMetadataChooserPage extends MBInternalFrame implements Observer {

    /**
     * Set only through setBuild(), which casts it to MBMetadataBuild. Every action reads release,
     * driver, setup and build path from it, and initializeActions() copies it into the track
     * driver build, so it must be set before display().
     */
    MBMetadataBuild build;

    /**
     * initializeTabUI() adds the fixed tabs at indexes 0 to 3: driver, track, not in driver, all
     * parts. The list actions and the tab listener address them by these indexes, and filter
     * results are only ever appended after them.
     */
    JTabbedPane tab = new JTabbedPane(SwingConstants.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
    /**
     * setAction() in initializeActions() overwrites this text with the action's name, and
     * setEnableTrackAction() later rewrites it to show the current track.
     */
    private JMenuItem partsInTrackMenuItem = new JMenuItem("List Parts From Track");
    /**
     * update() enables this item and rewrites its text to name the part only while exactly one
     * part is selected and metadata configuration is enabled.
     */
    private JMenuItem modelPartsMenuItem = new JMenuItem("Model After A Part (Use Part As Model)");
    /**
     * Created in initializeActions(). update(), setEnableEditAction() and setEnableTrackAction()
     * dereference these, so none of them may run before display() has built them.
     */
    private ModelPartsAction modelPartsAction;
    private ListPartsInTrackAction listPartsInTrackAction;
    private ListPartsInDriverAction listPartsInDriverAction;
    private EditMetadataAction editMetadataAction;
    private RunFilterHistoryAction runFilterHistoryAction;
    private CloseAllFilterTabsAction closeAllFilterTabsAction;

    /**
     * The driver and track compositors are the inputs that the list actions compare to fill the
     * other two fixed tabs. All four are created in initializeTabUI().
     */
    private DefaultPartsCompositor driverPartsCompositor = null;

    private DefaultPartsCompositor trackPartsCompositor = null;

    /**
     * Shown on tab 3. It holds the set matched by the duplicate-eliminating filter when both lists
     * are loaded, otherwise the single list that was just loaded.
     */
    private DefaultPartsCompositor allPartsCompositor = null;

    /**
     * Shown on tab 2. It holds UnbuiltPartsAdapter's library-only parts, meaning the track parts
     * that the comparison found absent from the driver data.
     */
    private DefaultPartsCompositor newOrUnbuiltCompositor = null;

    /**
     * Holds one history combo per save key. The main key is created in initializeActions(), the
     * per-action keys are created when their action first runs, and the replace actions derive
     * extra keys for their replacement boxes.
     */
    private ComboxWithHistoryMap comboHistoryMap = new ComboxWithHistoryMap();

    private static final String METADATAFILTERKEYWORD = "MAINMETADATAFILTERKEYWORD";

    /**
     * Shared host-filter history key. The bottom panel combo, RunFilterHistoryAction,
     * FilterByHostMetadataAction and the Actions menu clear item all use it, so they read and
     * reset the same history.
     */
    private static final String MAINMETADATACHOOSERPAGE = "MAINMETADATACHOOSERPAGE";

    /**
     * ANDed into the enable states that update() computes. While it is false, Edit and Model stay
     * disabled whatever the selection.
     */
    private boolean isMetadataConfigEnabled = true;

    /**
     * Built from editMetadataAction in display(). setEnableEditAction() sets the enabled state of
     * the action and of this button together.
     */
    private JButton bEdit;

    /**
     * Refresh buttons created in display() from the two list actions, with shorter labels set
     * after construction. setEnableTrackAction() dereferences trackParts, so it must not run
     * before display().
     */
    private JButton driverParts;
    private JButton trackParts;

    /**
     * Filled in initializeActions(). Position 3 of actionsMenu is replaceMenu and position 3 of
     * viewMenu is filterMenu, counting separators. postAction() in both list actions enables those
     * positions by index.
     */
    JMenu actionsMenu = new JMenu("Actions");
    JMenu viewMenu = new JMenu("View");
    JMenu filterMenu = new JMenu("Filter Functions");
    JMenu replaceMenu = new JMenu("Replace Functions");

    /**
     * Set by setEnableTrackAction(), starting empty. startTheEditors() uses it as the defect name
     * in its query and in its warning text.
     */
    private String track = "";

    /**
     * Passes the title and the frame flags to the superclass. Nothing is built until display()
     * runs.
     */
    public AbstractMetadataChooserPage(String title) throws MBBuildException {
        super((title), true, null);
    }

    /**
     * Runs from the Help button's listener in display().
     */
    abstract void helpAction();

    /**
     * The returned panel must use GridBagLayout, because display() casts its layout and then
     * appends the refresh-button panel to it.
     */
    abstract JPanel getTopPanel() throws MBBuildException;

    /**
     * Provides the virtual keywords shown in the dialogs and maps them to real keywords. The
     * filter and replace actions call it on every run.
     */
    abstract MetadataKeywordsMapper getMetadataKeywordsMapper();

    /**
     * Assembles the frame in an order the parts depend on: the actions and menus first, then the
     * Help and Edit buttons, the four tabs, the subclass top panel with an added row of refresh
     * buttons, and finally the history panel bound to the main key. It then appends the build id
     * to the title and shows the frame.
     */
    public void display() throws  MBBuildException{
        final JPanel centralPanel =  new JPanel(new BorderLayout());
		getContentPane().add("Center",centralPanel);

		// Must come before initializeTabUI(). Selecting tab 3 there fires the change listener,
		// which reads replaceMenu item 1 and calls update(), and both need the actions and menus
		// created here.
		initializeActions();

		JButton bHelp = new JButton("Help");
		// Routes helpAction() through the cancelable listener tied to this frame. stop() is empty
		// because help has nothing to halt.
		bHelp.addActionListener(new MBCancelableActionListener(thisFrame) {
			public void doAction(ActionEvent e) {
				helpAction();
			}

			public void stop() {
			}
		});

		// Because the button is built from the action, it starts disabled like the action until
		// update() sees a selected part.
		bEdit = new JButton(editMetadataAction);

		java.util.Vector actionButtons = new java.util.Vector();
		actionButtons.addElement(bEdit);

		addButtonPanel(bHelp,actionButtons);
		initializeTabUI();

        // Both items start disabled. The track item waits for setEnableTrackAction(), and the
        // model item waits for update() to see exactly one selected part.
        partsInTrackMenuItem.setEnabled(false);
        modelPartsMenuItem.setEnabled(false);

        final JPanel topPanel = getTopPanel();
        // Throws ClassCastException if the subclass panel uses any other layout.
        final GridBagLayout gridBag = (GridBagLayout) topPanel.getLayout();
        driverParts = new JButton(listPartsInDriverAction);
        driverParts.setText("Driver Parts");
        trackParts = new JButton(listPartsInTrackAction);
        trackParts.setText("Track Parts");
        // The refresh buttons get their own grid. driverParts sits in column 1 with RELATIVE
        // width, trackParts in column 2 closes the row with REMAINDER, and both stretch equally
        // with weightx 1.0.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c1 = new GridBagConstraints();
        JPanel refreshTabPanel = new JPanel(layout);

        c1.gridx = 1;
        c1.insets = new Insets(1, 20, 1, 10);
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.NORTH;
        c1.gridwidth = GridBagConstraints.RELATIVE;
        c1.weightx = 1.0;
        layout.setConstraints(driverParts, c1);
        refreshTabPanel.add(driverParts);

        c1.gridx = 2;
        c1.weightx = 1.0;
        c1.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(trackParts, c1);
        refreshTabPanel.add(trackParts);

        // The panel is not yet in the layout, so getConstraints() returns a copy of the defaults.
        // That copy is set to span the rest of its row with weight 3.0 and is stored before the
        // panel is added.
        GridBagConstraints c = gridBag.getConstraints(refreshTabPanel);
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 3.0;
        gridBag.setConstraints(refreshTabPanel, c);

        topPanel.add(refreshTabPanel);
        refreshTabPanel
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createEmptyBorder(),
                        "Refresh Tabs: (The following buttons populate the tabs)",
                        TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION, null,
                        MBGuiConstants.ColorGroupHeading));

		// North holds the subclass controls plus the refresh row, Center holds the tabs, and South
		// holds the filter history panel.
		centralPanel.add("North", topPanel);
		centralPanel.add("Center", tab);
        centralPanel.add("South", getBottomPanel());

        // Needs the build to be set. For example, the title "Metadata" with build id "X1" becomes
        // "Metadata(X1)".
        setTitle(getTitle() + "(" + getMetadataBuild().get_buildid() + ")");

        setVisible(true);
	}

    /**
     * Makes the separate MBDBuild that ListPartsInTrackAction uses to list track parts. It copies
     * setup, driver, release and MVS release from the metadata build, clears the C levels, marks
     * it as a delta build and creates its id with "F". initializeBuild() later resets its part
     * info, release and track for each new track.
     */
    private MBDBuild makeDriverBuild() throws MBBuildException {
        MBDBuild driverBuild = new MBDBuild((String) null, lep);
        driverBuild.setLocationHeaderForDirectoryStructure(build);
        driverBuild.CreateId("F");
        driverBuild.setSetup(build.getSetup());
        driverBuild.setCLevels(null);
        driverBuild.set_driver(build.get_driver());
        driverBuild.set_deltaBuild(true);
        driverBuild.set_release(build.get_release());
        driverBuild.set_MVSRelease(build.get_MVSRelease());
        return driverBuild;
    }

    MBMetadataBuild getMetadataBuild() {
        return build;
    }

    JTabbedPane getTabbedPane() {
        return tab;
    }

    /**
     * update() also sets the action's state whenever the tab or selection changes, so it can
     * override a value set here.
     */
    void setEnableEditAction(boolean enable) {
        editMetadataAction.setEnabled(enable);
        bEdit.setEnabled(enable);
    }


	/**
	 * Retargets track listing. It puts the track in the menu text (track "123" gives "List Parts
	 * From Track - <123>") and sets the action, menu item and button together. It then resets the
	 * action's driver build to the current release and this track, and stores the track for
	 * startTheEditors().
	 */
	void setEnableTrackAction(String track, boolean enable) {
        partsInTrackMenuItem.setText("List Parts From Track - <" + track + ">");
        listPartsInTrackAction.setEnabled(enable);
        partsInTrackMenuItem.setEnabled(enable);
        trackParts.setEnabled(enable);
        listPartsInTrackAction.initializeBuild(getMetadataBuild().get_release(), track);
        this.track = track;
    }

    /**
     * Only stores the flag. The new value takes effect the next time update() runs, for example on
     * a tab change.
     */
    void setMetadataConfigurationSettings(boolean usePartMetadata) {
        isMetadataConfigEnabled = usePartMetadata;
    }
    
    
    /**
     * Calls doAction() directly, so all closeable tabs are removed at once with this frame as the
     * event source.
     */
    void fireCloseTabEvent() {
        closeAllFilterTabsAction.doAction(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, "CloseAllFilterTabsAction"));
    }

    /**
     * Creates every action, binds a Ctrl key stroke to each through the frame's input and action
     * maps, and fills the Actions and View menus. Each CMVC filter or replace action gets its own
     * history key, while the host filter and the history panel share MAINMETADATACHOOSERPAGE.
     * makeDriverBuild() reads the build, so setBuild() must already have run.
     */
    void initializeActions() throws MBBuildException {
        final String KEY_EDIT_METADATA = "EDIT_METADATA";
        final String KEY_LIST_PARTS_DRIVER = "LIST_PARTS_DRIVER";
        final String KEY_LIST_PARTS_TRACK = "LIST_PARTS_TRACK";
        final String KEY_FIND_METADATA_IN_CMVC = "FIND_METADATA_IN_CMVC";
        final String KEY_FIND_METADATA_IN_HOST = "FIND_METADATA_IN_HOST";
        final String KEY_FIND_CMVCPART_IN_HOST = "FIND_CMVCPART_IN_HOST";
        final String KEY_REPLACE_METADATA_IN_CMVC = "REPLACE_METADATA_IN_CMVC";
        final String KEY_FIND_HOST_AND_CMVC_METADATA_IN_CMVC = "FIND_HOST_AND_CMVC_METADATA_IN_CMVC";
        final String KEY_REPLACE_HOST_AND_CMVC_METADATA_IN_CMVC = "REPLACE_HOST_AND_CMVC_METADATA_IN_CMVC";

        final String KEY_MODEL_PART = "MODEL_PART";

        modelPartsAction = new ModelPartsAction(this);
        editMetadataAction = new EditMetadataAction(this);

        // The main combo must exist before getBottomPanel() and the host filter dialog look it up
        // by key. The other actions create their combos when they first run.
        comboHistoryMap.createHistoryCombo(MAINMETADATACHOOSERPAGE, true);

        runFilterHistoryAction = new RunFilterHistoryAction(this,
                MAINMETADATACHOOSERPAGE, this);
        closeAllFilterTabsAction = new CloseAllFilterTabsAction(this);

        listPartsInDriverAction = new ListPartsInDriverAction(this);
        // The track action keeps a dedicated driver build and starts disabled until
        // setEnableTrackAction() supplies a track.
        listPartsInTrackAction = new ListPartsInTrackAction(this,
                makeDriverBuild());

        // Resets only the main host history. The CMVC finder frames attach their own clear items
        // for their own keys.
        ClearFilterHistoryHostAction clearFilterHistoryAction = new ClearFilterHistoryHostAction(
                this, Arrays.asList(new String[] { MAINMETADATACHOOSERPAGE }));

        FilterByCmvcNameAction filterByCmvcNameAction = new FilterByCmvcNameAction(
                this, this);

        FilterByHostMetadataAction filterByHostMetadataAction = new FilterByHostMetadataAction(
                this, MAINMETADATACHOOSERPAGE, this);

        FilterByCmvcMetadataAction filterByCmvcMetadataAction = new FilterByCmvcMetadataAction(
                this, "FHMAINMETADATACHOOSERPAGE", this);

        ReplaceCmvcMetadataAction replaceCmvcMetadataAction = new ReplaceCmvcMetadataAction(
                this, "RCMAINMETADATACHOOSERPAGE", this);

        FilterByHostAndCmvcMetadataAction filterByHostAndCmvcMetadataAction = new FilterByHostAndCmvcMetadataAction(
                this, "FHCMAINMETADATACHOOSERPAGE", this);

        ReplaceHostAndCmvcMetadataAction replaceHostAndCmvcMetadataAction = new ReplaceHostAndCmvcMetadataAction(
                this, "RHCMAINMETADATACHOOSERPAGE", this);

        // Ctrl+D KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_D,
                        java.awt.Event.CTRL_MASK), KEY_LIST_PARTS_DRIVER);
        // Each binding needs the same string in the input map (stroke to key) and in the action
        // map (key to action). The same strokes are also set as ACCELERATOR_KEY in the action
        // constructors.
        getActionMap().put(KEY_LIST_PARTS_DRIVER, listPartsInDriverAction);

        // Ctrl+K KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_K,
                        java.awt.Event.CTRL_MASK), KEY_LIST_PARTS_TRACK);
        getActionMap().put(KEY_LIST_PARTS_TRACK, listPartsInTrackAction);


        // Action For Model_After A Part.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                        java.awt.Event.CTRL_MASK), KEY_MODEL_PART);
        getActionMap().put(KEY_MODEL_PART, modelPartsAction);

        // Ctrl+E
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_E,
                        java.awt.Event.CTRL_MASK), KEY_EDIT_METADATA);
        getActionMap().put(KEY_EDIT_METADATA, editMetadataAction);

        // Ctrl+F KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F,
                        java.awt.Event.CTRL_MASK), KEY_FIND_METADATA_IN_CMVC);
        getActionMap().put(KEY_FIND_METADATA_IN_CMVC,
                filterByCmvcMetadataAction);

        // Ctrl+H KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_H,
                        java.awt.Event.CTRL_MASK), KEY_FIND_METADATA_IN_HOST);
        getActionMap().put(KEY_FIND_METADATA_IN_HOST, filterByHostMetadataAction);

        // Ctrl+G KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_G,
                        java.awt.Event.CTRL_MASK),
                        KEY_FIND_HOST_AND_CMVC_METADATA_IN_CMVC);
        getActionMap().put(KEY_FIND_HOST_AND_CMVC_METADATA_IN_CMVC,
                filterByHostAndCmvcMetadataAction);

        // Ctrl+P KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_P,
                        java.awt.Event.CTRL_MASK), KEY_FIND_CMVCPART_IN_HOST);
        getActionMap().put(KEY_FIND_CMVCPART_IN_HOST,
                filterByCmvcNameAction);

        // Ctrl+R KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_R,
                        java.awt.Event.CTRL_MASK), KEY_REPLACE_METADATA_IN_CMVC);
        getActionMap().put(KEY_REPLACE_METADATA_IN_CMVC, replaceCmvcMetadataAction);

        // Ctrl+T KEY Strokes
        getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_T,
                        java.awt.Event.CTRL_MASK), KEY_REPLACE_HOST_AND_CMVC_METADATA_IN_CMVC);
        getActionMap().put(KEY_REPLACE_HOST_AND_CMVC_METADATA_IN_CMVC, replaceHostAndCmvcMetadataAction);

        // Start Sub-Action Items In the main menu.
        actionsMenu.add(editMetadataAction);
        actionsMenu.add(modelPartsMenuItem);
        actionsMenu.addSeparator();
        // Sits at position 3 (edit, model item, separator, this submenu). The list actions'
        // postAction() enables it through that index, so inserting items above it breaks the
        // lookup.
        actionsMenu.add(replaceMenu);
        actionsMenu.addSeparator();
        actionsMenu.add(clearFilterHistoryAction);

        viewMenu.add(listPartsInDriverAction);
        viewMenu.add(partsInTrackMenuItem);
        viewMenu.addSeparator();
        filterMenu.add(filterByHostMetadataAction);
        filterMenu.add(filterByCmvcMetadataAction);
        filterMenu.add(filterByHostAndCmvcMetadataAction);
        filterMenu.addSeparator();
        filterMenu.add(filterByCmvcNameAction);

        // replaceMenu item 1 is the host and CMVC replace. The tab listener looks it up by that
        // index to disable it on the "Parts Not in driver" tab.
        replaceMenu.add(replaceCmvcMetadataAction);
        replaceMenu.add(replaceHostAndCmvcMetadataAction);
        // Both submenus stay disabled until a list action's postAction() finds parts in the
        // selected tab.
        replaceMenu.setEnabled(false);

        filterMenu.setEnabled(false);

        // Sits at position 3 of viewMenu (driver item, track item, separator, this submenu), which
        // is the index postAction() enables.
        viewMenu.add(filterMenu);

        // These are appended after the menus the frame already has. postAction() addresses them as
        // menus 1 and 2, which holds when exactly one menu precedes them.
        getJMenuBar().add(actionsMenu);
        getJMenuBar().add(viewMenu);
        // The separator is inserted at 0 first and the close-all item at 0 afterwards, so the item
        // ends up above the separator at the top of the first menu.
        getJMenuBar().getMenu(0).insertSeparator(0);
        getJMenuBar().getMenu(0).insert(closeAllFilterTabsAction, 0);

        // setAction() replaces the items' text with the action names. setEnableTrackAction() and
        // update() later rewrite the text again.
        partsInTrackMenuItem.setAction(listPartsInTrackAction);
        modelPartsMenuItem.setAction(modelPartsAction);
    }



    /**
     * Creates the four fixed tabs in the order other code relies on: 0 driver parts, 1 track
     * parts, 2 parts not in driver, 3 all parts. Each tab gets its own table model and its own
     * compositor field, and this page is passed in.
     */
    private void initializeTabUI() {
        driverPartsCompositor = new DefaultPartsCompositor();
        trackPartsCompositor = new DefaultPartsCompositor();
        allPartsCompositor = new DefaultPartsCompositor();
        newOrUnbuiltCompositor = new DefaultPartsCompositor();

        SingleMetadataDisplay display1 = new SingleMetadataDisplay(
                "Parts in driver", new MetadataEditDisplayTableModel(),
                this.driverPartsCompositor, this);
        tab.add(display1.getTitle(), display1);

        SingleMetadataDisplay display2 = new SingleMetadataDisplay(
                "Parts in track", new MetadataEditDisplayTableModel(),
                this.trackPartsCompositor, this);
        tab.add(display2.getTitle(), display2);

        SingleMetadataDisplay display3 = new SingleMetadataDisplay(
                "Parts Not in driver", new MetadataEditDisplayTableModel(),
                this.newOrUnbuiltCompositor, this);
        tab.add(display3.getTitle(), display3);

        SingleMetadataDisplay display4 = new SingleMetadataDisplay(
                "All parts", new MetadataEditDisplayTableModel(),
                this.allPartsCompositor, this);
        tab.add(display4.getTitle(), display4);
        // On every tab switch, this disables the host and CMVC replace item while tab 2 ("Parts
        // Not in driver") is shown and enables it elsewhere. It then calls update() so the enable
        // states follow the newly shown tab's selection.
        tab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JMenuItem item = replaceMenu.getItem(1);
                if (tab.getSelectedIndex() == 2) {
                    item.setEnabled(false);
                } else {
                    item.setEnabled(true);
                }
                update(null, null);
            }
        });
        // Selecting index 3 fires the listener above, so update() already runs here, and "All
        // parts" is the first tab shown.
        tab.setSelectedIndex(3);
        tab.setBorder(BorderFactory.createTitledBorder(
                LineBorder.createGrayLineBorder(), "Tabbed Parts Chooser:",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null,
                MBGuiConstants.ColorGroupHeading));
    }


    /**
     * Normalizes a part list so every element is a BuiltPartInfo. Any other MBPartInfo is rebuilt
     * from its MVS name, MVS class, directory and name with the flag "N", and its version is
     * copied. Existing BuiltPartInfo elements pass through. Order is kept, and the result goes
     * into a new Vector, so the input collection is not changed. Any element that is not an
     * MBPartInfo fails the cast.
     */
    private Collection convertToBuiltPartInfos(Collection input) {
        Vector output = new Vector();
        Iterator iter = input.iterator();
        while (iter.hasNext()) {
            MBPartInfo currentInfo = (MBPartInfo) iter.next();
            if (!(currentInfo instanceof BuiltPartInfo)) {
                BuiltPartInfo partInfo = new BuiltPartInfo(currentInfo
                        .getMVSPartName(), currentInfo.getMVSPartClass(),
                        currentInfo.getDirectory(), currentInfo.getName(),
                        "N");
                partInfo.setVersion(currentInfo.getVersion());
                output.addElement(partInfo);
            } else {
                output.addElement((BuiltPartInfo) currentInfo);
            }
        }
        return output;
    }

    /**
     * The history panel binds the main host combo to runFilterHistoryAction. Both are created in
     * initializeActions(), which must run first.
     */
    JPanel getBottomPanel() {
        return new MetadataComboHistoryPanel(
                "Filter History Entries (Host) ",
                comboHistoryMap
                        .getComboBoxWithHistory(MAINMETADATACHOOSERPAGE),
                runFilterHistoryAction);
    }

	/**
	 * Passing any MBBuild that is not an MBMetadataBuild throws ClassCastException. This must be
	 * called before display().
	 */
	void setBuild(MBBuild build) {
		this.build = (MBMetadataBuild)build;
	}

	/**
	 * Recomputes enablement from the selected tab. Edit needs at least one selected part and Model
	 * needs exactly one, and both also need isMetadataConfigEnabled. A null selection counts as
	 * none. The arguments are ignored, which is why the tab listener can pass nulls. The selected
	 * tab component must be a SingleMetadataDisplay.
	 */
	public void update(Observable o,Object arg) {
		SingleMetadataDisplay uiPanel = (SingleMetadataDisplay)tab.getSelectedComponent();
		boolean enabled = uiPanel.getSelectedValues()!=null?(uiPanel.getSelectedValues().size() > 0):false;
		editMetadataAction.setEnabled(enabled & isMetadataConfigEnabled);

		enabled = uiPanel.getSelectedValues()!=null?(uiPanel.getSelectedValues().size()==1):false;
		enabled &= isMetadataConfigEnabled;
		modelPartsAction.setEnabled(enabled);
        modelPartsMenuItem.setEnabled(enabled);

        // With one selected part named "abc.c", the text becomes "Model After A Part (Use abc.c As
        // Model)". When the item is disabled the text is left as it was.
        if (enabled) {
            modelPartsMenuItem.setText("Model After A Part (Use " +
                    ((MBPartInfo) uiPanel.getSelectedValues().iterator().next()).getName()
                    + " As Model)");
        }
	}

	/**
	 * Before opening one MBMetadataEditor per selected part, checks which selected paths have a
	 * change in the current track. It builds a quoted list of directory-plus-name paths and
	 * queries the library server for the paths that have a change in a fix, integrate or commit
	 * track whose defect name equals the track. It then removes every returned path from the list
	 * and reports the leftovers. The report is only informational.
	 */
	private void startTheEditors() throws LibraryError,RemoteException {

        Collection selectedValues = ((SingleMetadataDisplay) tab.getSelectedComponent()).getSelectedValues();
        StringBuffer partNames = new StringBuffer();
        Iterator piter = selectedValues.iterator();
        while (piter.hasNext()) {
            MBPartInfo info = (MBPartInfo) piter.next();
            // Directory and name are joined with nothing between them, so "src/" plus "a.c" gives
            // "src/a.c". Each path then enters the list as a single-quoted literal.
            String temp = info.getDirectory() + info.getName();
            if (temp != null && temp.trim().length() > 0) {
                // quotes are doubled so the name stays an SQL literal
                partNames.append("'" + temp.replace("'", "''") + "'");
            }
            if (piter.hasNext()) {
                partNames.append(",");
            }
        }

        // Skipped when no part produced a path, so the query only runs with at least one name in
        // its IN list.
        if (partNames.length() > 0) {
            // The GROUP BY yields at most one row for each path, release and defect, holding the
            // latest add date. Column 1 of each row is PATHNAME, which the loop below reads.
            String query = "SELECT distinct max(C.addDate) as ADDDATE, P.name as PATHNAME, "
                    + "R.name as RELEASENAME, D.name as DEFECTNAME "
                    + "FROM Changes C, Files F, Tracks T,Path P, Releases R,Defects D "
                    + "WHERE R.name='"
                    + build.getReleaseInformation().getCmvcName()
                    + "' and "
                    + "R.id=F.releaseId and " + "P.id=F.pathid and "
                    + "P.name in (" + partNames.toString()
                    + ")  and "
                    + "C.fileId=F.id and " + "C.trackId=T.id and "
                    + "T.releaseId=R.id and "
                    + "T.state in ('fix', 'integrate','commit') and "
                    + "D.id=T.defectId and " + "D.name='"
                    + (track == null ? null : track.replace("'", "''")) + "' "
                    + "GROUP BY P.name,R.name,D.name";
            // The query runs through the library's op server with the library user name and the
            // local user.name system property. Each result row comes back as a Vector.
            java.util.Vector resultVector = build.getSetup().GetLibrary(lep).getLibraryOpServer().executeQuery(
                    query,
                    build.getSetup().getCurrentLibraryInfo().getLibraryUsername(),
                    System.getProperty("user.name"));
            // Replaces every comma and quote with a space. For example, 'a/x.c','b/y.c' becomes "
            // a/x.c   b/y.c ".
            String tpartNames = partNames.toString();
            tpartNames = tpartNames.replaceAll(",|'", " ");
            java.util.Iterator tempi = resultVector.iterator();
            while (tempi.hasNext()) {
                java.util.Vector tempoutj = (java.util.Vector)tempi.next();
                String ptemp = (String)tempoutj.get(1);
                // Each path returned by the query is removed. If only a/x.c comes back, the text
                // trims to b/y.c, and that name is reported as not in the track.
                if (tpartNames.indexOf(ptemp) >= 0) {
                    tpartNames = tpartNames.replaceAll(ptemp, "");
                }
            }
            // Any remaining names are shown in a message box and logged as primary info, but the
            // editors below still open.
            if (tpartNames.trim().length() > 0) {
                new MBMsgBox(
                    "Information:",
                    "The part "
                            + tpartNames
                            + " is  not in track "
                            + track
                            + "."
                            + "You have to add part "
                            + tpartNames
                            + " to the specificed track "
                            + track
                            + " and build the corresponding track (or) level containing track "
                            + track + ", to see the metadata  changes in host for part "
                            + tpartNames + ".");
                lep.LogPrimaryInfo("Warning!",  "The part "
                        + tpartNames
                        + " is  not in track "
                        + track
                        + "."
                        + "You have to add part "
                        + tpartNames
                        + " to the specificed track "
                        + track
                        + " and build the corresponding track (or) level containing track "
                        + track + ", to see the metadata  changes in host for part "
                        + tpartNames + ".", false);
            }
        }
		// Editors open for every selected part, whatever the track check found.
		Iterator iter = selectedValues.iterator();
		while (iter.hasNext()) {
			showSingleEditor((MBPartInfo)iter.next());
		}
	}

    /**
     * Wraps editor creation in an MBCancelableActionListener tied to this frame and the part, then
     * fires it at once with a synthetic event. doAction() builds an MBMetadataEditor for the part
     * and the build, registers the editor as its own observer and displays it. Failures are logged
     * through lep.
     */
    private void showSingleEditor(MBPartInfo retrieveInfo) {
        MBCancelableActionListener listener = new MBCancelableActionListener(
                this.thisFrame, retrieveInfo) {

            MBMetadataEditor editor = null;

            public void startAction() {
                editor = null;
            }

            // Disposes the editor that doAction() created. startAction() clears the field at the
            // beginning of each run.
            public void stopAction() {
                editor.dispose();
            }

            public void stop() {
                //do nothing
            }

            public void doAction(ActionEvent e) {
                try {
                    editor = new MBMetadataEditor(getRetrieveInfo(),
                            build);
                    editor.addObserver(editor);
                    editor.display();
                } catch (Exception ex) {
                    lep.LogException((MBBuildException) ex);
                }
            }
        };
        listener.doAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                "MDE Action"));
    }

    /**
     * Clears history for a fixed list of keys. For each key it empties the combo when one exists
     * and stores a new empty Vector under the key in the generic static store. A key without a
     * combo is still reset in the store.
     */
    static class ClearFilterHistoryHostAction extends CancelableAction {
        private Collection keys;

        private final AbstractMetadataChooserPage page;

        ClearFilterHistoryHostAction(AbstractMetadataChooserPage page, Collection keys) {
            super("Clear All History ", page.thisFrame);
            this.page = page;
            this.keys = keys;
        }

        public void doAction(ActionEvent e) {
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String keyStr = (String) iter.next();
                ComboBoxWithHistory combo = (ComboBoxWithHistory) page.comboHistoryMap
                        .getComboBoxWithHistory(keyStr);
                if (combo != null) {
                    combo.removeAllItems();
                }
                MBBasicInternalFrame.putGenericStatic(keyStr, new Vector());
            }
        }

        public void stop() {
        }
    }

    /**
     * Removes the tabs whose component reports itself closeable. Every tab component must
     * implement CloseableTabHandler, or the cast fails.
     */
    static class CloseAllFilterTabsAction extends CancelableAction {
        private final AbstractMetadataChooserPage page;

        CloseAllFilterTabsAction(AbstractMetadataChooserPage page) {
            super("Close All Filter Tabs ", page.thisFrame);
            this.page = page;
        }

        public void doAction(ActionEvent e) {
            int removeCount = 0;
            for (int i = 0; i < page.tab.getTabCount(); i++) {
                if (((CloseableTabHandler) page.tab.getComponentAt(i))
                        .isCloseable()) {
                    // removeTabAt() shifts the later tabs down one index, so the index is reset
                    // before the loop increments it again.
                    page.tab.removeTabAt(i);
                    i = 0;
                }
            }
        }

        public void stop() {
        }
    }

    /**
     * Refreshes the driver tab from a newly forced driver contents report. If track parts are
     * already loaded, it also rebuilds "Parts Not in driver" and "All parts" by comparing the two
     * lists. A missing release or driver shows a warning and ends the run. stop() halts the
     * running report process.
     */
    static class ListPartsInDriverAction extends CancelableAction {
        private EliminateDuplicatePartsCriteria criteria;
        private EliminateDuplicatesFilter dupsFilter;
        private Haltable stopObject;

        private final AbstractMetadataChooserPage page;
        ListPartsInDriverAction(AbstractMetadataChooserPage page) {
            super("List Parts From Driver ", page.thisFrame);
            this.page = page;
            criteria = null;
            dupsFilter = null;
            stopObject = null;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,
                    java.awt.Event.CTRL_MASK));

            // These replace the nulls set above. The filter is bound to this criteria object, so
            // each run's setSearchList() changes what the filter searches.
            criteria = new EliminateDuplicatePartsCriteria();
            dupsFilter = new EliminateDuplicatesFilter(criteria);
        }

        public void doAction(ActionEvent e) {
            try {
                if (page.build.get_release() == null) {
                    new MBMsgBox("Warning", "Release Not Defined");
                    return;
                }
                if (page.build.getDriverInformation() == null) {
                    new MBMsgBox("Warning", "Driver Not Defined");
                    return;
                }
                // The wrapper runs the single report step and updates the status bar. It is kept
                // in stopObject so that stop() can halt it.
                ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(page.lep, page.getStatus());
                GetDriverContentsReport step = new GetDriverContentsReport(page.build.getSetup(), page.build
                        .getDriverInformation(), new File(page.build.getBuildPath()), wrapper);
                step.setForceNewReport(true);
                step.setIncludePathname(true);
                step.setSummaryType("LOCAL");
                step.setIncludeOnlyLibraryParts(true);

                wrapper.setStep(step);
                stopObject = wrapper;
                wrapper.externalRun();

                // When the report yields no parser or no parts, the tabs keep their old contents
                // and only the repaint below runs.
                if(step.getParser() != null && step.getParser().getPartsInfo().size() > 0) {
                    page.driverPartsCompositor.updateDisplay(step.getParser().getPartsInfo());

                    // Both sizes are read after the driver compositor has been updated, so the
                    // driver count is the new one.
                    int sizeOfPartsInTrack = page.trackPartsCompositor.getData().size();
                    int sizeOfPartsInDriver = page.driverPartsCompositor.getData().size();

                    // The lists are compared only when the track tab already holds data. Otherwise
                    // the driver list alone becomes "All parts".
                    if(sizeOfPartsInTrack > 0) {

                     Collection first = null;
                        Collection second = null;
                        // The larger list is copied into the search list and the smaller one is
                        // filtered against it, with the track list filtered on equal sizes. For
                        // example, 40 track parts against 100 driver parts filters the 40 track
                        // parts through a copy of the 100 driver parts.
                        if(sizeOfPartsInTrack > sizeOfPartsInDriver) {
                            first = page.driverPartsCompositor.getData();
                            second = page.trackPartsCompositor.getData();
                        } else {
                            first = page.trackPartsCompositor.getData();
                            second = page.driverPartsCompositor.getData();
                        }
                        LinkedList matchedOut = new LinkedList(second);
                        criteria.setSearchList(matchedOut);

                        page.getStatus().updateStatus("Filtering duplicate parts. please wait..", false);
                        // Runs after setSearchList() and before filter(), so the filter searches
                        // the list that was just set.
                        dupsFilter.mergeSearchList();
                        dupsFilter.filter(first);

                        page.getStatus().updateStatus("Filtering duplicate parts. complete.", false);

                        page.getStatus().updateStatus("Filtering unbuilt parts. please wait..", false);
                        // UnbuiltPartsAdapter takes driver data as built parts and track data as
                        // library parts. Its library-only result fills tab 2, while the duplicate
                        // filter's matched set fills tab 3.
                        UnbuiltPartsAdapter unbuiltHelper = new UnbuiltPartsAdapter(((AbstractMetadataChooserPage)page).lep);
                        unbuiltHelper.setBuiltParts(page.driverPartsCompositor.getData());
                        unbuiltHelper.setLibraryParts(page.trackPartsCompositor.getData());
                        unbuiltHelper.doFilter();
                        page.getStatus().updateStatus("Filtering unbuilt parts. complete.", false);

                        page.newOrUnbuiltCompositor.updateDisplay(unbuiltHelper.getLibraryOnlyParts());
                        page.allPartsCompositor.updateDisplay(dupsFilter.matched());
                        // Both branches end on tab 3 ("All parts").
                        page.tab.setSelectedComponent(page.tab.getComponentAt(3));

                    } else {
                        page.allPartsCompositor.updateDisplay(step.getParser().getPartsInfo());
                        page.tab.setSelectedComponent(page.tab.getComponentAt(3));

                    }

                    // Re-selecting the current index, requesting focus and repainting the selected
                    // tab's bounds refresh the tab strip after the data change.
                    page.tab.setSelectedIndex(page.tab.getSelectedIndex());
                    if (page.tab.isRequestFocusEnabled()) {
                        page.tab.requestFocus();
                        page.tab.repaint(page.tab.getUI().getTabBounds(
                                page.tab, page.tab.getSelectedIndex()));
                    }
                    page.getStatus().updateStatus("Refresh complete.", false);
                }
                page.repaint();
            } catch (MBBuildException mbe) {
                page.lep.LogException(mbe);
            }
        }

        /**
         * Enables item 3 of menus 2 and 1, which are filterMenu in View and replaceMenu in
         * Actions, only when the selected tab holds data. This is what makes filter and replace
         * available once a tab is populated.
         */
        public void postAction() {
            page.getJMenuBar().getMenu(2)
                    .getItem(3)
                    .setEnabled(
                            !((SingleMetadataDisplay) page.tab.getSelectedComponent())
                                    .getCompositor().getData().isEmpty());
            page.getJMenuBar().getMenu(1)
                    .getItem(3)
                    .setEnabled(
                            !((SingleMetadataDisplay) page.tab.getSelectedComponent())
                                    .getCompositor().getData().isEmpty());
        }
        /**
         * Halts the wrapper from the latest run. Before the first run stopObject is null and
         * nothing happens.
         */
        public void stop() throws MBBuildException {
            if (stopObject != null) {
                stopObject.haltProcess();
            }
        }
    }




    /**
     * Lists the parts of the current track with a LibraryPartlistGeneration step on its own driver
     * build, converts them to BuiltPartInfo and shows them on the track tab. When driver parts are
     * loaded it also rebuilds "All parts" from the duplicate filter and "Parts Not in driver" from
     * UnbuiltPartsAdapter, as the driver action does. It starts disabled until
     * setEnableTrackAction() enables it.
     */
    static class ListPartsInTrackAction extends CancelableAction {
        private EliminateDuplicatePartsCriteria criteria;

        private EliminateDuplicatesFilter dupsFilter;

        private MBDBuild driverBuild;

        private final AbstractMetadataChooserPage page;


        ListPartsInTrackAction(AbstractMetadataChooserPage page, MBDBuild driverBuild) {
            super("List Parts From Track ", page.thisFrame);
            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K,
                    java.awt.Event.CTRL_MASK));
            setEnabled(false);
            criteria = new EliminateDuplicatePartsCriteria();
            dupsFilter = new EliminateDuplicatesFilter(criteria);
            this.driverBuild = driverBuild;
        }

        /**
         * Clears the build's part info hash and then sets the release and track, so the next run
         * lists parts for the new track. A LibraryError from these calls is logged, not thrown.
         */
        void initializeBuild(String release, String track) {
            try {
                driverBuild.setPartInfoHash(null);
                driverBuild.set_release(release);
                driverBuild.setUTracks(track);
            } catch (LibraryError lbe) {
                page.lep.LogException(lbe);
            }
        }

        /**
         * A blank track ends the run before any work. A null track passes this check, and the step
         * runs.
         */
        public void doAction(ActionEvent e) {
            if(driverBuild.getUTracks() != null &&
               driverBuild.getUTracks().trim().length() <= 0) {
                return;
            }
            ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(page.lep, page.getStatus());
            LibraryPartlistGeneration partInTrackStep = new LibraryPartlistGeneration(driverBuild, processWrapper);
            processWrapper.setStep(partInTrackStep);
            // The step's part list is read right after run() returns.
            processWrapper.run();
            Collection convertedInfo = page.convertToBuiltPartInfos(partInTrackStep.getListOfParts());

            int sizeOfPartsInTrack = convertedInfo.size();
            int sizeOfPartsInDriver = page.driverPartsCompositor.getData().size();

            // The lists are compared only when driver parts exist. Otherwise the converted track
            // list alone becomes "All parts".
            if (sizeOfPartsInDriver > 0) {

                Collection first = null;
                Collection second = null;
                // The same sizing rule applies as in the driver action. For example, 100 track
                // parts against 40 driver parts filters the 40 driver parts through a copy of the
                // 100 track parts, and equal sizes filter the track list.
                if (sizeOfPartsInTrack > sizeOfPartsInDriver) {
                    first = page.driverPartsCompositor.getData();
                    second = convertedInfo;
                } else {
                    first = convertedInfo;
                    second = page.driverPartsCompositor.getData();
                }

                LinkedList matchedOut = new LinkedList(second);
                criteria.setSearchList(matchedOut);

                page.getStatus().updateStatus(
                        "Filtering duplicate parts. please wait..", false);
                dupsFilter.mergeSearchList();
                dupsFilter.filter(first);
                page.getStatus().updateStatus(
                        "Filtering duplicate parts. complete.", false);

                // The matched set is taken right after filtering and is used later for "All
                // parts".
                Collection out = dupsFilter.matched();
                page.getStatus().updateStatus(
                        "Filtering unbuilt parts. please wait..", false);
                UnbuiltPartsAdapter unbuiltHelper = new UnbuiltPartsAdapter(
                        page.lep);

                // Whatever the sizes, the unbuilt check always treats driver data as built parts
                // and the converted track list as library parts.
                first = page.driverPartsCompositor.getData();
                second = convertedInfo;
                unbuiltHelper.setBuiltParts(first);
                unbuiltHelper.setLibraryParts(second);

                unbuiltHelper.doFilter();
                page.getStatus().updateStatus(
                        "Filtering unbuilt parts. complete.", false);

                page.newOrUnbuiltCompositor.updateDisplay(unbuiltHelper
                        .getLibraryOnlyParts());
                page.allPartsCompositor.updateDisplay(out);

                page.tab.setSelectedComponent(page.tab.getComponentAt(3));
            } else {
                page.allPartsCompositor.updateDisplay(convertedInfo);
                page.tab.setSelectedComponent(page.tab.getComponentAt(3));

            }

            // The track tab is updated last in both branches, after the comparison above has used
            // the converted list directly.
            page.trackPartsCompositor.updateDisplay(convertedInfo);

            // A non-empty track list moves the view to tab 1, overriding the switch to "All parts"
            // made above.
            if ((sizeOfPartsInTrack) > 0)
                page.tab.setSelectedComponent(page.tab.getComponentAt(1));

            page.tab.setSelectedIndex(page.tab.getSelectedIndex());
            if (page.tab.isRequestFocusEnabled()) {
                page.tab.requestFocus();
                page.tab.repaint(page.tab.getUI().getTabBounds(
                        page.tab, page.tab.getSelectedIndex()));
            }

            page.getStatus().updateStatus("Refresh complete.", false);
            page.repaint();
        }

        /**
         * Uses the same index-based enabling of filterMenu and replaceMenu as
         * ListPartsInDriverAction.
         */
        public void postAction() {
            page.getJMenuBar().getMenu(2).getItem(3)
                    .setEnabled(!((SingleMetadataDisplay) page.tab.getSelectedComponent())
                            .getCompositor().getData().isEmpty());
            page.getJMenuBar().getMenu(1).getItem(3)
                    .setEnabled(!((SingleMetadataDisplay) page.tab.getSelectedComponent())
                            .getCompositor().getData().isEmpty());
        }

        public void stop() {
        }

    }

    /**
     * Opens editors for the selected parts through startTheEditors(). It starts disabled and
     * update() enables it. Build exceptions are logged, and a RemoteException is printed to the
     * error stream.
     */
    static class EditMetadataAction extends CancelableAction {
        private final AbstractMetadataChooserPage page;

        EditMetadataAction(AbstractMetadataChooserPage page) {
            super("Edit", page.thisFrame);
            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E,
                    java.awt.Event.CTRL_MASK));

            setEnabled(false);
        }

        public void doAction(ActionEvent e) {
            try {
                page.startTheEditors();
            } catch (MBBuildException mbe) {
                page.lep.LogException(mbe);
            } catch (RemoteException rme) {
                rme.printStackTrace();
            }
        }

        public void stop() {
        }
    }

    /**
     * Re-runs a host filter from the bottom history panel. It shows the criteria dialog seeded
     * with the chosen history entry, and when entries come back it runs
     * DriverPartListFilteredByMetadata over the build. The result is added as a tab titled with
     * the criteria. Closing the dialog without entries ends the run.
     */
    static class RunFilterHistoryAction extends CancelableAction {
        Observer observer;

        private String key;

        private ShowMetadataCriteriaDialog dialogAction;

        final AbstractMetadataChooserPage page;

        RunFilterHistoryAction(AbstractMetadataChooserPage page, String key,
                               Observer observer) {
            super("Filter", page.thisFrame);
            this.page = page;
            this.key = key;
            this.observer = observer;
            dialogAction = new ShowMetadataCriteriaDialog(page, key);
        }

        public void doAction(ActionEvent e) {
            try {
                dialogAction.doAction(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, "Name"));
                // Null when the dialog returned no entries. The run ends without any message.
                if (dialogAction.getCurrentCriteria() == null) {
                    return;
                }
                // Re-reads the entry now selected in the main history combo, which the dialog's
                // save just selected, split into one clause per element.
                Vector userCriteria = dialogAction.getFindEntries();
                if (userCriteria != null) {
                    DriverPartListFilteredByMetadata driverPartlist = new DriverPartListFilteredByMetadata(
                            page.build, userCriteria, new File(page.build
                            .getBuildPath()), page.lep, page.getStatus());
                    driverPartlist.externalRun();
                    if (driverPartlist.getResults() != null) {
                        // The tab is built on the event thread. Its title embeds the Vector's
                        // string form, so criteria [a = b,] gives "FILTER CREATED BY [a = b,]".
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                DefaultPartsCompositor compositor = new DefaultPartsCompositor();
                                compositor.updateDisplay((Collection) driverPartlist.getResults());
                                SingleMetadataDisplay display = new SingleMetadataDisplay(
                                        "FILTER CREATED BY " + userCriteria,
                                        new MetadataEditDisplayTableModel(), compositor, page);
                                page.tab.add(display.getTitle(), display);
                                page.tab.setSelectedComponent(display);
                            }
                        });
                    }
                }

            } catch (MBBuildException mbe) {
                page.lep.LogException(mbe);
            }
        }

        public void stop() {
        }
    }

    /**
     * Follows the same flow as RunFilterHistoryAction under the same main key, but it first checks
     * the release and repaints after queueing the tab. It is the Ctrl+H entry in the Filter menu,
     * while RunFilterHistoryAction serves the history panel.
     */
    static class FilterByHostMetadataAction extends CancelableAction {
        Observer observer;

        private String saveKey;

        private ShowMetadataCriteriaDialog dialogAction;

        final AbstractMetadataChooserPage page;

        FilterByHostMetadataAction(AbstractMetadataChooserPage page,
                                   String saveKey, Observer observer) {
            super("New Filtering Requests(Host) ", page.thisFrame);
            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H,
                    java.awt.Event.CTRL_MASK));

            this.observer = observer;
            this.saveKey = saveKey;
            dialogAction = new ShowMetadataCriteriaDialog(page, saveKey);
        }

        public void doAction(ActionEvent e) {
            try {
                // Without a release the message is shown here and the dialog never opens. The
                // dialog would show the same message from its own identical check.
                if (page.getMetadataBuild().get_release() == null) {
                    page.problemBox("Filter Error!",
                            "Please refresh release before attempting to run filter query");
                    return;
                }
                dialogAction.doAction(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, "Name"));
                if (dialogAction.getCurrentCriteria() == null) {
                    return;
                }
                Vector userCriteria = dialogAction.getFindEntries();
                if (userCriteria != null) {
                    DriverPartListFilteredByMetadata driverPartlist = new DriverPartListFilteredByMetadata(
                            page.build, userCriteria, new File(page.build
                            .getBuildPath()), page.lep, page.getStatus());
                    driverPartlist.externalRun();

                    if (driverPartlist.getResults() != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                DefaultPartsCompositor compositor = new DefaultPartsCompositor();
                                compositor.updateDisplay((Collection) driverPartlist.getResults());
                                SingleMetadataDisplay display = new SingleMetadataDisplay(
                                        "FILTER CREATED BY " + userCriteria,
                                        new MetadataEditDisplayTableModel(), compositor, page);
                                page.tab.add(display.getTitle(), display);
                                page.tab.setSelectedComponent(display);
                            }
                        });
                        // The tab is added later on the event thread, so this repaint can run
                        // before the tab exists.
                        page.repaint();
                    }
                }
            } catch (MBBuildException mbe) {
                page.lep.LogException(mbe);
            }
        }

        public void stop() {
        }
    }

    /**
     * Filters the selected tab's parts by metadata stored in the library. A finder frame collects
     * keyword criteria, MetadataCriteriaGenerator turns them into a MultiFilterCriteria, and
     * FindMetadataInCmvcStep applies it through a RegularExpressionFilter to each part that has a
     * library key. Matched parts open a tab titled by the find string, and no match shows an error
     * box. On a build exception, the collection's trace is written to a file before the exception
     * is logged.
     */
    static class FilterByCmvcMetadataAction extends CancelableAction {
        Observer observer;

        private String key;

        private ShowMetadataCriteriaDialog dialogAction;

        final AbstractMetadataChooserPage page;


        FilterByCmvcMetadataAction(AbstractMetadataChooserPage page, String key,
                                   Observer observer) {
            super("New Filtering Requests(CMVC) ", page.thisFrame);
            this.page = page;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
                    java.awt.Event.CTRL_MASK));

            this.key = key;

            this.observer = observer;
            dialogAction = new ShowMetadataCriteriaDialog(page, key);
        }

        public void doAction(ActionEvent e) {
            MetadataCollection metadataBuilder = null;
            try {
                String[] keyWords = page.getMetadataKeywordsMapper()
                        .getVirtualKeywordsArray();
                FindMetadataInCmvcFrame searchCriteria = new FindMetadataInCmvcFrame(
                        page.thisFrame, keyWords, page.lep);
                // Creates this key's combo on the first run. Later runs reuse it along with its
                // history.
                page.comboHistoryMap.createHistoryCombo(key, true);
                MetadataComboHistoryPanel panel = new MetadataComboHistoryPanel(
                        null, page.comboHistoryMap.getComboBoxWithHistory(key),
                        dialogAction);
                // Adds a clear item for this key only, at menu 0, position 0 of the finder frame.
                searchCriteria.attachMenuItemAt(0, 0,
                        new ClearFilterHistoryHostAction(page, Arrays
                                .asList(new String[] { key })), true);
                searchCriteria.setFinderUI(panel);
                searchCriteria.display();

                // A null selection (frame cancelled) or an empty list of find entries ends the run
                // silently.
                UserSelection selection = searchCriteria.getSelection();
                if (selection == null) {
                    return;
                }
                if (selection.getFindEntries().isEmpty()) {
                    return;
                }

                // Searches whichever tab is selected, earlier result tabs included, so filters can
                // be chained.
                Collection selectionValues = ((SingleMetadataDisplay) page.tab
                        .getSelectedComponent()).getCompositor().getData();

                page.lep.LogSecondaryInfo("DEBUG",
                        "selectionValues=" + selectionValues);
                // save criteria
                page.comboHistoryMap.saveUserCriteria(key, new Vector(
                        selection.getFindEntries()));
                // The criteria were already saved to history above, so even a run on an empty tab
                // records them.
                if (selectionValues.isEmpty()) {
                    page.problemBox("Error",
                            "The search partlist is empty. "
                                    + "Please choose a tab that contains parts.\n");
                    return;
                }
                // The generator takes regular-expression mode from the frame's options and
                // collects any keywords it cannot map in foundNonMetadataKeywords().
                MetadataCriteriaGenerator criteriaGenerator = new MetadataCriteriaGenerator(
                        page.getMetadataKeywordsMapper(), selection
                                .getOptions().useRegularExpression());

                MultiFilterCriteria criteria = criteriaGenerator
                        .generateCriteria(selection.getFindEntries());
                // errors are only thrown on single criteria entries
                if (criteriaGenerator.foundNonMetadataKeywords().length() > 0
                        && selection
                                .getFindEntries()
                                .size() == 1) {
                    throw new GeneralError(
                            "The following keywords\n"
                                    + criteriaGenerator
                                            .foundNonMetadataKeywords()
                                    + "\n"
                                    + " are  non-metadata fields."
                                    + " No match  exists in cmvc.");
                }

                // With several entries, unmappable keywords only raise this warning and the search
                // still runs.
                if (criteriaGenerator.foundNonMetadataKeywords().length() > 0) {
                    page.problemBox("Warning!",
                            "The following keywords\n"
                                    + criteriaGenerator
                                            .foundNonMetadataKeywords()
                                    + "\n"
                                    + " are  non-metadata fields."
                                    + " No match  exists in cmvc.");
                }

                try {
                    metadataBuilder = new MetadataCollection();
                    Iterator iter = selectionValues.iterator();
                    while (iter.hasNext()) {
                        MBPartInfo partInfo = (MBPartInfo) iter.next();
                        String cmvcName = MetadataCollection.getKey(partInfo);
                        // Parts without a non-blank key from MetadataCollection.getKey() are left
                        // out of the search.
                        if (cmvcName != null && cmvcName.trim().length() > 0) {
                            metadataBuilder.add(partInfo, null);
                        }
                    }
                    page.thisFrame.setRunningItem(this);

                    ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(
                            page.lep, page.getStatus());

                    FindMetadataInCmvcStep findCmvcStep = new FindMetadataInCmvcStep(
                            metadataBuilder,
                            page.build.getSetup()
                                    .getCurrentLibraryInfo(), page.build
                                    .get_release(), wrapper);

                    findCmvcStep.setFilter(new RegularExpressionFilter(criteria));
                    findCmvcStep
                            .setTracePath(page.build.getBuildPath());
                    wrapper.setStep(findCmvcStep);
                    wrapper.run();

                    FilterOutput output = findCmvcStep.getFilterOutput();
                    // Several matched elements can name the same part, so each part is added once.
                    // Names that getPart() cannot resolve are skipped.
                    if (!output.getMatched().isEmpty()) {
                        Vector
                                displayVector = new Vector();
                        Iterator iter1 = output.getMatched().iterator();
                        while (iter1.hasNext()) {
                            MetadataReplaceResultElement replaceableElement = (MetadataReplaceResultElement) iter1
                                    .next();
                            MBPartInfo info = metadataBuilder
                                    .getPart(replaceableElement.getPartName());
                            if (info != null) {
                                if (!displayVector.contains(info)) {
                                    displayVector.addElement(info);
                                }
                            }
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                DefaultPartsCompositor compositor = new DefaultPartsCompositor();
                                compositor.updateDisplay(displayVector);
                                SingleMetadataDisplay display = new SingleMetadataDisplay(
                                        selection.getFindString(),
                                        new MetadataEditDisplayTableModel(), compositor, page);
                                page.tab.add(display.getTitle(), display);
                                page.tab.setSelectedComponent(display);
                            }
                        });

                        // Returning here means the no-match box below appears only when nothing
                        // matched.
                        return;
                    }
                    page.problemBox("Error", "No match found for criteria "
                            + selection.getFindString() + ".\n"
                            + "Please enter a different criteria.");
                } catch (PatternSyntaxException pse) {
                    page.problemBox("Regex error!",
                            "There is a problem with the regular expression!\n"
                                    + "The pattern in question is: "
                                    + pse.getPattern() + "\n"
                                    + "The description is: "
                                    + pse.getDescription() + "\n"
                                    + "The message is: " + pse.getMessage()
                                    + "\n" + "The index is: " + pse.getIndex());
                }
                return;
            } catch (MBBuildException mbe) {
                // The trace file name appends a random int directly to the build path string, for
                // example "filter_err_-42.trace". An IOException while writing is ignored and the
                // exception is still logged.
                if (metadataBuilder != null
                        && metadataBuilder.getTrace() != null) {
                    try {
                        metadataBuilder.getTrace().write(
                                page.build.getBuildPath() + "filter_err_"
                                        + new Random().nextInt() + ".trace");

                    } catch (IOException ioe) {

                    }
                }
                page.lep.LogException(mbe);
            }
        }

        public void stop() {
        }
    }

    /**
     * Replaces a metadata value in the library for the selected tab's parts. A frame collects
     * "keyword=pattern" and a replacement, each with its own history combo. The keyword is mapped
     * to its real name, and FindAndReplaceMetadataInCmvcStep performs the replacement. Parts whose
     * metadata changed are shown in a new tab after a confirmation box.
     */
    static class ReplaceCmvcMetadataAction extends CancelableAction {
        Observer observer;

        private String key;

        final AbstractMetadataChooserPage page;

        ReplaceCmvcMetadataAction(AbstractMetadataChooserPage page, String key,
                                  Observer observer) {
            super("Replace Metadata (CMVC) ", page.thisFrame);

            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                    java.awt.Event.CTRL_MASK));

            this.observer = observer;

            this.key = key;
        }

        public void doAction(ActionEvent e) {
            MetadataCollection metadataBuilder = null;
            MetadataReplaceResults replacedValues = null;
            try {
                ReplaceMetadataInCmvcFrame searchCriteria = new ReplaceMetadataInCmvcFrame(
                        page.thisFrame, page.lep);

                ComboBoxWithHistory keyWordsCombo = (ComboBoxWithHistory) page.comboHistoryMap
                        .createHistoryCombo(key, true);

                ComboWithMetadataKeywordsPanel panel = new ComboWithMetadataKeywordsPanel(
                        key, keyWordsCombo);
                panel.setInput(page.getMetadataKeywordsMapper()
                        .getVirtualKeywordsArray());
                searchCriteria.setFinderUI(panel);
                // The replacement history uses the key prefixed with "REPLACE+", so
                // RCMAINMETADATACHOOSERPAGE becomes REPLACE+RCMAINMETADATACHOOSERPAGE. The clear
                // item resets both keys.
                String replaceBoxKey = "REPLACE+" + key;
                ComboBoxWithHistory replacer = (ComboBoxWithHistory) page.comboHistoryMap
                        .createHistoryCombo(replaceBoxKey, true);
                searchCriteria.attachMenuItemAt(0, 0,
                        new ClearFilterHistoryHostAction(page, Arrays
                                .asList(new String[] { key, replaceBoxKey })),
                        true);
                replacer.setEnabled(true);
                replacer.setEditable(true);

                searchCriteria.setReplacerUI(replacer);
                searchCriteria.display();

                UserSelection selection = searchCriteria.getSelection();
                if (selection == null) {
                    return;
                }
                // Both strings are required. A null value for either, or an empty tab below, ends
                // the run without a message.
                if (selection.getFindString() == null
                        || selection.getReplaceString() == null) {
                    return;
                }
                Collection selectionValues = ((SingleMetadataDisplay) page.tab
                        .getSelectedComponent()).getCompositor().getData();

                if (selectionValues.isEmpty()) {
                    return;
                }

                // " OWNER=abc " trims and splits into keyword "OWNER" (find[0]) and pattern "abc"
                // (find[1]). Only these first two pieces are used.
                String[] find = selection.getFindString().trim().split("=");
                String findRealKeyword = page.getMetadataKeywordsMapper()
                        .getRealKeyword(find[0]);
                CmvcMetadataFilterCriteria criteria = new CmvcMetadataFilterCriteria(
                        findRealKeyword, find[1]);
                // Without regex mode, the pattern is matched as literal text.
                if (!selection.getOptions().useRegularExpression()) {
                    criteria.usePatternAsStringLiteral();
                }
                page.getStatus().updateStatus(
                        "Replace  on criteria " + criteria.toString(), false);

                try {
                    // Compiled inside the inner try, so a bad pattern reaches the regex error box
                    // instead of the build-exception handler.
                    criteria.compile();

                    metadataBuilder = new MetadataCollection();
                    Iterator iter = selectionValues.iterator();
                    while (iter.hasNext()) {
                        MBPartInfo partInfo = (MBPartInfo) iter.next();
                        String cmvcName = MetadataCollection.getKey(partInfo);
                        if (cmvcName != null && cmvcName.trim().length() > 0) {
                            metadataBuilder.add(partInfo, null);
                        }
                    }
                    // The trace records the input part names and the criteria. It is written to a
                    // file only if a build exception occurs.
                    metadataBuilder.getTrace().store(
                            "Input part to filter and replace :",
                            MetadataSettings.dumpPartsNames(metadataBuilder
                                    .getPartsMap().keySet()));
                    metadataBuilder.getTrace().store("Find and Replace criteria :",
                            selection.getFindString() + " "
                                    + selection.getReplaceString());

                    page.getStatus().updateStatus(
                            "Replace[" + selection.getFindString()
                                    + "] part metadata in cmvc. ", false);

                    ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(
                            page.lep, page.getStatus());


                    // ReplaceParameters receives the real keyword with the pattern (for example
                    // "REALKEY=abc"), the replacement, the regex flag, and false as its last flag.
                    // The host and CMVC insert path passes true in that position.
                    FindAndReplaceMetadataInCmvcStep findCmvcStep = new FindAndReplaceMetadataInCmvcStep(
                            page.build.get_release(), metadataBuilder, page.build
                                    .getSetup().getCurrentLibraryInfo(),
                            new ReplaceParameters(new String[] {
                                    findRealKeyword + "=" + find[1],
                                    selection.getReplaceString() },
                                    selection.getOptions()
                                            .useRegularExpression(), false), wrapper);

                    findCmvcStep.setTracePath(page.build.getBuildPath());
                    wrapper.setStep(findCmvcStep);
                    wrapper.run();

                    // Kept in the outer variable so that the error handler can write this trace in
                    // preference to the collection's.
                    replacedValues = findCmvcStep.getReplacedResults();

                    page.getStatus().updateStatus(
                            "Replace[" + selection.getFindString()
                                    + "] part metadata in cmvc successful.",
                            false);

                    // Only a non-empty result list shows the success box and then queues the tab.
                    // Otherwise a no-match box appears.
                    if (!replacedValues.getResults().isEmpty()) {
                        page.problemBox("Replace ",
                                "Metadata replaced successfully for criteria \n"
                                        + selection.getFindString() + "\n"
                                        + "replaced value="
                                        + selection.getReplaceString() + "\n"
                                        + "Press OK to view the the list of "
                                        + "parts names whose metadata where replaced.");

                        Vector
                                displayVector = new Vector();

                        Iterator iter1 = replacedValues.getResults().iterator();
                        while (iter1.hasNext()) {
                            MetadataReplaceResultElement relement = (MetadataReplaceResultElement) iter1
                                    .next();
                            relement.getNewElement();
                            MBPartInfo info = metadataBuilder.getPart(relement
                                    .getPartName());
                            if (info != null) {
                                if (!displayVector.contains(info)) {
                                    displayVector.addElement(info);
                                }
                            }
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                DefaultPartsCompositor compositor = new DefaultPartsCompositor();
                                compositor.updateDisplay(displayVector);
                                SingleMetadataDisplay display = new SingleMetadataDisplay(
                                        selection.getFindString(),
                                        new MetadataEditDisplayTableModel(), compositor, page);
                                page.tab.add(display.getTitle(), display);
                                page.tab.setSelectedComponent(display);
                            }
                        });
                        return;
                    } else {
                        page.problemBox("Replace ", "No match found for criteria "
                                + selection.getFindString() + ".\n"
                                + "Please enter a different criteria.");
                    }

                } catch (PatternSyntaxException pse) {
                    page.problemBox("Regex error!",
                            "There is a problem with the regular expression!\n"
                                    + "The pattern in question is: "
                                    + pse.getPattern() + "\n"
                                    + "The description is: "
                                    + pse.getDescription() + "\n"
                                    + "The message is: " + pse.getMessage()
                                    + "\n" + "The index is: " + pse.getIndex());
                }
            } catch (MBBuildException mbe) {
                // Reports the failure in the status bar and writes a trace, choosing the replace
                // results' trace when the step got that far and the collection's trace otherwise.
                // The exception is then logged.
                page.getStatus().updateStatus("Replace part metadata failed.", false);
                try {
                    if (replacedValues != null) {
                        replacedValues
                                .getTrace()
                                .write(
                                        page.build.getBuildPath()
                                                + "replace_err_"
                                                + new Random().nextInt()
                                                + ".trace");
                    } else if (metadataBuilder != null
                            && metadataBuilder.getTrace() != null) {
                        metadataBuilder
                                .getTrace()
                                .write(
                                        page.build.getBuildPath()
                                                + "replace_err_"
                                                + new Random().nextInt()
                                                + ".trace");
                    }

                } catch (IOException ioe) {

                }
                page.lep.LogException(mbe);
            }
        }

        public void stop() {
        }
    }

    /**
     * Works like FilterByCmvcMetadataAction, but FindMetadataProcess checks host and library
     * metadata with a MultiCriteriaFilter, and the new tab shows getHostAndCmvcMatch(). Unmappable
     * keywords only ever warn here, even for a single entry, and this method does not save the
     * criteria to history.
     */
    static class FilterByHostAndCmvcMetadataAction extends CancelableAction {
        Observer observer;

        private String key;

        private ShowMetadataCriteriaDialog dialogAction;

        final AbstractMetadataChooserPage page;

        FilterByHostAndCmvcMetadataAction(AbstractMetadataChooserPage page,
                                          String key, Observer observer) {
            super("New Filtering Requests(Host & CMVC) ", page.thisFrame);

            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G,
                    java.awt.Event.CTRL_MASK));

            dialogAction = new ShowMetadataCriteriaDialog(page, key);
            this.observer = observer;
            this.key = key;
        }

        public void doAction(ActionEvent e) {
            MetadataCollection metadataBuilder = null;
            try {
                String[] keyWords = page.getMetadataKeywordsMapper()
                        .getVirtualKeywordsArray();
                FindMetadataInHostAndCmvcFrame searchCriteria = new FindMetadataInHostAndCmvcFrame(
                        page.thisFrame, keyWords, page.lep);

                page.comboHistoryMap.createHistoryCombo(key, true);

                MetadataComboHistoryPanel panel = new MetadataComboHistoryPanel(
                        null, page.comboHistoryMap.getComboBoxWithHistory(key),
                        dialogAction);
                searchCriteria.attachMenuItemAt(0, 0,
                        new ClearFilterHistoryHostAction(page, Arrays
                                .asList(new String[] { key })), true);

                searchCriteria.setFinderUI(panel);
                searchCriteria.display();
                UserSelection selection = searchCriteria.getSelection();
                if (selection == null) {
                    return;
                }
                if (selection.getFindEntries().isEmpty()) {
                    return;
                }

                Collection selectionValues = ((SingleMetadataDisplay) page.tab
                        .getSelectedComponent()).getCompositor().getData();

                page.lep.LogSecondaryInfo("DEBUG", "selectionValues="
                        + selectionValues);

                // The empty-tab check follows the debug log of the selected values, so even an
                // empty list is logged.
                if (selectionValues.isEmpty()) {
                    page.problemBox("Error",
                            "The search partlist is empty. "
                                    + "Please choose a tab that contains parts.\n");
                    return;
                }

                MetadataCriteriaGenerator criteriaGenerator = new MetadataCriteriaGenerator(
                        page.getMetadataKeywordsMapper(), selection
                                .getOptions().useRegularExpression());

                MultiFilterCriteria criteria = criteriaGenerator
                        .generateCriteria(selection.getFindEntries());

                if (criteriaGenerator.foundNonMetadataKeywords().length() > 0) {
                    page.problemBox("Warning!",
                            "The following keywords\n"
                                    + criteriaGenerator
                                            .foundNonMetadataKeywords()
                                    + "\n"
                                    + " are  non-metadata fields."
                                    + "No match  exists in cmvc.");
                }

                try {
                    metadataBuilder = new MetadataCollection();
                    Iterator iter = selectionValues.iterator();
                    while (iter.hasNext()) {
                        MBPartInfo partInfo = (MBPartInfo) iter.next();
                        String cmvcName = MetadataCollection.getKey(partInfo);
                        if (cmvcName != null && cmvcName.trim().length() > 0) {
                            metadataBuilder.add(partInfo, null);
                        }
                    }
                    page.thisFrame.setRunningItem(this);

                    FindMetadataProcess findMetadata = new FindMetadataProcess(
                            page.build, metadataBuilder, page.lep, page.status);

                    findMetadata.setFilter(new MultiCriteriaFilter(criteria));
                    findMetadata.setCriteriaEntries(selection.getFindEntries());

                    findMetadata.run();
                    Vector
                            displayVector = findMetadata.getHostAndCmvcMatch();
                    // A null match list ends the run without a message, while an empty list shows
                    // the no-match box and status text below.
                    if (displayVector == null) {
                        return;
                    }
                    if (!displayVector.isEmpty()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                DefaultPartsCompositor compositor = new DefaultPartsCompositor();
                                compositor.updateDisplay(displayVector);
                                SingleMetadataDisplay display = new SingleMetadataDisplay(
                                        selection.getFindString(),
                                        new MetadataEditDisplayTableModel(), compositor, page);
                                page.tab.add(display.getTitle(), display);
                                page.tab.setSelectedComponent(display);
                            }
                        });

                        return;
                    }
                    page
                            .problemBox("Error", "No match found for criteria "
                                    + selection.getFindString() + ".\n"
                                    + "Please enter a different criteria.");

                    page.getStatus().updateStatus(
                            "No match found for criteria "
                                    + selection.getFindString() + ".", false);

                } catch (PatternSyntaxException pse) {
                    page.problemBox("Regex error!",
                            "There is a problem with the regular expression!\n"
                                    + "The pattern in question is: "
                                    + pse.getPattern() + "\n"
                                    + "The description is: "
                                    + pse.getDescription() + "\n"
                                    + "The message is: " + pse.getMessage()
                                    + "\n" + "The index is: " + pse.getIndex());
                }
            } catch (MBBuildException mbe) {
                if (metadataBuilder != null
                        && metadataBuilder.getTrace() != null) {
                    try {
                        metadataBuilder.getTrace().write(
                                page.build.getBuildPath() + "filter_err_"
                                        + new Random().nextInt() + ".trace");

                    } catch (IOException ioe) {

                    }
                }
                page.lep.LogException(mbe);
            }
        }

        public void stop() {
        }
    }

    /**
     * Replaces metadata for parts matched on host and in the library. FindMetadataProcess first
     * sorts the selected tab's parts into metadata that needs an update and parts that need an
     * insert. Updates pass through a ReplaceableFilter with CmvcMetadataReplaceHandler and then
     * the library's replacePartMetadata(). Inserts pair each part key with one new MetadataElement
     * and call insertPartMetadata(). The result tab appears when either step ran.
     */
    static class ReplaceHostAndCmvcMetadataAction extends CancelableAction {
        Observer observer;

        private String key;

        final AbstractMetadataChooserPage page;

        ReplaceHostAndCmvcMetadataAction(AbstractMetadataChooserPage page,
                                         String key, Observer observer) {
            super("Replace Metadata (Host & CMVC) ", page.thisFrame);

            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T,
                    java.awt.Event.CTRL_MASK));

            this.observer = observer;

            this.key = key;
        }

        public void doAction(ActionEvent e) {
            MetadataCollection metadataBuilder = null;
            MetadataReplaceResults replacedValues = null;
            try {

                ReplaceMetadataInHostAndCmvcFrame searchCriteria = new ReplaceMetadataInHostAndCmvcFrame(
                        page.thisFrame, page.lep);

                ComboBoxWithHistory keyWordsCombo = (ComboBoxWithHistory) page.comboHistoryMap
                        .createHistoryCombo(key, true);
                ComboWithMetadataKeywordsPanel panel = new ComboWithMetadataKeywordsPanel(
                        key, keyWordsCombo);
                panel.setInput(page.getMetadataKeywordsMapper()
                        .getVirtualKeywordsArray());
                searchCriteria.setFinderUI(panel);
                // This action's replacement history key uses "REPLACE_" while
                // ReplaceCmvcMetadataAction uses "REPLACE+", so the two actions keep separate
                // replacement histories.
                String replaceBoxKey = "REPLACE_" + key;
                ComboBoxWithHistory replacer = (ComboBoxWithHistory) page.comboHistoryMap
                        .createHistoryCombo(replaceBoxKey, true);
                replacer.setEnabled(true);

                replacer.setEditable(true);
                searchCriteria.setReplacerUI(replacer);
                searchCriteria.attachMenuItemAt(0, 0,
                        new ClearFilterHistoryHostAction(page, Arrays
                                .asList(new String[] { key, replaceBoxKey })),
                        true);
                searchCriteria.display();

                UserSelection selection = searchCriteria.getSelection();
                if (selection == null) {
                    return;
                }
                if (selection.getFindString() == null
                        || selection.getReplaceString() == null) {
                    return;
                }
                Collection selectionValues = ((SingleMetadataDisplay) page.tab
                        .getSelectedComponent()).getCompositor().getData();

                if (selectionValues.isEmpty()) {
                    return;
                }

                String[] find = selection.getFindString().trim().split("=");
                String findRealKeyword = page.getMetadataKeywordsMapper()
                        .getRealKeyword(find[0]);
                CmvcMetadataFilterCriteria criteria = new CmvcMetadataFilterCriteria(
                        findRealKeyword, find[1]);
                if (!selection.getOptions().useRegularExpression()) {
                    criteria.usePatternAsStringLiteral();
                }
                page.getStatus().updateStatus(
                        "Replace  on criteria " + criteria.toString(), false);

                try {
                    criteria.compile();

                    metadataBuilder = new MetadataCollection();
                    Iterator iter = selectionValues.iterator();
                    while (iter.hasNext()) {
                        MBPartInfo partInfo = (MBPartInfo) iter.next();
                        String cmvcName = MetadataCollection.getKey(partInfo);
                        if (cmvcName != null && cmvcName.trim().length() > 0) {
                            metadataBuilder.add(partInfo, null);
                        }
                    }
                    metadataBuilder.getTrace().store(
                            "Input part to filter and replace :",
                            MetadataSettings.dumpPartsNames(metadataBuilder
                                    .getPartsMap().keySet()));
                    metadataBuilder.getTrace().store("Find and Replace criteria :",
                            selection.getFindString() + " "
                                    + selection.getReplaceString());

                    page.getStatus().updateStatus(
                            "Replace[" + selection.getFindString()
                                    + "] part metadata in cmvc. ", false);

                    FindMetadataProcess findMetadataProcess = new FindMetadataProcess(
                            page.build, metadataBuilder, page.lep, page.status);
                    findMetadataProcess.setCriteriaEntries(selection.getFindEntries());
                    findMetadataProcess
                            .setFilter(new RegularExpressionFilter(criteria));
                    findMetadataProcess.run();
                    // The collection is taken back from the process, so the library calls and the
                    // error trace below use that collection.
                    metadataBuilder = findMetadataProcess.getMetadataCollection();
                    if (findMetadataProcess.getHostAndCmvcMatch() == null) {
                        return;
                    }
                    if (!findMetadataProcess.getHostAndCmvcMatch().isEmpty()) {

                        // Filters the metadata that needs an update with the same compiled
                        // criteria, and CmvcMetadataReplaceHandler supplies the replacement value.
                        // The matched output seeds the results passed to the library.
                        ReplaceableFilter replaceFilter = new ReplaceableFilter(
                                new RegularExpressionFilter(criteria),
                                new CmvcMetadataReplaceHandler(selection
                                        .getReplaceString()));
                        replaceFilter.filter(findMetadataProcess
                                .getUpdatesNeededMetadata());

                        MetadataReplaceResults results = new MetadataReplaceResults();
                        results.addAllResults(replaceFilter.matched());

                        // A null or empty update list skips the update call. The insert step below
                        // is decided independently.
                        boolean isUpdateMetadataFound = (findMetadataProcess
                                .getUpdatesNeededMetadata() != null) ? !findMetadataProcess
                                .getUpdatesNeededMetadata().isEmpty()
                                : false;
                        if (isUpdateMetadataFound) {
                            page.getStatus().updateStatus(
                                    "Replace[" + selection.getFindString()
                                            + "], update of  part metadata...",
                                    false);
                            // The library call returns the results object that is kept from here
                            // on.
                            results = page.build
                                    .getSetup()
                                    .GetLibrary(page.lep)
                                    .replacePartMetadata(
                                            metadataBuilder,
                                            results,
                                            new ReplaceParameters(new String[] {
                                                    findRealKeyword + "="
                                                            + find[1],
                                                    selection
                                                            .getReplaceString() },
                                                    selection.getOptions()
                                                            .useRegularExpression(),
                                                    false),
                                            page.build.get_release());
                            page.getStatus().updateStatus(
                                    "Replace["
                                            + selection.getFindString()
                                            + "], update of  "
                                            + "part metadata in cmvc successful.",
                                    false);
                        }

                        boolean isCreateNewMetadata = (findMetadataProcess
                                .getInsertsNeededParts() != null) ? !findMetadataProcess
                                .getInsertsNeededParts().isEmpty() : false;
                        if (isCreateNewMetadata) {
                            // The results are cleared before inserts, so after both steps they
                            // hold only insert entries. Every insert-needing part key maps to the
                            // same new element, built from the keyword with suffix argument 1, the
                            // replacement value and an empty last field.
                            results.clear();
                            MetadataElement replacingMetadataElement = new MetadataElement(
                                    page.getMetadataKeywordsMapper()
                                            .getRealKeywordWithSuffix(find[0],
                                                    1),
                                    selection.getReplaceString(), "");
                            Iterator iter1 = findMetadataProcess
                                    .getInsertsNeededParts().iterator();
                            while (iter1.hasNext()) {
                                results.addResult(MetadataCollection
                                        .getKey((MBPartInfo) iter1.next()),
                                        replacingMetadataElement);
                            }

                            page.getStatus().updateStatus(
                                    "Replace[" + selection.getFindString()
                                            + "], insert of  "
                                            + "part metadata in cmvc...",
                                    false);

                            page.build
                                    .getSetup()
                                    .GetLibrary(page.lep)
                                    .insertPartMetadata(
                                            page.build.get_release(),
                                            metadataBuilder,
                                            results,
                                            new ReplaceParameters(
                                                    new String[] {
                                                            findRealKeyword
                                                                    + "="
                                                                    + find[1],
                                                            selection.getReplaceString() },
                                                    selection.getOptions()
                                                            .useRegularExpression(),
                                                    true));

                            page.getStatus().updateStatus(
                                    "Replace["
                                            + selection.getFindString()
                                            + "], insert of  "
                                            + "part metadata in cmvc successful.",
                                    false);
                        }
                        // When neither an update nor an insert ran, the action returns without any
                        // message or tab.
                        if (!isUpdateMetadataFound && !isCreateNewMetadata) {
                            return;
                        }
                        page.problemBox(
                                "Replace ",
                                "Metadata replaced successfully for criteria \n"
                                        + selection.getFindString() + "\n"
                                        + "replaced value="
                                        + selection.getReplaceString() + "\n"
                                        + "Press OK to view the the list of "
                                        + "parts names whose metadata where replaced.");
                        // The tab lists the whole host and library match list, not only the parts
                        // that were changed.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                DefaultPartsCompositor compositor = new DefaultPartsCompositor();
                                compositor.updateDisplay(findMetadataProcess.getHostAndCmvcMatch());
                                SingleMetadataDisplay display = new SingleMetadataDisplay(
                                        selection.getFindString(),
                                        new MetadataEditDisplayTableModel(), compositor, page);
                                page.tab.add(display.getTitle(), display);
                                page.tab.setSelectedComponent(display);
                            }
                        });
                        return;
                    }
                    page.problemBox("Error", "No match found for criteria "
                            + selection.getFindString() + ".\n"
                            + "Please enter a different criteria.");
                } catch (PatternSyntaxException pse) {
                    page.problemBox("Regex error!",
                            "There is a problem with the regular expression!\n"
                                    + "The pattern in question is: "
                                    + pse.getPattern() + "\n"
                                    + "The description is: "
                                    + pse.getDescription() + "\n"
                                    + "The message is: " + pse.getMessage()
                                    + "\n" + "The index is: " + pse.getIndex());
                }
            } catch (MBBuildException mbe) {
                // Uses the same status message and trace choice as ReplaceCmvcMetadataAction
                // before logging.
                page.getStatus().updateStatus("Replace part metadata failed.", false);
                try {
                    if (replacedValues != null) {
                        replacedValues
                                .getTrace()
                                .write(
                                        page.build.getBuildPath()
                                                + "replace_err_"
                                                + new Random().nextInt()
                                                + ".trace");
                    } else if (metadataBuilder != null
                            && metadataBuilder.getTrace() != null) {
                        metadataBuilder
                                .getTrace()
                                .write(
                                        page.build.getBuildPath()
                                                + "replace_err_"
                                                + new Random().nextInt()
                                                + ".trace");
                    }

                } catch (IOException ioe) {
                    // no trace capture here
                }

                page.lep.LogException(mbe);
            }

        }

        public void stop() {
        }
    }

    /**
     * Opens a model part chooser page for the selected part.
     */
    static class ModelPartsAction extends CancelableAction {

        private final AbstractMetadataChooserPage page;

        ModelPartsAction(AbstractMetadataChooserPage page) {
            super("Model After A Part (Use Part As Model)", page.thisFrame);

            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M,
                    java.awt.Event.CTRL_MASK));

            setEnabled(false);
        }

        /**
         * Takes the first selected part, since update() enables this action only for exactly one.
         * It maps the title of each tab holding data to that tab's part collection and hands the
         * map and the part to a new MetadataModelPartChooserPage. Tabs with null or empty data are
         * left out, and when two tabs share a title the later tab's data wins in the map.
         */
        public void doAction(ActionEvent e) {

            SingleMetadataDisplay uiPanel = (SingleMetadataDisplay) page.tab
                    .getSelectedComponent();

            // only 1 part
            Iterator iter = uiPanel.getSelectedValues().iterator();

            MBPartInfo info = (MBPartInfo) iter.next();
            Map allCompositors = new HashMap();
            for (int i = 0; i < page.tab.getTabCount(); i++) {
                Collection tempData = ((SingleMetadataDisplay) page.tab
                        .getComponentAt(i)).getCompositor().getData();
                if (tempData != null && !tempData.isEmpty()) {
                    allCompositors.put(page.tab.getTitleAt(i), tempData);
                }
            }

            new MetadataModelPartChooserPage(page.build, info, allCompositors);
            page.repaint();

        }

        public void stop() {
        }
    }

    /**
     * Filters the parts of the selected tab by a regular expression on the
     * CMVC pathname.
     */
    static class FilterByCmvcNameAction extends CancelableAction {
        Observer observer;

        final AbstractMetadataChooserPage page;

        FilterByCmvcNameAction(AbstractMetadataChooserPage page, Observer observer) {
            super("Filter List By CMVC Pathname", page.thisFrame);
            this.page = page;

            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    java.awt.Event.CTRL_MASK));

            this.observer = observer;
        }

        /**
         * Asks for a pathname regular expression. A null answer or an empty selected tab ends the
         * run silently. The criteria are compiled before filtering, so a bad pattern reaches the
         * regex error box. Matches open a tab titled by the entered pattern.
         */
        public void doAction(ActionEvent e) {
            try {
                MBCmvcPartNameEntryDialog partEntryDial = new MBCmvcPartNameEntryDialog(
                        page.thisFrame, "CMVC Pathname Filter Entry",
                        "Enter the regular expression for CMVC Pathname filter",
                        "Regular Expression");

                String partName = partEntryDial.getPartName();
                if (partName == null) {
                    return;
                }
                Collection values = ((SingleMetadataDisplay) page.tab
                        .getSelectedComponent()).getCompositor().getData();
                if (values.size() <= 0) {
                    return;
                }

                FindCmvcPartNameCriteria criteria = new FindCmvcPartNameCriteria(
                        partName);
                criteria.compile();

                RegularExpressionFilter filter = new RegularExpressionFilter(
                        criteria);

                filter.filter(values);

                if (!filter.matched().isEmpty()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            DefaultPartsCompositor compositor = new DefaultPartsCompositor();
                            compositor.updateDisplay(filter.matched());
                            SingleMetadataDisplay display = new SingleMetadataDisplay(
                                    partName, new MetadataEditDisplayTableModel(),
                                    compositor, page);
                            page.tab.add(display.getTitle(), display);
                            page.tab.setSelectedComponent(display);
                        }
                    });

                    return;
                }

                page.problemBox("Find By CMVC Pathname",
                        "No match found for criteria " + criteria.toString()
                                + ".\n" + "Please enter a different criteria.");
            } catch (PatternSyntaxException pse) {
                page.problemBox("Regex error!",
                        "There is a problem with the regular expression!\n"
                                + "The pattern in question is: "
                                + pse.getPattern() + "\n"
                                + "The description is: " + pse.getDescription()
                                + "\n" + "The message is: " + pse.getMessage()
                                + "\n" + "The index is: " + pse.getIndex());
            } catch (MBBuildException mbe) {
                page.lep.LogException(mbe);
            }
        }

        public void stop() {
        }
    }


    /**
     * Shows a MetadataListEntryDialog seeded from the entry selected in the history combo for
     * saveKey. It keeps the returned entries as currentCriteria and saves a cleaned copy to that
     * key's history. The filter actions run it and then read getCurrentCriteria() and
     * getFindEntries().
     */
    static class ShowMetadataCriteriaDialog extends CancelableAction {
        private MetadataListEntryDialog searchCriteria;

        private String saveKey;

        private Vector currentCriteria;

        private final AbstractMetadataChooserPage page;

        ShowMetadataCriteriaDialog(AbstractMetadataChooserPage page, String saveKey) {
            super("Filter", page.thisFrame);
            this.page = page;
            currentCriteria = null;
            this.saveKey = saveKey;
        }

        public void doAction(ActionEvent e) {
            if (page.getMetadataBuild().get_release() == null) {
                page.problemBox("Filter Error!",
                        "Please refresh release before attempting to run filter query");
                return;
            }

            // Reset before the dialog opens, so a run in which the dialog returns no entries
            // leaves null for the callers to test.
            currentCriteria = null;
            // The dialog starts from getFindEntries(), which is the selected history entry split
            // into clauses. The metadata types come from the keyword mapper.
            searchCriteria = new MetadataListEntryDialog(getFindEntries(),
                    page.thisFrame, KeyEvent.VK_C, true, page
                            .getMetadataKeywordsMapper().getMetadataTypes());
            currentCriteria = searchCriteria.getEntries();
            if (searchCriteria.getEntries() != null) {
                Vector
                        currentUserCriteria = clearNullEntries(searchCriteria
                                .getEntries());
                page.comboHistoryMap.saveUserCriteria(saveKey,
                        currentUserCriteria);

            }
        }

        public void postAction() {
            page.thisFrame.setRunningItem(this);
        }



        public Vector getCurrentCriteria() {
            return currentCriteria;
        }

        /**
         * Cleans the Vector in place and returns it. Blank String entries are removed, with the
         * index stepped back so the next element is not skipped, and other Strings are replaced by
         * their pruneBrackets() form. Non-String elements are left as they are. For example, ["a =
         * b,", " "] becomes ["a = b,"].
         */
        private Vector clearNullEntries(Vector userEntry) {
            for (int i = 0; i < userEntry.size(); i++) {
                Object obj = userEntry.get(i);
                if (obj instanceof String) {
                    String str = (String) obj;
                    boolean isRemoveEntry = (str == null) ? true : (str.trim()
                            .length() <= 0);
                    if (isRemoveEntry) {
                        userEntry.remove(i);
                        i--;
                    } else {
                        String cleanedStr = pruneBrackets(str);
                        userEntry.set(i, cleanedStr);
                    }
                }
            }
            return userEntry;
        }

        /**
         * Rebuilds a criteria string from its clauses. The text is tokenized on '|' and ',' with
         * the separators kept. Each clause has its edge spaces and tabs trimmed and is cut to its
         * first three whitespace-separated words, and the separators are copied through. For
         * example, "A = x extra, B = y" becomes "A = x,B = y". Clauses with fewer than three words
         * are dropped.
         */
        private String pruneBrackets(String input) {
            StringTokenizer tok = new StringTokenizer(input, "|,", true);
            String cleanedString = "";

            while (tok.hasMoreTokens()) {
                String temp = tok.nextToken();
                temp = temp.replaceAll("^[ \\t]+|[ \\t]+$", "");

                String[] splitStr = temp.split("\\s+");
                // Only the key, the operator and the first value word survive. Any words after the
                // third are discarded.
                if (splitStr.length >= 3) {
                    String key = splitStr[0];
                    String val = splitStr[2];
                    if (val.indexOf(",") > 0) {
                        val = val.substring(0, val.indexOf(",") + 1);
                    } else if (val.indexOf("|") > 0) {
                        val = val.substring(0, val.indexOf("|") + 1);
                    }
                    cleanedString = cleanedString + key + " " + splitStr[1]
                            + " " + val;
                } else if (temp.matches("[|]|[,]")) {
                    cleanedString = cleanedString + temp;
                }
            }
            return cleanedString;
        }

        /**
         * Returns the selected history entry for saveKey, or the first entry when none is
         * selected, as a cleaned list of clauses. A Vector entry is cloned before splitting so the
         * stored history item is not changed, and a String entry is split at commas. An empty
         * combo gives an empty Vector. A combo must already exist for saveKey.
         */
        Vector getFindEntries() {
            JComboBox filterHistoryCombo = page.comboHistoryMap.getComboBoxWithHistory(saveKey);

            Object selectedObject = filterHistoryCombo
                    .getItemAt((filterHistoryCombo.getSelectedIndex() < 0) ? 0
                            : filterHistoryCombo.getSelectedIndex());

            Vector initVect = null;
            if (selectedObject == null) {
                initVect = new Vector();
            } else if (selectedObject instanceof Vector) {
                initVect = page.splitCriteria((Vector)((Vector) selectedObject)
                        .clone());
            } else if (selectedObject instanceof String) {
                initVect = page.splitCriteria(new String((String) selectedObject));
            }

            return clearNullEntries(initVect);
        }

        public void stop() {
        }
    }

    /**
     * Replaces each String element with its comma-split clauses, in place. Each element is removed
     * as the iterator passes it, its pieces collect in a temporary list, and that list is appended
     * at the end. For example, ["a = b,c = d"] becomes ["a = b,", "c = d,"]. Every element must be
     * a String.
     */
    private Vector splitCriteria(Vector vector) {
        Vector temp = new Vector();
        Iterator iter = vector.iterator();
        while (iter.hasNext()) {
            String str = (String) iter.next();
            temp.addAll(splitCriteria(str));
            iter.remove();
        }
        vector.addAll(temp);
        return vector;
    }

    /**
     * Splits at commas and puts a trailing comma back on each non-blank piece that does not end
     * with '|', so every clause keeps a separator. Pieces are trimmed after that check. For
     * example, "a = b|,c = d" gives ["a = b|", "c = d,"]. Blank pieces stay as empty strings until
     * clearNullEntries() removes them.
     */
    private Vector splitCriteria(String str) {
        Vector vect = new Vector();
        String[] splitString = str.split(",");
        String tmp = "";
        for (int i = 0; i < splitString.length; i++) {
            tmp = splitString[i];
            if (!((tmp).endsWith("|")) && tmp.trim().length() > 0) {
                tmp += ",";
            }
            vect.add(tmp.trim());
        }
        return vect;
    }


    /**
     * Maps history keys to their combo boxes with history.
     */
    class ComboxWithHistoryMap {
        /**
         * Maps each save key to its combo. A key's combo is created once and reused after that.
         */
        private final Map comboWithHistoryMap;

        private static final String METADATAUSERCRITERIAHISTORY = "METADATAUSERCRITERIAHISTORY";

        public ComboxWithHistoryMap() {
            comboWithHistoryMap = new HashMap();
        }

        /**
         * Returns the combo for saveKey, creating and registering a ComboBoxWithHistory on the
         * first request. editableFlag applies only at creation, so a later call with another flag
         * leaves the existing combo unchanged.
         */
        JComboBox createHistoryCombo(String saveKey, boolean editableFlag) {
            JComboBox filterHistoryCombo = getComboBoxWithHistory(saveKey);

            if (filterHistoryCombo == null) {
                filterHistoryCombo = new ComboBoxWithHistory(saveKey);

                filterHistoryCombo.setEditable(editableFlag);
                comboWithHistoryMap.put(saveKey, filterHistoryCombo);
            }

            return filterHistoryCombo;
        }

        /**
         * Null until createHistoryCombo() has run for the key. Callers that cast or dereference
         * the result rely on that having happened.
         */
        JComboBox getComboBoxWithHistory(String key) {
            return (JComboBox) comboWithHistoryMap.get(key);
        }

        /**
         * Reads the list stored under the key in MBBasicInternalFrame's generic static store. A
         * missing entry gives a new empty Vector, and any other List is copied into a Vector. The
         * stored object must be a List, or the cast fails.
         */
        Vector getSavedUserCriteria(String key) {
            List userCriteriaHistory = ((List) MBBasicInternalFrame
                    .getGenericStatic(key));
            if (userCriteriaHistory == null) {
                userCriteriaHistory = new Vector();
            }
            if (userCriteriaHistory instanceof Vector) {
                return ((Vector) userCriteriaHistory);
            } else {
                return new Vector(userCriteriaHistory);
            }
        }

        /**
         * Runs on the event thread and waits for it to finish. A non-null, non-empty criteria list
         * is wrapped in an ExpressionsVector, added to the key's combo history and selected there,
         * and the list read from the static store is put back under the key as read. A null or
         * empty list changes nothing. The key's combo must already exist. Interruption and
         * failures inside the runnable are swallowed.
         */
        void saveUserCriteria(final String key, final Vector userCriteria) {

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        Vector userCriteriaHistory = getSavedUserCriteria(key);

                        if (userCriteriaHistory == null && true) {
                            userCriteriaHistory = new Vector();

                        }

                        if ((userCriteria != null) && !userCriteria.isEmpty()) {

                            ExpressionsVector customVector = new ExpressionsVector();
                            customVector.addAll(userCriteria);
                            ((ComboBoxWithHistory) getComboBoxWithHistory(key))
                                    .addHistoryItem(customVector);
                            MBBasicInternalFrame.putGenericStatic(key,
                                    userCriteriaHistory);
                            getComboBoxWithHistory(key).setSelectedItem(
                                    customVector);
                        }

                    }
                });
            } catch (InterruptedException ivce) {
                // error to pipe user somehow
            } catch (InvocationTargetException ivte) {
                // error to pipe user somehow
            }
        }

    }
}
