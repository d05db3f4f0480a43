package Build390.UserInterface.Text.CommandLine.Process;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBStatus;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.CreateMVSDriver;
import Build390.UserInterface.Text.CommandLine.Arguments.COMPIDHeader;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDataSetParameterBulkMaxCylinders;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDataSetParameterBulkMaxExtents;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDataSetParameterBulkPrimaryCylinders;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDataSetParameterBulkSecondaryCylinders;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDataSetParameterUnibankCylinders;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDriverBase;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDriverDeltaOrBase;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDriverNew;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeDriverSize;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeHighLevelQualifier;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeRelease;
import Build390.UserInterface.Text.CommandLine.Arguments.MainframeVolumeID;
import Build390.UserInterface.Text.CommandLine.Arguments.MultipleAssociatedCommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.NumberOfPartsInDriver;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTStem;
import Build390.UserInterface.Text.CommandLine.Arguments.SMSManagementClass;
import Build390.UserInterface.Text.CommandLine.Arguments.SMSStorageClass;
import Build390.UserInterface.Text.CommandLine.Arguments.SysmodCopy;
import Build390.UserInterface.Text.CommandLine.Arguments.WorkPath;
import Build390.UserInterface.Text.CommandLine.RequiredAndOptionalArguments;
import Build390.Utilities.BooleanAnd;
import Build390.Utilities.BooleanOr;

import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * 
 * This is to create mainframe driver from the parameters passed into it
 * </p>
 * 
 * 
 */
public class ODEMainframeDriverCreate extends CommandLineProcess {
    /**
     * 
     * Constant denoting the name of the command line process that is to be
     * represented.
     * 
     */
    public static final String PROCESSNAME = "CREATEDRIVER";

    /**
     * 
     * Object that parses the high level qualifier argument
     * 
     */
    private MainframeHighLevelQualifier highLevelQualifier = new MainframeHighLevelQualifier();

    /**
     * 
     * This specifies the mainframe host release for the driver build
     * 
     */
    private MainframeRelease mainframeRelease = new MainframeRelease();

    /**
     * 
     * Object that parses new driver argument
     * 
     */
    private MainframeDriverNew newDriver = new MainframeDriverNew();

    /**
     * 
     * Object that parses base driver argument
     * 
     */
    private MainframeDriverBase baseDriver = new MainframeDriverBase();

    /**
     * 
     * Object that parses Delta or Full driver argument
     * 
     */
    private MainframeDriverDeltaOrBase deltaDriver = new MainframeDriverDeltaOrBase();

    /**
     * 
     * Object that parses Size argument for driver
     * 
     */
    private MainframeDriverSize driverSize = new MainframeDriverSize();

    /**
     * 
     * Object that parses Copy Sysmod argument
     * 
     */
    private SysmodCopy sysmodCopy = new SysmodCopy();

    /**
     * 
     * Object that represents any number of workpath argument
     * 
     */
    private MultipleAssociatedCommandLineArgument workPaths = new MultipleAssociatedCommandLineArgument();

    /**
     * 
     * Object that parses individual workpath argument
     * 
     */
    private WorkPath workPath = new WorkPath();

    /**
     * 
     * Object that parses PDTStem argument
     * 
     */
    private PDTStem pdtStem = new PDTStem();

    /**
     * 
     * Object that parses compid header argument
     * 
     */
    private COMPIDHeader compidHeader = new COMPIDHeader();

    /**
     * 
     * Object that parses volume id argument
     * 
     */
    private MainframeVolumeID volumeID = new MainframeVolumeID();

    /**
     * 
     * Object that parses sms management class argument
     * 
     */
    private SMSManagementClass managementClass = new SMSManagementClass();

    /**
     * 
     * Object that parses sms storage class argument
     * 
     */
    private SMSStorageClass storageClass = new SMSStorageClass();

    /**
     * 
     * Object that parses primary bulk cylinder size argument
     * 
     */
    private MainframeDataSetParameterBulkPrimaryCylinders primaryBulk = new MainframeDataSetParameterBulkPrimaryCylinders();

    /**
     * 
     * Object that parses secondary bulk cylinder size argument
     * 
     */
    private MainframeDataSetParameterBulkSecondaryCylinders secondaryBulk = new MainframeDataSetParameterBulkSecondaryCylinders();

    /**
     * 
     * Object that parses unibank cylinder size argument
     * 
     */
    private MainframeDataSetParameterUnibankCylinders unibank = new MainframeDataSetParameterUnibankCylinders();

    /**
     * 
     * Object that parses maximum cylinders argument
     * 
     */
    private MainframeDataSetParameterBulkMaxCylinders maxCylinders = new MainframeDataSetParameterBulkMaxCylinders();

