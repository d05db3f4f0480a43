package Build390.Process;

import Build390.GeneralError;
import Build390.HostError;
import Build390.Info.AparInErrorInfo;
import Build390.LibraryRMI.PendingTestAccept;
import Build390.LibraryRMI.ServiceOperations;
import Build390.LibraryRMI.ServiceOperationsInfo;
import Build390.LibraryRMI.cmvcLibraryClientCalls;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBJobInfo;
import Build390.MBMainframeInfo;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.MBUtilities;
import Build390.Mainframe.DriverInformation;
import Build390.Process.Steps.CheckJobStatus;
import Build390.Process.Steps.CopysentPTF;
import Build390.Process.Steps.DeleteMVSDriver;
import Build390.Process.Steps.MVSReleaseAndDriversList;
import Build390.Process.Steps.Mainframe.PTFFreeze;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.SendSHIPPTFFileToPTFControl;
import Build390.ServiceError;
import Build390.XMITPTFParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

/**
 * Commits a PTF level: once every PTF in the set is committed, it handles failed-supersede freezes
 * and deletes, then runs copysent, XMIT and freeze for each PTF.
 */
public class LevelCommit extends AbstractProcess {

    // Internal handle to build information
    private MBPBuild setBuild = null;

    // Internal handle to client process
    private LogEventProcessor lep = null;

    private MBBuildException exceptionEncountered = null;

    // Needed handles
    private ServiceOperationsInfo serverInfo = null;
    private ServiceOperations serviceServer = null;
    private String release = null;
    private String level = null;

    private boolean isMigratedPTF = false;

    /**
     * Creates an LevelCommit with the parameters specified.
     *
     * @param tempRel release of the level
     * @param tempLevel level to commit
     * @param tempServInfo ServiceOperations
     * @param tempLep log event processor
     */
    public LevelCommit(final String tempRel, final String tempLevel, final ServiceOperations tempServInfo,
            final LogEventProcessor tempLep) {
        // A step count of -1 with getProcessStep returning null means this process runs no steps
        // through the base class; the work happens in performActions.
        super("Level commit", -1, tempLep, new MBStatus(null));
        this.serverInfo = tempServInfo.getServiceOpInfo();
        this.serviceServer = tempServInfo;
        this.lep = tempLep;
        this.release = tempRel;
        this.level = tempLevel;
        // May be null if the build for this PTF is not loaded on the server; performActions checks
        // for that before doing anything.
        this.setBuild = this.serverInfo.getBuildForPTF(level);
        this.isMigratedPTF = this.serviceServer.isMigratedPTF(level);
    }

    /**
     * Gets the next ProcessStep for this process.
     *
     * @param stepToGet The step to get.
     * @param stepIteration The iteration of the step to get.
     * @return The step specified.
     */
    protected ProcessStep getProcessStep(final int stepToGet, final int stepIteration) {
        // Not used; LevelCommit does all its work in performActions.
        return null;
    }

