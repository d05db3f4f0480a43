package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBStatus;
import Build390.Process.ODEDefinePTF;
import Build390.UserInterface.Text.CommandLine.Arguments.Apar;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.MultipleAssociatedCommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFAparSupercedes;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFBundling;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.aparInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * This is the process for specification of PTFs. It is represented by the
 * PTFDEFINE command line process
 * </p>
 * 
 * 
 */
public class ODEPTFDefine extends CommandLineProcess {
    /**
     * 
     * This is the string that represents the ptfdefine process
     * 
     */
    public static final String PROCESSNAME = "PTFDEFINE";

    /**
     * 
     * This is the representation of the aparnames
     * 
     */
    private MultipleAssociatedCommandLineArgument aparNames = new MultipleAssociatedCommandLineArgument();

    /**
     * 
     * Determines if this is multiple PTFs that are yet to be bundled or not
     * 
     */
    private PTFBundling bundle = new PTFBundling();

    /**
     * 
     * All the supercedes that are required behind each PTF
     * 
     */
    private MultipleAssociatedCommandLineArgument supercedes = new MultipleAssociatedCommandLineArgument();

    /**
     * 
     * Just creates the ptfdefine command line process and sets up a
     * representation of the required and optional commands for this level
     * within the MB system
     * 
     * @param tempLep
     *            the log event processor to write to
     * @param tempStatus
     *            displays information to end the user
     */
    public ODEPTFDefine(LogEventProcessor tempLep, MBStatus tempStatus) {
        super(PROCESSNAME, tempLep, tempStatus);
    }

    /**
     * 
     * Returns a description of the command line process that is displayed via
     * help.
     * 
     * @return the help description of the command line process
     */
    public String getHelpDescription() {
        return new StringBuffer().append(getProcessTypeHandled()).append(
                " command defines groups of PTFs (or PTF set).").toString();
    }

    /**
     * 
     * Returns a string that represents examples of how to use the command line
     * process.
     * 
     * @return the help examples of how the command line process is used
     */
    public String getHelpExamples() {
        return new StringBuffer().append("1.To peform define ptf on apars.\n  ").append(getProcessTypeHandled()).append(
                " APAR1=<apar name1> APAR2=<apar name2>\n\n").append("2.To peform define ptf on apars.(and bundle it)\n")
                .append("  ").append(getProcessTypeHandled()).append(
                        " APAR1=<apar name1> APAR2=<apar name2> BUNDLEDPTF=YES\n").append("\nNote :\n").append(
                        "(i)  SUPERCEDE can be a comma separated PTF names for\n").append(
                        "     eg: APAR1=APAR01 SUPERCEDE1=PTF01,PTF02 \n").append(
                        "     the above eg:shows APAR1 has SUPERCEDE PTFs PTF01,PTF02\n").append(
                        "(ii) If BUNDLEDPTF=<YES/(NO)> is NOT specified ,BUNDLEDPTF\n").append(
                        "     NO is the default\n").append("(iii)For ODE BUNDLEDPTF=YES should be specified\n").append(
                        "(iv) If BUNDLEDPTF=YES is specified and \n").append(
                        "     the ptfdefine proccess detects that the reqs for the apars are NOT SATISFIED\n").append(
                        "     the PTFDEFINE process would be halted with an error\n\n").append(
                        "Output of PTFDEFINE : \n").append("      The output of ptfdefine processs is multiple buildids")
                .toString();
    }

    /**
     * 
     * Sets the required parameters and the optional items for the PTF
     * definition process.
     * 
     * @param argumentStructure
     *            identifies the components that are required for the ptf
     *            definition process to work
     */
    protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
        // The indexed APAR arguments are required. Each index n pairs an APARn value with the
        // SUPERCEDEn value of the same index.
        aparNames.addCommandLineArgument(new Apar());
        argumentStructure.setRequiredPart(aparNames);
        argumentStructure.addOption(bundle);