    /**
     * 
     * Object that parses maximum extents argument
     * 
     */
    private MainframeDataSetParameterBulkMaxExtents maxExtents = new MainframeDataSetParameterBulkMaxExtents();

    /**
     * 
     * Stores the number parts in the driver
     * 
     */
    private NumberOfPartsInDriver numberOfParts = new NumberOfPartsInDriver();

    /**
     * 
     * Constructor that gets the name of the actual command line process being
     * represented.
     * 
     * @param tempLep
     *            log event processor for the process to write to
     * @param tempStatus
     *            status for the actual process
     */
    public ODEMainframeDriverCreate(LogEventProcessor tempLep, MBStatus tempStatus) {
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
        return new StringBuffer().append("The ").append(getProcessTypeHandled()).append(
                " command creates a driver on the host system.").toString();
    }

    /**
     * 
     * Returns a string that represents examples of how to use the command line
     * process.
     * 
     * @return the help examples of how the command line process is used
     */
    public String getHelpExamples() {
        // The workpath defaults and the concatenation rule described here belong to the host. This
        // class only quotes each value, adds a trailing '/' and forwards the settings as WPHn
        // entries.
        return new StringBuffer().append("1.To create a new base driver:\n").append(getProcessTypeHandled()).append(
                " MVSHLQ=<hlq> MVSRELEASE=<mvsrelease>\n").append("        NEWDRIVER=<newdriver>\n\n").append(
                "2.To create a new base COPYSENT driver for service:\n").append(getProcessTypeHandled()).append(
                " MVSHLQ=<hlq> MVSRELEASE=<mvsrelease>\n").append(
                "        NEWDRIVER=COPYSENT CPDT=<pdtstem name> HLCOMP=<hlcomp>\n").append(
                "        WORKPATH1=<optional workpath>\n\n").append(
                "3.To create a new base driver and copy from another driver:\n").append(getProcessTypeHandled())
                .append(" MVSHLQ=<hlq> MVSRELEASE=<mvsrelease>\n").append(
                        "        NEWDRIVER=<newdriver> BASEDRIVER=<basedriver> DRIVERTYPE=FULL\n").append(
                        "        SYSMODCOPY=<yes/(no)> DRIVERSIZE=<driversize>\n\n").append(
                        "4.To create a new delta driver:\n").append(getProcessTypeHandled()).append(
                        " MVSHLQ=<hlq> MVSRELEASE=<mvsrelease>\n").append(
                        "        NEWDRIVER=<newdriver> BASEDRIVER=<basedriver> DRIVERTYPE=DELTA\n").append(
                        "        DRIVERSIZE=<driversize>\n\n").append("Note :\n").append(
                        "1.The keywords CPDT=<pdt> and HLCOMP=<hlcomp> WORKPATHn=<workpath>\n").append(
                        "        should only be entered during COPYSENT driver creation process.\n\n").append(
                        "2.Each WORKPATHn keyword must end in '/', unless it is null ''.\n\n").append(
                        "3.Any, All, or NONE of the WORKPATHn keywords can be passed, for those\n").append(
                        "        that are not passed the default will be used.\n\n").append(
                        "4.WORKPATHn  is  stored as WPHn in the BLDORDER.\n\n").append(
                        "5.If WORKPATHn is not entered, host defaults will be used.\n\n").append("  Defaults:\n")
                .append("        WORKPATH1='/u/&OEID/'\n").append("        WORKPATH2=''\n").append(
                        "        WORKPATH3='&RELEASE/&DRIVER/'\n\n").append(
                        "6.Host uses the WORKPATHn by concantenating it.\n\n").append("  Examples:\n").append(
                        "  a)WORKPATH1='/u/builder/' WORKPATH2='' WORKPATH3='buildartifacts/'\n").append(
                        "        Host uses the path as '/u/builder/buildartifacts/'\n").append(
                        "  b)WORKPATH3='buildartifacts/'\n").append(
                        "        Since WORKPATH1/2 arent supplied, host defaults are used.\n").append(
                        "        Host uses the path as '/u/&OEID/buildartifacts/'").toString();
    }