    /**
     * Actions taken by the process after execution completes.
     *
     * @throws MBBuildException An error occurred in building the level set.
     */
    public void performActions() throws MBBuildException {
        // Any failure, including a missing build, is routed through processException, which mails
        // the level owner when an address is found and then rethrows.
        try {
            boolean readyToExecute = true;

            if (setBuild == null) {
                throw new ServiceError("You must reload the build for PTF " + level + " from the client.");
            }
            try {
                readyToExecute = isPTFSetReadyForCopysent(setBuild);
            } catch (final RemoteException re) {
                throw new ServiceError("Error checking PTF prereqs", (Exception) re.detail);
            }

            // If any PTF in the set is not yet committed, nothing is done and no error is raised.
            if (readyToExecute) {
                // Handle freezes from failed supercedes if/as necessary
                handleFailedSupercedeFreezes(setBuild);

                // Delete drivers from failed supercedes if/as necessary
                handleFailedSupercedeDeletes(setBuild);


                // Loop through PTFs in the set putting on xmit jobs and waiting
                // for them to complete
                final Iterator ptfIterator = setBuild.getPtfSet().iterator();
                while (ptfIterator.hasNext()) {
                    final MBPTFInfo tempInfo = (MBPTFInfo) ptfIterator.next();

                    // Re-enable the integrate exit for each track of the PTF
                    final Iterator trackIterator = tempInfo.getAparVector().iterator();

                    while (trackIterator.hasNext()) {
                        final String track = (String) trackIterator.next();
                        this.serviceServer.setTrackIntegrateExitDisabled(release, track, false);
                    }

                    // Phase 1: CM/VM Back end operations
                    final CopysentPTF copysentStep = new CopysentPTF(tempInfo, this);
                    final SendSHIPPTFFileToPTFControl sendStep = new SendSHIPPTFFileToPTFControl(tempInfo, this);

                    // Migrated PTFs skip copysent
                    if (isMigratedPTF == false) {
                        copysentStep.execute();
                    } else {
                        sendStep.setSkipPTF(true);
                    }

                    // Phase 2: XMIT Steps
                    setCMVCAndMVSIds(tempInfo);
                    sendStep.execute();

                    // Load up the output file from step one
                    final File phaseResultFile = sendStep.getPrintFile();
                    // The XMIT job number is parsed from this print file, so a missing file stops
                    // the commit before any job check.
                    if (!phaseResultFile.exists()) {
                        throw new GeneralError("XMIT file not found. " + phaseResultFile.getAbsolutePath());
                    }
                    final XMITPTFParser xmitParse = new XMITPTFParser(phaseResultFile, getLEP());

                    final String jobName = xmitParse.getJobNumber();
                    final Set jobId = new HashSet();
                    final MBJobInfo jobInfo = new MBJobInfo();
                    jobInfo.jobName = jobName;
                    jobId.add(jobInfo);

                    final CheckJobStatus xmitJobStatusCheck = new CheckJobStatus(jobId, tempInfo.getSetup(), tempInfo
                            .getBuildPath(), "XMITPTF", this);
                    xmitJobStatusCheck.execute();
                    // CheckJobStatus fills in the shared jobInfo, so its success flag is only
                    // meaningful after execute returns.
                    if (jobInfo.isSuccessful() == false) {
                        throw new HostError("XMIT job " + jobName + " failed with a return code of "
                                + jobInfo.getJobReturnCode());
                    }

                    // Freeze each PTF and close out pending levels
                    handleFreeze(tempInfo, false);
                }
            }
        } catch (final Exception e) {
            String emailAddress = null;
            try {
                // If the owner lookup throws, emailAddress stays null and the exception is only
                // rethrown, not mailed.
                emailAddress = getLevelOwnerEmail(release, level);
            } catch (final RemoteException re) {
                lep.LogException("Error getting owner e-mail", re);

            } finally {
                processException(emailAddress, e, release);
            }
        }
    }