        // Put in a multiple associated argument that will be used for
        // supercedes
        supercedes.addCommandLineArgument(new PTFAparSupercedes());
        // Supercedes are optional. A supercede whose index has no APAR with the same index is
        // never read in createAparInfoSet.
        argumentStructure.addOption(supercedes);
    }

    /**
     * 
     * Runs the process for PTFDEFINE
     * 
     * 
     * @throws MBBuildException
     *             exception encompassing all exceptions that may occur while
     *             running process
     */
    public void runProcess() throws MBBuildException {
        // So, the first step is to create the structure that is used
        // to represent the APARs within the process
        Set aparSet = createAparInfoSet();

        // The client setup held by MBClient is passed through, and bundling comes from the
        // BUNDLEDPTF argument.
        ODEDefinePTF ptfDefine = new ODEDefinePTF(MBClient.setup, aparSet, bundle.getBooleanValue(), getLEP(),
                getStatusHandler());

        ptfDefine.externalRun();

        // The build ID banner is printed only after a successful run. The ID is read from the PTF
        // set the process produced, and PTFBUILD needs it as its BUILD argument.
        if (ptfDefine.hasCompletedSuccessfully()) {
            getStatusHandler().updateStatus("*************************************************************", false);
            getStatusHandler().updateStatus(
                    new StringBuffer().append("*  BUILDID=").append(
                            ptfDefine.getMultiPTFSetInfo().get_buildid()).append(
                            ", run ptfbuild as follows.        *").toString(), false);
            getStatusHandler().updateStatus(
                    new StringBuffer().append("*  PTFBUILD BUILD=").append(
                            ptfDefine.getMultiPTFSetInfo().get_buildid()).append(" <other options> /odebuild *")
                            .toString(), false);
            getStatusHandler().updateStatus("*************************************************************", false);
        }
    }

    /**
     * 
     * This creates the information into structures about APARs that necessarily
     * can be translated into information in the infrastructure. It is matching
     * up an Apar with its associated supercedes
     * 
     * 
     * @return a structure that represents the Set of all APARs in use for
     *         processing
     */
    private Set createAparInfoSet() {
        // One aparInfo is added per APAR index, in the iteration order of the index map.
        Set aparInfoSet = new HashSet();
        // Loop through all the apars and add them into the APAR Set
        Iterator aparIterator = aparNames.getIndexToArgumentsMap().keySet().iterator();
        String aparIndex;
        String aparName;
        String aparSupercedes;

        while (aparIterator.hasNext()) {
            aparIndex = (String) aparIterator.next();
            // Only the first argument stored for the index is used as the APAR name.
            CommandLineArgument oneArg = (CommandLineArgument) ((Set) aparNames.getIndexToArgumentsMap().get(aparIndex))
                    .iterator().next();
            aparName = oneArg.getValue();

            // Now, pick up the supercedes for this one
            aparSupercedes = null;
            // Supercedes are matched to the APAR by the shared index string. When none was given,
            // the value stays null.
            Set supercedeSet = (Set) supercedes.getIndexToArgumentsMap().get(aparIndex);
            if (supercedeSet != null) {
                Iterator argIterator = supercedeSet.iterator();
                // If the set holds more than one argument, each one overwrites the previous one,
                // so only the last value iterated remains. A comma list stays one string and is
                // upper-cased whole, so ptf01,ptf02 becomes PTF01,PTF02.
                while (argIterator.hasNext()) {
                    aparSupercedes = ((CommandLineArgument) argIterator.next()).getValue();
                    if (aparSupercedes != null) {
                        aparSupercedes = aparSupercedes.toUpperCase();
                    }
                }
            }

            // The APAR name is passed as given, without the upper-casing applied to the
            // supercedes.
            aparInfo oneAparInfo = new aparInfo(aparName, null, aparSupercedes);
            aparInfoSet.add(oneAparInfo);
        }

        return aparInfoSet;
    }

}
