package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.HostError;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBClearReport;
import Build390.MBClient;
import Build390.MBDrReport;
import Build390.MBEdit;
import Build390.MBFtp;
import Build390.MBGlobals;
import Build390.MBInternalFrame;
import Build390.MBLibraryInfo;
import Build390.MBMainframeInfo;
import Build390.MBMsgBox;
import Build390.MBPartInfo;
import Build390.MBServiceClient;
import Build390.MBSocket;
import Build390.MBUtilities;
import Build390.Process.AbstractProcess;
import Build390.ServiceError;
import Build390.SyntaxError;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Process step that checks an APAR on the host: it writes and uploads the
 * orders file for the APAR's parts, runs the SMODBLD check and verifies the
 * resulting report and part list.
 */

public class CheckApar extends ProcessStep {
    static final long serialVersionUID = 1111111111111111L;
    private MBABuild build = null;
    private String filePath = null;
    private transient MBSocket mainframeConnection = null;
    private String aparName = null;
    private final static String ERRORLINE = "*ERROR*";
    private transient MBInternalFrame thisFrame = null;
    /**
     * This is the step that takes care of checking the apar against the
     * driver on the mainframe.
     * 
     * @param tempBuild
     *            is the build to be initialized with check results
     * @param tempProc
     *            is the process that contains this step
     */
    public CheckApar(MBABuild tempBuild, AbstractProcess tempProc) {
        super(tempProc, "Check Apar");
        // The step is hidden from the user and is not undone before a rerun.
        setVisibleToUser(false);
        setUndoBeforeRerun(false);
        build = tempBuild;
    }

    /**
     * This sets the usermodName to be output and used if provided.
     * 
     * @param usermodName
     *            is the usermod name to set the output as
     * @throws SyntaxError
     */
    public void setUsermod(String usermodName) throws SyntaxError {

        // The name is upper-cased before validation, so lower-case letters are accepted. The
        // usermod flag is set before validation and stays set if a SyntaxError is thrown.
        usermodName = usermodName.toUpperCase();
        build.setOutputUsermod(true);

        int checkResult = checkValidityOfUsermodName(usermodName);
        if (checkResult < 0) {
            build.setAparName(usermodName);
            return;
        } else {
            // checkValidityOfUsermodName returns a 0-based offset, so it is shown 1-based. For
            // example, "A12345" fails at offset 1 and is reported as position 2.
            throw new SyntaxError("UsermodName contains "
                    + " INVALID CHARACTER at POSITION = " + (checkResult + 1)
                    + " VALID NAME can be : 7 characters, 2 "
                    + "alphas followed by 5 numeric");
        }
    }

    /**
     * This sets the internal window pane used as the parent of message boxes.
     * 
     * @param tempFrame
     *            is the internal window pane to use
     */
    public void setFrame(MBInternalFrame tempFrame) {
        thisFrame = tempFrame;
    }

    /**
     * This sets the aparName to apply to the build.
     * 
     * @param tempAparName
     *            is the name of the apar that is being processed
     * 
     */
    public void setAparName(String tempAparName) {
        aparName = tempAparName;
        build.setDefect(aparName);
    }

