/*
 * Defines a PTF to the PDT by building a DEFPTF command that lists the defining APAR, the other
 * APARs to ship and the superseded names, sending it to the host and reading back the PTFs the
 * host reports. For an AparInErrorInfo build, APARs already in the original PTF are left out and
 * the names of the former PTFs are added as supersedes. With setRepackage(true) the command is
 * built but not sent, and the build's PTF set stays as it was. Undo removes the definition with
 * RIPPTF; the step is undone before each rerun.
 */
package Build390.Process.Steps.Mainframe;

import Build390.Info.AparInErrorInfo;
import Build390.MBAnimationStatusWindow;
import Build390.MBBuildException;
import Build390.MBPBuild;
import Build390.MBPTFDefineReport;
import Build390.MBPTFInfo;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;
import Build390.aparInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This process step defines a PTF to the PDT using the DEFPTF command.
 */
public class DefinePTFToPDT extends MainframeCommunication {
  private MBPBuild build = null;

  private MBAnimationStatusWindow thisFrame = null;

  /**
   * When true, execute assembles the command but skips the host call and the PTF set update.
   */
  private boolean repackage = false;

  public DefinePTFToPDT(final MBPBuild tempBuild, final AbstractProcess tempProc) {
    super(tempBuild.getBuildPath() + "DefPTF" + "-" + tempBuild.getDefiningApar().getName(), "Define PTF To PDT", tempProc);
    setUndoBeforeRerun(true);
    build = tempBuild;
  }

  public void setRepackage(final boolean tempRepack) {
    repackage = tempRepack;
  }

  /**
   * Undo must use the RIPPTF driver to remove the names from the PDT that have been defined with the DEFPTF driver.
   *
   * @see Build390.Process.Steps.ProcessStep#undoProcess()
   */
  @Override
  public void undoProcess() throws MBBuildException {
    // Only the first PTF from the set's iterator is passed to RIPPTF; a null or empty set makes
    // undo do nothing.
    if ((build.getPtfSet() != null) && !build.getPtfSet().isEmpty()) {
      // call RIPPTF with only one ptf
      final MBPTFInfo onePTF = (MBPTFInfo) (build.getPtfSet().iterator().next());
      // fall back to the temporary name if no ptf name is set
      String ptfName = onePTF.getTempName();
      if (onePTF.getPTFName() != null) {
        ptfName = onePTF.getPTFName();
      }
      final PDTUpdate oneRipStep = new PDTUpdate(ptfName, onePTF.getBuildPath(), "RIPPTF", build.getSetup(), mainProcess);
      oneRipStep.execute();
    }
  }

  @Override
  public void execute() throws MBBuildException {
    String cmd = "DEFPTF FAMILY='" + build.getSetup().getCurrentLibraryInfo().getLibraryName() + "', FAMADR='"
    + build.getSetup().getCurrentLibraryInfo().getLibraryAddressMVSFormat() + "', CMVCREL='" +
    build.get_release() + "'";
    // Collects supersede names from the APARs upper-cased and without duplicates, keeping the
    // order in which they were first seen.
    Vector supVector = new Vector();
    aparInfo defingingApar = build.getDefiningApar();
    String apar = defingingApar.getName();
    if (defingingApar.getSupercedes() != null) {
      for (int supIndex = 0; supIndex < defingingApar.getSupercedes().size(); supIndex++) {
        final String supName = defingingApar.getSupercedes().elementAt(supIndex).toString().toUpperCase();
        if (!supVector.contains(supName)) {
          supVector.addElement(supName);
        }
      }
    }
    // The defining APAR is always APR1, and the loop below numbers the others from 2.
    cmd += ", APR1=" + apar;
    int aparNumber = 2;
    List aparsToPTF = getAparsToPTF(build);
    for (int i = 0; i < aparsToPTF.size(); i++) {
      final aparInfo aparVec = (aparInfo) aparsToPTF.get(i);
      if (!aparVec.equals(build.getDefiningApar())) {
        apar = aparVec.getName();
        if (aparVec.getSupercedes() != null) {
          for (int supIndex = 0; supIndex < aparVec.getSupercedes().size(); supIndex++) {
            final String supName = aparVec.getSupercedes().elementAt(supIndex).toString().toUpperCase();
            if (!supVector.contains(supName)) {
              supVector.addElement(supName);
            }
          }
        }
        // The counter grows only when an APAR is appended; for example, defining A1 with list [A1,
        // A2, A3] gives ", APR1=A1, APR2=A2, APR3=A3".
        cmd += ", APR" + aparNumber++ + "=" + apar;
      }
    }
    // Former PTF names go in after the APAR supersedes, with no upper-casing or duplicate check.
    addSupercedesForFailedPTFs(build, supVector);
    if (supVector.size() > 0) {
      for (int supIndex = 0; supIndex < supVector.size(); supIndex++) {
        // FSC numbers start at 1 in list order; supersedes x1 and x2 plus former PTF P9 give ",
        // FSC1=X1, FSC2=X2, FSC3=P9".
        cmd += ", FSC" + (supIndex + 1) + "=" + supVector.get(supIndex);
      }
    }
    if (!repackage) {
      createMainframeCall(cmd, "Defining PTF", build.getSetup());
      dontAllowHostCallCancel();
      runMainframeCall();
      // The report of the DEFPTF call is parsed from the call's print file, and the PTF set it
      // yields replaces the build's.
      final MBPTFDefineReport defineReportParser = new MBPTFDefineReport(build, getPrintFile().getAbsolutePath(), getLEP());

      build.setPtfSet(defineReportParser.getPtfSet());
    }
  }

  /**
   * For an AparInErrorInfo build, returns its selected APARs that are not among the original PTF's
   * APARs, in iteration order; for any other build, returns the selected APARs list as is.
   */
  private List getAparsToPTF(final MBPBuild build) {
    if (build instanceof AparInErrorInfo) {
      final AparInErrorInfo aparInError = (AparInErrorInfo) build;
      final List aparsToPTF = new ArrayList();
      for (final Iterator aparIterator = aparInError.getSelectedApars().iterator(); aparIterator.hasNext();) {
        final aparInfo apar = (aparInfo) aparIterator.next();
        if (!aparInError.getAparsOfOriginalPTF().contains(apar)) {
          aparsToPTF.add(apar);
        }
      }
      return aparsToPTF;
    }
    return build.getSelectedApars();
  }

  /**
   * For an AparInErrorInfo build, appends the name of each former PTF to the list; for any other
   * build, the list is left unchanged.
   */
  private void addSupercedesForFailedPTFs(final MBPBuild build, final List supercedeList) {
    if (build instanceof AparInErrorInfo) {
      final AparInErrorInfo aparInError = (AparInErrorInfo) build;
      for (final Iterator ptfInfoIterator = aparInError.getFormerPTFList().iterator(); ptfInfoIterator.hasNext();) {
        final MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
        supercedeList.add(oneInfo.getPTFName());
      }
    }
  }

}
