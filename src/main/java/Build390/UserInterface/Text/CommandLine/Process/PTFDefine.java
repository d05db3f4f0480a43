/*
 * Defines a PTF set from the command line by gathering indexed APAR arguments, optional supersede
 * values for each index, a bundling flag and an optional broken-APAR/fix pair, then passing them
 * to DefinePTF. setArgumentStructure registers these arguments before parsing fills them in.
 * runProcess turns them into an aparInfo set through createAparInfoSet and adds AE information
 * only when the broken-APAR pair is present. It then runs the define and, on success, prints a
 * banner telling the user how to run PTFBUILD with the returned build id.
 */
package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBStatus;
import Build390.Process.DefinePTF;
import Build390.UserInterface.Text.CommandLine.Arguments.Apar;
import Build390.UserInterface.Text.CommandLine.Arguments.AparBroken;
import Build390.UserInterface.Text.CommandLine.Arguments.AparFixForBrokenApar;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.MultipleAssociatedCommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFAparSupercedes;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFBundling;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;
import Build390.aparInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PTFDefine extends CommandLineProcess {

  public static final String PROCESSNAME = "PTFDEFINE";

  /**
   * Indexed APAR arguments; each index key links an APAR to the supersede argument with the same
   * index in supercedes.
   */
  private MultipleAssociatedCommandLineArgument aparNames =
    new MultipleAssociatedCommandLineArgument();

  //check if broke apar and break apar fix specified
  private AparBroken brokeApar = new AparBroken();
  /**
   * Both are grouped in one BooleanAnd option, and runProcess reads both values whenever brokeApar
   * is satisfied.
   */
  private AparFixForBrokenApar brokeAparFix = new AparFixForBrokenApar();

  //check if bundled ptf specified
  private PTFBundling bundle = new PTFBundling();

  /**
   * Keyed by the same index strings as aparNames, so SUPERCEDE1 belongs to APAR1.
   */
  private MultipleAssociatedCommandLineArgument supercedes =
    new MultipleAssociatedCommandLineArgument();

  public PTFDefine(LogEventProcessor tempLep, MBStatus tempStatus) {
    super(PROCESSNAME, tempLep, tempStatus);
  }

  public String getHelpDescription() {
    StringBuffer retString = new StringBuffer();
    retString.append(getProcessTypeHandled());
    retString.append(" command defines groups of PTFs (or PTF set).");
    return retString.toString();
  }

  public String getHelpExamples() {
    StringBuffer retString = new StringBuffer();
    retString.append("1.To peform define ptf on apars.\n");
    retString.append("  " + getProcessTypeHandled());
    retString.append(" APAR1=<apar name1> APAR2=<apar name2>\n\n");
    retString.append("2.To peform define ptf on apars.(and bundle it)");
    retString.append("\n");
    retString.append("  " + getProcessTypeHandled());
    retString.append(" APAR1=<apar name1> APAR2=<apar name2> BUNDLEDPTF=YES");
    retString.append("\n");
    retString.append("\nNote :\n");
    retString.append("(i)  BROKENAPAR and AEAPAR must BOTH be specified or neither,\n");
    retString.append("     and if they are specified\n");
    retString.append("     BUNDLEDPTF is automatically set to <YES>\n");
    retString.append("(ii) There can be one BROKENAPAR and one AEAPAR only\n");
    retString.append("(iii)SUPERCEDE can be a comma separated PTF names for\n");
    retString.append("     eg: APAR1=APAR01 SUPERCEDE1=PTF01,PTF02 \n");
    retString.append("     the above eg:shows APAR1 has SUPERCEDE PTFs PTF01,PTF02\n");
    retString.append("(iv) If BUNDLEDPTF=<YES/(NO)> is NOT specified ,BUNDLEDPTF\n");
    retString.append("     NO is the default\n");
    retString.append("(v)  For ODE BUNDLEDPTF=YES should be specified\n");
    retString.append("(vi) If BUNDLEDPTF=YES is specified and \n");
    retString.append("     the ptfdefine proccess detects that the reqs for the apars are NOT SATISFIED\n");
    retString.append("     the PTFDEFINE process would be halted with an error\n\n");
    retString.append("Output of PTFDEFINE : \n");
    retString.append("      The output of ptfdefine processs is multiple buildids");
    return retString.toString();
  }

  protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
    aparNames.addCommandLineArgument(new Apar());
    // The APAR list is the only required part; bundling, supersedes and the broken-APAR pair are
    // all optional.
    argumentStructure.setRequiredPart(aparNames);

    argumentStructure.addOption(bundle);

    supercedes.addCommandLineArgument(new PTFAparSupercedes());
    argumentStructure.addOption(supercedes);


    // Registering the pair as a single option is how the help text's rule of both or neither is
    // expressed.
    BooleanAnd AEAnd = new BooleanAnd();
    AEAnd.addBooleanInterface(brokeApar);
    AEAnd.addBooleanInterface(brokeAparFix);

    argumentStructure.addOption(AEAnd);
  }

  public void runProcess() throws MBBuildException {


    Set aparSet = createAparInfoSet();
    // The bundle flag's boolean value becomes the bundling setting for the whole define.
    DefinePTF ptfDefine = new DefinePTF(MBClient.setup, aparSet, bundle
      .getBooleanValue(), getLEP(), getStatusHandler());
    if (brokeApar.isSatisfied()) {
      // The fix APAR is passed first and the broken APAR second, with false as the third setting.
      ptfDefine.setAEInformation(brokeAparFix.getValue(), brokeApar.getValue(),
        false);
    }

    ptfDefine.externalRun();
    // The build id banner is printed only after a successful run; on failure this method prints
    // nothing further.
    if (ptfDefine.hasCompletedSuccessfully()) {
      getStatusHandler().updateStatus(
        "******************************************************", false);
      getStatusHandler().updateStatus(
        "*  BUILDID=" + ptfDefine.getMultiPTFSetInfo().get_buildid()
          + ", run ptfbuild as follows. *", false);
      getStatusHandler().updateStatus(
        "*  PTFBUILD BUILD=" + ptfDefine.getMultiPTFSetInfo().get_buildid()
          + "  <other options>   *", false);
      getStatusHandler().updateStatus(
        "******************************************************", false);
    }

  }

  private Set createAparInfoSet() {
    Set aparInfoSet = new HashSet();

    // Walks every index given for APARs; an index that appears only among supersede arguments is
    // never read.
    for (Iterator aparIterator = aparNames.getIndexToArgumentsMap().keySet()
      .iterator(); aparIterator.hasNext();) {
      String aparIndex = (String) aparIterator.next();
      // Only the first argument stored under an index is used as that APAR's name.
      CommandLineArgument oneArg = (CommandLineArgument) ((Set) aparNames
        .getIndexToArgumentsMap().get(aparIndex)).iterator().next();
      String aparName = oneArg.getValue();
      String aparSupercedes = null;
      Set supercedeSet = (Set) supercedes.getIndexToArgumentsMap().get(
        aparIndex);
      if (supercedeSet != null) {
        // If several supersede arguments share an index, each pass overwrites the previous one, so
        // the last one iterated wins.
        for (Iterator argIterator = supercedeSet.iterator(); argIterator
          .hasNext();) {
          aparSupercedes = ((CommandLineArgument) argIterator.next())
            .getValue();
          if (aparSupercedes != null) {
              // The value is uppercased but not split, so SUPERCEDE1=ptf01,ptf02 reaches aparInfo
              // as the single string "PTF01,PTF02".
              aparSupercedes = aparSupercedes.toUpperCase();
          }
        }
      }
      // aparSupercedes stays null when no supersede argument shares this APAR's index; the second
      // constructor argument is always null here.
      aparInfo oneAparInfo = new aparInfo(aparName, null, aparSupercedes);
      aparInfoSet.add(oneAparInfo);
    }

    return aparInfoSet;
  }

}
