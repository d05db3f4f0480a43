package Build390.UserInterface.Graphic.Panels;

import Build390.GeneralError;
import Build390.Info.MultiAparInfo;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBGuiConstants;
import Build390.MBInsetPanel;
import Build390.MBInternalFrame;
import Build390.MBLibrary;
import Build390.MBLibraryInfo;
import Build390.MBMainframeInfo;
import Build390.MBSetup;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.MVSReleaseAndDriversList;
import Build390.Process.MultiAparBuildProcess;
import Build390.Test.TestNotifyListener;
import Build390.UserInterface.Graphic.Widgets.CancelableAction;
import Build390.UserInterface.Graphic.Widgets.HelpAction;
import Build390.UserInterface.Graphic.Widgets.TrackCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 Creates a dialog for choosing APAR's and releases to create drivers for and base
 drivers to use.
 @see Build390.Test.TestNotifyListener
 @see Build390.UserInterface.Graphic.Widgets.TrackCombo
 */
public class NewAparDriverbuild extends MBInternalFrame {
    /**
     * describes current instance of our class for log messages
     */
    private String className = new String("NewAparDriverbuild");
    /**
     * JTable listing releases and base drivers
     */
    JTable releaseTable = null;
    /**
     * drop down list of defects/track entries
     */
    TrackCombo defectList = null;
    /**
     * the configuration information
     */
    MBSetup setup = null;
    /**
     * multi apar build class which this class creates
     */
    private MultiAparInfo build = null;
    /**
     * OK button to start the driver build
     */
    private JButton okButton = new JButton("Ok");
    /**
     * marks releases whose APAR driver is already defined
     */
    private final String driverDefined= "Driver defined";
    /**
     * describes a copysent driver
     */
    private static final String COPYSENT_DRIVER = "COPYSENT";
    /**
     * the panel on which everything resides
     */
    protected JPanel centerPanel = new MBInsetPanel( new BorderLayout(),10,10,10,10 );
    /**
     * used to set up the table of releases when we select a different defect
     */
    ReleaseTablePopulator releasePopulator = null;

    /**
     * standard constructor used to create this frame once.
     * @param    tempSetup the configuration information
     * @throws Build390.MBBuildException unable to initialize the dialog
     * @see Build390.MBSetup
     */
    public NewAparDriverbuild(MBSetup tempSetup)
    throws MBBuildException {
        super("APAR Driverbuild", true, null);
        this.setup = tempSetup;
        lep.LogSecondaryInfo("Debug", className + ":Entry");
        this.getContentPane().add("Center", centerPanel);
        // The populator must exist before initialize() runs, because the defect listener
        // registered during setup hands every selection to it.
        releasePopulator = new ReleaseTablePopulator(this);
        initialize();
    }

    /**
     * used to initialize our frame, called after the constructor does basic stuff
     */
    private void initialize() {
        MBLibrary lib = setup.GetLibrary(lep);
        addButtons();
        addTrackSelection(lib);
        addReleaseTable(lib);
        // OK stays disabled until at least one release row is checked.
        okButton.setEnabled(false);
        // The frame is shown before the driver lists are loaded, so the loading step runs against
        // a visible frame and its status area.
        setVisible(true);
        try {
            initializeDriverLists();
        } catch (MBBuildException mbe) {
            lep.LogException(mbe);
        }
    }

    /**
     * adds the component to select defects/tracks to the panel
     * @param lib the Object used to query the cmvc library
     */
    private void addTrackSelection(MBLibrary lib) {
        JLabel defectToBuild = new JLabel("Defect to build:");
        defectList = new TrackCombo(lib,this, lep);
        JPanel defectPanel = new JPanel(new FlowLayout());
        defectPanel.add(defectToBuild);
        defectPanel.add(defectList);
        centerPanel.add("North", defectPanel);
    }

    /**
     * creates the swing Table to give us a listing of selectable releases and a combo to determine
     * which bases which.
     * @param lib the object used to query the CMVC library
     */
    private void addReleaseTable(MBLibrary lib) {
        JPanel releasePanel = new JPanel(new BorderLayout());
        releaseTable = new JTable();
        releaseTable.setBackground(MBGuiConstants.ColorFieldBackground);
        releaseTable.addMouseListener(new TableMouseListener(this,releaseTable));
        JScrollPane tableScroller = new JScrollPane(releaseTable);
        tableScroller.setBorder(
                BorderFactory.createTitledBorder(
                        LineBorder.createGrayLineBorder(),
                "Releases for defect:",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                null,
                MBGuiConstants.ColorGroupHeading
                ));
        releasePanel.add("Center", tableScroller);
        centerPanel.add("Center", releasePanel);
        // The listener is attached only after releaseTable exists, because a defect selection
        // rebuilds this table's model.
        defectList.addListItemListener(new DefectListItemListener());
    }