    /**
     * The execute method will call SMODBLD with the apar driver telling it
     * that it should only check the apar for validity, and if there are any
     * errors report them to the caller via an exception describing the error.
     */
    public void execute() throws MBBuildException {
        getLEP().LogSecondaryInfo(this.getFullName(), "Entry");

        Vector allParts = new Vector();

        // Setup the local build path.
        filePath = new String(build.getBuildPathPrefix());
        File dir = new File(build.getBuildPath());
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
        String family = libInfo.getLibraryName();
        String famadr = libInfo.getLibraryAddressMVSFormat();

        if (!MBClient.getODEBUILD()) {
            // Get the list of parts belonging to the apar.
            allParts = getParts();
            // getParts returns an empty vector when the library request fails, so that failure is
            // reported here as an empty part list.
            if (allParts.size() < 1) {
                throw new ServiceError(
                        "Empty part list for this combination.\nPlease check the release and defect names.");
            }

            getStatusHandler()
                    .updateStatus("Lookup Service390 RMI server", false);

            MBServiceClient msc = build.getSetup().getServiceClient();
            if (msc == null) {
                throw new ServiceError(
                        "Service390 RMI server may down.");
            }

            getStatusHandler().updateStatus(
                    "Getting APAR name for " + build.getDefect() + ".", false);
            try {
                getLEP()
                        .LogPrimaryInfo("Debug:",
                                "BPS: getAparName(" + family + ", "
                                        + build.get_release() + ", " + build.getDefect() + ")",
                                true);
                aparName = msc.getAparName(family, build.get_release(), build
                        .getDefect());
                getLEP().LogPrimaryInfo("Debug:",
                        "BPS: AparName = " + aparName, true);
            } catch (Exception e) {
                throw new ServiceError(
                        "No APAR found for this defect, " + build.getDefect(),
                        e);
            }
        }

        // In ODEBUILD mode the APAR name is not looked up, so setAparName must have been called
        // before execute. An empty name from either source stops the step here.
        if (aparName.length() < 1) {
            throw new ServiceError(
                    "No APAR found for this defect, " + build.getDefect());

        }

        if (!MBClient.getODEBUILD()) {
            createAparPartList(new StringBuffer().append(filePath).append(
                    build.get_buildid()).append(File.separator).toString(),
                    allParts);
        }

        build.set_driver(aparName);
        MBDrReport dr = new MBDrReport(build, getStatusHandler(), getLEP());
        try {
            // The report is read for the driver named after the APAR, so failure here means that
            // APAR delta driver is missing on the host.
            dr.initializeReport(true);
        } catch (MBBuildException e) {
            if (e instanceof HostError) {
                String errorFile = ((HostError) e).getPrintFile()
                        .getAbsolutePath();

                // The print file path is passed on without its extension, e.g.
                // "/b/7/AA12345_check.prt" becomes "/b/7/AA12345_check".
                int temp = errorFile.lastIndexOf(".");

                throw new HostError("Apar delta driver " + aparName
                        + ", doesn't exist on the host." + "\r\n"
                        + "Please create and build a apar delta driver "
                        + aparName
                        + (MBClient.isClientMode() ? ", before building a ++apar"
                                : " before attempting track review"), e,
                        errorFile.substring(0, temp));
            }
            // Any other build exception is wrapped in a GeneralError with the same message.
            throw new GeneralError("Apar delta driver " + aparName
                    + ", doesn't exist on the host." + "\r\n"
                    + "Please create and build a apar delta driver " + aparName,
                    e);
        }

        // Usermod checking and creation
        if (!build.getOutputUsermod()) {
            // Without usermod output, the build is named after the APAR returned by the service.
            build.setAparName(aparName);
        } else {
            // No usermod name was given through setUsermod, so the report is read a second time to
            // get the next free usermod number.
            if (build.getAparName() == null) {
                dr.setGetNextUsermodNumber(true);
                dr.initializeReport(true);
                build.setOutputUsermod(true);
                build.setAparName(dr.getNextUsermod());
            }
            getStatusHandler().updateStatus(
                    "Building usermod " + build.getAparName(), false);
        }

        // The high level qualifier and MVS release come from the driver report. They are saved
        // before the upload because the orders dataset name is built from them.
        String hlq = new String(dr.getHlq());
        String rel = new String(dr.getRel());
        build.set_hlq(hlq);
        build.set_MVSRelease(rel);
        build.save();

        // Name of the host dataset holding the orders file.
        String dsName = new String(hlq + "." + rel + "." + aparName + "."
                + "ORDERS");
        if (!MBClient.getODEBUILD()) {

            getStatusHandler().updateStatus("Uploading order file", false);
            // This is the same directory that createAparPartList wrote the orders file into.
            String localPath = new StringBuffer().append(filePath).append(
                    build.get_buildid()).append(File.separator).toString();
            String localFilename = localPath + build.get_buildid();
            String remoteFilename = new String(dsName + "("
                    + build.get_buildid() + ")");

            MBFtp ftpObj = null;

            MBMainframeInfo mainInfo = build.getSetup()
                    .getCurrentMainframeInfo();
            String tpw = MBClient.GetPW((mainInfo.getMainframeUsername()
                    + "@" + mainInfo.getMainframeAddress()));
            // A stored password of "CMVCSERV" means FTP logs in with a host pass ticket instead of
            // the stored password.
            if (tpw.equals("CMVCSERV")) {
                String pastic = new String(getPassTicket());
                ftpObj = new MBFtp(build.getSetup(), pastic, getLEP());
            } else {
                ftpObj = new MBFtp(build.getSetup(), getLEP());
            }
            ftpObj.put(localFilename, remoteFilename, true);
        }

        getLEP().LogSecondaryInfo(build.toString(), this.getFullName());

        // Create the SMODBLD check command for the host.
        String cmd = new String(
                "SMODBLD FAMILY='" + family + "', FAMADR='" + famadr
                        + "', CMVCREL='" + build.get_release()
                        + "', DRIVER='" + build.get_driver()
                        + "', BUILDID=" + build.get_buildid()
                        + ", OP=CHECK, TYPE=APAR");

        // Run the mainframe call command here
        String reportOut = new String(filePath + build.get_buildid()
                + File.separator + aparName + "_check");
        // Records the print file name so the check output can be found after this step.
        build.setCheckOut(reportOut + ".prt");

        mainframeConnection = new MBSocket(cmd, reportOut,
                "Requesting PDT report for APAR build", true,
                getStatusHandler(), build.getSetup(), getLEP());
        // Points the host command at the orders dataset uploaded above.
        mainframeConnection.setPathToVerbFile(dsName);
        mainframeConnection.setSystsprt();
        mainframeConnection.run();

        int hostRc = mainframeConnection.getHostReturnCode();
        boolean clearErrorFlag = (MBUtilities.scanForString(ERRORLINE,
                reportOut + ".prt"));

        // No prompt is shown without a GUI, so batch runs go on past warnings.
        if ((hostRc > 0) & (hostRc <= 4) && MBClient.mbgui != null) {
            MBMsgBox viewQuestion = new MBMsgBox("Warning",
                    "There were warnings in the build." + "\n"
                            + "Do you want to view the results?", thisFrame,
                    true);
            if (viewQuestion.isAnswerYes()) {
                new MBEdit(reportOut + ".prt", getLEP());
            }
        }

        // The step fails if the print file holds the "*ERROR*" marker or the host return code is
        // above 4. Return codes 1 to 4 only raise the warning prompt above, and only when a GUI
        // exists.
        if (clearErrorFlag | (hostRc > 4)) {
            throw new HostError("There were errors in the Clear report.\n"
                    + "See the " + reportOut + ".prt"
                    + " for detail message");
        }

        // Here we create clear report object from print file.
        MBClearReport crpt = new MBClearReport(reportOut + ".prt");

        if (!MBClient.getODEBUILD()) {
            // Here we guard against building a driver and a partlist that don't
            // agree.
            CheckPartlistAgainstShadow checkPartlist = new CheckPartlistAgainstShadow(
                    build, null, "APAR", mainProcess);
            checkPartlist.execute();

            MBChkFileParser checkParser = new MBChkFileParser(new File(
                    checkPartlist.getOutputFileOfShadowCheck()), getLEP());
            Vector parsedChk = checkParser.getMissingFiles();
            // Any file missing between the driver and the library part list fails the step.
            if (parsedChk != null && parsedChk.size() > 0) {
                throw new HostError(
                        "The partlist built into the driver does not match the partlist in CMVC.");
            }
        }

        // Without a GUI, show the logics from the clear report.
        if (MBClient.mbgui == null) {
            crpt.showLogics();
            getStatusHandler().updateStatus(
                    "APAR Number:" + aparName, false);
        }
    }