    /**
     * 
     * Sets the argument structure for the object. This is so that the command
     * line arguments can allow for optional items
     * 
     * @param argumentStructure
     *            the required and optional arguments for the process
     */
    protected void setArgumentStructure(RequiredAndOptionalArguments argumentStructure) {
        // MVS release, new driver name and high level qualifier must all be present, because
        // runProcess reads these three values without checking isSatisfied.
        BooleanAnd baseAnd = new BooleanAnd();
        baseAnd.addBooleanInterface(mainframeRelease);
        baseAnd.addBooleanInterface(newDriver);
        baseAnd.addBooleanInterface(highLevelQualifier);
        argumentStructure.setRequiredPart(baseAnd);

        // Base requires the base driver parameter
        BooleanAnd driverTypeFullAnd = new BooleanAnd();
        // Driver type and base driver are grouped into one option so they are checked together.
        // runProcess still tests each one on its own before reading it.
        driverTypeFullAnd.addBooleanInterface(deltaDriver);
        driverTypeFullAnd.addBooleanInterface(baseDriver);

        // Any of the driver location settings
        BooleanOr driverLocation = new BooleanOr();
        // Any of volume, SMS storage class and SMS management class may be given to place the
        // driver data sets. Each one that is given is forwarded separately.
        driverLocation.addBooleanInterface(volumeID);
        driverLocation.addBooleanInterface(storageClass);
        driverLocation.addBooleanInterface(managementClass);

        // The optionals for the processs
        argumentStructure.addOption(driverSize);
        argumentStructure.addOption(sysmodCopy);
        argumentStructure.addOption(driverTypeFullAnd);
        argumentStructure.addOption(driverLocation);
        argumentStructure.addOption(primaryBulk);
        argumentStructure.addOption(secondaryBulk);
        argumentStructure.addOption(unibank);
        argumentStructure.addOption(maxCylinders);
        argumentStructure.addOption(maxExtents);
        argumentStructure.addOption(pdtStem);
        argumentStructure.addOption(compidHeader);
        argumentStructure.addOption(numberOfParts);

        // WorkPath is the pattern for the indexed workpath arguments. Each index found on the
        // command line becomes one WPHn entry in runProcess.
        workPaths.addCommandLineArgument(workPath);
        argumentStructure.addOption(workPaths);
    }