    /**
     * adds the help and ok buttons
     */
    private void addButtons() {
        JButton btHelp = new JButton("Help");
        okButton.addActionListener(
                new MBCancelableActionListener(thisFrame) {
                    public void doAction(ActionEvent e) {
                        doOkAction(e);
                    }
                }
        );
        Vector actionVector = new Vector();
        btHelp.setAction(new HelpAction("", "chapter8_multiaparbuild_NewAparDriverBuild"));
        btHelp.setForeground(MBGuiConstants.ColorHelpButton);
        actionVector.add(okButton);
        addButtonPanel(btHelp, actionVector);
    }

    /**
     * this class gets run by the swing system when we wish to redisplay the
     * list of releases.
     * @see java.awt.event.ActionListener
     */
    static class ReleaseTablePopulator extends CancelableAction {
        /**
         * used for logging/error handling purposes
         */
        private final NewAparDriverbuild owner;

        /**
         * standard constructor
         * @param owner the current instance of our parent class
         */
        ReleaseTablePopulator(NewAparDriverbuild owner) {
            super("ReleaseTablePopulator", owner.thisFrame);
            this.owner = owner;
        }
        /**
         * method stub
         */
        public void stop() {
        }
        /**
         * refreshes the list of releases.
         * @param e the event which caused this method to run
         */
        public void doAction(ActionEvent e) {
            try {
                owner.populateReleaseTable();
            } catch (MBBuildException mbe) {
                owner.lep.LogException(mbe);
            }
        }

    }
    /**
     * enables/disables the ok button as appropriate
     * @see java.awt.event.MouseAdapter
     */
    static class TableMouseListener extends MouseAdapter {
        /**
         * table we are going to operate on
         */
        JTable theTable;

        /**
         * used to deactivate/activate the OK button as needed
         */
        private final NewAparDriverbuild owner;

        /**
         * standard constructor
         * @param owner the current instance of the parent class.
         * @param tempTable the Table we will check
         */
        TableMouseListener(NewAparDriverbuild owner, JTable tempTable) {
            this.owner = owner;
            theTable = tempTable;
        }

