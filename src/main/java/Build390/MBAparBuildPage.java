/*
 * Collects a defect and a release for an APAR build in an internal frame, then prepares an
 * MBABuild and passes it on to the next page. Typing a defect enables List. List runs a single
 * ListReleaseIncludingTracksForADefect step and shows the releases found in an MBListBox. Choosing
 * one fills the read-only release field and enables Build. Build copies the defect, release,
 * usermod and restriction settings into the MBABuild, runs CheckApar, then disposes this frame and
 * opens AparPkgLogicDisplayAndBuildPage with the same build object. Dispose saves host, family,
 * release and defect through putGeneric, and RestoreDefaults reads them back only when they match
 * the current setup.
 */
package Build390;

import Build390.Process.CheckApar;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.ListReleaseIncludingTracksForADefect;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Implements MBStop so that stop() can be called from another thread to halt any socket or FTP
 * transfer held in mySock or ftpObj.
 */
public class MBAparBuildPage extends MBInternalFrame implements  MBStop  {
  private final static String ERRORLINE = "*ERROR*";
  private String className = new String ("MBAparBuildPage");
  /**
   * Setup taken from the MBABuild created in the constructor; bReleaseList_Action reads the
   * current library from it.
   */
  private MBSetup setup_ = null;
  private String release = null;
  private String defect = null;
  private String hlq = null;
  private String rel = null;
  private String family = null;
  private String famadr = null;
  private String devFamily = null;
  /**
   * Copy of the build id. setBuildArgs uses it as the subdirectory that receives the moved defect
   * file.
   */
  private String aparBuildId = null;
  private MBLibrary lib = null;
  private MBFtp ftpObj = null;
  private MBSocket mySock = null;
  private boolean stopped = false;
  private MBABuild bld = null;
  private String defsfile = new String(MBGlobals.Build390_path +
                                       "misc" + File.separator + "apardefs.ser");
  /**
   * Guards dispose so that its save-and-clear work runs at most once. A second call would
   * otherwise dereference the fields the first call set to null.
   */
  private boolean disposeRun = false;
  private String basepath_ = new String();
  private JLabel Label61 = new JLabel("Restrictions");
  private JComboBox comboComponentChoice = new JComboBox();
  private JComboBox comboPathChoice = new JComboBox();
  private JCheckBox cbComponents = new JCheckBox("Components to be ");
  /**
   * Component and path lists returned by the View List dialogs. They stay null until a dialog has
   * been used, and setBuildArgs passes them to the build only if the matching checkbox is ticked.
   */
  private Vector tempComps = null;
  private Vector tempDirs = null;
  private JCheckBox cbUsermod = new JCheckBox("Build  Usermod ", false);
  private JTextField Usermodtextfield = new JTextField();
  private JLabel LBuildaUnimod = new JLabel("Options");
  private JLabel LBuildaUsermodName = new JLabel("  Usermod Name");
  private JCheckBox cbPaths = new JCheckBox("Paths to be ");
  private JButton btComponentsEdit = new JButton("View List");
  private JButton btPathsEdit = new JButton("View List");


  /**
   * Keys for the values that dispose saves with putGeneric and RestoreDefaults reads with
   * getGeneric. The family-address value is stored as library address, "@", then CMVC port string.
   */
  private static final String APARRELEASE_CONSTANT = "APARRELEASE_SETTING";
  private static final String APARDEFECT_CONSTANT = "APARDEFECT_SETTING";
  private static final String APARHOST_CONSTANT = "APARHOST_SETTING";
  private static final String APARFAMILY_CONSTANT = "APARFAMILY_SETTING";
  private static final String APARFAMADDR_CONSTANT = "ARAPFAMADDR_SETTING";
  /**
   * Entries of both restriction combos. setBuildArgs sets the exclude flag to true only when the
   * selected entry equals EXCLUDECONSTANT, so "included" gives false.
   */
  private static final String EXCLUDECONSTANT = "excluded";
  private static final String INCLUDECONSTANT = "included";
  // Buttons
  private JButton bBuild = null;
  private JButton bHelp = null;
  private MBInsetPanel panel2 = null;
  private JButton bReleaseList = null;
  private JLabel label2 = null;
  private JLabel label1 = null;
  private JTextField tfDefect = null;
  private JTextField tfRelease = null;