    /**
     * Escapes a value for use inside a quoted SQL string literal.
     */
    private static String quoteSql(final String value) {
        // Doubles single quotes, e.g. O'Neil becomes O''Neil; null stays null, which concatenates
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    private boolean isPTFSetReadyForCopysent(final MBPBuild myBuild) throws RemoteException {
        final Iterator ptfIterator = myBuild.getPtfSet().iterator();
        while (ptfIterator.hasNext()) {
            final MBPTFInfo tempInfo = (MBPTFInfo) ptfIterator.next();
            String relName = tempInfo.get_release();
            // A virtual release is mapped to its real release before the state check; null means
            // the name is already real.
            if (this.serviceServer.getRealReleaseForVirtual(relName) != null) {
                relName = this.serviceServer.getRealReleaseForVirtual(relName);
            }
            // An empty PTF set counts as ready.
            if (!isLevelCommitted(tempInfo.getPTFName(), relName)) {
                return false;
            }
        }
        return true;
    }

    private boolean isLevelCommitted(final String levelName, final String release) throws RemoteException {
        final String levelStateQuery = "SELECT state FROM LevelView WHERE name='" + quoteSql(levelName)
                + "' and releaseName='" + quoteSql(release) + "'";
        final Vector resultVector = serviceServer.executeQuery(levelStateQuery);
        // Assumes the query returns at least one row; an unknown level or release makes elementAt
        // throw.
        final String levelState = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
        if (levelState.equals("commit")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the exception thrown (if any) during execution.
     *
     * @return The exception that was thrown if one was thrown, null otherwise.
     */
    public Exception getExceptionEncountered() {
        return exceptionEncountered;
    }

    private void handleFailedSupercedeFreezes(final MBPBuild build) throws MBBuildException {
        if (build instanceof AparInErrorInfo) {
            final AparInErrorInfo aparInErrorBuild = (AparInErrorInfo) build;
            final ListIterator ptfIterator = aparInErrorBuild.getFormerPTFList().listIterator();
            while (ptfIterator.hasNext()) {
                final MBPTFInfo oneInfo = (MBPTFInfo) ptfIterator.next();

                // Passing true makes the freeze a freeze only, with no further actions.
                handleFreeze(oneInfo, true);
            }
        }
    }

    private void handleFailedSupercedeDeletes(final MBPBuild build) throws MBBuildException {
        if (build instanceof AparInErrorInfo) {
            final AparInErrorInfo aparInErrorBuild = (AparInErrorInfo) build;
            final ListIterator ptfIterator = aparInErrorBuild.getFormerPTFList().listIterator();
            while (ptfIterator.hasNext()) {
                final MBPTFInfo oneInfo = (MBPTFInfo) ptfIterator.next();

                // Get the driver information if not provided
                DriverInformation driverInfo = oneInfo.getDriverInformation();
                // MVSReleaseAndDriversList is run for the whole build in the hope it fills in
                // driver information on each former PTF; driverInfo may still be null afterwards.
                if (driverInfo == null) {
                    // Using Mainframe access get driver/release for each build
                    final MVSReleaseAndDriversList listGetter = new MVSReleaseAndDriversList(aparInErrorBuild, this);
                    listGetter.externalExecute();
                    driverInfo = oneInfo.getDriverInformation();
                }

                final DeleteMVSDriver oneDelete = new DeleteMVSDriver(oneInfo.getSetup(), oneInfo.getBuildPath(),
                        driverInfo, this);
                // Forces the delete of the driver left by the failed supersede.
                oneDelete.forceDelete();
                oneDelete.execute();
            }
        }
    }

    private void handleFreeze(final MBPTFInfo build, final boolean isFreezeForFailed) throws MBBuildException {
        // Only freeze if this was a supercede fail
        final PTFFreeze oneFreeze = new PTFFreeze(build, this);
        if (isFreezeForFailed) {
            oneFreeze.setOnlyFreeze();
        }
        oneFreeze.execute();

        // Close pending testers and update pending test status
        final Vector ptfsPendingThisCommit = serviceServer.getServiceOpInfo()
                .getPendingAcceptsForLevel(build.getPTFName());
        // Each pending tester record for this level is accepted or abstained according to its own
        // flag.
        if (ptfsPendingThisCommit != null) {
            for (int pendingIndex = 0; pendingIndex < ptfsPendingThisCommit.size(); pendingIndex++) {
                final PendingTestAccept onePending = (PendingTestAccept) ptfsPendingThisCommit.elementAt(pendingIndex);
                final cmvcLibraryClientCalls libClient = new cmvcLibraryClientCalls();
                if (onePending.isAccept()) {
                    libClient.acceptTestRecord(onePending.getName(), onePending.getRelease(), onePending
                            .getEnvironment(), onePending.getTester());
                } else {
                    libClient.abstainTestRecord(onePending.getName(), onePending.getRelease(), onePending
                            .getEnvironment(), onePending.getTester());
                }
            }
        }
    }

    /**
     * Sets the mainframe user ids for the various gates
     *
     * @param setBuild build information to use
     * @throws MBBuildException An error occurred getting the MVS user info.
     */
    private void setCMVCAndMVSIds(final MBBuild setBuild) throws MBBuildException {
        try {
            // Get UserID/acct info needed...
            final MBSetup setup = setBuild.getSetup();
            String uid = setup.getCurrentMainframeInfo().getMainframeUsername();
            String valueQuery = "SELECT configValue FROM Build390Config bc WHERE bc.realm='RELEASE' AND bc.link='"
                    + quoteSql(release)
                    + "' "
                    + "AND bc.section='SERVICE' "
                    + "AND bc.configkey='PASSTICKETUSERID'";
            Vector resultVector = this.serviceServer.executeQuery(valueQuery);
            // A PASSTICKETUSERID config row for the release overrides the mainframe user name from
            // setup.
            if (resultVector.size() > 0) {
                uid = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
            }

            String acct = setup.getCurrentMainframeInfo().getMainframeAccountInfo();
            valueQuery = "SELECT configValue FROM Build390Config bc WHERE bc.realm='RELEASE' AND bc.link='"
                    + quoteSql(release) + "' " + "AND bc.section='SERVICE' " + "AND bc.configkey='PASSTICKETACCT'";
            resultVector = this.serviceServer.executeQuery(valueQuery);
            // Likewise, a PASSTICKETACCT row overrides the account info.
            if (resultVector.size() > 0) {
                acct = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
            }

            this.lep.LogSecondaryInfo("createParmFile", "Using user id " + uid + " and acct info " + acct);

            // Writes the chosen ids back into the setup's mainframe info, so later steps using
            // this setup run under them.
            final MBMainframeInfo mfi = setup.getCurrentMainframeInfo();
            mfi.setMainframeUsername(uid);
            mfi.setMainframeAccountInfo(acct);
            MBClient.SetPW(uid + "@" + setup.getCurrentMainframeInfo().getMainframeAddress(), "CMVCSERV");
        } catch (final RemoteException re) {
            throw new ServiceError("An error occurred getting the MVS user info from CMVC", (Exception) re.detail);
        }
    }

    /**
     * Gets the e-mail address for the level specified.
     *
     * @param release The release that holds the level.
     * @param level The level to get the e-mail address for.
     * @return The e-mail address for the level specified.
     * @throws RemoteException An error occurred querying for email info.
     */
    private String getLevelOwnerEmail(final String release, final String level) throws RemoteException {

        final String levelOwnerQuery = "SELECT u.address FROM Levelview l, Users u WHERE l.name='" + quoteSql(level)
                + "' and l.releaseName='" + quoteSql(release) + "' and l.userid=u.id";
        final Vector resultVector = this.serviceServer.executeQuery(levelOwnerQuery);
        // Assumes a matching owner row exists; no row makes elementAt throw, which is not a
        // RemoteException and escapes the caller's catch.
        final String levelOwner = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
        return levelOwner;
    }

    /**
     * Processes the exception thrown.
     *
     * @param emailAddress The e-mail address to send the exception to.
     * @param e The exception to process.
     * @param release The release the exception originated in.
     * @throws MBBuildException All exceptions are rethrown as MBBuildExceptions.
     */
    private void processException(final String emailAddress, final Throwable e, final String release)
            throws MBBuildException {

        Throwable tempException;
        // Unwraps a RemoteException to the cause carried in its detail field.
        if (e instanceof RemoteException) {
            tempException = ((RemoteException) e).detail;
        } else {
            tempException = e;
        }

        // A mail failure never hides the original error; both paths rethrow the same exception.
        try {
            if (emailAddress != null) {
                mailException(emailAddress, tempException, release);
            }
        } catch (final Throwable e1) {
            if (tempException instanceof MBBuildException) {
                throw (MBBuildException) tempException;
            }
            // The cast assumes tempException is an Exception; an Error here would throw
            // ClassCastException instead.
            throw new ServiceError(tempException.getMessage(), (Exception) tempException);
        }

        if (tempException instanceof MBBuildException) {
            throw (MBBuildException) tempException;
        }
        throw new ServiceError(tempException.getMessage(), (Exception) tempException);
    }

    /**
     * Mails the exception to the address specified.
     *
     * @param address The e-mail address to send the exception to.
     * @param error The throwable to send.
     * @param release The release the exception originated in.
     */
    private void mailException(final String address, Throwable error, final String release) {
        if (error instanceof MBBuildException) {
            final MBBuildException tempError = (MBBuildException) error;
            // Mails the wrapped original exception, when present, rather than the wrapper.
            if (tempError.getOriginalException() != null) {
                error = tempError.getOriginalException();
            }
        }

        final StringWriter exceptionString = new StringWriter();
        final PrintWriter exceptionHolder = new PrintWriter(exceptionString);
        error.printStackTrace(exceptionHolder);
        exceptionHolder.flush();
        exceptionHolder.close();

        final Vector recipientVector = new Vector();
        recipientVector.add(address);
        try {
            File associatedFile = null;
            if (error instanceof HostError) {
                final HostError tempHost = (HostError) error;
                if (tempHost.getPrintFile() != null) {
                    associatedFile = tempHost.getPrintFile();
                    final String configSetting = this.serviceServer.getCmvcOperationsServer().getConfigInformation(
                            "RELEASE", release, "SERVICE", "MVSOUTPUTINERRORMAIL",
                            this.serviceServer.getCmvcOperationsServer().getFamilyName(), System.getProperty("user.name"));
                    // The host print file is attached only when MVSOUTPUTINERRORMAIL parses as
                    // true; Boolean treats null or any other text as false.
                    if (!(new Boolean(configSetting).booleanValue())) {
                        associatedFile = null;
                    }
                }
            }

            MBUtilities.SendExceptionMail("Service failure", error.getMessage() + "\r\n" + exceptionString.toString(),
                    recipientVector, associatedFile);
        } catch (final IOException ioe) {
            lep.LogException(
                    "An error occurred attempting to mail the exception " + exceptionString.toString() + "",
                    ioe);
        }
    }
}