        /**
         * enables the OK button if any release is checked, disables it otherwise
         * @param e the Mouse event which triggered this method
         * @see java.awt.event.MouseListener
         */
        public void mouseClicked(MouseEvent e) {
            // Only the first checked row matters. It enables OK and returns. If no row is checked,
            // the loop ends with OK disabled. Nothing changes when no row is selected.
            if(theTable.getSelectedRowCount() > 0) {
                for(int i = 0;i < theTable.getRowCount(); i++) {
                    // Column 0 always holds a Boolean, set as FALSE for each new row, so the cast
                    // holds.
                    boolean isRowSelected = ((Boolean)theTable.getModel().getValueAt(i,0)).booleanValue();
                    if(isRowSelected) {
                        owner.okButton.setEnabled(true);
                        return;
                    } else {
                        owner.okButton.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * gets a list of releases for our defect and populates
     * the table
     * @throws Build390.MBBuildException low level exception
     * @see javax.swing.JTable
     */
    private void populateReleaseTable()
    throws MBBuildException {
        String[] columns = new String[3];
        columns[0] = new String("Include");
        columns[1] = new String("Release");
        columns[2] = new String("Base Driver");
        MBLibrary lib = setup.GetLibrary(lep);
        String defect = defectList.elementSelected();
        DefaultTableModel newTableModel = new DefaultTableModel(columns, 0) {
            public boolean isCellEditable(int row, int column) {
                String columnName = getColumnName(column);
                // The Release column is read-only, so the check box and base driver cells are the
                // only ones the user can edit.
                boolean editable = !(columnName.equals("Release")|columnName.equals("Base Drivers"));
                //if this entry has an existing driver, we don't want them to be able to choose a base driver.
                if(column == 2) {
                    // A row already marked as having a defined driver gets no base driver combo.
                    // Its column 2 text stays as the marker, which doOkAction relies on.
                    editable &= !driverDefined.equals(releaseTable.getValueAt(row,column));
                }
                return editable;
            }
        };
        // A null or blank defect leaves a table with the three headers and no rows.
        if (defect != null && defect.trim().length() > 0) {
            Collection releases = null;
            this.getStatus().clearStatus();
            this.getStatus().updateStatus(new StringBuffer().append("Getting a list of releases for defect ").append(defect).toString(), false);
            releases = lib.ReleaseQuery(defect);
            //populate a vector which we will use for the JTable columns
            Iterator releaseIterator = releases.iterator();
            while(releaseIterator.hasNext()) {
                String currentRelease = (String)releaseIterator.next();
                Vector newRow = new Vector();
                newRow.addElement(Boolean.FALSE);
                newRow.addElement(currentRelease);
                Collection releaseDrivers = getDrivers(currentRelease);
                // A release counts as already having the APAR driver when one of its drivers has
                // exactly the defect's name.
                String elem = defectList.elementSelected();
                //determine if a driver is defined
                Iterator iter = releaseDrivers.iterator();
                boolean elemDriverDefined = false;
                while(iter.hasNext()) {
                    DriverInformation info = (DriverInformation)iter.next();
                    if(elem.equals(info.getName())) {
                        elemDriverDefined = true;
                    }
                }
                if(elemDriverDefined) {
                    newRow.addElement(driverDefined);
                } else {
                    newRow.addElement(new String());
                }
                newTableModel.addRow(newRow);
            }
        }
        //populate the table with the data and add some cell editors to the table
        releaseTable.setModel(newTableModel);
        //disable the OK button for now, this will be re-enabled when they check
        //one or more boxes.
        okButton.setEnabled(false);
        TableColumn includeColumn = releaseTable.getColumn(columns[0]);
        CheckboxTableCellRenderer cellDisplay = new CheckboxTableCellRenderer();
        includeColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));
        includeColumn.setCellRenderer(cellDisplay);
        TableColumn baseColumn = releaseTable.getColumn(columns[2]);
        baseColumn.setCellEditor(new ComboBoxTableCellEditor(this));
        //start editing each base driver cell so the combo editors get populated
        for(int row = 0;row<releaseTable.getModel().getRowCount();row++) {
            releaseTable.editCellAt(row,2);
        }
        newTableModel.fireTableDataChanged();
        releaseTable.setModel(newTableModel);
        //potentially check off the COPYSENT entries if they are the base for a given release
        for(int row = 0;row<releaseTable.getModel().getRowCount();row++) {
            if(releaseTable.isEditing()) {
                // Stopping the edit commits the combo's selection into the model cell before the
                // value is read.
                baseColumn.getCellEditor().stopCellEditing();
            }
            // Each row's own base cell is read. A cell with no value gives null, which is treated
            // as an empty string so the equals check below cannot fail.
            Object cellVal = releaseTable.getModel().getValueAt(row,2);
            String val = cellVal != null ? cellVal.toString() : "";
            if(val.equals(COPYSENT_DRIVER)) {
                // A release whose base resolves to COPYSENT is checked and selected automatically,
                // and OK is enabled because a release is now included.
                releaseTable.getModel().setValueAt(new Boolean(true),row,0);
                newTableModel.fireTableCellUpdated(row, 0);
                releaseTable.addRowSelectionInterval(row,row);
                okButton.setEnabled(true);
            }
        }
        this.getStatus().clearStatus();
        this.getStatus().updateStatus("Refresh complete.", false);
        releaseTable.revalidate();
    }
    /**
     * returns a Collection of DriverInformation objects for a given JTSRelease
     * @param releaseName the JTSRelease name
     * @return the Collection of DriverInformation
     */
    public Collection getDrivers(String releaseName) {
        MBMainframeInfo mainInfo = setup.getCurrentMainframeInfo();
        MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
        ReleaseInformation releaseInfo = mainInfo.getReleaseByCMVCName(releaseName, libInfo);
        // This never returns null. An unknown release or one with no driver list gives an empty
        // Vector, which yields an empty combo.
        if(releaseInfo != null) {
            if(releaseInfo.getDrivers() != null) {
                return releaseInfo.getDrivers();
            }
        }
        return new Vector();
    }

    /**
     * method used to populate our Driver lists. This basically does a read-only release
     * and driver list retrieval, pulling in the COPYSENT entries and company.
     * @throws Build390.MBBuildException  unable to initialize
     * @see Build390.Process.MVSReleaseAndDriversList
     * @see Build390.MBBuild
     * @see Build390.MBMainframeInfo
     */
    private void initializeDriverLists()
    throws MBBuildException {
        MBCancelableActionListener initDriverList = new MBCancelableActionListener(thisFrame) {
            public void doAction(ActionEvent e) {
                try {
                    MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
                    MBMainframeInfo mainInfo = setup.getCurrentMainframeInfo();
                    MBBuild tempBuild = new MBBuild(lep);
                    MVSReleaseAndDriversList listProcess = new MVSReleaseAndDriversList(tempBuild, lep, getStatus());
                    // The release and driver lists are loaded before the track combo is filled. A
                    // defect selection then triggers a table refresh that can look up drivers
                    // through getDrivers.
                    listProcess.externalRun();
                    defectList.forceTrackComboPopulate();
                } catch (MBBuildException mbe) {
                    lep.LogException(mbe);
                }
            }
        };
        // The listener is invoked directly with a synthetic event rather than through a user
        // action.
        initDriverList.actionPerformed(new ActionEvent(this,0,""));
    }

    /**
     * returns our minimum size
     * @return the size
     */
    public Dimension getMinimumSize() {
        Dimension oldPref = new Dimension(360,320);
        return oldPref;
    }

    /**
     * class used to render the checkboxes in the first column
     * of the table
     */
    class CheckboxTableCellRenderer implements TableCellRenderer {
        /**
         * standard method used to get a component and display it in the table
         * @param table The JTable which this is part of
         * @param value the object value
         * @param isSelected necessary method parameter
         * @param hasFocus necessary method parameter
         * @param row necessary method parameter
         * @param column necessary method parameter
         * @return the component to display to the user
         */
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column
        ) {
            //the value is already a boolean
            JCheckBox checkbox = new JCheckBox(new String(),((Boolean)value).booleanValue());
            // Each call builds a new check box showing the cell's Boolean, so no state is shared
            // between cells.
            checkbox.setBackground(MBGuiConstants.ColorFieldBackground);
            return checkbox;
        }
    }

    /**
     * this class repopulates the combo box values with the release's drivers whenever a cell is edited
     */
    static class ComboBoxTableCellEditor extends DefaultCellEditor {
        /**
         * used to populate the combo values and pull out information.
         */
        private JComboBox editorCombo;

        /**
         * used to populate information.
         */
        private final NewAparDriverbuild owner;

        /**
         * constructor
         * @param owner the current instance of the owning class, used to look at driver lists
         */
        ComboBoxTableCellEditor(NewAparDriverbuild owner) {
            super(new JComboBox());
            this.owner=owner;
            editorCombo = null;
            // The component is the JComboBox handed to the superclass, kept so later calls can
            // refill it.
            editorCombo = (JComboBox)this.getComponent();
            editorCombo.setBackground(MBGuiConstants.ColorFieldBackground);
        }

        /**
         * handles getting the editor component initialized and populated
         * @param table our parent JTable
         * @param value the current value, really useless for our purposes
         * @param isSelected the row is selected, useless
         * @param row the row the combo is in
         * @param column the column the combo is in
         * @return The Combo Box necessary for the cell editor and renderer
         */
        public Component getTableCellEditorComponent(
                JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column
        ) {
            editorCombo = (JComboBox)super.getTableCellEditorComponent(
                    table, value, isSelected, row, column
            );
            // One combo serves every row, so it is emptied before being filled with the drivers of
            // the row being edited.
            editorCombo.removeAllItems();
            Vector driverList = new Vector();
            //we're going to take the release and pull out the list of associated drivers and populate the combo.
            Iterator driverIterator = owner.getDrivers(table.getValueAt(row,1).toString()).iterator();
            while(driverIterator.hasNext()) {
                // Names are trimmed so the exact match against COPYSENT works even with padded
                // names.
                driverList.addElement(((DriverInformation)driverIterator.next()).getName().trim());
            }
            // The sort ignores case. For example, "b1", "COPYSENT", "A2" becomes "A2", "b1",
            // "COPYSENT" before COPYSENT is moved.
            Collections.sort(driverList,owner.new comboComparitor());
            // DefaultComboBoxModel built from a Vector uses that Vector as its storage. Moving
            // COPYSENT inside driverList below therefore reorders the combo itself.
            editorCombo.setModel(new DefaultComboBoxModel(driverList));
            if(driverList.contains(COPYSENT_DRIVER)) {
                //this puts Copysent at the top of the list, where we want it.
                driverList.removeElement(COPYSENT_DRIVER);
                driverList.insertElementAt(COPYSENT_DRIVER,0);
                // Selecting COPYSENT makes it the editor value, so populateReleaseTable sees it
                // and checks the row.
                editorCombo.getModel().setSelectedItem(COPYSENT_DRIVER);
                editorCombo.setSelectedItem(COPYSENT_DRIVER);
            }
            return editorCombo;
        }

        /**
         * returns the currently selected value for the cell
         * @return the chosen string
         */
        public Object getCellEditorValue() {
            // The value is whatever the shared combo currently shows, or null when it is empty.
            return editorCombo.getSelectedItem();
        }
    }

    /**
 * actually kicks off a driver build using the Multiple APAR Driver build class.
 * @param e the event which caused us to get called
 * @see Build390.Process.MultiAparBuildProcess
 */
    public void doOkAction(ActionEvent e) {
        try {
            HashSet releasesToHandle = new HashSet();
            build = null;
            for(int rowIndex = 0;rowIndex < releaseTable.getRowCount();rowIndex++) {
                // Only checked rows are passed to the build. Unchecked rows are skipped entirely.
                if(((Boolean)releaseTable.getValueAt(rowIndex,0)).booleanValue() == true) {
                    String currentRelease = releaseTable.getValueAt(rowIndex,1).toString();
                    releasesToHandle.add(currentRelease);
                    String baseString = (String)releaseTable.getValueAt(rowIndex,2);
                    // The build object is created on the first checked row of each press of OK,
                    // and then reused for later rows of that press.
                    if(build == null){
                        //create a new multi apar build class
                        build = new MultiAparInfo(lep);
                        build.setSetup(setup);
                        build.setAparName(this.defectList.elementSelected());
                    }
                    ArrayList baseList = new ArrayList();
                    ArrayList existingDrivers = new ArrayList();
                    // A row marked as driver defined skips base validation. It uses the APAR
                    // itself as its base and is flagged as existing.
                    if(!baseString.equals(driverDefined)) {
                        // A checked row with no base stops the whole action before the frame
                        // closes, so the user can choose a base and press OK again.
                        if(baseString.trim().length() < 1) {
                            problemBox("Base driver undefined", new StringBuffer().append("You must choose a driver to base the APAR driver off of for release ").append(currentRelease).toString());
                            return;
                        }

                        // The base string is split on commas. For example, "D1,D2" gives the bases
                        // [D1, D2].
                        StringTokenizer driverToke = new StringTokenizer(baseString, ",");
                        while(driverToke.hasMoreElements()) {
                            baseList.add(driverToke.nextToken());
                        }
                        // The existing flag list holds a single entry per release, matching the
                        // branch taken.
                        existingDrivers.add(new Boolean(false));
                    } else {
                        //the APAR driver already exists, so it is its own base
                        baseList.add(build.getAparName());
                        existingDrivers.add(new Boolean(true));
                    }
                    //save the driver list data
                    build.setExistingDrivers(currentRelease,existingDrivers);
                    build.setBaseDrivers(currentRelease, baseList);
                }
            }
            // Every checked release name is recorded once, since the set drops duplicates.
            build.setReleasesToHandle(releasesToHandle);
            //register the build's log listener with our log event processor
            lep.addEventListener(build.getLogListener());
            MultiAparBuildProcess multiBuild = new MultiAparBuildProcess(build,this.getStatus(), lep);
            multiBuild.addProcessActionListener(new TestNotifyListener());
            multiBuild.setParentFrame(thisFrame);
            // The build process is handed to its own frame, and this dialog closes afterwards.
            new MultipleDriverBuildFrame(multiBuild);
            this.dispose();
        } catch (Exception mbe) {
            // Any failure while gathering or starting is wrapped and logged, and the dialog stays
            // open.
            lep.LogException(new GeneralError("An Error occurred during multi apar build.",mbe));
        }
    }
    /**
     * repopulates the list of releases when they select a defect.
     * @see java.awt.event.ItemListener
     */
    class DefectListItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            switch(e.getStateChange()) {
                // Only the selection of a new defect refreshes the table. Deselection events are
                // ignored.
                case ItemEvent.SELECTED:
                    // A helper thread waits on invokeAndWait so the table rebuild runs on the
                    // Swing event thread. The listener returns without blocking. An interrupt or a
                    // failure inside the refresh is ignored.
                    new Thread(new Runnable(){
                        public void run() {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable(){
                                    public void run() { releasePopulator.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "releasepop")); }
                                });
                            } catch(InterruptedException ie) {

                            } catch(InvocationTargetException ivte) {

                            }
                        }
                    }).start();
                    break;
            }

        }
    }

    /**
     * comparitor used to sort the driver lists for releases
     * ignoring case
     * @see java.util.Comparator
     */
    class comboComparitor implements Comparator {
        /**
         * compares two driver names
         * @param o1 first driver
         * @param o2 second driver
         * @return the comparitor value
         */
        public int compare(Object o1, Object o2) {
            String s1 = (String)o1;
            String s2 = (String)o2;
            // Comparing upper-cased copies makes the order case-insensitive, so "abc" and "ABC"
            // compare as equal.
            return(s1.toUpperCase().compareTo(s2.toUpperCase()));
        }
    }
}