  public MBAparBuildPage() throws MBBuildException {
    super("APAR Build", true, null);

    lep.LogSecondaryInfo("Debug","MBAparBuildPage:Entry");

    // EXCLUDECONSTANT is added first, so each combo starts with "excluded" selected.
    comboComponentChoice.addItem(EXCLUDECONSTANT);
    comboPathChoice.addItem(EXCLUDECONSTANT);
    comboComponentChoice.addItem(INCLUDECONSTANT);
    comboPathChoice.addItem(INCLUDECONSTANT);
		try {
      // If MBABuild cannot be created, the error is printed and rethrown as a GeneralError, and
      // the page is never built.
      bld = new MBABuild(lep);
		}
		catch (MBBuildException e) {
      e.printStackTrace(System.out);
			throw new GeneralError("Error in creating MBABuild object, " + e.getMessage());
		}
		setup_ = bld.getSetup();
    aparBuildId = new String(bld.get_buildid());


    setForeground(MBGuiConstants.ColorRegularText);
    setBackground(MBGuiConstants.ColorGeneralBackground);

    // Build Apar
    bBuild = new JButton("Build APAR");
    bBuild.setForeground(MBGuiConstants.ColorActionButton);
    // Build stays disabled until a release is chosen from the list or RestoreDefaults finds both a
    // saved defect and a saved release.
    bBuild.setEnabled(false);

    // Help
    bHelp = new JButton("Help");
    bHelp.setForeground(MBGuiConstants.ColorHelpButton);

    // Center
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    // A single constraints object is reused for every component. This works because
    // GridBagLayout.setConstraints stores a copy, so later changes to c do not move components
    // already placed.
    c.gridx = 1;
    c.gridy = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    panel2 = new MBInsetPanel(gridBag, 8,8,8,8);
    panel2.setBackground(MBGuiConstants.ColorGeneralBackground);
    getContentPane().add("Center",panel2);

    // Release list
    bReleaseList = new JButton("List");
    bReleaseList.setSize(MBGuiConstants.DimensionButton);
    // The List button sits in column 3 of the release row (row 2), beside the release field added
    // below.
    c.gridy = 2;
    c.gridx = 3;
    gridBag.setConstraints(bReleaseList,c);
    panel2.add(bReleaseList);
    bReleaseList.setEnabled(false);

    // Release
    label2 = new JLabel("Release:");
    // The insets, and the HORIZONTAL fill set a few lines below, stay in c. Every component placed
    // after them inherits them.
    c.insets = new Insets(0, 0, 0, 0);
    c.gridx = 1;
    gridBag.setConstraints(label2, c);
    panel2.add(label2);
    // Defect
    label1 = new JLabel("Defect:");
    c.gridy = 1;
    gridBag.setConstraints(label1, c);
    panel2.add(label1);
    // Defect String
    tfDefect = new JTextField();
    tfDefect.setBackground(MBGuiConstants.ColorFieldBackground);
    c.gridx = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridBag.setConstraints(tfDefect,c);
    panel2.add(tfDefect);
    // Release string
    tfRelease = new JTextField();
    tfRelease.setBackground(MBGuiConstants.ColorFieldBackground);
    c.gridy = 2;
    gridBag.setConstraints(tfRelease,c);
    panel2.add(tfRelease);
    c.gridx = 1;
    c.gridy = 3;
    gridBag.setConstraints(LBuildaUnimod,c);
    panel2.add(LBuildaUnimod);
    //cbUsermod
    c.gridx = 1;
    c.gridy = 4;
    gridBag.setConstraints(cbUsermod,c);
    panel2.add(cbUsermod);
    //TextFields
    c.gridx = 2;
    c.gridy = 4;
    gridBag.setConstraints(Usermodtextfield,c);
    panel2.add(Usermodtextfield);
    //Label Usermodname
    c.gridx = 3;
    c.gridy = 4;
    gridBag.setConstraints(LBuildaUsermodName,c);
    panel2.add(LBuildaUsermodName);
    //Label Restrictions
    c.gridx = 1;
    c.gridy = 6;
    gridBag.setConstraints(Label61, c);
    panel2.add(Label61);
    //cbComponents
    c.gridx = 1;
    c.gridy = 7;
    c.gridwidth = 1;
    gridBag.setConstraints(cbComponents,c);
    panel2.add(cbComponents);
    //comboComponentChoice
    c.gridx = 2;
    c.gridy = 7;
    c.gridwidth = 1;
    gridBag.setConstraints(comboComponentChoice,c);
    panel2.add(comboComponentChoice);
    //btComponentsEdit
    c.gridx = 3;
    c.gridy = 7;
    c.gridwidth = 1;
    gridBag.setConstraints(btComponentsEdit,c);
    panel2.add(btComponentsEdit);
    btComponentsEdit.setEnabled(false);
    //cbPaths
    c.gridx = 1;
    c.gridy = 8;
    c.gridwidth = 1;
    gridBag.setConstraints(cbPaths,c);
    panel2.add(cbPaths);
    //comboPathChoice
    c.gridx = 2;
    c.gridy = 8;
    c.gridwidth = 1;
    gridBag.setConstraints(comboPathChoice,c);
    panel2.add(comboPathChoice);
    //btPathsEdit
    c.gridx = 3;
    c.gridy = 8;
    c.gridwidth = 1;
    gridBag.setConstraints(btPathsEdit,c);
    panel2.add(btPathsEdit);
    btPathsEdit.setEnabled(false);

    Label61.setForeground(MBGuiConstants.ColorGroupHeading);
    LBuildaUnimod.setForeground(MBGuiConstants.ColorGroupHeading);
    // The release can only come from the list selection or from the restored defaults, never from
    // typing.
    tfRelease.setEditable(false); //release field is read-only

    // Create panel of action buttons. Build and Help.
    Vector actionButtons = new Vector();
    actionButtons.addElement(bBuild);
    addButtonPanel(bHelp,actionButtons);

    // make sure the APAR build directory exists
    String filePath = new String(
       new StringBuffer(MBGlobals.Build390_path).append(MBConstants.APARBUILDDIRECTORY)
          .toString());
    File dir = new File(filePath);
    // mkdir creates only the final directory level. The defect file move in setBuildArgs targets a
    // path under this directory.
    if ( !dir.isDirectory() ) {
      dir.mkdir();
    }

    // Help
    bHelp.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Opens the APAR build chapter of the help.
          MBUtilities.ShowHelp("HDRSERVICE", "chapter8_apar_builds");
         }
      });

     cbComponents.addItemListener(
      new ItemListener(){
          // Ticking the components checkbox enables its View List button and unticking disables
          // it. The state change is applied on a new thread.
          public void itemStateChanged(final ItemEvent ie){
            new Thread(new Runnable(){
              public void run(){
                switch(ie.getStateChange()){
                  case ItemEvent.SELECTED:
                    btComponentsEdit.setEnabled(true);
                    break;
                  case ItemEvent.DESELECTED:
                    btComponentsEdit.setEnabled(false);
                    break;
                  default:
                    break;
                }
              }
            }).start();
          }
       }
     );

     cbPaths.addItemListener(
      new ItemListener(){
          // Same enable and disable rule as the components checkbox, applied to the paths View
          // List button.
          public void itemStateChanged(final ItemEvent ie){
            new Thread(new Runnable(){
              public void run(){
                switch(ie.getStateChange()){
                  case ItemEvent.SELECTED:
                    btPathsEdit.setEnabled(true);
                    break;
                  case ItemEvent.DESELECTED:
                    btPathsEdit.setEnabled(false);
                    break;
                  default:
                    break;
                }
              }
            }).start();
          }
       }
      );
    Usermodtextfield.addKeyListener(new keyAdapter(this.getStatus()));

    btComponentsEdit.addActionListener(
                                       new ActionListener(){
                                         public void actionPerformed(ActionEvent e){
                                           new Thread(new Runnable(){
                                                                public void run(){
                                                                  // Whatever the dialog returns replaces tempComps,
                                                                  // including null. setBuildArgs later sends that
                                                                  // value to the build if the components checkbox is
                                                                  // ticked.
                                                                  MultipleTextEntryDialog compEdit = new MultipleTextEntryDialog(
                                                                                                                                 "Directories to restrict by:",tempComps,thisFrame, 0, false);
                                                                  tempComps = compEdit.getEntries();
                                                                }
                                                              }).start();
                                         }
                                       }
                                     );
    btPathsEdit.addActionListener(
                                  new ActionListener(){
                                    public void actionPerformed(ActionEvent e){
                                      new Thread(new Runnable(){
                                                           public void run(){
                                                             MultipleTextEntryDialog pathEdit = new MultipleTextEntryDialog(
                                                                                                                            "Directories to restrict by:",tempDirs,thisFrame, 0, false);
                                                             // After the dialog closes, every path without a
                                                             // trailing slash gets one appended in place. For
                                                             // example, "src/lib" becomes "src/lib/", while
                                                             // "src/" is left as it is.
                                                             tempDirs = pathEdit.getEntries();
                                                             if(tempDirs != null) {
                                                               for (int dirIndex = 0; dirIndex < tempDirs.size(); dirIndex++) {
                                                                 String oneDir = (String)tempDirs.elementAt(dirIndex);
                                                                 if (!oneDir.endsWith("/")) {
                                                                   oneDir = oneDir + "/";
                                                                   tempDirs.setElementAt(oneDir, dirIndex);
                                                                 }
                                                               }
                                                             }
                                                           }
                                                         }).start();
                                    }
                                  }
                                );

    // use the saved values if they match the current setup.
    RestoreDefaults();

    //--> Register the event listeners

    // Register the event Action Listener
        SymAction lSymAction = new SymAction(this, thisFrame);
        // One SymAction handles both List and Build, telling them apart by the event source.
        bReleaseList.addActionListener(lSymAction);
        bBuild.addActionListener(lSymAction);

    // Register the event Caret Listener
        SymText lSymText = new SymText();
        // The caret listener is registered only after RestoreDefaults. Filling tfDefect from the
        // saved values therefore cannot reach tfDefect_TextValueChanged, which would blank the
        // restored release and disable Build.
        tfDefect.addCaretListener(lSymText);

    setVisible(true);

  }

  /**
   * Besides closing the frame, dispose saves the current setup and entries so that a later page
   * can restore them. It does not clear bld, which bBuild_Action still uses after calling dispose.
   */
  public void dispose() {
    lep.LogSecondaryInfo("Debug","MBAparBuildPage:dispose:Entry");
    // Used to shut down when closing the window
    // only run once
    if (!disposeRun) {
      disposeRun = true;
      // save the settings if a defect was entered.
      if (tfDefect.getText() != null && tfDefect.getText().length() > 0) {
        MBSetup st = bld.getSetup();
        if (st.getCurrentMainframeInfo().getMainframeAddress() != null) {
          putGeneric(APARHOST_CONSTANT,st.getCurrentMainframeInfo().getMainframeAddress());
        }
        if (st.getCurrentLibraryInfo().getLibraryName() != null) {
          putGeneric(APARFAMILY_CONSTANT,st.getCurrentLibraryInfo().getLibraryName());
        }
        if (st.getCurrentLibraryInfo().getLibraryAddress() != null) {
          // Stored in the same address@port form that RestoreDefaults rebuilds from the live setup
          // when it compares.
          putGeneric(APARFAMADDR_CONSTANT,st.getCurrentLibraryInfo().getLibraryAddress() + "@" +
                     st.getCurrentLibraryInfo().getLibraryCMVCPortAsString());
        }
        if (tfRelease.getText() != null) {
          putGeneric(APARRELEASE_CONSTANT,tfRelease.getText());
        }
        putGeneric(APARDEFECT_CONSTANT,tfDefect.getText());
      }
      // set all to null
      className = null;
      setup_ = null;
      release = null;
      defect = null;
      hlq = null;
      rel = null;
      family = null;
      famadr = null;
      devFamily = null;
      aparBuildId = null;
      lib = null;
      ftpObj = null;
      mySock = null;
      // Buttons
      bBuild = null;
      bHelp = null;
      panel2 = null;
      bReleaseList = null;
      label2 = null;
      label1 = null;
      tfDefect = null;
      tfRelease = null;
      super.dispose();
    }
  }


  // ACTION HANDLERS -------------------------------------------------------

    //--> Action listener

    // -- SYMACTION
    static class SymAction extends MBCancelableActionListener {
      private final MBAparBuildPage page;
      SymAction(MBAparBuildPage page, MBAnimationStatusWindow temp){
        super(temp);
        this.page = page;
      }

        /**
         * Errors from the build action are logged rather than thrown, so the listener itself never
         * fails on them.
         */
        public void doAction(ActionEvent event) {
            Object object = event.getSource();
            if (object == page.bReleaseList) {
              page.bReleaseList_Action(event);
            } else if (object == page.bBuild) {
                try {
                  page.bBuild_Action(event);
                } catch (MBBuildException e){
                  page.lep.LogException(e);
                }
            }
        }
    }

    /**
     * Looks up which releases contain tracks for the entered defect and lets the user pick one. An
     * empty defect shows an error and disables List until the defect field changes again.
     */
    void bReleaseList_Action(ActionEvent event) {
      lep.LogSecondaryInfo("Debug","MBAparBuildPage:bReleaseList_Action:Entry");
      // List the releases containing the entered defect.
      defect = new String(tfDefect.getText());
      if (defect.length() < 1) {
        new MBMsgBox("Error", "Enter the defect name first and try again");
        bReleaseList.setEnabled(false);
      }
      else {
        lib = setup_.GetLibrary(lep);
        family = new String(setup_.getCurrentLibraryInfo().getLibraryName());
        famadr = new String(setup_.getCurrentLibraryInfo().getLibraryAddress());
        // Composed as family@address@port, for example "fam@host@1234".
        devFamily = new String(family + "@" + famadr + "@" + setup_.getCurrentLibraryInfo().getLibraryCMVCPortAsString());

        // Do a request on the defect lib to list all releases which contain the specified
        // defect's tracks. We do this in a single step process
        tfRelease.setText(" ");
        getStatus().clearStatus();
        getStatus().updateStatus("Requesting list of releases", false);
        bBuild.setEnabled(false);

        ProcessWrapperForSingleStep processWrapper = new ProcessWrapperForSingleStep(lep,getStatus());
        ListReleaseIncludingTracksForADefect listGetter = new ListReleaseIncludingTracksForADefect(setup_.getCurrentLibraryInfo(), defect,processWrapper);
        processWrapper.setStep(listGetter);
        // run() is called directly, and the releases are read as soon as it returns. If the step
        // finds none (null), no list box is shown and Build stays disabled.
        processWrapper.run();
        if (listGetter.getReleasesFound() != null) {
          Vector releases = new Vector(listGetter.getReleasesFound());

          getStatus().clearStatus();
          // Display the list of release in a list box, if the user
          // selects a release enable the build button
          MBListBox lb = new MBListBox("Build/390 - Defect Release List",
                                       releases, false, thisFrame,lep);
          // A local variable shadows the release field here. Only a non-empty selection fills the
          // text box and enables Build and the usermod controls, so cancelling leaves Build
          // disabled.
          String release = lb.getElementSelected();
          if ((release != null) && (release.length() > 0)) {
            tfRelease.setText(release);  //add text to box and enable
            cbUsermod.setEnabled(true);
            Usermodtextfield.setEnabled(true);
            bBuild.setEnabled(true);
          }
        }
      }
    }


    /**
     * Does nothing unless setBuildArgs accepts the input. Otherwise it applies the usermod
     * options, checks the APAR, and hands bld to the next page.
     */
    void bBuild_Action(ActionEvent event) throws MBBuildException {
      lep.LogSecondaryInfo("Debug","MBAparBuildPage:bBuild_Action:Entry");
        // Build button. Sets input args and builds.
        //            Args = release & defect
      if (setBuildArgs()) {
        lep.LogSecondaryInfo(bld.toString(),"MBAparBuildPage:bBuild_Action:");

        // check usermod checkbox
        if ( cbUsermod.isSelected() ) {
          // Ticking the box only ever turns usermod output on. Nothing in this method turns it
          // off.
          bld.setOutputUsermod(true);
        }
        // The name is set only when the trimmed text is non-empty and usermod output is on. For
        // example, "  UM01 " becomes "UM01"; blank text leaves the name unset.
        if ((Usermodtextfield.getText().trim().length() > 0)
            & bld.getOutputUsermod() ) {
          bld.setAparName(Usermodtextfield.getText().trim());
        }

        try{
        CheckApar checkAparStatus = new CheckApar(bld,lep,status);
        checkAparStatus.externalRun();
        // Reached only if CheckApar completes without an exception. On failure the page stays open
        // with Build and List still disabled by setBuildArgs, until a caret change in the defect
        // field re-enables List.
        this.dispose();
        new AparPkgLogicDisplayAndBuildPage(this.bld);
        // After the handoff this page no longer refers to the build object.
        bld = null;
        }catch(MBBuildException e){
          lep.LogException(e);
        }
      }
    }

    // -- SymText Caret Listener
    class SymText implements javax.swing.event.CaretListener {
      /**
       * Only caret events from the defect field are forwarded.
       */
      public void caretUpdate(javax.swing.event.CaretEvent event) {
        Object object = event.getSource();
        if (object == tfDefect) {
          tfDefect_TextValueChanged(event);
        }
      }
    }

    /**
     * Fires on any caret update in the defect field, including a click that only moves the caret.
     * A chosen release is therefore cleared, and Build disabled, as soon as the defect field is
     * touched. Example: with release "R1" shown, clicking in the defect text empties the release
     * and the user must press List again.
     */
    void tfDefect_TextValueChanged(javax.swing.event.CaretEvent event) {
      lep.LogSecondaryInfo("Debug","MBAparBuildPage:tfDefect_TextValueChanged:Entry");
      // if the release field still has text then clear it and reset the buttons.
      if (tfRelease.getText().length() > 0) {
        tfRelease.setText("");
        bReleaseList.setEnabled(true);
        bBuild.setEnabled(false);
      }
      // List is enabled whenever the defect has text and disabled when it is empty. It mirrors the
      // check in bReleaseList_Action.
      if (tfDefect.getText().length() > 0) {
        bReleaseList.setEnabled(true);
        getStatus().clearStatus();
      } else if (tfDefect.getText().length() == 0) {
        bReleaseList.setEnabled(false);
      }
    }

  /** The stop method may be called from within another thread, after which all other methods
      in this class may produce unpredictable results
      @exception MBBuildException
  */
  public void stop() throws MBBuildException {

    // Each handle is set to null after stopping, so a repeated stop() does not stop it twice.
    stopped = true;
    if (mySock != null) {
       mySock.stop();
       mySock = null;
    }
    if (ftpObj != null) {
      ftpObj.stop();
      ftpObj = null;
    }
  }

  /**
   * Copies the form into the build and returns true only when both defect and release are
   * non-empty. The defect is checked first, so with both empty only the defect message appears.
   */
  private boolean setBuildArgs() throws MBBuildException {
    boolean flag = false;

    release = new String(tfRelease.getText() );
    defect = new String( tfDefect.getText() );

    if (defect.length() < 1) {
      new MBMsgBox("Error", "You must enter the defect name first.");
    }
    else if (release.length() < 1) {
      new MBMsgBox("Error", "You need to enter the release name first.");
      bReleaseList.setEnabled(true);
    }
    else if (defect.length() > 0 & release.length() > 0)  {
      // Defect name given
      // Release name given - Build
      flag = true;
      // Both buttons are disabled once the arguments are accepted, so the same build cannot be
      // started twice from this page.
      bBuild.setEnabled(false);
      bReleaseList.setEnabled(false);
      bld.setDefect(defect);
      bld.set_release(release);
      // The defect and release are set before save, so the saved build carries them.
      bld.save();
      // move the defect file to the new build dir
      String filePath = new String(
                                   new StringBuffer(MBGlobals.Build390_path).append(MBConstants.APARBUILDDIRECTORY)
                                   .append(defect)
                                   .append(".defect").toString());
      String filePath2 = new String(
                                    new StringBuffer(MBGlobals.Build390_path).append(MBConstants.APARBUILDDIRECTORY)
                                    .toString());
      File aDefect = new File(filePath);
      if(aDefect.exists()){
        MBJavaFile  jf = new MBJavaFile(lep);
        jf.move(aDefect.getAbsolutePath(), filePath2 + aparBuildId + File.separator + defect +
                ".defect");
      }

      // An unticked checkbox clears the restriction even if a list was edited. A ticked one sends
      // tempComps as it stands, which may be null.
      if(cbComponents.isSelected()){
        bld.setComponents(tempComps);
      }else{
        bld.setComponents(null);
      }
      if(cbPaths.isSelected()){
        bld.setDirectories(tempDirs);
      }else{
        bld.setDirectories(null);
      }
      // The exclude flags are set from the combos whether or not the matching checkbox is ticked.
      bld.setExcludeDirectory(((String)comboPathChoice.getSelectedItem()).equals(EXCLUDECONSTANT));
      bld.setExcludeComponent(((String)comboComponentChoice.getSelectedItem()).equals(EXCLUDECONSTANT));
      File buildpath_ = new File(bld.getBuildPath());
      // basepath_ keeps the absolute form of the build path reported by bld.
      basepath_ = buildpath_.getAbsolutePath();
    }
    return flag;
  }
  /**
   * Loads the saved release and defect only when the saved host, family and family address all
   * equal the current setup. Missing keys default to empty strings, which makes the comparison
   * fail for any non-empty current value.
   */
  private void RestoreDefaults(){
    // get the saved defaults
    String host = new String("");
    String family = new String("");
    String famaddr = new String("");

    // get the local info
    MBSetup st = bld.getSetup();

    if(getGeneric(APARHOST_CONSTANT) != null){
      host = (String) getGeneric(APARHOST_CONSTANT);
    }
    if(getGeneric(APARFAMILY_CONSTANT) != null){
      family = (String) getGeneric(APARFAMILY_CONSTANT);
    }
    if(getGeneric(APARFAMADDR_CONSTANT) != null){
      famaddr = (String) getGeneric(APARFAMADDR_CONSTANT);
    }
    MBLibraryInfo libInfo = st.getCurrentLibraryInfo();

    // All three tests are evaluated. The family address is rebuilt as address@port to match the
    // form dispose stored, for example "host@1234".
    if (host.equals(st.getCurrentMainframeInfo().getMainframeAddress() ) &
        family.equals(libInfo.getLibraryName()) &
        famaddr.equals(libInfo.getLibraryAddress() + "@" +
         libInfo.getLibraryCMVCPortAsString())) {
      try {
        if (getGeneric(APARRELEASE_CONSTANT) != null) {
          String tmpStr = (String)getGeneric(APARRELEASE_CONSTANT);
          tfRelease.setText(tmpStr.trim());
        }
        if(getGeneric(APARDEFECT_CONSTANT) != null){
          String tmpStr = (String)getGeneric(APARDEFECT_CONSTANT);
          tfDefect.setText(tmpStr.trim());
          // list button
          bReleaseList.setEnabled(true);
        }
        // Build and the usermod controls are enabled only when both a defect and a release were
        // restored. With only a defect, List is enabled but Build stays disabled.
        if ((tfDefect.getText().length() > 0 & tfRelease.getText().length() > 0)) {
          // set the build button to true
          bBuild.setEnabled(true);
          cbUsermod.setEnabled(true);
          Usermodtextfield.setEnabled(true);
        }
        else {  // set the build button to false
                // disable usermod check boxes
          bBuild.setEnabled(false);
          cbUsermod.setEnabled(false);
          Usermodtextfield.setEnabled(false);
        }
      }
      catch (Exception e) {
      }
    }
  }
}