    /**
     * 
     * Method that actually runs the process for the driver creation
     * 
     * @throws MBBuildException
     */
    public void runProcess() throws MBBuildException {
        // First we need to set up the MBBuild object
        MBBuild tempBuild = new MBBuild(getLEP());
        // The MBBuild carries only the release, driver and qualifier. Every other setting travels
        // through the driver information, the parameters object or setters on CreateMVSDriver.
        tempBuild.set_MVSRelease(mainframeRelease.getValue());
        tempBuild.set_driver(newDriver.getValue());
        tempBuild.set_hlq(highLevelQualifier.getValue());

        // Now, the release info
        ReleaseInformation releaseInfo = new ReleaseInformation(null, mainframeRelease.getValue(),
                highLevelQualifier.getValue());

        // Now, figure out if this is a delta at this time
        boolean isDelta = false;
        // Only a DRIVERTYPE of DELTA, in any letter case, makes a delta driver. FULL, any other
        // value, or no value at all leaves isDelta false.
        if (deltaDriver.isSatisfied()) {
            isDelta = deltaDriver.getValue().equalsIgnoreCase("delta");
        }

        // The base driver may be given as <release>.<driver>
        DriverInformation baseDriverInfo = null;
        if (baseDriver.isSatisfied()) {
            // A dot after the first character splits the value at the first dot. For example,
            // R1.D2 means driver D2 in release R1, and R1.D2.X means driver D2.X in release R1. A
            // leading dot does not count, and the whole value is then taken as a driver name. The
            // base release always uses the new driver's high level qualifier.
            if (baseDriver.getValue().indexOf(".") > 0) {
                String basedOnMvsRelease = baseDriver.getValue().substring(0, baseDriver.getValue().indexOf("."));
                String basedOnDriverName = baseDriver.getValue().substring(baseDriver.getValue().indexOf(".") + 1);
                baseDriverInfo = new DriverInformation(basedOnDriverName);
                ReleaseInformation basedOnReleaseInfo = new ReleaseInformation(null, basedOnMvsRelease,
                        highLevelQualifier.getValue());
                baseDriverInfo.setReleaseInfomation(basedOnReleaseInfo);
            } else {
                // Now, the actual driver information
                baseDriverInfo = new DriverInformation(baseDriver.getValue());
                // Without a release prefix, the base driver shares the release information object
                // of the new driver.
                baseDriverInfo.setReleaseInfomation(releaseInfo);
            }
        }

        // Create all of the objects necessary for passing into the system
        DriverInformation newDriverInfo = new DriverInformation(newDriver.getValue());

        // When no base driver is given, the new driver gets no base link, and baseDriverInfo is
        // also passed to CreateMVSDriver as null.
        if (baseDriverInfo != null) {
            newDriverInfo.setBaseDriver(baseDriverInfo);
        }

        newDriverInfo.setReleaseInfomation(releaseInfo);

        ReleaseAndDriverParameters driverParms = new ReleaseAndDriverParameters();

        // This is the collections of parameters that relate
        // to a driver if they are set.
        if (maxExtents.isSatisfied()) {
            // Each data set parameter is set only when it was given, so parameters left out are
            // never touched here.
            driverParms.setBulkDatasetMaximumExtentsInCylinders(maxExtents.getValue());
        }

        if (maxCylinders.isSatisfied()) {
            driverParms.setBulkDatasetMaximumSizeInCylinders(maxCylinders.getValue());
        }

        if (volumeID.isSatisfied()) {
            driverParms.setDASDVolumeIdentifier(volumeID.getValue());
        }

        if (storageClass.isSatisfied()) {
            driverParms.setSMSStorageClass(storageClass.getValue());
        }

        if (managementClass.isSatisfied()) {
            driverParms.setSMSManagementClass(managementClass.getValue());
        }

        if (primaryBulk.isSatisfied()) {
            driverParms.setDriverBulkDatasetPrimarySpaceInCylinders(primaryBulk.getValue());
        }

        if (secondaryBulk.isSatisfied()) {
            driverParms.setDriverBulkDatasetSecondarySpaceInCylinders(secondaryBulk.getValue());
        }

        if (unibank.isSatisfied()) {
            driverParms.setDriverUnibankDatasetPrimarySpaceInCylinders(unibank.getValue());
        }

        if (pdtStem.isSatisfied()) {
            driverParms.setPDTHeader(pdtStem.getValue());
        }

        if (compidHeader.isSatisfied()) {
            driverParms.setComponentIDHeader(compidHeader.getValue());
        }

        // Now that we have the parameters, we can run the process
        CreateMVSDriver driverCreate = new CreateMVSDriver(tempBuild, baseDriverInfo, newDriverInfo, isDelta,
                driverParms, getLEP(), getStatusHandler());

        // These setters run after CreateMVSDriver is built but must stay before externalRun, which
        // is the last step of this method.
        if (driverSize.isSatisfied()) {
            driverCreate.setDriverSize(driverSize.getValue());
        }

        if (sysmodCopy.isSatisfied()) {
            driverCreate.setIncludeSysMods(sysmodCopy.getBooleanValue());
        }

        if (numberOfParts.isSatisfied()) {
            driverCreate.setNumberOfParts(numberOfParts.getValue());
        }

        // Now we need all the workpath settings if there are any
        String verbWPH = " ";
        String WPH = "WPH";
        Iterator argIterator = workPaths.getIndexToArgumentsMap().keySet().iterator();

        while (argIterator.hasNext()) {
            String indexString = (String) argIterator.next();
            // The index must be numeric
            Integer.parseInt(indexString);
            // Only the first argument stored for an index is used.
            String setting = ((CommandLineArgument) ((Set) workPaths.getIndexToArgumentsMap().get(indexString))
                    .iterator().next()).getValue();
            // Need to make sure that now we have the correct setting
            setting = setting.startsWith("'") ? setting : new StringBuffer().append("'").append(setting).toString();
            setting = setting.length() > 1 && setting.endsWith("'") ? setting : new StringBuffer().append(setting).append("'").toString();

            // For every section that is not empty, need to make sure
            // we have the '/' the end of the string
            if (setting.length() > 2 && setting.charAt(setting.length() - 2) != '/') {
                // Only quoted values with content and no final '/' get one, inserted before the
                // closing quote. For example, '/u/builder' becomes '/u/builder/', while '' is left
                // as it is.
                String tempstr = setting.substring(0, setting.length() - 1);
                tempstr = new StringBuffer().append(tempstr).append('/').append(
                        setting.substring(setting.length() - 1)).toString(); /*
                                                                              * if
                                                                              * not
                                                                              * add
                                                                              * '/'
                                                                              * at
                                                                              * the
                                                                              * place
                                                                              * of
                                                                              * quote(')
                                                                              */

                // substring(0,(length-1)) will give characters at string till
                // last
                // but one position leaving last
                // character which is quote(') we concate the quote(') use
                // concat(setting.substring(length-1,length)) to
                // get quote(')

                setting = tempstr;
            }

            // The settings string starts with a space and gets one entry per index, for example "
            // WPH1='/u/builder/' WPH3='buildartifacts/'". With no workpaths it stays a single
            // space. Entry order follows the key order of the index map.
            verbWPH = new StringBuffer().append(verbWPH).append(WPH).append(indexString).append("=")
                    .append(setting.trim()).toString();

            // A space separates entries, but none follows the last one.
            if (argIterator.hasNext()) {
                verbWPH = new StringBuffer().append(verbWPH).append(" ").toString();
            }
        }

        // now add the workpath arguments if passed
        driverCreate.setWorkPathSettings(verbWPH);
        // Now the process is ready to run
        driverCreate.externalRun();
    }
}
