/*
 * Provides a Swing internal frame for editing PTF requisite logic and repackaging the PTFs. The
 * caller passes a vector of PtfRequisiteParm. doInitPage fetches and parses a host report for each
 * PTF to fill in its current REQ, PRE and IFR logic. It also builds a parallel vector of new
 * parms, so one combo index selects the same PTF in both vectors and in both lists. Add and Delete
 * edit the selected PTF's new parm and its list model on a separate thread. Repackage walks the
 * new parms, defines their requisites through DefinePTFRequisites, then sends XBLDPTF and XSHIPPTF
 * host commands for each PTF and checks the host return code and report after every step.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Process.DefinePTFRequisites;
import Build390.Service.PDTReport;
import Build390.Service.PTFReqReportParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RequisiteDefiner extends MBInternalFrame implements MBStop
{
    /**
     * Root panel of the frame; its titled border is rewritten whenever a PTF is selected, showing
     * that PTF's name and release.
     */
    private MBInsetPanel                    mainPanel =  new MBInsetPanel( new BorderLayout(), 20, 20, 20, 20 ) ;
    // Marks an error line in a host report
    private static final String             ERRORLINE = "*ERROR*";
    // program resources
    private MBSetup                         setup;
    private String                          family;
    private String                          famadr;
    private String                          devFamily;
    private MBLibrary                       lib = null;
    private MBPBuild[]                      builds = null;
    private JButton                         bAdd;
    private JButton                         bDelete;
    private JButton                         bSubmit;
    private JButton                         bHelp;
    private String                          release = null;
    private String                          buildPath = null;
    private String                          aparOrder = null;
    private JLabel                          fmidLabel;
    private JTextField                      fmidTextField;
    private JLabel                          ptfLabel;
    private JTextField                      ptfTextField;
    private JLabel                          logicTypeLabel;
    private JComboBox                       logicTypeCombo;
    /**
     * The first three characters of each new-list entry come from these values, and bDelete_Action
     * reads them back with substring(0,3), so every type must stay exactly three characters long.
     */
    private final String[]                  logicTypes = {"REQ","PRE","IFR"};
    /**
     * Only the letter before the '=' is sent to the host: bSubmit_Action takes substring(0,1), so
     * "N=Normal" becomes SHIPCODE=N. Each entry must therefore keep its code as the first
     * character.
     */
    private String[]                        shipCodeValues = {"N=Normal",
                                                              "H=Hardware error",
                                                              "S=Process software error",
                                                              "O=Operator error",
                                                              "T=other change Team error",
                                                              "L=LCG error conditions",
                                                              "P=PTFC/ISD error",
                                                              "B=PTF Build error",
                                                              "C=PTF Cover letter error",
                                                              "E=PTF logic error",
                                                              "I=Incomplete PTF Definition",
                                                              "X=other error (undefined)"};
    private JLabel                          shipCodeLabel;
    private JComboBox                       shipCodeCombo;
    /**
     * Wider than FIELD_WIDTH (185 against 80) so the long ship code descriptions have room in the
     * combo.
     */
    private final int                       SHIPCODE_WIDTH = 185;
    String                                  LOGIC_TYPES_LABEL = "Logic Types:";
    String                                  PTF_LABEL = "PTF:";
    String                                  FMID_LABEL = "FMID:";
    private static int                      DEFAULT_TEXT_FIELD_LENGTH = 10;
    private JLabel                          ptfsLabel;
    private JLabel                          releaseLabel;
    private JLabel                          reqLogicLabel;
    private JLabel                          newLogicLabel;
    private JTextField                      releaseTextField;
    private JComboBox                       ptfsCombo;
    private String[]                        ptfAray;
    /**
     * Display-only list of the requisites read from the host report; its selection listener clears
     * any selection as soon as one is made.
     */
    private JList                           oldReqList =  new JList(new DefaultListModel()) ;
    /**
     * Holds entries of the form "TYPE VALUE", for example "PRE UA12345", mirroring the requisites
     * stored in the selected PTF's new parm.
     */
    private JList                           newReqList =  new JList(new DefaultListModel()) ;
    private boolean                         stopped = false;
    private String[]                        ptfNames = null;
    private String[]                        releases = null;
    private String                          cmd = null;
    /**
     * The caller's vector, held by reference; getReqLogic overwrites the requisite lists of its
     * elements in place.
     */
    private Vector                          oldPtfReqParms = null;
    /**
     * Filled by doInitPage with one element per PTF in the same order as oldPtfReqParms, so index
     * i of the PTF combo addresses element i of both vectors.
     */
    private Vector                          newPtfReqParms = new Vector();
    private final int                       FIELD_WIDTH = 80;
    private final int                       FIELD_HEIGHT = 25;
    /**
     * Becomes true only when the submit loop finishes every PTF without an MBBuildException; it
     * drives the final status message.
     */
    private boolean                         success = false;


    //
    // Construct the frame
    //
    public RequisiteDefiner(Vector ptfReqParms,MBSetup tempSetup,LogEventProcessor lep) throws MBBuildException
    {
        super("Requisite Definer",true,null);
        this.setup = tempSetup;
        lep.LogSecondaryInfo("Debug", "RequisiteDefiner:Entry");
        // Kept as the same object the caller passed in, so requisites fetched later are visible to
        // the caller too.
        oldPtfReqParms = ptfReqParms;
        new String("RequisiteEditor:constructor");
        lep.LogSecondaryInfo("Debug", "RequisiteEditor:Entry");

        getContentPane().add( "Center", mainPanel );

        Box mainBoxPanel = new Box( BoxLayout.X_AXIS );
        mainPanel.add( "Center", mainBoxPanel );

        // Left hand box Panel

        Box leftBox = new Box( BoxLayout.Y_AXIS );

        // Select PTF combo box
        Box ptfSelectBox = new Box( BoxLayout.X_AXIS );
        ptfsLabel = new JLabel( "PTFs:" );
        setComponentSize( ptfsLabel, FIELD_WIDTH, FIELD_HEIGHT );
        ptfSelectBox.add( ptfsLabel );
        Vector tempVect = new Vector();
        // The combo items are the PTF names in vector order, which keeps each combo index equal to
        // the matching vector index.
        for ( int i=0 ; i!=oldPtfReqParms.size(); i++ )
        {
            tempVect.add( ((PtfRequisiteParm)oldPtfReqParms.get(i)).getPtf()) ;
        }
        ptfsCombo = new JComboBox( tempVect );
        setComponentSize( ptfsCombo, FIELD_WIDTH, FIELD_HEIGHT );
        ptfSelectBox.add( ptfsCombo );
        leftBox.add( ptfSelectBox );
        leftBox.add( Box.createVerticalStrut( 10 ) );

        // Current requisite label
        Box reqLogicBox = new Box( BoxLayout.X_AXIS );
        reqLogicLabel = new JLabel( "Current Requisite Logic:" );
        reqLogicLabel.setForeground( Color.red );
        reqLogicLabel.setMinimumSize( new Dimension( 150, FIELD_HEIGHT ) );
        reqLogicLabel.setPreferredSize( new Dimension( 150, FIELD_HEIGHT ) );
        reqLogicLabel.setMaximumSize( new Dimension( 150, FIELD_HEIGHT ) );
        reqLogicBox.add( reqLogicLabel );
        leftBox.add( reqLogicBox );

        // Clearing the selection on every change keeps the current-logic list read-only in
        // practice, so nothing in it can be picked for deletion.
        oldReqList.addListSelectionListener(
            new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent ie)
                {
                oldReqList.clearSelection();
                }
            });

        JScrollPane oldScroll = new JScrollPane( oldReqList );
        oldScroll.getViewport().setExtentSize( new Dimension( 20,20 ));
        leftBox.add( oldScroll );
        leftBox.add( Box.createVerticalStrut( 10 ) );

        // Logic type
        Box logicInputBox = new Box( BoxLayout.X_AXIS );
        logicTypeLabel = new JLabel( LOGIC_TYPES_LABEL );
        setComponentSize( logicTypeLabel, FIELD_WIDTH, FIELD_HEIGHT );
        logicInputBox.add( logicTypeLabel );
        logicTypeCombo = new JComboBox( logicTypes );
        setComponentSize( logicTypeCombo, FIELD_WIDTH, FIELD_HEIGHT );
        // The FMID field is enabled only for IFR. Because validateInput checks the FMID only while
        // the field is enabled, this toggle decides whether an FMID is required.
        logicTypeCombo.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent evt)
                {
                    if ( ((String)logicTypeCombo.getSelectedItem()).equals("IFR") )
                    {
                        fmidTextField.setEnabled( true );
                        fmidLabel.setEnabled( true );
                    }
                    else
                    {
                        fmidTextField.setEnabled( false );
                        fmidLabel.setEnabled( false );
                    } //If
                }
            });
        logicInputBox.add( logicTypeCombo );
        leftBox.add( logicInputBox);
        leftBox.add( Box.createVerticalStrut( 10 ) );

        // PTF input
        Box ptfEntryBox = new Box( BoxLayout.X_AXIS );
        ptfLabel = new JLabel( PTF_LABEL );
        setComponentSize( ptfLabel, FIELD_WIDTH, FIELD_HEIGHT );
        ptfEntryBox.add( ptfLabel );
        ptfTextField = new JTextField( DEFAULT_TEXT_FIELD_LENGTH );
        setComponentSize( ptfTextField, FIELD_WIDTH, FIELD_HEIGHT );
        ptfEntryBox.add( ptfTextField );
        leftBox.add( ptfEntryBox );
        leftBox.add( Box.createVerticalStrut( 10 ) );
        Box fmidEntryBox = new Box( BoxLayout.X_AXIS );

        fmidLabel = new JLabel( FMID_LABEL );
        // Starts disabled because the logic combo first shows "REQ", the first of logicTypes,
        // which takes no FMID.
        fmidLabel.setEnabled( false );
        setComponentSize( fmidLabel, FIELD_WIDTH, FIELD_HEIGHT );
        fmidEntryBox.add( fmidLabel );
        fmidTextField = new JTextField( DEFAULT_TEXT_FIELD_LENGTH );
        fmidTextField.setEnabled( false );
        setComponentSize( fmidTextField, FIELD_WIDTH, FIELD_HEIGHT );
        fmidEntryBox.add( fmidTextField );
        leftBox.add( fmidEntryBox );

        mainBoxPanel.add( leftBox );

        mainBoxPanel.add( Box.createHorizontalStrut( 10 ) );

        // Right hand box panel
        Box rightBox = new Box( BoxLayout.Y_AXIS );

        // Shipment code selection box
        Box shipCodeSelectBox = new Box( BoxLayout.X_AXIS );
        shipCodeLabel = new JLabel( "Ship code:" );
        shipCodeLabel.setForeground( Color.red );
        setComponentSize( shipCodeLabel, FIELD_WIDTH, FIELD_HEIGHT );
        shipCodeSelectBox.add( shipCodeLabel );

        shipCodeCombo = new JComboBox( shipCodeValues );
        setComponentSize( shipCodeCombo, SHIPCODE_WIDTH, FIELD_HEIGHT );
        shipCodeSelectBox.add( shipCodeCombo );
        rightBox.add( shipCodeSelectBox );
        rightBox.add( Box.createVerticalStrut( 10 ) );

        // New requisite label
        Box newLogicBox = new Box( BoxLayout.X_AXIS );
        newLogicLabel = new JLabel( "New Requisite Logic:" );
        newLogicLabel.setForeground( Color.red );
        newLogicLabel.setMinimumSize( new Dimension( 150, FIELD_HEIGHT ) );
        newLogicLabel.setPreferredSize( new Dimension( 150, FIELD_HEIGHT ) );
        newLogicLabel.setMaximumSize( new Dimension( 150, FIELD_HEIGHT ) );
        newLogicBox.add( newLogicLabel );
        rightBox.add( newLogicBox );

        // Enables Delete once anything is selected; only bDelete_Action disables it again, after
        // it has removed every selected entry.
        newReqList.addListSelectionListener(
            new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent ie)
                {
                    if ( !newReqList.isSelectionEmpty() )
                    {
                        bDelete.setEnabled( true );
                    }
                }
            });

        JScrollPane newScroll = new JScrollPane( newReqList );
        newScroll.getViewport().setExtentSize(new Dimension( 20,20 ));
        rightBox.add( newScroll );
        rightBox.add( Box.createVerticalStrut( 45 ) );
        Box bAddBox = new Box( BoxLayout.X_AXIS );
        bAdd = new JButton( "Add" );
        bAdd.setForeground( Color.red );
        setComponentSize( bAdd, 80, FIELD_HEIGHT );
        // One listener instance serves both Add and Delete; its handleAction picks the action by
        // comparing the event source with each button.
        AddDeleteListeners adListener = new AddDeleteListeners();
        bAdd.addActionListener( adListener );
        bAddBox.add( bAdd );
        rightBox.add( bAddBox );
        rightBox.add( Box.createVerticalStrut( 10 ) );
        Box bDeleteBox = new Box( BoxLayout.X_AXIS );
        bDelete = new JButton( "Delete" );
        bDelete.setForeground( Color.red );
        setComponentSize( bDelete, 80, FIELD_HEIGHT );
        bDelete.setEnabled( false );
        bDelete.addActionListener( adListener );
        bDeleteBox.add( bDelete );
        rightBox.add( bDeleteBox );

        mainBoxPanel.add( rightBox );

        Vector actionButtons = new Vector();
        // Submit clicks go through SymAction, whose postAction disables Repackage; bAdd_Action
        // enables the button again.
        SymAction lSymAction = new SymAction( this, thisFrame );
        bSubmit = new JButton( "Repackage" );
        bSubmit.setForeground( MBGuiConstants.ColorActionButton );
        actionButtons.addElement( bSubmit );
        bSubmit.addActionListener( lSymAction );

        bHelp = new JButton( "Help" );
        bHelp.setForeground( MBGuiConstants.ColorHelpButton );
        bHelp.addActionListener( new ActionListener(){
                public void actionPerformed( ActionEvent evt )
                {
                    MBUtilities.ShowHelp( "HDRREQPTF",
                                    "chapterfig_requisite_ptfdefiner");
                }
            } );
        addButtonPanel( bHelp, actionButtons );


        // Switching PTFs rebuilds both lists for the same index and retitles the border. The new
        // parm supplies the name and release, which doInitPage copied from the old parm, so this
        // depends on doInitPage having already filled newPtfReqParms.
        ptfsCombo.addActionListener( new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    int index = ptfsCombo.getSelectedIndex();
                    setOldReqList( index );
                    setNewReqList( index );
                    PtfRequisiteParm ptfRegParm = (PtfRequisiteParm)newPtfReqParms.get( index );

                    mainPanel.setBorder(BorderFactory.createTitledBorder( LineBorder.createGrayLineBorder(),
                                "PTF : " + ptfRegParm.getPtf()+ " Release : " + ptfRegParm.getRelease(),
                                TitledBorder.DEFAULT_JUSTIFICATION,
                                TitledBorder.DEFAULT_POSITION,
                                null, MBGuiConstants.ColorGroupHeading ));
                }
            });

        // Wraps doInitPage in an MBCancelableActionListener so the initial data load goes through
        // doAction, as the Repackage action does.
        MBCancelableActionListener initPage;
        initPage = new MBCancelableActionListener( thisFrame ){
            public void doAction( ActionEvent ae )
            { doInitPage();
            }
        };
        // The first title reads from oldPtfReqParms because newPtfReqParms is still empty at this
        // point; it is filled only by doInitPage, which runs on the next line. For a non-empty
        // vector the combo starts on index 0.
        mainPanel.setBorder(BorderFactory.createTitledBorder(LineBorder.createGrayLineBorder(),
                            "PTF : " + (String)ptfsCombo.getSelectedItem()+ " Release : " + ((PtfRequisiteParm)oldPtfReqParms.get(ptfsCombo.getSelectedIndex())).getRelease(),
                            TitledBorder.DEFAULT_JUSTIFICATION,
                            TitledBorder.DEFAULT_POSITION,
                            null, MBGuiConstants.ColorGroupHeading ));
        // Fires the init listener directly with a synthetic event, so the requisite data is loaded
        // before the frame is made visible.
        initPage.actionPerformed( new ActionEvent( this, 0, "" ) );
        setVisible( true );
    } //Constructor

    /**
     * Setting minimum, preferred and maximum to one size pins the component, so the box layouts
     * can neither stretch it nor shrink it.
     */
    void setComponentSize( JComponent component, int width, int height )
    {
        component.setMinimumSize( new Dimension( width, height ) );
        component.setPreferredSize( new Dimension( width, height ) );
        component.setMaximumSize( new Dimension( width, height ) );
    } //setComponentSize


    // Initialize the page data
    void doInitPage()
    {
        // For each PTF, fetches the current requisites and then creates its new parm from only the
        // PTF name and release. A failed fetch is logged and the loop goes on, so that PTF keeps
        // whatever requisites its old parm already had and still gets a new parm.
        this.lep.LogSecondaryInfo("Debug", "RequisiteDefiner.doInitPage:Entry");
        PtfRequisiteParm ptfRegParm = null;
        // Disable the cancel button
        btnCancel.setEnabled( false );
        // Refresh list of outstanding requisites
        for ( int i=0; i!=oldPtfReqParms.size(); i++ )
        {
            try
            {
                getReqLogic( (PtfRequisiteParm)oldPtfReqParms.get( i ) );
            }
            catch ( MBBuildException mbe )
            {
                this.lep.LogException( mbe );
            } //try
            String ptf = ((PtfRequisiteParm)oldPtfReqParms.get( i )).getPtf();
            String release = ((PtfRequisiteParm)oldPtfReqParms.get( i )).getRelease();
            ptfRegParm = new PtfRequisiteParm( ptf, release );
            newPtfReqParms.add( ptfRegParm );
        } //for

        // Shows the first PTF's current logic, matching the combo's initial selection of index 0.
        // The new list is left as it was constructed.
        getStatus().updateStatus( "Current requisites refreshed", false );
        setOldReqList( 0 );
        ptfRegParm = (PtfRequisiteParm)newPtfReqParms.get( 0 );
        repaint();
    } //doInitPage

    /**
     * Builds a fresh model from getAllReqs of the old parm at the given index and replaces the
     * list's model, which drops any earlier entries and selection. The index must be a valid
     * position in oldPtfReqParms.
     */
    void setOldReqList( int index )
    {
        this.lep.LogSecondaryInfo("Debug", "RequisiteDefiner.setOldReqList:Entry");
        DefaultListModel model = new DefaultListModel();
        Vector vect = null;
        if ( oldPtfReqParms.size() != 0 && oldPtfReqParms.get( index ) != null )
        {
            vect = ((PtfRequisiteParm)oldPtfReqParms.get( index )).getAllReqs();
        }

        for ( int i=0; i!=vect.size(); i++ )
        {
            model.addElement( vect.get( i ) );
        } //for
        oldReqList.setModel( model );
    } //setOldReqList

    /**
     * Same as setOldReqList, but reads the new parm, so switching back to a PTF shows the
     * additions and deletions already stored for it.
     */
    void setNewReqList( int index )
    {
        this.lep.LogSecondaryInfo("Debug", "RequisiteDefiner.setNewReqList:Entry");
        DefaultListModel model = new DefaultListModel();
        Vector vect = null;
        if ( newPtfReqParms.size() != 0 && newPtfReqParms.get( index ) != null )
        {
            vect = ((PtfRequisiteParm)newPtfReqParms.get( index )).getAllReqs();
        }

        for ( int i=0; i!=vect.size(); i++ )
        {
            model.addElement( vect.get( i ) );
        } //for
        newReqList.setModel( model );
    } //setNewReqList

    /**
     * Each Add or Delete click starts a new thread that runs handleAction, so the handler runs off
     * the Swing event thread. The event is declared final so the anonymous thread can capture it.
     */
    class AddDeleteListeners implements ActionListener
    {
        public void actionPerformed( final ActionEvent event )
        {
            new Thread()
            {
                public void run()
                {
                    handleAction( event );
                }
            }.start();
        }

        /**
         * Dispatches by object identity of the event source; events from any other source do
         * nothing.
         */
        final void handleAction( ActionEvent myEvent )
        {
            Object object = myEvent.getSource();
            if ( object == bAdd )
                bAdd_Action( myEvent );
            else if ( object == bDelete )
                bDelete_Action( myEvent );
        }
    } //AddDeleteListeners

    /**
     * Static nested listener that reaches the frame through an explicit owner reference instead of
     * an enclosing instance. doAction forwards only Repackage clicks to bSubmit_Action.
     */
    static class SymAction extends MBCancelableActionListener
    {
        private final RequisiteDefiner owner;

        SymAction( RequisiteDefiner owner, MBAnimationStatusWindow temp )
        {
            super( temp );
            this.owner = owner;
        }

        public void doAction( ActionEvent event )
        {
            Object object = event.getSource();
            if ( object == owner.bSubmit )
                owner.bSubmit_Action( event );
        }

        /**
         * Disables Repackage, so another submit first needs new logic to be added through
         * bAdd_Action.
         */
        public void postAction()
        {
            owner.bSubmit.setEnabled( false );
        }
    } //symAction

    /**
     * Processes the new parms in combo order. A PTF with no new logic is either skipped or aborts
     * the whole run. Any other PTF has its requisites defined and is then repackaged. An
     * MBBuildException from any PTF ends the loop, and later PTFs are left untouched.
     */
    void bSubmit_Action( ActionEvent event )
    {
        this.lep.LogSecondaryInfo("Debug", "RequisiteEditor:bSubmit_Action:Entry");
        PtfRequisiteParm ptfReqParm = null;
        String ptfName = null;
        String release = null;
        Hashtable tempHash = null;
        MBMsgBox msgBox = null;

        // Takes the one-letter code in front of the '=', for example "B" from "B=PTF Build error";
        // the same code is used for every PTF in this run.
        String shipCode = ((String)shipCodeCombo.getSelectedItem()).substring( 0 , 1 );

        // Disable the cancel button
        btnCancel.setEnabled( false );
        String msg;
        int skipped = 0;
        success = false;
        try
        {
            for ( int i=0; i!=newPtfReqParms.size(); i++ )
            {
                tempHash = new Hashtable();
                ptfReqParm = (PtfRequisiteParm)newPtfReqParms.get( i );
                ptfName = ptfReqParm.getPtf();
                release = ptfReqParm.getRelease();
                // Answering Yes returns at once, so the final status block below is never reached,
                // and PTFs already repackaged earlier in the loop stay repackaged. Answering No
                // counts the PTF as skipped and moves on.
                if ( ptfReqParm.isEmpty() )
                {
                    msg = "The PTF " + ptfName + " has no new requisties defined.\n" +
                          "Continuing will not perform requisite definition or repackage for this PTF\n" +
                          "Do you wish to abort this operation to continue adding requisites?";
                    msgBox = new MBMsgBox( "Warning!", msg, thisFrame, true );
                    if ( msgBox.isAnswerYes() )
                    {
                        getStatus().updateStatus( "Repackage operation aborted.", false );
                        return;
                    } //if
                    skipped++;
                }
                else
                {
                    getStatus().updateStatus( "Defining requistites for PTF " + ptfName, false );

                    // Call the DefinePTFRequisites Process, using the defined logic types
                    DefinePTFRequisites defineRequisitesProcess = new DefinePTFRequisites( setup, setup.getCurrentBPSInfo().getRelInService(), ptfName, lep, getStatus() );
                    defineRequisitesProcess.setIfRequisites( ptfReqParm.getIfrs() );
                    defineRequisitesProcess.setPrerequisites( ptfReqParm.getPres() );
                    defineRequisitesProcess.setRequisites( ptfReqParm.getReqs() );
                    // Repackage runs only after externalRun returns; if the definition throws,
                    // this PTF is not repackaged and the loop stops.
                    defineRequisitesProcess.externalRun();
                    getStatus().updateStatus( "Successfully defined requistites for PTF " + ptfName, false );
                    repackage( ptfName, release, shipCode  );
                } //if
            } //for
            success = true;
        }
        catch ( MBBuildException mbe )
        {
            this.lep.LogException( mbe );
        } //try

        // Example: with three PTFs, the first empty and skipped (skipped=1), the second
        // repackaged, and the third throwing in checkForError, success stays false and 1 differs
        // from 3, so the status reads "terminated with errors". Only when every PTF was skipped
        // does it read "aborted".
        if ( newPtfReqParms.isEmpty() || skipped == newPtfReqParms.size() )
        {
            getStatus().updateStatus( "Repackage operation aborted.", false );
        }
        else if ( !success )
        {
            getStatus().updateStatus( "PTF repackage terminated with errors", false );
        }
        else
        {
            getStatus().updateStatus( "PTF repackage completed successfully", false );
        }
    } // bSubmit_Action

    /**
     * Deletes every selected new entry from both the PTF's new parm and the list, for the PTF
     * currently chosen in the combo.
     */
    void bDelete_Action( ActionEvent event )
    {
        this.lep.LogSecondaryInfo("Debug", "RequisiteEditor:bDelete_Action:Entry");
        String selection = null;
        String logicType = null;
        String logic = null;
        int ptfIndex = ptfsCombo.getSelectedIndex();
        PtfRequisiteParm ptfRegParm  = (PtfRequisiteParm)newPtfReqParms.get( ptfIndex );
        // Each pass handles the lowest selected entry. Removing it from the model also removes it
        // from the selection, so the loop ends once every selected entry is gone.
        while ( !newReqList.isSelectionEmpty()  )
        {
            selection = (String)newReqList.getSelectedValue();
            // Splits an entry such as "IFR UA12345.HABC123" into the type "IFR" and the logic
            // "UA12345.HABC123". substring(4) skips the separating space, and that logic is
            // exactly what bAdd_Action passed to the parm.
            logicType = selection.substring( 0 ,3 );
            logic = selection.substring( 4 );
            if ( logicType.equals( "REQ" ) )
                ptfRegParm.delReq( logic );
            if ( logicType.equals( "PRE" ) )
                ptfRegParm.delPre( logic );
            if (logicType.equals( "IFR") )
                ptfRegParm.delIfr( logic );
            DefaultListModel model = (DefaultListModel)newReqList.getModel();
            int index = newReqList.getSelectedIndex();
            model.removeElementAt( index );
        } //while
        bDelete.setEnabled( false );
    } //bDelete_Action

    // Add new logic
    void bAdd_Action( ActionEvent event )
    {
        this.lep.LogSecondaryInfo("Debug", "RequisiteEditor:bAdd_Action:Entry");
        String logicType = null;
        String ptf = null;
        String fmid = null;
        String logic = null;
        char[] charAray = null;
        String parmError = null;

        logicType = (String)logicTypeCombo.getSelectedItem();
        ptf =   ptfTextField.getText().toUpperCase().trim();
        fmid = fmidTextField.getText().toUpperCase().trim();

        if ( !validateInput() )
        {
            return;
        } //if

        // Example: type PRE with PTF "ua12345 " is upper-cased and trimmed, giving the entry "PRE
        // UA12345".
        logic = logicType + " " + ptf;

        // Get the element
        PtfRequisiteParm ptfRegParm = (PtfRequisiteParm)newPtfReqParms.get( ptfsCombo.getSelectedIndex() );

        if ( logicType.equals("REQ") )
            ptfRegParm.addReq( ptf );
        if ( logicType.equals("PRE") )
            ptfRegParm.addPre( ptf );
        // IFR logic carries the FMID: PTF UA12345 with FMID HABC123 is stored as
        // "UA12345.HABC123", and the list entry becomes "IFR UA12345.HABC123".
        if ( logicType.equals("IFR") )
        {
            ptf = ptf + "." + fmid;
            logic = logicType + " " + ptf;
            ptfRegParm.addIfr( ptf );
        } //if

        DefaultListModel model = (DefaultListModel)newReqList.getModel();
        // The duplicate check covers only the displayed list; the parm's add method is called
        // before this check whether or not the entry already exists.
        if ( !model.contains( logic ) )
        {
            model.addElement( logic );
        } //if

        // Clears both inputs for the next entry and enables Repackage again, which
        // SymAction.postAction had disabled.
        ptfTextField.setText( "" );
        fmidTextField.setText( "" );
        bSubmit.setEnabled( true );
    } //bAdd_Action

    //Validate input
    boolean validateInput()
    {
        this.lep.LogSecondaryInfo("Debug", "RequisiteEditor:validateInput:Entry");
        String message = "";
        String ptf = ptfTextField.getText().toUpperCase().trim();
        char[] charAray = null;

        // Validate PTF
        if ( ptf.length() != 0 )
        {
            // PTF rule: seven characters, two letters followed by digits. "UA12345" passes.
            // "UA1234" fails only the length rule. "U123456" fails only the letter rule. "UA123X5"
            // fails only the digit rule.
            if ( ptf.length() != 7 )
            {
                message += "PTF values must be seven chars in length.\n";
            } //if
            charAray = ptf.toCharArray();
            // Confirm first two chars are letters
            if ( charAray.length < 2 ||
                 ( !Character.isLetter( charAray[0] ) ) |
                 ( !Character.isLetter( charAray[1] ) ) )
            {
                message += "The first two characters of PTF values must be letters.\n";
            } //if
            // Confirm last five chars are integer digits
            for ( int i=2; i<charAray.length; i++ )
            {
                // The break adds the digit message at most once, however many non-digits follow
                // the first two characters.
                if ( !Character.isDigit( charAray[i] ) )
                {
                    message += "The last five characters of PTF values must be numerical digits.\n";
                    break;
                } //if
            } //for
        }
        else
        {
            message += "You must enter a PTF value to add.\n";
        } //if

        // Validate FMID
        if ( fmidTextField.isEnabled() )
        {
            String fmid = fmidTextField.getText().toUpperCase().trim();
            if ( fmid.length() == 0 )
            {
                message += "You must enter a FMID value to add.\n";
            }
            else
            {
                if ( fmid.length() != 7 )
                {
                    message += "FMID values must be seven chars in length.\n";
                } //if
                // Confirm first char is 'H' or 'J'
                if (
                     ( !fmid.startsWith( "H" ) ) &
                     ( !fmid.startsWith( "J" ) ) )
                {
                    message += "The first character of an FMID value must be either \'H\' or \'J\'.\n";
                } //if
            } //if
        } //if

        // Display the warnings
        if ( message.length() != 0 )
        {
            new MBMsgBox( "Warning!", message );
            return false;
        }
        return true;
    } //validateInput

    //Get requisite logic for input PTFs. Parse the PDT report
    PtfRequisiteParm getReqLogic( PtfRequisiteParm ptfReqParm ) throws MBBuildException
    {
        this.lep.LogSecondaryInfo("Debug", "RequisiteEditor:getReqLogic:Entry");
        // Report output goes under Build390_path in misc, named pdtrpt- followed by the PTF, for
        // example misc/pdtrpt-UA12345 when the separator is '/'.
        String outPath = MBGlobals.Build390_path + "misc" + File.separator + "pdtrpt" + "-" + ptfReqParm.getPtf();
        try
        {
            this.lep.LogPrimaryInfo("Debug:", "Getting PTF report for " + ptfReqParm.getPtf(), true);
            PDTReport onePrereqReport = new PDTReport( ptfReqParm.getRelease(),
                                                       setup,
                                                       outPath,
                                                       status,
                                                       this.lep );
            getStatus().updateStatus( "Getting PTF report for " + ptfReqParm.getPtf(), false );
            //Get pdt report for passed in ptf
            File ptfReport = onePrereqReport.runPtfReport( ptfReqParm.getPtf(), "DP" );
            PTFReqReportParser repParser = new PTFReqReportParser( ptfReport );
            repParser.parseReport();
            ptfReqParm.setPres( repParser.getPreReqs() );
            ptfReqParm.setReqs( repParser.getReqs() );
            ptfReqParm.setIfrs( repParser.getIfReqs() );
            return ptfReqParm;
        }
        catch ( IOException e )
        {
            // An IOException from running or parsing the report is rethrown as a GeneralError that
            // keeps the cause; doInitPage logs it and moves on to the next PTF.
            throw new GeneralError( "Error parsing PTF requisite report.",e );
        } //try
    } //getReqLogic

    public void stop() throws MBBuildException
    {
        // Only records the request in the stopped flag.
        stopped = true;
    } //stop

    // Build and repackage a PTF
    void repackage( String ptfName, String release, String shipcode ) throws MBBuildException
    {
        String reportFile = null;
        String cmd = null;

        this.lep.LogSecondaryInfo("Debug", "RequisiteEditor:repackage:Entry");

        this.lep.LogPrimaryInfo("Debug:", "Building PTF for CMVCREL=" + release + " PTF=" + ptfName, true);
        // Example command: XBLDPTF FAMILY='LIB', FAMADR='ADDR', CMVCREL='REL1', PTF=UA12345, with
        // the library name and its MVS-format address taken from the current library info.
        cmd = new String("XBLDPTF FAMILY='" + setup.getCurrentLibraryInfo().getLibraryName()
                                            + "', FAMADR='" + setup.getCurrentLibraryInfo().getLibraryAddressMVSFormat()
                                            + "', CMVCREL='" + release + "', PTF=" + ptfName );
        reportFile = new String( MBGlobals.Build390_path  + "misc" + File.separator + "xbldptf-" + ptfName );

        this.lep.LogSecondaryInfo("Debug", "cmd:" + cmd + "\n" + "\n" + "reportOut:" + reportFile );
        // Build
        MBSocket mySock = new MBSocket( cmd, reportFile, "Building a PTF " + ptfName + " package", true, status, setup, this.lep );
        mySock.run();
        int hostRC = mySock.getHostReturnCode();
        // The report is checked as reportFile plus ".prt", for example misc/xbldptf-UA12345.prt.
        this.checkForError( hostRC, "XBLDPTF", reportFile + ".prt"  );
        status.updateStatus( "Completed XBLDPTF for " + ptfName, false);

        this.lep.LogPrimaryInfo("Debug:", "Construct SHIPPTF for CMVCREL=" + release + " PTF=" + ptfName, true);
        // Construct SHIPPTF
        cmd = new String ( "XSHIPPTF FAMILY='" + setup.getCurrentLibraryInfo().getLibraryName()
                                                + "', FAMADR='" + setup.getCurrentLibraryInfo().getLibraryAddressMVSFormat()
                                                + "', CMVCREL='" + release + "', PTF=" + ptfName + ", " +
                          "SHIPCODE=" + shipcode + ", REPLACE=YES" );
        reportFile = new String( MBGlobals.Build390_path  + "misc" + File.separator + "xshipptf-" + ptfName );
        mySock = new MBSocket(cmd, reportFile, "Construct SHIPPTF for "+ptfName, true, status, setup, this.lep);
        mySock.run();
        hostRC = mySock.getHostReturnCode();
        this.checkForError( hostRC, "XSHIPPTF", reportFile + ".prt" );
        // All done
        status.updateStatus("Completed XSHIPPTF for " + ptfName, false);
    } //repackage

    /**
     * Combines the host return code with a scan of the report for ERRORLINE. A code of 1 to 4 only
     * offers to open the report in MBEdit. A code above 4, or any error line, throws ServiceError,
     * which stops the submit loop. Examples: rc=4 with no error line prompts and returns; rc=0
     * with an error line throws without prompting; rc=8 throws without prompting.
     */
    private void checkForError( int rc, String step, String fn ) throws MBBuildException
    {
        // Determine if there were errors in the report
        boolean clearErrorFlag = MBUtilities.scanForString( ERRORLINE, fn );

        // Check the host return code
        if ( rc > 0  & rc <= 4 )
        {
            MBMsgBox viewQuestion = new MBMsgBox( "Error",
                                                               "There were errors in " + step + ".\nDo you want to view the results?",
                                                               thisFrame,
                                                               true );
            if ( viewQuestion.isAnswerYes() )
            {
                // Show the report in an edit window.
                new MBEdit( fn, this.lep );
            } //if
        } //if
        if ( clearErrorFlag  | rc > 4 )
        {
            throw new ServiceError( "There were errors in the Clear report.\nSee the " + fn + " for detail message" );
        } //if
    } //checkForError
} //RequisiteDefiner