    /**
     * The createAparPartList method writes the order entries for the parts of
     * an APAR to a file named after the build id in the given directory. That
     * file is later uploaded to the host orders dataset.
     * 
     * @param filePath
     *            The directory to write the part list file into.
     * @param parts
     *            A vector of objects that are part descriptions.
     * 
     */
    void createAparPartList(String filePath, Vector parts)
            throws MBBuildException {
        String trackName = new String(
                filePath + build.getDefect() + ".track");
        String target = new String(filePath + build.get_buildid());
        BufferedReader src = null;
        BufferedWriter tgt = null;

        String phaLine = new String("&  &ORDER PHA");
        String phbLine = new String("&  PHB");
        String verLine = new String("&  VER");
        String datLine = new String("DAT");
        String typLine = new String("TYP");
        int partCount = 1;
        Vector master = new Vector();

        String okeys = new String(filePath + build.getDefect() + ".parts");
        String pline = null;

        getLEP().LogSecondaryInfo("Debug", getFullName() + ":Entry");
        int totalPart = parts.size();

        // If the target cannot be created the method throws here, so tgt is never null in the
        // finally block below.
        try {
            // Create a file to write the contents.
            tgt = new BufferedWriter(new FileWriter(target));
        } catch (IOException ioe) {
            throw new GeneralError(
                    "An error occurred when creating the target file " + target,
                    ioe);
        }
        try {
            for (int i = 1; i <= totalPart; i++) {

                MBPartInfo onePart = (MBPartInfo) parts.elementAt(i - 1);
                String mdVersion = null;
                Hashtable fileHash = null;
                // The metadata hash is keyed by directory plus part name, e.g. "src/" + "foo.c"
                // gives "src/foo.c". The root directory must therefore become "" to match.
                String dirToUse = onePart.getDirectory();
                // The root directory is returned as "/", which should be
                // treated the same as an empty directory.
                if (dirToUse.trim().equals("/")) {
                    dirToUse = "";
                }
                fileHash = (Hashtable) build.getPartMetadataHash().get(
                        dirToUse + onePart.getName());
                if (fileHash != null) {
                    // Metadata is kept per version, so only the metadata for this part's version
                    // is used.
                    Hashtable verHash = (Hashtable) fileHash.get(onePart
                            .getVersion());
                    if (verHash != null) {
                        mdVersion = (String) verHash
                                .get("BUILD390METADATAVERSION");
                    }
                }

                String pName = onePart.getName();
                String pVer = onePart.getVersion();
                String pTyp = onePart.getType();
                String pDate = onePart.getDate();

                // Each part gives three order lines, or four with metadata, e.g. "&  &ORDER
                // PHA='foo.c',", "&  PHB='src/',", an optional "&  MDV='x', " and "&
                // VER='1.2',DAT=0102,TYP=C".
                String line = new String(phaLine + "=" + "'" + pName + "'"
                        + ",");
                tgt.write(line + "\r\n");

                line = new String(phbLine + "=" + "'" + dirToUse + "'"
                        + ",");
                tgt.write(line + "\r\n");

                // The MDV line is written only when the part has a metadata version.
                if (mdVersion != null) {
                    tgt
                            .write("&  MDV='" + mdVersion + "', " + "\r\n");
                }

                line = new String(verLine + "=" + "'" + pVer + "'" + ","
                        + datLine + "=" + stripNonNumeric(pDate) + "," + typLine
                        + "=" + pTyp.toUpperCase());
                tgt.write(line + "\r\n");

            }
        } catch (IOException ioe) {
            throw new GeneralError(
                    "There was an error writing to target file " + target, ioe);
        } finally {
            try {
                tgt.close();
            } catch (IOException tgte) {
                getLEP().LogSecondaryInfo(getFullName(),
                        "tgt.close: " + tgte);
            }
        }
    }

