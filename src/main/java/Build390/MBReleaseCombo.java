/*
 * Shows the releases that the current mainframe defines for the current library and keeps the
 * build's release equal to the one selected. Filling the combo keeps the previous selection where
 * it can, falls back to the first release, and then pushes the selection to the build. A list
 * listener does the same push whenever the user picks an entry. The refresh button first runs a
 * synchronous connection check against the library and then runs the inherited cancelable action
 * with the release and driver list process, and postAction refills the list and fires a selection
 * event once that action is done.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.MVSReleaseAndDriversList;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.CheckConnectionToLibrary;
import Build390.UserInterface.Graphic.Widgets.CancelableProcessAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
  *   Refreshable combo box listing the releases of the current
  *   library and mainframe.
  */
public class MBReleaseCombo extends MBRefreshableCombo {
  private final MBBuild build;
  private final MBInternalFrame pFrame;
  private final MBReleaseCombo releaseCombo;
  private final boolean managepage;

  /**
    *   Process used to refresh the release list.
    */
  private MVSReleaseAndDriversList releaseDriverListProcess = null;

  MBReleaseCombo(MBBuild buildin, MBInternalFrame pFramein,
                 boolean managepagea, LogEventProcessor lep) throws LibraryError {
    super(pFramein, lep);
    build = buildin;
    pFrame = pFramein;
    releaseCombo = this;
    managepage = managepagea;
    init(buildin, pFramein);
  }

  public MBReleaseCombo(final MBBuild buildin, final MBInternalFrame pFramein, final LogEventProcessor lep) throws LibraryError {
    super(pFramein, lep);
    build = buildin;
    pFrame = pFramein;
    releaseCombo = this;
    managepage = false;
    init(buildin, pFramein);
  }

  /**
   * The list process must exist before the refresh action is built from it, and fillComboBox needs
   * the build's setup to be ready.
   */
  private void init(MBBuild buildin, MBInternalFrame pFramein) throws LibraryError {
    setComboEditable(true);
    releaseDriverListProcess = new MVSReleaseAndDriversList(build, lep, pFrame.getStatus());
    fillComboBox();

    ReleaseListRefreshAction refreshListAction = new ReleaseListRefreshAction(this, releaseDriverListProcess, pFramein);
    addButtonActionListener(refreshListAction);
    addListActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            try {
              build.set_release(
                  elementSelected());
            } catch (LibraryError le) {
              lep.LogException(le);
            }
          }
        });
    // Unlike the call in fillComboBox, this one is not caught, so a LibraryError here propagates
    // out of the constructor.
    build.set_release(elementSelected());
  
    setVisible(true);
  }

  /**
   * The selection is read before the data is cleared so it can be restored after the reload. If
   * the mainframe has no release set for this library, the combo stays empty, but the build's
   * release is still set from whatever elementSelected returns.
   */
  private void fillComboBox() {
    String releaseToSelect = elementSelected();

    setData(new Vector());

    final MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
    final MBMainframeInfo mainInfo = build.getSetup().getCurrentMainframeInfo();
    final Vector releases = new Vector();

    final Set allReleases = mainInfo.getReleaseSet(libInfo);
    if (allReleases != null) {
      for (Iterator releaseIterator = allReleases.iterator(); releaseIterator.hasNext();) {
        final ReleaseInformation oneRelease = (ReleaseInformation) releaseIterator.next();
        releases.add(oneRelease.getCmvcName());
      }

      setData(releases);

      // With no previous selection, the first release is chosen; for example, ["R1","R2"] selects
      // "R1".
      if (releaseToSelect == null & !releases.isEmpty()) {
          releaseToSelect = (String) releases.firstElement();
      }

      if (releaseToSelect != null) {
        selectItem(releaseToSelect);
      }
    }

    try {
      build.set_release(
          elementSelected());
    } catch (LibraryError le) {
      lep.LogException(le);
    }
  }

  /**
   * Names that are not in the list are ignored, so the current selection stays unchanged.
   */
  public void select(String stext) {
    if (this.contains(stext)) {
      this.selectItem(stext);
    }
  }

  /**
   * The new setup is stored before the reload, so the library and mainframe are read from it.
   */
  public void refresh(MBSetup setup) {
    build.setSetup(setup);
    fillComboBox();
  }

  /**
   * The release is looked up by the selected CMVC name in the same library and mainframe that
   * filled the list.
   */
  public ReleaseInformation getSelectedRelease() {
    final MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
    final MBMainframeInfo mainInfo = build.getSetup().getCurrentMainframeInfo();
    return mainInfo.getReleaseByCMVCName(elementSelected(), libInfo);
  }

  static class ReleaseListRefreshAction extends CancelableProcessAction {
    private final MBReleaseCombo combo;

    ReleaseListRefreshAction(MBReleaseCombo combo, MVSReleaseAndDriversList refreshProcess, MBAnimationStatusWindow temp) {
      super("Refresh", refreshProcess, temp);
      this.combo = combo;
    }

    /**
     * Runs the connection check to completion before the inherited action. If the check throws an
     * MBBuildException, the inherited action never runs and the exception is only logged.
     */
    public void doAction(ActionEvent e) {
      try {
        combo.pFrame.getStatus().updateStatus(
            new StringBuffer().append("Checking connection to library ")
                .append(combo.build.getSetup().getCurrentLibraryInfo().getLibraryAddressFullFormat()).toString(), false);
        final ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(combo.lep, combo.pFrame.getStatus());
        final CheckConnectionToLibrary connCheck = new CheckConnectionToLibrary(
            combo.build.getSetup().getCurrentLibraryInfo(),
            wrapper);
        wrapper.setStep(connCheck);
        wrapper.externalRun();
        super.doAction(e);
      } catch (MBBuildException mbe) {
        combo.lep.LogException(mbe);
      }
    }

    /**
     * Refills the list and fires an event so that listeners see the selection after the reload.
     */
    public void postAction() {
      combo.fillComboBox();
      combo.forceEvent();
      combo.pFrame.getStatus().updateStatus("Refresh complete.", false);
    }
  }
}
