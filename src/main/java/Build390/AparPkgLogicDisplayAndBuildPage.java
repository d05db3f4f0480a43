/*
 * Builds an internal frame where the user assembles the requisite logic for an APAR or USERMOD
 * build and then submits that build. The constructor reads the build's clear report and sorts its
 * requisite lines into shipped, unshipped, UnPTFed and previous-logic lists. It then runs an init
 * action that turns coreq defects into REQ entries, attaches the listeners, and fetches hold data,
 * closing text and test comments through the service client. Add, Delete and the initial parsing
 * all go through addReqGroup, which keeps selectedVector (the displayed REQ logic lines) and
 * storedReqs (name to prefix or IF conditions) in step. Submit sorts selectedVector by requisite
 * type, writes it to a .logic file, sets the build options and runs an AparBuild.
 */
package Build390;

import Build390.Process.AparBuild;
import Build390.Process.DefineAPARClosingTextFromBPSToPDT;
import Build390.Process.GetHoldTextFromBPSAndRemoveFromPDT;
import Build390.Process.Management.Haltable;
import Build390.Service.Holddata.DefaultReleaseContext;
import Build390.Service.Holddata.HoldInfoWrapper;
import Build390.Test.TestNotifyListener;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

  /**
   * Displays Requisite and Corequisite lists of a
   * package. Displays Lastbuilt Logic.
   * Allow library selection changes, additions and/or deletions
   * to these lists, and creates new logic files.
   */
  public class AparPkgLogicDisplayAndBuildPage extends MBInternalFrame
  {
    /**
     * Setup taken from the build; it supplies the library, the current library info and the
     * service client used during initialisation.
     */
    MBSetup setup_;
    /**
     * Library name from the current library info; it is passed as the family to the service
     * client's getAparName calls.
     */
    String family;
    private String famadr;
    /**
     * Library name, address and CMVC port joined with '@', e.g. name "FAM", address "host" and
     * port "1234" give "FAM@host@1234".
     */
    private String devFamily;
    /**
     * Library from the user's selection; the init action asks it for the coreq tracks of the
     * defect.
     */
    MBLibrary lib		= null;
    /**
     * Clear report parsed from the build's checkout file; it supplies the comments flag, APAR
     * name, PDT name, logic type, last-build data and requisite lines.
     */
    private MBClearReport clrRep;
    /**
     * Raw requisite lines from the clear report. Each line holds a type token followed by a
     * requisite name.
     */
    private java.util.Vector pdtVector;

    /**
     * Type tokens that start a clear report requisite line. LASTPTF and UNFRPTF lines go to the
     * unshipped list. LASTFRZ lines go to the shipped list and also become PRE entries. SUPFMID
     * lines become SUP entries, and lines of any other type go to the UnPTFed list.
     */
    private final static String   LASTFRZ	= new String("LASTFRZ");
    private final static String   LASTPTF	= new String("LASTPTF");
    private final static String   UNFRPTF   = new String("UNFRPTF");
    private final static String   SUPFMID	= new String("SUPFMID");

    /**
     * Indexes into reqTypes. Their order is also the order in which sortLogicList groups lines in
     * the logic file.
     */
    private final static int PREINDEX	 = 0;	// PRE  Line
    private final static int REQINDEX	 = 1;	// REQ  Line
    private final static int SUPINDEX	 = 2;	// SUP  Line
    private final static int NPREINDEX	 = 3;	// NPRE Line
    private final static int DELINDEX	 = 4;	// DEL  Line
    private final static int IFINDEX	 = 5;	// IF   Line

    private final static int SHIPPEDLIST  = 1;
    private final static int UNSHIPLIST   = 2;
    private final static int UNPTFLIST    = 3;
    private final static int LASTLIST	  = 4;
    private final static int LOGICLIST	  = 5;

    /**
     * Exact length that validateReqEntered requires of a requisite or condition name, e.g.
     * "UA12345" passes and "UA1234" fails.
     */
    private final static int REQLENGTH	 = 7;
    /**
     * REQ logic lines such as "PRE UA12345" or "IF UA12345.UB22222". lReqLogic displays this
     * vector, and Submit writes it to the logic file.
     */
    private Vector selectedVector	 = new Vector();
    /**
     * Last line selected in the REQ logic list; bDelete_Action removes exactly this string.
     */
    String selectedItem = null;
    /**
     * Maps a requisite name to its prefix String for non-IF entries, or to a Vector of condition
     * names for IF entries. addReqGroup uses it to reject duplicates and bDelete_Action updates
     * it.
     */
    private Hashtable storedReqs = new Hashtable();

    /**
     * Each entry is padded with spaces, so reqTypes[i] + name gives a line that StringTokenizer
     * splits into type and name, e.g. "PRE    UA12345". Prefix comparisons elsewhere use the
     * trimmed form.
     */
    String reqTypes[] = new String[]
    {	// array of request types for cmb box
	   "PRE    ",
	   "REQ    ",
	   "SUP    ",
	   "NPRE   ",
	   "DELETE ",
	   "IF     "
    };

    /**
     * Host dataset name built from the clear report's HLQ, release and APAR name; Retrieve
     * Previous Comments downloads it to commentFile.
     */
    String 	commentDataSet = null ;	  	// Name of the comment dataset.
    String 	commentFile = null;		// Name of the comment file.
    boolean 	isCommFile = false ; 		// If the comment file exists.
    /**
     * Set once Edit Comments has been used; only then does Submit look at the local comment file.
     */
    boolean 	commFileCheckFlag = false ;	// includes comment file or not.
    /**
     * lastModified time of commentFile right after a download. Submit compares it with modTime to
     * tell whether the user changed the file.
     */
    long 	downTime;			//Time before edit (downloading).
    private long 	modTime;		//Time after edit.

    /**
     * Build id; it appears in the frame title and is a directory level in commentFile's path.
     */
    private String      aparOrder = null;
    private MBSocket    mySock  = null;
    private boolean     stopped = false;

    /**
     * Content-pane root: the user selections panel goes North and the requisite panel goes Center.
     */
    private MBInsetPanel mainPanel = new MBInsetPanel(new BorderLayout(),10,10,10,10);	// Main panel for this DisplayPage.
    MBABuild		build	= null;
    private String      buildPath = null;
    String defect	= null;		// name of the defect.
    String release      = null;         // name of the release.
    String aparName     = null;         // name of the apar.
    private JCheckBoxMenuItem menuCheck = null;


    public AparPkgLogicDisplayAndBuildPage(MBABuild bld)
      throws MBBuildException {

	   // Title chosen from the usermod flag, e.g. "++USERMOD Build : Name =  X" for a usermod and
	   // "++APAR Build :" otherwise; setTitle later replaces it.
	   super((bld.getOutputUsermod() == true ?
		("++USERMOD Build : Name =  " + bld.getAparName()) :
		"++APAR Build :"),true, null);
       final String methodName = new String("AparPkgLogicDisplayAndBuildPage:constructor");
	   build = bld;

       lep.addEventListener(build.getLogListener());
       lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:Entry");
       // Five visible rows, with the prototype value fixing the cell width, so the list sizes do
       // not depend on their contents.
       lShipPTF.setVisibleRowCount(5);
       lShipPTF.setPrototypeCellValue("ABCDEFGHIJKLM");
       lUnshipPTF.setVisibleRowCount(5);
       lUnshipPTF.setPrototypeCellValue("ABCDEFGHIJKLM");
       lUnPTF.setVisibleRowCount(5);
       lUnPTF.setPrototypeCellValue("ABCDEFGHIJKLM");
       lReqLogic.setVisibleRowCount(5);
       lReqLogic.setPrototypeCellValue("ABCDEFGHIJKLM");
       lPreLogic.setVisibleRowCount(5);
       lPreLogic.setPrototypeCellValue("ABCDEFGHIJKLM");

           // Build identity and paths are cached in fields because the listeners and SymAction
           // read them later.
           setup_   = build.getSetup();
           aparOrder = build.get_buildid();
           buildPath = build.getBuildPath();
	   defect   = build.getDefect();
	   release	= build.get_release();

           // get library from user selection
           lib = setup_.GetLibrary(lep);
           // Library info for the current selection supplies the name, address and port used for
           // family and devFamily.
           MBLibraryInfo libInfo = setup_.getCurrentLibraryInfo();
           this.family = libInfo.getLibraryName();
           this.famadr = libInfo.getLibraryAddress();
           this.devFamily = family + "@" + famadr + "@" + libInfo.getLibraryCMVCPortAsString();

           // get an instance of the mainPanel,
           //   then add it to the JFrame on the "center" section
	   getContentPane().add("Center",mainPanel);

           GridBagLayout gridBag              = new GridBagLayout();
	   GridBagConstraints c               = new GridBagConstraints();
           //  disable Multi selection Mode
           lShipPTF.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
           lUnshipPTF.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
           lUnPTF.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
           lReqLogic.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
           lPreLogic.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

           // set up the constraints object,
	   c.gridx = 1;
	   c.gridy = 1;
           c.weightx = 1.0;
           c.weighty = 1.0;
	   c.insets = new Insets(3,3,3,3);

           //  set up a panel using specified layout manager
	   panel1 = new JPanel(new BorderLayout());
           JPanel subPanel1 = new JPanel(gridBag);
           subPanel1.setBorder(
	   BorderFactory.createTitledBorder(
	   LineBorder.createGrayLineBorder(),
	   "Apar Requisite/Packaging logic ",
	   TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,
	   null,MBGuiConstants.ColorGroupHeading));

           //  place the panel on the center section of the parent panel
	   mainPanel.add("Center",panel1);
           if (aparLabel) {
             label1 = new JLabel("Shipped APARs");
           }else{
             label1 = new JLabel("Shipped PTFs");
           }
	   panel1.add("Center",subPanel1);
	   gridBag.setConstraints(label1, c);
	   subPanel1.add(label1);

           //  put scroll pane around the shipped list and
           //    add to subPanel1.
	   c.gridy = 2;
	   c.fill  = GridBagConstraints.BOTH;
	   // The shipped list goes in a scroll pane below its label in column 1, filling both
	   // directions.
	   JScrollPane tempScroll = new JScrollPane(lShipPTF);
           tempScroll.getViewport().setExtentSize(new Dimension(20,20));
	   gridBag.setConstraints(tempScroll, c);
	   c.fill  = GridBagConstraints.NONE;
     	   subPanel1.add(tempScroll);

           // add the add button to subPanel1.
	   bAdd = new JButton("Add");
	   // Add sits in column 5, row 4, and Delete sits directly above it in row 3.
	   c.gridx	= 5;
	   c.gridy	= 4;
	   gridBag.setConstraints(bAdd, c);
	   subPanel1.add(bAdd);

           // add the delete button to subPanel1.
	   bDelete = new JButton("Delete");
	   c.gridy	= 3;
	   gridBag.setConstraints(bDelete, c);
	   subPanel1.add(bDelete);
	   // Delete stays disabled until an entry in the REQ logic list is selected.
	   bDelete.setEnabled(false);

           // create and add label for the unshipped list
           if (aparLabel) {
             label7 = new JLabel("Unshipped APARs");
           }else{
             label7 = new JLabel("Unshipped PTFs");
           }
	   label7.setBounds(108,4,98,21);
	   c.gridx	= 2;
	   c.gridy	= 1;
	   gridBag.setConstraints(label7, c);
	   subPanel1.add(label7);

           // create label for the UnPTFed list
	   label4 = new JLabel("UnPTFed APARs");
	   c.gridx	= 3;
	   gridBag.setConstraints(label4, c);
	   subPanel1.add(label4);

	   c.gridx	= 2;
	   c.gridy	= 2;
	   c.fill  = GridBagConstraints.BOTH;
           tempScroll = new JScrollPane(lUnshipPTF);
	   gridBag.setConstraints(tempScroll, c);
	   c.fill  = GridBagConstraints.NONE;
	   subPanel1.add(tempScroll);

	   c.gridx	= 3;
	   c.gridy	= 2;
	   c.fill  = GridBagConstraints.BOTH;
           tempScroll = new JScrollPane(lUnPTF);
	   gridBag.setConstraints(tempScroll, c);
	   c.fill  = GridBagConstraints.NONE;
	   subPanel1.add(tempScroll);

       c.gridwidth = 1;
	   c.gridx	= 5;
	   c.gridy	= 2;
	   c.fill  = GridBagConstraints.BOTH;
           tempScroll = new JScrollPane(lReqLogic);
	   gridBag.setConstraints(tempScroll, c);
	   c.fill  = GridBagConstraints.NONE;
	   subPanel1.add(tempScroll);

	   label8 = new JLabel("REQ Logic");
	   c.gridy	= 1;
	   gridBag.setConstraints(label8, c);
	   subPanel1.add(label8);

           // add the condition text field to subPanel1.
	   tfIfReq = new JTextField();
       // The condition field is enabled only while the type combo shows IF, through the combo's
       // item listener.
       tfIfReq.setEnabled(false);
	   c.gridx	= 4;
	   c.gridy	= 4;
           c.fill  = GridBagConstraints.HORIZONTAL;
	   gridBag.setConstraints(tfIfReq, c);
	   c.fill  = GridBagConstraints.NONE;
	   subPanel1.add(tfIfReq);

	   // Free-text requisite name; its focus listener clears all list selections so Add takes the
	   // name from this field.
	   tfAddReq = new JTextField();
	   c.gridx	= 4;
	   c.gridy	= 3;
           c.fill  = GridBagConstraints.HORIZONTAL;
	   gridBag.setConstraints(tfAddReq, c);
	   c.fill  = GridBagConstraints.NONE;
	   subPanel1.add(tfAddReq);

	   reqChoices = new JComboBox();
	   c.gridx	= 3;
	   c.gridy	= 3;
	   gridBag.setConstraints(reqChoices, c);
	   subPanel1.add(reqChoices);

	   lblCondition = new JLabel("Req condition:");
	   c.gridx	= 3;
	   c.gridy	= 4;
	   gridBag.setConstraints(lblCondition, c);
	   subPanel1.add(lblCondition);
	   lblCondition.setEnabled(false);

	   c.gridx	= 4;
	   c.gridy	= 2;
       	   c.fill  = GridBagConstraints.BOTH;
           tempScroll = new JScrollPane(lPreLogic);
	   gridBag.setConstraints(tempScroll, c);
	   c.fill  = GridBagConstraints.NONE;
	   subPanel1.add(tempScroll);
	   // The previous-logic list stays disabled unless the clear report has a last-build prefix.
	   lPreLogic.setEnabled(false);

	   lblPreLogic = new JLabel("Previous Logic");
	   c.gridx	= 4;
	   c.gridy	= 1;
	   gridBag.setConstraints(lblPreLogic, c);
	   subPanel1.add(lblPreLogic);
	   lblPreLogic.setEnabled(false);

       // The North "User Selections" panel gets its own GridBagLayout but keeps the weights and
       // insets already set on c.
       gridBag	= new GridBagLayout();
	   panel4 	= new MBInsetPanel(gridBag,10,10,10,10);
	   mainPanel.add("North", panel4);

           panel4.setBorder(
	   BorderFactory.createTitledBorder(
	   LineBorder.createGrayLineBorder(),
	   "User Selections  ",
	   TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,
	   null,MBGuiConstants.ColorGroupHeading));

           lblLastBuild = new JLabel("Last Build:");
	   c.gridx = 3;
	   c.gridy = 2;
           c.weightx = 1.0;
           c.weighty = 1.0;
           c.gridwidth = 1;
	   gridBag.setConstraints(lblLastBuild, c);
	   panel4.add(lblLastBuild);
	   // The last-build labels and fields stay disabled unless the clear report records a last
	   // build.
	   lblLastBuild.setEnabled(false);

	   lblPrefix = new JLabel("Prefix");
	   c.gridx	= 5;
	   c.gridy	= 1;
	   gridBag.setConstraints(lblPrefix, c);
	   panel4.add(lblPrefix);
	   lblPrefix.setEnabled(false);
	   lblDate = new JLabel("Date");
	   c.gridx	= 6;
	   c.gridy	= 1;
	   gridBag.setConstraints(lblDate, c);
	   panel4.add(lblDate);
	   lblDate.setEnabled(false);
	   lblTime = new JLabel("Time");
	   c.gridx	= 7;
	   c.gridy	= 1;
	   gridBag.setConstraints(lblTime, c);
	   panel4.add(lblTime);
	   lblTime.setEnabled(false);

	   tfLastBuiltPrefix = new JTextField();
	   tfLastBuiltPrefix.setEditable(false);
	   tfLastBuiltPrefix.setBackground(MBGuiConstants.ColorFieldBackground);
	   c.gridx = 5;
	   c.gridy = 2;
           c.fill  = GridBagConstraints.HORIZONTAL;
	   gridBag.setConstraints(tfLastBuiltPrefix, c);
	   panel4.add(tfLastBuiltPrefix);
	   tfLastBuiltPrefix.setEnabled(false);

	   tfLastBuiltDate = new JTextField();
	   tfLastBuiltDate.setEditable(false);
	   tfLastBuiltDate.setBackground(MBGuiConstants.ColorFieldBackground);
	   c.gridx = 6;
	   c.gridy = 2;
	   gridBag.setConstraints(tfLastBuiltDate, c);
       panel4.add(tfLastBuiltDate);
	   tfLastBuiltDate.setEnabled(false);

	   tfLastBuiltTime = new JTextField();
	   tfLastBuiltTime.setEditable(false);
	   tfLastBuiltTime.setBackground(MBGuiConstants.ColorFieldBackground);
	   c.gridx = 7;
	   c.gridy = 2;
	   gridBag.setConstraints(tfLastBuiltTime, c);
	   panel4.add(tfLastBuiltTime);
           c.fill  = GridBagConstraints.NONE;
	   tfLastBuiltTime.setEnabled(false);

	   label9 = new JLabel("Release:");
	   c.gridx	= 1;
	   c.gridy	= 2;
	   gridBag.setConstraints(label9, c);
	   panel4.add(label9);

	   tfRelease = new JTextField();
	   tfRelease.setEditable(false);
	   tfRelease.setBackground(MBGuiConstants.ColorFieldBackground);
	   c.gridx	= 2;
	   c.gridy	= 2;
           c.fill  = GridBagConstraints.HORIZONTAL;
	   gridBag.setConstraints(tfRelease, c);
           c.fill  = GridBagConstraints.NONE;
	   panel4.add(tfRelease);

	   tfDefect = new JTextField();
	   tfDefect.setEditable(false);
	   tfDefect.setBackground(MBGuiConstants.ColorFieldBackground);
	   c.gridx	= 2;
	   c.gridy	= 1;
           c.fill  = GridBagConstraints.HORIZONTAL;
	   gridBag.setConstraints(tfDefect, c);
           c.fill  = GridBagConstraints.NONE;
	   panel4.add(tfDefect);
	   label2 = new JLabel("Defect:");
	   c.gridx	= 1;
	   c.gridy	= 1;
	   gridBag.setConstraints(label2, c);
	   panel4.add(label2);

	   // Rebuild stays disabled until a last build is found in the clear report, and even then
	   // only for non-usermod builds.
	   cbRebuild = new JCheckBox("Rebuild");
       cbAddElementDeletes = new JCheckBox("Add element deletes");

       JPanel bottomBox = new JPanel(new BorderLayout());
       JPanel rebuildPanel = new JPanel(new BorderLayout());
       bottomBox.setBorder(
          BorderFactory.createTitledBorder(
          LineBorder.createGrayLineBorder(),
          "Other apar options ",
          TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,
          null,MBGuiConstants.ColorGroupHeading));

       JPanel shipToPanel = new JPanel();

	   // The ship-to field's text is copied into the build with setShipTo when the build is
	   // submitted.
	   shipToPanel.add(shipToLabel);
	   shipToPanel.add(tfShipTo);

       rebuildPanel.add("North", cbRebuild);
       rebuildPanel.add("South", cbAddElementDeletes);
       bottomBox.add("West", rebuildPanel);
       bottomBox.add("East", shipToPanel);
       panel1.add("South", bottomBox);
	   cbRebuild.setEnabled(false);

           // Replaces the title passed to the superclass with one that contains the build id.
           setTitle("Package Logic (" + aparOrder + ")");
           miGetComments = new JMenuItem("Retrieve Previous Comments");
           miEditComments = new JMenuItem("Edit Comments");
           JMenu commMenu = new JMenu("Comments(Build/390)");
           mViewHold = new JMenu("View/Select Hold Data");
           miViewAparHold = new JMenuItem("View/Select Apar - Hold Data");
           // The hold-data items start disabled. The init action enables each one only when its
           // category of holds is non-empty.
           miViewAparHold.setEnabled(false);
           miViewPartHold = new JMenuItem("View/Select Part - Hold Data");
           miViewPartHold.setEnabled(false);
           miViewVersionHold = new JMenuItem("View/Select Version - Hold Data");
           miViewVersionHold.setEnabled(false);
           mViewHold.add(miViewAparHold);
           mViewHold.add(miViewPartHold);
           mViewHold.add(miViewVersionHold);
           miViewText = new JMenuItem("View Closing Text");
           miViewBuildLog = new JMenuItem("View Build Log");
           miViewTestComments = new JMenuItem("View Test Comments");
           JMenu viewMenu = new JMenu("View ");
           viewMenu.add(mViewHold);
           viewMenu.add(miViewText);
           viewMenu.add(miViewTestComments);
           viewMenu.addSeparator();
           viewMenu.add(miViewBuildLog);
           mViewHold.setEnabled(false);
           miViewText.setEnabled(false);
           // The comments and view menus are appended to the frame's existing menu bar.
           getJMenuBar().add(commMenu);
           getJMenuBar().add(viewMenu);
           commMenu.add(miGetComments);
           commMenu.add(miEditComments);

	   bSubmit = new JButton("Submit Build");
	   bHelp = new JButton("Help");

	   setForeground(MBGuiConstants.ColorRegularText);
	   lShipPTF.setBackground(MBGuiConstants.ColorFieldBackground);
	   bAdd.setForeground(MBGuiConstants.ColorActionButton);
	   bDelete.setForeground(MBGuiConstants.ColorActionButton);
	   lUnshipPTF.setBackground(MBGuiConstants.ColorFieldBackground);
	   lUnPTF.setBackground(MBGuiConstants.ColorFieldBackground);
	   lReqLogic.setBackground(MBGuiConstants.ColorFieldBackground);
	   tfIfReq.setBackground(MBGuiConstants.ColorFieldBackground);
	   tfAddReq.setBackground(MBGuiConstants.ColorFieldBackground);
	   reqChoices.setBackground(MBGuiConstants.ColorFieldBackground);
	   lPreLogic.setBackground(MBGuiConstants.ColorFieldBackground);
	   bHelp.setForeground(MBGuiConstants.ColorHelpButton);
	   tfRelease.setBackground(MBGuiConstants.ColorFieldBackground);
           tfDefect.setBackground(MBGuiConstants.ColorFieldBackground);
	   bSubmit.setForeground(MBGuiConstants.ColorActionButton);
           Vector actionButtons = new Vector();
           actionButtons.addElement(bSubmit);
	   bHelp.setForeground(MBGuiConstants.ColorHelpButton);
	   // Submit is the only action button; Help is added to the same button panel.
	   addButtonPanel(bHelp, actionButtons);

           // Combo items follow the reqTypes order, so selecting index 0 makes PRE the default
           // type.
           for (int i = 0;i < reqTypes.length;i++) {
           reqChoices.addItem(reqTypes[i]);
           }
           try {
           	   reqChoices.setSelectedIndex(0);
           } catch (IllegalArgumentException e)
           {
           	lep.LogException(e.getMessage(), e);
           }

           tfDefect.setText(defect);
           tfRelease.setText(release);

           Vector lastBuiltLogicVector = new Vector();
           // The checkout file is the clear report path. The page cannot be built without it, so
           // the constructor throws.
           String clrRepFile = build.getCheckOut();
           if (clrRepFile == null)
             throw new GeneralError("Clear report does not exist");

           clrRep = new MBClearReport(clrRepFile);

           isCommFile = clrRep.isComments();     // Get the comments flag from the clear report.
           aparName = clrRep.getDriver();       // Get the APAR name from clear report.
           // A NullPointerException while reading the PDT name is swallowed, leaving the build's
           // PDT name unset.
           try {
             build.setPdtName(clrRep.getPdt());
           }catch(NullPointerException npe) { }
           // For example, HLQ "H", release "R" and APAR "AP12345" give "H.R.COMMENTS(AP12345)".
           commentDataSet = new String(clrRep.getHlq()+"."+clrRep.getRel()+".COMMENTS("+
                                     aparName+")");
           // Local path: Build390_path + APARBUILDDIRECTORY + build id + separator + APAR name +
           // ".txt".
           commentFile    = new String(MBGlobals.Build390_path + MBConstants.APARBUILDDIRECTORY +
                                   aparOrder + File.separator + aparName + ".txt");

           // A NullPointerException anywhere in this block is caught at the end, which skips the
           // rest of the last-build and requisite parsing.
           try {
             logicType = clrRep.getLogicType();
             if(logicType.equals("APAR")) aparLabel = true;
             // Last-build data is shown only when a prefix exists. lastPrefix is kept because a
             // rebuild removes the matching SUP entry.
             if(clrRep.getLastBuildPrefix() != null) {
               lblLastBuild.setEnabled(true);
               lblPrefix.setEnabled(true);
               lblDate.setEnabled(true);
               lblTime.setEnabled(true);
               lastPrefix = new String(clrRep.getLastBuildPrefix());
               tfLastBuiltPrefix.setEnabled(true);
               tfLastBuiltPrefix.setText(lastPrefix);
               String lastDate = new String(clrRep.getLastBuildDate());
               tfLastBuiltDate.setEnabled(true);
               tfLastBuiltDate.setText(lastDate);
               String lastTime = new String(clrRep.getLastBuildTime());
               tfLastBuiltTime.setEnabled(true);
               tfLastBuiltTime.setText(lastTime);

               lblPreLogic.setEnabled(true);
               lPreLogic.setEnabled(true);

               // Previous-logic lines are trimmed before display. bAdd_Action adds them unchanged,
               // without a type prefix.
               lastBuiltLogicVector = clrRep.getLastLogic();
               for(int i=0;i< lastBuiltLogicVector.size();i++) {
                 lModelPreLogic.addElement(lastBuiltLogicVector.elementAt(i).toString().trim());
               }//endfor
             repaint();
               // Usermod builds never offer Rebuild; other builds offer it once a last build
               // exists.
               if (build.getOutputUsermod() == true)
               {
               	cbRebuild.setEnabled(false);
               }
               else
               {
               	cbRebuild.setEnabled(true);
               }
           }//endif
           pdtVector	= clrRep.getReqList();

           // Lines with fewer than two tokens are skipped. The type is the first token, and the
           // requisite is read with MBUtilities.getNthToken and trimmed.
           int reqCount = pdtVector.size();
           String reqLine;
           java.util.Vector reqVector = new java.util.Vector();
           for (int i = 0; i < reqCount; i++) {
             reqLine = pdtVector.elementAt(i).toString();
             StringTokenizer parseLine = new StringTokenizer(reqLine);
             if (parseLine.countTokens() <= 1) continue;
             String type = parseLine.nextToken();
             String req = MBUtilities.getNthToken(reqLine,1).trim();

             if (type.equals(LASTPTF))
             {lModelUnshipPTF.addElement(req);this.repaint();}
             else
             {
                 if (type.equals(LASTFRZ))
             	 {
             	     lModelShipPTF.addElement(req);
                     // Frozen (shipped) requisites also go straight into the REQ logic as PRE
                     // entries, subject to the same duplicate and validation checks as a manual
                     // Add.
                     addReqGroup(reqTypes[PREINDEX] + req, false);
             	 }
             	 else
             	   if (type.equals(UNFRPTF))	{lModelUnshipPTF.addElement(req);this.repaint();}
                   else
             		 if (type.equals(SUPFMID))
             		   addReqGroup(reqTypes[SUPINDEX] + req, false);
             		 else
             		 {lModelUnPTF.addElement(req);this.repaint();}
           }
          }// end of for loop
           }
           catch(NullPointerException npe){
           }

      // Initialisation that talks to the library and the service client. It runs once at the end
      // of the constructor through actionPerformed.
      MBCancelableActionListener initPage = new MBCancelableActionListener(thisFrame) {
         public void doAction(ActionEvent evt) {
            try
            {
              	Vector coreqVec = new Vector();

              	status.updateStatus("Getting COREQ tracks for " +
              		defect + ".",false);

              	// Coreq tracks of the defect in this release; the loop maps each one to its APAR
              	// name.
              	coreqVec = lib.getCoreq(defect, release);

              	msc = setup_.getServiceClient ();

              	String aparOfCoReq = null;

              	// Each coreq defect that has an APAR is added as a REQ entry, e.g. coreq APAR
              	// "UA22222" becomes "REQ UA22222".
              	for (int i = 0; i < coreqVec.size(); i++)
              	{
              		String coreq = coreqVec.elementAt(i).toString();

                        status.updateStatus("Getting APAR name for coreq defect " + coreq + ".",false);
                        try
                        {
                          lep.LogPrimaryInfo("Debug:", "BPS: getAparName(" + family + ", " + release + ", " + coreq + ")", true);
                          aparOfCoReq = msc.getAparName (family, release, coreq);
                          lep.LogPrimaryInfo("Debug:", "BPS: APAR name = " + aparOfCoReq , true);
                        }
                        catch (Exception e)
                        {
                            // Any lookup failure is rethrown as ServiceError, which ends the loop
                            // and the rest of this action.
                            throw new ServiceError ("Failed to get APAR name for coreq track.");
                        }

                        if (aparOfCoReq != null)
                        {
                          addReqGroup(reqTypes[REQINDEX] + aparOfCoReq, false);
                        }
              	}

                status.clearStatus();

              // Listeners are attached only after the coreq loop finishes, so an exception above
              // leaves these controls without handlers.
              SymAction lSymAction = new SymAction(AparPkgLogicDisplayAndBuildPage.this, thisFrame);
              AddDeleteListeners adListener = new AddDeleteListeners();

              bSubmit.addActionListener(lSymAction);
              bAdd.addActionListener(adListener);
              bDelete.addActionListener(adListener);

              SymText lSymText = new SymText();
              tfAddReq.addFocusListener(lSymText);

              bHelp.addActionListener(new ActionListener()
              	{
              	  public void actionPerformed(ActionEvent evt)
              	  {
              		MBUtilities.ShowHelp("HDRSERVICE", "chapter8_service_builds_AparPkgLogicDisplayAndBuildPage");
              	  }
              	});
              // Each list's selection listener clears the other lists and the text fields, so only
              // one source is selected at a time. bAdd_Action checks the lists in a fixed order
              // and relies on this.
              lShipPTF.addListSelectionListener(new ListSelectionListener()
              	{
              	  public void valueChanged(ListSelectionEvent ie)
              	  {
              		if (!lShipPTF.isSelectionEmpty())
              		{
              		  lUnshipPTF.clearSelection();
              		  lUnPTF.clearSelection();
              		  lReqLogic.clearSelection();
              		  lPreLogic.clearSelection();
              		  tfAddReq.setText("");
                      tfIfReq.setText("");
              		  // bAdd_Action forces the PRE type for shipped items, so the type combo is
              		  // reset to index 0 and disabled.
              		  reqChoices.setEnabled(false);
                      reqChoices.setSelectedIndex(0);
              		  bDelete.setEnabled(false);
              		  bAdd.setEnabled(true);
              		}
              	  }
              	 });

              lUnshipPTF.addListSelectionListener(new ListSelectionListener()
              	{
              	  public void valueChanged(ListSelectionEvent ie)
              	  {
              		if (!lUnshipPTF.isSelectionEmpty())
              		{
              		  lShipPTF.clearSelection();
              		  lUnPTF.clearSelection();
              		  lReqLogic.clearSelection();
              		  lPreLogic.clearSelection();
              		  tfAddReq.setText("");
                      tfIfReq.setText("");
              		  reqChoices.setEnabled(false);
                      reqChoices.setSelectedIndex(0);
              		  bDelete.setEnabled(false);
              		  bAdd.setEnabled(true);
              		}
              	  }
              	 });

              lUnPTF.addListSelectionListener(new ListSelectionListener()
              	{
              	  public void valueChanged(ListSelectionEvent ie)
              	  {
              		if (!lUnPTF.isSelectionEmpty())
              		{
              		  lShipPTF.clearSelection();
              		  lUnshipPTF.clearSelection();
              		  lReqLogic.clearSelection();
              		  lPreLogic.clearSelection();
              		  tfAddReq.setText("");
                      tfIfReq.setText("");
              		  // For UnPTFed APARs the type comes from the combo, so it is enabled and left
              		  // at its current choice.
              		  reqChoices.setEnabled(true);
              		  bDelete.setEnabled(false);
              		  bAdd.setEnabled(true);
              		}
              	  }
              	 });

              lPreLogic.addListSelectionListener(new ListSelectionListener()
              	{
              	  public void valueChanged(ListSelectionEvent ie)
              	  {
              		if (!lPreLogic.isSelectionEmpty())
              		{
              		  lShipPTF.clearSelection();
              		  lUnshipPTF.clearSelection();
              		  lUnPTF.clearSelection();
              		  lReqLogic.clearSelection();
              		  tfAddReq.setText("");
                      tfIfReq.setText("");
              	  	  bAdd.setEnabled(true);
              		  reqChoices.setEnabled(false);
                   	// The first token of a previous-logic line is its type word, which is passed
                   	// to the combo as the selected item.
                   	reqChoices.setSelectedItem(
                      	new StringTokenizer((String)lPreLogic.getSelectedValue()).nextToken()
                   	);
                   	bDelete.setEnabled(false);
                  	}
              	 	}
              	});

              lReqLogic.addListSelectionListener(new ListSelectionListener()
              	{
              	  public void valueChanged(ListSelectionEvent ie)
              	  {
              		if (!lReqLogic.isSelectionEmpty())
              		{
                            lShipPTF.clearSelection();
                            lUnshipPTF.clearSelection();
                            lUnPTF.clearSelection();
                            lPreLogic.clearSelection();
              		    tfAddReq.setText("");
                            tfIfReq.setText("");
                            // The exact displayed line is remembered so Delete can remove the same
                            // string from selectedVector.
                            selectedItem =  (String)lReqLogic.getSelectedValue();
                            bDelete.setEnabled(true);
                            bAdd.setEnabled(true);
                            reqChoices.setEnabled(false);
              		}
              	  }
              	});

              reqChoices.addItemListener(new ItemListener()
              {
              	public void itemStateChanged(ItemEvent ie)
              	{
              	  // Combo items carry trailing spaces, so the selection is trimmed before being
              	  // compared with "IF".
              	  if(((String)reqChoices.getSelectedItem()).trim().equals("IF"))
               	     {
               	       tfIfReq.setEnabled(true);
               	       lblCondition.setEnabled(true);
               	       tfIfReq.requestFocus();
               	     }
              	  else
              	     {
              	       tfIfReq.setEnabled(false);
              	       lblCondition.setEnabled(false);
              	     }
              	}
              });

              // Retrieving previous comments is offered only when the clear report says a comments
              // dataset exists.
              if(isCommFile == false)   miGetComments.setEnabled(false);

              miViewAparHold.addActionListener(new MBCancelableActionListener(thisFrame) {
                 public void doAction(ActionEvent evt) {
                   try {
                     // The third argument selects the hold category: 1 for APAR, 2 for part, 3 for
                     // version holds. aparHold keeps the last dialog opened, and Submit passes it
                     // to AparBuild.
                     aparHold = new AparHoldDataDialog(holdWrapper.getOnlyAparHolds(),lep, 1);
                   } catch (MBBuildException mbe) {
                     lep.LogException(mbe);
                   }//endcatch
                 }//enddoAction
              });

              miViewPartHold.addActionListener(new MBCancelableActionListener(thisFrame) {
                 public void doAction(ActionEvent evt) {
                   try {
                     aparHold = new AparHoldDataDialog(holdWrapper.getOnlyPartHolds(),lep, 2);
                   } catch (MBBuildException mbe) {
                     lep.LogException(mbe);
                   }//endcatch
                 }//enddoAction
              });

              miViewVersionHold.addActionListener(new MBCancelableActionListener(thisFrame) {
                 public void doAction(ActionEvent evt) {
                   try {
                     aparHold = new AparHoldDataDialog(holdWrapper.getOnlyVersionHolds(),lep, 3);
                   } catch (MBBuildException mbe) {
                     lep.LogException(mbe);
                   }//endcatch
                 }//enddoAction
              });

              miViewText.addActionListener(new MBCancelableActionListener(thisFrame) {
                 public void doAction(ActionEvent evt) {
                   // Opens the ".desc" file that this action writes from the closing text. Submit
                   // checks the dialog's add-text flag to decide whether to define the text into
                   // the PDT.
                   viewClosingText = new MBViewClosingTextDialog(build.getBuildPath()+build.getAparName()+".desc");
                 }
              });

              miViewTestComments.addActionListener(new MBCancelableActionListener(thisFrame) {
                 public void doAction(ActionEvent evt) {
                   MBViewTestCommentsDialog tmp = new MBViewTestCommentsDialog(build.getBuildPath()+aparName
                                           +".testcomments");
                 }
              });

              miGetComments.addActionListener(new MBCancelableActionListener(thisFrame) {
                 public void doAction(ActionEvent evt) {
                   MBFtp ftpObj = null;

                   try {
                     getStatus().updateStatus("Downloading comments dataset " +
                               commentDataSet,false);
                     ftpObj = new MBFtp(MBClient.setup,lep);
                     // Failures are logged, but the status, downTime and the build's "*" comments
                     // marker are set afterwards even if the download failed.
                     ftpObj.get(commentDataSet,commentFile,true);    //Downloading the comments.
                   } catch(noPasswordException npe) {
                     lep.LogException(npe);
                   } catch (MBBuildException be) {
                     lep.LogException(be);
                   }
                  getStatus().updateStatus("Downloaded comments dataset to " +
                                       commentFile,false);
                  File cf=new File(commentFile);
                  // Records the download time. Submit treats an unchanged modification time as
                  // "not edited" and keeps the "*" marker.
                  downTime=cf.lastModified();            //Fetching the downloaded time.
                  build.setComments("*");
                 }
              });

              miEditComments.addActionListener(new MBCancelableActionListener(thisFrame) {
               public void doAction(ActionEvent evt) {
                 try {
                   java.io.File tmp = new File(commentFile);
                   // An empty file is created when none exists, so the editor always has a file to
                   // open; IO failures here are ignored.
                   if( !(tmp.exists()) ) {         //Commentfile for editing doesn't exist locally.
                     java.io.FileWriter fw = new java.io.FileWriter(tmp);
                     fw.write("",0,0);
                     fw.close();
                   }
                 } catch(java.io.IOException ioe) {}

                 MBEdit editCmntsObj = new MBEdit(commentFile, true, lep);
                 // From now on Submit checks the local comment file's time and size to decide what
                 // to pass as comments.
                 commFileCheckFlag = true;    // the comment file is checked when the build is submitted.
                 getStatus().clearStatus();
               }
              });

              miViewBuildLog.addActionListener(new java.awt.event.ActionListener() {
                 public void actionPerformed(java.awt.event.ActionEvent evt) {

                 // The log is opened on its own thread. If the file is absent, an information box
                 // is shown instead.
                 Thread thread1 =  new Thread(new Runnable() {
                    public void run() {
                      String currbuildpath = build.getBuildPath()+"Build.log";
                      if ((build !=null) && ((new File(currbuildpath).exists()))){
          				  MBEdit editObj = new MBEdit(build.getBuildPath()+"Build.log", lep);
                      } else
          				  problemBox("Information:", "Build.log empty");
                   }});
          	   	    thread1.start();
          	    }
          	});

              // Call BPS to get the APAR name of the defect.

              msc = setup_.getServiceClient ();

              // APAR name of the defect itself from the service client. It overwrites the build's
              // APAR name below.
              String apar = msc.getAparName (family, release, defect);

              // For a user MOD keep the user supplied APAR name;
              // it is restored when the build is submitted.
              if (build.getOutputUsermod() == true) {   // user MOD is selected
                   // A usermod's user-supplied name is saved first because setAparName overwrites
                   // it; SymAction restores it before building.
                   userModAparName = build.getAparName();
              }

                  build.setAparName(apar);

                /*
                  Processing for Apar Hold Data :
                */
                Set aparsSet = new HashSet();
                aparsSet.add(build.getAparName());

                HashSet applicableRelSet = new HashSet();
                applicableRelSet.add(release);

                getStatus().updateStatus("Checking if ode is Active.", false);

                // The release context is built from whether ODE is active for this release.
                DefaultReleaseContext context =
                  new DefaultReleaseContext(MBClient.isOdeActive (build, release, lep));
                GetHoldTextFromBPSAndRemoveFromPDT getHolds =
                  new GetHoldTextFromBPSAndRemoveFromPDT (setup_,
                                                          build.getBuildPath(),
                                                          aparsSet,
                                                          context,
                                                          lep,
                                                          getStatus());
                getHolds.setApplicableCMVCRels (applicableRelSet);
                getHolds.externalRun();

                // The hold wrapper is read after externalRun and later handed to AparBuild on
                // submit.
                holdWrapper = getHolds.getHoldInfoWrapper();

                mViewHold.setEnabled(true);
                miViewAparHold.setEnabled(holdWrapper.getOnlyAparHolds().size() > 0);
                miViewPartHold.setEnabled(holdWrapper.getOnlyPartHolds().size() > 0);
                miViewVersionHold.setEnabled(holdWrapper.getOnlyVersionHolds().size() > 0);
                // All holds start unselected; the user chooses them in the hold dialogs.
                holdWrapper.setSelected(false, holdWrapper.getAllHolds());


                /*
                  Get the closing text from BPS.
                */

                status.updateStatus("Getting APAR closing text for "
                                    + aparName
                                    + ".", false);

                try {
                  lep.LogPrimaryInfo("Debug:", "BPS: getClosingText(" + aparName + ")", true);
                  // If this call fails, closingText can stay null and is then treated as empty
                  // below.
                  closingText = msc.getClosingText (aparName);
                } catch (Exception e) {
                  lep.LogException (e.getMessage(), e);
                }

                // The closing text counts as empty when it is missing or all four sections are empty.
                boolean cTextNull = closingText == null || (
                  closingText.getUsersAffected().length() < 1 &
                  closingText.getProbDescription().length() < 1 &
                  closingText.getRecommendation().length() < 1 &
                  closingText.getProbConclusion().length() < 1);

                if (cTextNull)
                {
                  miViewText.setEnabled (false);
                }
                else  // need to write the closing text to the appropriate info file.
                {
                    // The file is named with the APAR name from the service client, under the
                    // build path, e.g. "<buildPath>AP12345.desc".
                    final String descDataFilePath = build.getBuildPath()
                                                    + apar
                                                    + ".desc";
                    lep.LogPrimaryInfo("Debug:", "BPS: WriteClosingTextFile(" + aparName + ", " + descDataFilePath, true);

                    status.updateStatus("Writing APAR closing text for "
                                        + aparName + " to "
                                        + descDataFilePath, false);

                    MBServiceClient.WriteClosingTextFile (aparName, closingText,
                                                          descDataFilePath,
                                                          lep);

                miViewText.setEnabled (true);
                }

                // Test comments are written to "<buildPath><aparName>.testcomments" only when they
                // are non-blank; otherwise the view item is disabled. If the call throws, the
                // exception is logged and the item keeps its enabled state.
                try
                 {
                        status.updateStatus("Getting TestComments for " + aparName + ".",false);
                        String TestCommentStrFromBPS = msc.getTestComments(aparName);
                        if (TestCommentStrFromBPS != null)
                        {
                          if(TestCommentStrFromBPS.trim().length() > 0)
                          {
                           status.updateStatus("Writing APAR TestComments for " + aparName + " to "
                                              + build.getBuildPath() + aparName
                                              + ".testcomments",false);
                           MBServiceClient.writeTestCommentsFile(build.getBuildPath() + aparName
                                              + ".testcomments", TestCommentStrFromBPS, lep);
                          } else
                          {
                                miViewTestComments.setEnabled(false);
                          }
                        } else
                        {
                              miViewTestComments.setEnabled(false);
                        }
                        status.updateStatus("",false);
                } catch (Exception e)  {
                     lep.LogException(e.getMessage(), e);
                }//endcatch

              }catch(MBBuildException mbe){
                 lep.LogException(mbe);
              }
              catch(RemoteException rmae)
              {
              	// A RemoteException is only printed, and the remaining initialisation steps are
              	// skipped.
              	rmae.printStackTrace();
              }

         }//enddoAction
      }; //endlistener
      // Runs the initialisation at once with a synthetic event whose source is this frame.
      initPage.actionPerformed(new ActionEvent(this,0,""));

       this.setVisible( true ) ;

  }

   /**
    * setListData gives lReqLogic a model over selectedVector. Callers run this after each change
    * to that vector so the display follows it.
    */
   private void refreshReqLogic()
   {
   	  lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:refreshReqLogic:Entry");

   	  lReqLogic.setListData(selectedVector);
   	  this.revalidate();
   	  this.repaint();
   }

  /**
   * Each Add or Delete click is handled on a new thread, then dispatched by the event source to
   * bAdd_Action or bDelete_Action.
   */
  class  AddDeleteListeners implements ActionListener {
    public void actionPerformed(final ActionEvent event)	// separate out the action portion
    {														// into another thread to allow the GUI
       new Thread()											// to handle additional events
       		{
       		    public void run()
       		    {
                  handleAction(event);
        		}
        }.start();
    }

    final void handleAction(ActionEvent myEvent) {

		Object object = myEvent.getSource();

		//main functional object track the actions
      if(object == bAdd)
	bAdd_Action(myEvent);
      else if(object == bDelete)
	bDelete_Action(myEvent);
    }
  }


  /**
   * Submit handler. It applies the rebuild and element-delete options, writes the sorted logic
   * file, sets comments, optionally defines closing text, then runs AparBuild and keeps it so
   * stop() can halt it.
   */
  class SymAction extends MBCancelableActionListener {
	  private final AparPkgLogicDisplayAndBuildPage page;
      AparBuild buildApar;
      Haltable stopObject;

      SymAction(final AparPkgLogicDisplayAndBuildPage page, MBAnimationStatusWindow statusWindow) {
      super(statusWindow);
      this.page = page;
      buildApar = null;
      }

      public void doAction(java.awt.event.ActionEvent event) {
         page.lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:doAction:Entry");

      // On rebuild, the line "SUP " + lastPrefix is removed, e.g. lastPrefix "UA11111" removes
      // "SUP UA11111". A warning is shown when no such line exists, and the build still continues.
      if(page.cbRebuild.isSelected())
        {
      page.build.setRebuildFlag("YES");
      //remove the requisite for the last apar

	       boolean flag = page.selectedVector.removeElement(new StringBuffer().append(page.reqTypes[SUPINDEX].trim()).append(" ").append(page.lastPrefix.trim()).toString());
	       if (!flag) new MBMsgBox("Warning", "The last APAR prefix is not deleted. Building new APAR.");
        }
      else
	 page.build.setRebuildFlag("NO");

      page.build.setElementDeletesOption(page.cbAddElementDeletes.isSelected());

		  // The logic file is "<defect>.logic" under the build path; the build is given only the
		  // file name.
		  String lFile = new String(page.defect + ".logic");		// create the new logic file

      Vector sortedLogic = new Vector();
      // Lines are grouped in the order PRE, REQ, SUP, NPRE, DELETE, IF before writing.
      sortedLogic = page.sortLogicList(page.selectedVector);

		  page.createLogicFile(sortedLogic,(page.buildPath + lFile));
		  page.build.setShipTo(page.tfShipTo.getText());
		  page.build.setLogics(lFile);
      //Include the comment file if processed successfully by user or use flag.
      if(commFileCheckFlag) {
        File temp = new File(commentFile);
        modTime = temp.lastModified();
        if(downTime == modTime) page.build.setComments("*");
        else {
          if((temp.exists()) & (temp.length() > 0)) page.build.setComments((temp.getName()));
        }//endif
      }//endif

      page.lep.LogSecondaryInfo(page.build.toString(), "AparPkgLogicDisplayAndBuildPage:doAction");
      try
      {
          if (page.build.getOutputUsermod() == true)
          {
            /*
              Restore user supplied apar name.
            */

            page.build.setAparName (page.userModAparName);
          }

          // Closing text is defined into the PDT only if the user opened the closing-text view and
          // set its add-text flag there.
          if(viewClosingText != null) {
            if(viewClosingText.getAddTextFlag()) {
              DefineAPARClosingTextFromBPSToPDT defineClosingText = new DefineAPARClosingTextFromBPSToPDT(
                 page.build.getAparName(),page.build,page.closingText,page.lep,page.status);
              defineClosingText.externalRun();
            }
          }
          buildApar = new AparBuild(page.build, page.lep, page.status);
          buildApar.addProcessActionListener(new TestNotifyListener());
          buildApar.setFrame(aparHold);
          buildApar.setHoldInfoWrapper(holdWrapper);
          // stopObject is assigned before externalRun so that stop() can halt a build already in
          // progress.
          stopObject = buildApar;
          buildApar.externalRun();
      }catch(MBBuildException e)
         {
         page.lep.LogException(e);
      }
       }
       /**
        * After a successful build, Submit stays enabled only if the build reports that it can be
        * restarted.
        */
       public void postAction() {
	       if (buildApar != null && buildApar.hasCompletedSuccessfully()) {
		       page.bSubmit.setEnabled(buildApar.isRestartableAfterCompletion());
	       }
       }
       /**
        * Halts the running build, if one was started. Any exception is printed rather than
        * rethrown.
        */
       public void stop() {
	       try{
	       if (stopObject != null)
	       {
		       stopObject.haltProcess();
	       }
	       }catch(Exception e)
	       {
		       e.printStackTrace();
	       }
       }


  }

  /**
   * Focus on the add field clears all list selections, so bAdd_Action falls through to reading the
   * typed name.
   */
  class SymText implements FocusListener
  {
	public void focusGained(FocusEvent event) {

	    Object object = event.getSource();

	    if(object == tfAddReq)
		tfAddReq_TextValueChanged();
	    else if(object == tfIfReq)
		tfIfReq_TextValueChanged();
    }

    public void focusLost(FocusEvent e) {
        // ignore
    }
  }

  /**
   * Clears every list selection and enables the type combo, because the typed name takes its type
   * from the combo.
   */
  void tfAddReq_TextValueChanged()
  {
   lShipPTF.clearSelection();
   lUnshipPTF.clearSelection();
   lUnPTF.clearSelection();
   lPreLogic.clearSelection();
   lReqLogic.clearSelection();
   reqChoices.setEnabled(true);
   bAdd.setEnabled(true);
  }

  void tfIfReq_TextValueChanged()
  {
  }

  /**
   * Removes selectedItem from selectedVector and storedReqs. For an IF line such as "IF
   * UA12345.UB22222", the name and condition are split at the first '.'. Only condition "UB22222"
   * is removed from UA12345's Vector, and the key is dropped once that Vector is empty.
   */
  void bDelete_Action(java.awt.event.ActionEvent event)	// remove a requisite from the REQLOGIC list
  {
    lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:bDelete_Action:Entry");

    selectedVector.removeElement(selectedItem);	// remove from vector
    lReqLogic.clearSelection();		// clear the selection

    StringTokenizer parseReq = new StringTokenizer(selectedItem);
    String prefix = parseReq.nextToken();
    String origName = parseReq.nextToken();
    String name = null;
    String condName = null;
    if(prefix.equals("IF"))
      {
       name = origName.substring(0,origName.indexOf("."));
       condName = origName.substring(origName.indexOf(".") + 1,origName.length());
       // IF entries in storedReqs are Vectors of condition names, so only the matching condition
       // is removed.
       Vector temp = (Vector)storedReqs.get(name);
       temp.removeElement(condName);
       if(temp.size() == 0)	storedReqs.remove(name);
       else 	storedReqs.put(name,temp);
      }
    else
      {
	name = origName;
	storedReqs.remove(name);
      }
    bDelete.setEnabled(false);	// disable delete button

    // activate the add button - indicating a later selection
    bAdd.setEnabled(true);
    reqChoices.setEnabled(true);
    repaint();		// repaint!
  }


  /**
   * Picks the item to add in precedence order: shipped, unshipped, UnPTFed, previous logic, then
   * the typed name. Shipped and unshipped items are forced to PRE, and the others use the combo
   * type. For example, typed "ua12345" with combo "REQ    " becomes "REQ    UA12345".
   */
  void bAdd_Action(java.awt.event.ActionEvent event)	// add additional requisite
  {
    lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:bAdd_Action:Entry");

    String toAdd = null;
    String selectedType = null;
    boolean previousList = false;
    Object selValue;
    if((selValue = lShipPTF.getSelectedValue()) != null)
      {
	//select item from list for shipped ptf
	toAdd = (String)selValue.toString();
	selectedType = reqTypes[PREINDEX];
      }
    else if((toAdd = (String)lUnshipPTF.getSelectedValue()) != null)
      {
	selectedType = reqTypes[PREINDEX];
      }
    else if((toAdd = (String)lUnPTF.getSelectedValue()) != null)
      {
		// the type is taken from reqChoices below
 	  }
 	  else if((toAdd = (String)lPreLogic.getSelectedValue()) != null)
      {
		// Previous-logic lines already contain their type, so they are passed to addReqGroup
		// without a prefix.
		previousList = true;
 	  }
    else
      {
	toAdd = tfAddReq.getText().toUpperCase() ;
      }
    // for ptf from shipped, unshiped or unptfed
    String condition = tfIfReq.getText();

    // The combo type is used only when no forced PRE was set above.
    if(selectedType == null) selectedType = (String)reqChoices.getSelectedItem();
    if(!previousList & (toAdd != null) & (toAdd.trim().length() > 0))
      toAdd = new StringBuffer().append(selectedType).append(toAdd).toString();
    if(toAdd.trim().length()>0)
      addReqGroup(toAdd, previousList);
   reqChoices.setEnabled(true);
    bDelete.setEnabled(false);
    lShipPTF.clearSelection();
    lUnshipPTF.clearSelection();
    lUnPTF.clearSelection();
    lPreLogic.clearSelection();
    tfAddReq.setText("");
    tfIfReq.setText("");
    this.invalidate();
  }

  /**
   * Returns true only for a name of exactly REQLENGTH characters whose first character is a
   * letter, e.g. "UA12345" gives true and "1A23456" gives false.
   */
  boolean validateReqEntered(String newreq)
  {
   lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:validateReqEntered:Entry");

   boolean flag = false;
   try{
   if(newreq.length() > 0 & newreq.length() == REQLENGTH & Character.isLetter(newreq.charAt(0)))
     flag = true;
   } catch(StringIndexOutOfBoundsException e){
       lep.LogException(e.getMessage(), e);
   }
   return flag;
  }

  /**
   * Reports a name as present when its upper-cased form appears in any REQ logic line at an index
   * above 0. For example, "UA12345" is found at index 4 of "PRE UA12345". It also matches the
   * condition part of IF lines.
   */
  boolean isReqExist(String req)
  {
    lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:isReqExist:Entry");

    boolean exist = false;
    for(int i=0;(!exist & (i<selectedVector.size()));i++)
      {
	if(((String)selectedVector.elementAt(i)).indexOf(req.toUpperCase()) > 0)
	  exist = true;
      }
    return exist;
  }

  /**
   * Adds one requisite line after several checks: the name is not already present, IF entries have
   * a condition, both names pass validation, and storedReqs allows it. It appends to
   * selectedVector, records the entry in storedReqs, then refreshes the REQ logic list.
   */
  void addReqGroup(String  req, boolean previousList)	// add the requisite prefixed by either PRE, REQ
  						// SUP, NPRE, DEL, or IF, and optionally by IF
  {
   lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:addReqGroup:Entry");

    StringTokenizer parseReq = new StringTokenizer(req);
    String prefix = parseReq.nextToken();
    String origName = parseReq.nextToken();
    if(isReqExist(origName))
      {
	new MBMsgBox("Error", new StringBuffer().append("The requisite you are trying to add already exists in the REQ list: ").append(req).toString());
	return;
      }
    String name = null;
    String condName = null;

    // Previous-logic IF lines carry their condition after '.', while new IF entries take the
    // condition from the condition field, upper-cased. An empty condition is rejected.
    if(previousList & prefix.equals("IF")) {
	name = origName.substring(0,origName.indexOf(".")).trim();
	condName = origName.substring(origName.indexOf(".") + 1,origName.length()).trim();
    } else {
      name = origName;
      if(prefix.equals("IF"))
      {
        condName = tfIfReq.getText().trim().toUpperCase();
        if(condName.length() <= 0)
        {
    	     new MBMsgBox("Error", "You must enter something for the condition.");
    	     return;
        }
      }

    }

    if(!validateReqEntered(name))
      {
	new MBMsgBox("Error", "The first character must be an alpha character\nand it must be 7 characters.");
	return;
      }

    // A known name blocks any non-IF entry. An IF entry is also blocked when the stored value is a
    // non-IF prefix rather than a Vector, or when the Vector already holds this condition. For
    // example, with UA12345 stored as "PRE", adding "IF UA12345" beeps.
    if(storedReqs.get(name) != null & !prefix.equals("IF"))
      {
	Toolkit.getDefaultToolkit().beep();
	return;
      }
    else
      {
	if(storedReqs.get(name) != null)
	  {
	    //The requisite exists in the already input list.
	    if(storedReqs.get(name).getClass().getName().indexOf("Vector") == -1 ||
					     ((Vector)storedReqs.get(name)).contains(condName) == true)
	      {
		Toolkit.getDefaultToolkit().beep();
		return;
	      }
	  }
      }

    if(prefix.equals("IF"))
      {
	// The condition name must meet the same 7-character, letter-first rule as the requisite.
	if(validateReqEntered(condName))
	  {
	    selectedVector.addElement(new StringBuffer().append(prefix).append(" ").append(name).append(".").append(condName)
					  .toString());
	    Vector temp = (Vector)storedReqs.get(name);
	    if(temp == null) temp = new Vector();
	    temp.addElement(condName);
	    storedReqs.put(name,temp);
	  }
	else
	  {
	    new MBMsgBox("Error", "The first character must be an alpha character\nand it must be 7 characters.");
	  }
      }
    else
      {
	selectedVector.addElement(new StringBuffer().append(prefix).append(" ").append(name).toString());
	// Non-IF entries store their type word, which later blocks any other entry with the same name.
	storedReqs.put(name,prefix);
      }
    this.refreshReqLogic();	// update the requisite list
  }


  /**
   * Returns a grouping that keeps the original order within each group and follows the reqTypes
   * order, matched by line prefix. For example, ["IF A.B", "PRE C", "REQ D"] becomes ["PRE C",
   * "REQ D", "IF A.B"]. Lines matching no type are left out.
   */
  Vector sortLogicList(Vector rawList)
  {
   lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:sortLogicList:Entry");

   Vector sortedList = new Vector();
   String line = null;
   int listSize = rawList.size();
   int typeSize = reqTypes.length;
   int i=0,j=0;
   for(i=0; i< typeSize; i++)
     {
       for(j=0; j < listSize; j++)
	 {
	   line = rawList.elementAt(j).toString();
	   if(line.startsWith(reqTypes[i].trim()))
	     sortedList.addElement(rawList.elementAt(j));
	 }
     }
   return sortedList;
  }

  /**
   * Writes each line trimmed on its own line, replacing any existing file at target. IO failures
   * are logged rather than thrown.
   */
  public boolean createLogicFile(Vector reqList, String target)	// create the logic file from the requisite Lists
  {
    lep.LogSecondaryInfo("Debug", "AparPkgLogicDisplayAndBuildPage:createLogicFile:Entry");

    int listSize = reqList.size();
    File logicFile = new File(target);

    // An existing file is only reported on standard output before it is overwritten.
    if (logicFile.exists())
    System.out.println("overwrite the current file"+target);

    try {
      BufferedWriter tgt = new BufferedWriter(new FileWriter(target));

      // write each requisite line to the logic file
      for(int i=0; i<listSize; i++)
      {
	String line = reqList.elementAt(i).toString().trim();

	tgt.write(line,0,line.length());
        tgt.newLine();
      }
      tgt.close();
    }
    catch( IOException e )
    {
      lep.LogException(e.getMessage(), e);

    }
    return true;
  }

  // variable declaration section

  private JPanel panel1;
  private JLabel label1;
	JButton bAdd;
	JButton bDelete;
	private JLabel label7;
	private JLabel label4;
    	private JButton bComment;
	private JLabel label8;
		JTextField tfIfReq;
		JTextField tfAddReq;
	JComboBox reqChoices;
	JLabel lblCondition;
	private JLabel lblPreLogic;
    private JButton bRefresh;
	private JPanel panel4;
	private JLabel lblLastBuild;
	private JLabel lblPrefix;
			private JLabel lblDate;
			private JLabel lblTime;
	private JTextField tfLastBuiltPrefix;
		private JTextField tfLastBuiltDate;
		private JTextField tfLastBuiltTime;
		private JLabel label9;
		private JTextField tfRelease;
		private JTextField tfDefect;
		private JLabel label2;
	private JCheckBox cbRebuild;
      private JCheckBox cbAddElementDeletes;
      JButton bSubmit;
		JButton bHelp;
    JMenuItem miEditComments;
    JMenuItem miGetComments;
    JMenu mViewHold;
    JMenuItem miViewAparHold;
    JMenuItem miViewPartHold;
    JMenuItem miViewVersionHold;
    JMenuItem miViewText;
    JMenuItem miViewTestComments;
    JMenuItem miViewBuildLog;

   	private FileDialog openFileDialog1;
   	private JLabel shipToLabel = new JLabel("Send built ++APARs to node.userid :");
   	private JTextField tfShipTo = new JTextField(20);
   	private String logicType = null;
   	/**
   	 * Set true when the clear report's logic type is "APAR".
   	 */
   	private boolean aparLabel = false;

    /**
     * Service client taken from setup_ during initialisation; used for the APAR name, closing text
     * and test comment lookups.
     */
    MBServiceClient     msc = null;
    AparHoldDataDialog aparHold = null;
    private Vector selectedHold = new Vector();
    private Vector holdVec = new Vector();
    /**
     * Last-build prefix from the clear report; Rebuild removes the SUP entry that has this name.
     */
    private String lastPrefix = null;
    /**
     * Closing text fetched during initialisation; it is passed to the PDT definition step on
     * submit.
     */
    AparClosingText closingText = null;
    MBViewClosingTextDialog viewClosingText = null;
    DefaultTableModel buildModel = new DefaultTableModel();
    JTable buildTable = new JTable(buildModel);
    Vector columnHeadings = new Vector();

  //  Define the various GUI list objects and their underlying list models

	DefaultListModel   lModelShipPTF	= new DefaultListModel();
	DefaultListModel   lModelUnshipPTF  = new DefaultListModel();
	DefaultListModel   lModelUnPTF      = new DefaultListModel();
    DefaultListModel   lModelReqLogic   = new DefaultListModel();
    DefaultListModel   lModelPreLogic   = new DefaultListModel();

	JList	lShipPTF		= new JList(lModelShipPTF);
	JList	lUnshipPTF      = new JList(lModelUnshipPTF);
	JList	lUnPTF      	= new JList(lModelUnPTF);
    JList	lReqLogic      	= new JList(lModelReqLogic);
    JList	lPreLogic      	= new JList(lModelPreLogic);

    /**
     * Hold data from the initialisation; it feeds the three hold menu items and AparBuild.
     */
    HoldInfoWrapper holdWrapper = null;
       /**
        * User-supplied usermod APAR name, saved before the service client's name replaces it and
        * restored on submit.
        */
       String userModAparName = null;

}	// end of AparPkgLogicDisplayAndBuildPage class.