    /**
     * The getParts method retrieves the list of parts for the build's defect
     * from the library, tracing the query to partlist.trc in the build path.
     * 
     * @return a vector of MBPartInfo objects, empty if the request failed
     */
    Vector getParts() throws MBBuildException {
        getLEP().LogSecondaryInfo(getFullName(), "getParts:Entry");
        Vector tracks = new Vector();
        try {
            // Grab the parts for the APAR and defect
            getStatusHandler().clearStatus();

            getStatusHandler().updateStatus("Requesting Track information",
                    false);
            // The part query uses the defect as the track list and delta build mode, so both are
            // set before makeListOfParts.
            build.setUTracks(build.getDefect());
            build.set_deltaBuild(true);
            try {
                BufferedWriter queryWriter = new BufferedWriter(new FileWriter(
                        new File(build.getBuildPath() + "partlist.trc")));
                tracks = build.getSetup().GetLibrary(getLEP())
                        .makeListOfParts(build, queryWriter);
            } catch (IOException ioe) {
                throw new GeneralError("Couldn't create partlist track file ",
                        ioe);
            }

        } catch (MBBuildException ioe) {
            // The exception is only logged. The caller gets the vector as it stands, and an empty
            // one fails the step.
            getLEP().LogException(ioe);
        }

        getStatusHandler().clearStatus();
        return tracks;
    }

