package Build390.UserInterface.Text.CommandLine.Process;

import Build390.Info.PTFMultiSetInfo;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.UserInterface.Text.CommandLine.Arguments.Build;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFRepackage;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFShipCode;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;

/**
 * <p>
 * This is the command line process for PTF building.
 * </p>
 * 
 * 
 */
public class ODEPTFBuild extends CommandLineProcess {
    /**
     * 
     * Name of the command line process that is represented
     * 
     */
    public static final String PROCESSNAME = "PTFBUILD";

    /**
     * 
     * Object that represents the identification of the PTF set to work with
     * 
     */
    private Build buildKey = new Build();

    /**
     * 
     * Ship code argument for the PTF build
     * 
     */
    private PTFShipCode shipCode = new PTFShipCode();

    /**
     * 
     * Determines if the PTF set is repackaged
     * 
     */
    private PTFRepackage repack = new PTFRepackage();

    /**
     * 
     * Data structure that contains the items of the PTF to work with
     * 
     */
    private PTFMultiSetInfo ptfInfo = null;

    /**
     * 
     * Construct for the PTF set in question, including the information about
     * the PTFs that are in the set
     * 
     * @param tempInfo
     *            PTF information to work with
     * @param tempLep
     *            the log event processor for writing log information
     * @param tempStatus
     *            status object for conveying information about processs to
     *            users
     */
    public ODEPTFBuild(PTFMultiSetInfo tempInfo, LogEventProcessor tempLep, MBStatus tempStatus) {
        super(PROCESSNAME, tempLep, tempStatus);
        // The caller's PTF set information is kept as passed in. runProcess changes its rebuild
        // flag before handing it on.
        ptfInfo = tempInfo;
    }

    /**
     * 
     * Sets the required and optional arguments for the PTF build process
     * 
     * @param argumentStructure
     *            the required and optional arguments for the process
     */
    protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
        // The build key is the only required argument. Ship code and repackaging are optional.
        argumentStructure.setRequiredPart(buildKey);
        argumentStructure.addOption(shipCode);
        argumentStructure.addOption(repack);
    }

    /**
     * 
     * Processs for running the ptf build
     * 
     * @throws MBBuildException
     *             exception encompassing all exceptions that may occur while
     *             running process
     */
    public void runProcess() throws MBBuildException {
        // If this is to be a rebuild, then we need to set the properties
        // of the PTF set up for that
        ptfInfo.setRebuild(repack.getBooleanValue());

        // The fully qualified name is needed because this command line class has the same simple
        // name as the process class it runs. The rebuild flag was set on ptfInfo just before this,
        // so the process sees it.
        Build390.Process.ODEPTFBuild ptfBuild = new Build390.Process.ODEPTFBuild(ptfInfo, getLEP(), getStatusHandler());

        // Set the ship code value before running
        ptfBuild.setShipCode(shipCode.getValue());

        // The ship code must already be set when externalRun starts.
        ptfBuild.externalRun();
    }
}