    /**
     * This pulls the digits out of a string such as a date and time.
     * 
     * @param origString
     *            the original string
     * @return the digits from the original string
     */
    private String stripNonNumeric(String origString) {
        // Example: "a1-b2 3" gives "123". Any other input with no digits gives "".
        String returnString = new String();
        for (int i = 0; i < origString.length(); i++) {
            if (Character.isDigit(origString.charAt(i))) {
                returnString = returnString
                        + (new Character(origString.charAt(i))).toString();
            }
        }
        return returnString;
    }

    /**
     * this will take a string representing a usermod name and return the
     * left-most offset of where the name fails to represent a valid usermod
     * setting. It expects the first 2 characters to be alpha and the next 5
     * numeric.
     * 
     * @param usermodname
     *            the string to validate as a usermod name
     * @return the offset of the offending character, or -1 if the name is
     *         valid
     */
    private int checkValidityOfUsermodName(String usermodname) {

        char[] uchar = usermodname.toCharArray();
        // Only the first 7 characters are checked, so a longer name with a valid prefix passes. A
        // name shorter than 7 characters fails at its length, e.g. "AB1234" returns 6.
        for (int i = 0; i <= 6; i++) {
            if (i >= uchar.length) {
                return i;
            }
            if (i <= 1) {
                if (!Character.isLetter(uchar[i])) {
                    return i;
                }
            } else {
                if (!Character.isDigit(uchar[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The getPassTicket method requests a pass ticket from the host to be
     * used as the ftp password.
     */
    public String getPassTicket() throws MBBuildException {

        getLEP().LogSecondaryInfo("Debug", "Getting pass ticket for ftp");
        // Path prefix for the host output files.
        String tclrout_ = MBGlobals.Build390_path + "misc" + File.separator
                + "temp";

        String pastic = new String();

        boolean valid = false;

        while (!valid) {
            // Run the mainframe call command here
            mainframeConnection = new MBSocket("PASTK", tclrout_,
                    "Checking for authority", getStatusHandler(), build
                            .getSetup(), getLEP());
            mainframeConnection.run();
            mainframeConnection = null;

            String tfn = new String(tclrout_ + ".out");
            try {
                BufferedReader ResultFileReader = new BufferedReader(
                        new FileReader(tfn));
                String currentLine = new String();

                // readLine returns null on EOF
                if ((currentLine = ResultFileReader.readLine()) == null)
                {
                    ResultFileReader.close();
                    throw new GeneralError(
                            "Failed to obtain a pass ticket from the Build/390 server.");
                }
                // The ticket is taken from the first line of the output and is accepted only if it
                // trims to 8 characters.
                if (currentLine.trim().length() == 8) {
                    ResultFileReader.close();
                    pastic = currentLine;
                } else {
                    ResultFileReader.close();
                    throw new GeneralError(
                            "Failed to obtain a pass ticket from the Build/390 server.");
                }
            } catch (IOException ioe) {
                throw new GeneralError(
                        "Failed to obtain a pass ticket from the Build/390 server.",
                        ioe);
            }

            // A ticket with no digit in its first 8 characters is requested again.
            for (int x = 0; x < 8; x++) {
                if (Character.isDigit(pastic.charAt(x))) {
                    valid = true;
                }
            }

            File file_NeedsDelete = new File(tfn);
        }
        return pastic;
    }
} // End of class
