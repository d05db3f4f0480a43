/*
 * Runs an APAR inspection build on the mainframe as a step hidden from the user, with the build's
 * defect and driver both set to the APAR name. execute runs the steps in a fixed order: fill in a
 * missing HLQ and MVS release from a shadow report, write the APAR submitter text locally and FTP
 * it to a mainframe dataset, pull hold text from BPS and upload it to the PDT, define closing
 * text, send the INSPBLD command over a socket, parse its output, and mail the recipients found.
 * Every step reads the shared build and library info. The HLQ and release must be set first
 * because the submitter dataset name and hold parameters are built from them.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.LibraryError;
import Build390.MBABuild;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBFtp;
import Build390.MBLibraryInfo;
import Build390.MBServiceClient;
import Build390.MBSocket;
import Build390.MBUtilities;
import Build390.MBVersionedFile;
import Build390.Process.AbstractProcess;
import Build390.Process.DefineAPARClosingTextFromBPSToPDT;
import Build390.Process.GetHoldTextFromBPSAndRemoveFromPDT;
import Build390.Process.UploadAndDefineHoldTextToPDT;
import Build390.Service.Holddata.DefaultReleaseContext;
import Build390.Service.InspectionPackageOutputParser;
import Build390.Service.ShadowReportParser;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AparInspectionPackage extends ProcessStep
{

    static final long serialVersionUID = 1111111111111111L;
    private MBABuild build = null;
    private MBBuildException exceptionEncountered = null;
    private MBLibraryInfo libInfo = null;
    
    //For Constructing Mainframe Filenames
    private static final String SUBMITTERTEXTDATASET = "SUBTEXT";
    private static final String APARCHECKOUTPUT = "driverChkX";
    /**
     * Appended directly to the build path to name the socket output; the parser reads that name
     * with ".out" added.
     */
    private static final String INSPECTIONPACKAGEOUTPUT = "InspectPkg";

    
    /**
     * The driver set here to the APAR name is passed later as a temp dataset parameter for the
     * hold upload. Library info is captured once, so every later query and the INSPBLD FAMILY
     * values use the library that was current at construction.
     */
    public AparInspectionPackage(MBABuild tempBuild, AbstractProcess tempProc) {
	super(tempProc, "Check Apar");
	setVisibleToUser(false);
	setUndoBeforeRerun(false);
	build = tempBuild;
	build.setDefect(build.getAparName());
	//Make the driver the apar name ...
	build.set_driver(build.getAparName());
	libInfo = build.getSetup().getCurrentLibraryInfo();
    }

    

    public MBBuildException getExceptionEncountered() {
	return exceptionEncountered;
    }

    
    public void execute() throws MBBuildException
    {
      getLEP().LogSecondaryInfo(getFullName(), "Entry");
    
      getStatusHandler().updateStatus("Getting the HLQ information", false);
      setHlq();
	
      // Saves the build right after setHlq, so the HLQ and release from the shadow report are
      // stored before any upload depends on them.
      build.save();
      getStatusHandler().updateStatus("Getting submitter text", false);
      getAndUploadSubmitterText();
	
      //Build hold info
	getStatusHandler().updateStatus("Getting hold information", false);
        String holdCommand = processHoldData();

        //Get closing text
        getStatusHandler().updateStatus("Getting closing text", false);
        processClosingText();

        // Build inspection package 
        getStatusHandler().updateStatus("Running inspection build", false);
	buildInspectionPackage(holdCommand);

        //The output is available, parse it
	InspectionPackageOutputParser outputParser = parsePackageOutput();

        //Send an email to the people from the inspection package output and the CMVC notify list.
        sendNotificationMail(outputParser);
	
	getStatusHandler().updateStatus("Inspection build "
		+ build.get_buildid() + " complete", false);
    }

    
	private void setHlq() throws MBBuildException {
		// The non-short-circuit | evaluates both getters. If either value is null, a shadow report
		// is run and both fields are overwritten with the parsed values.
		boolean hlqRelNull = build.get_hlq() == null | build.get_MVSRelease() == null;
		if(hlqRelNull) { 
			File shadFile = getShadowReport(build);
			ShadowReportParser shadParse = new ShadowReportParser(shadFile);
			try {
				shadParse.parseReport();
			} catch(IOException e) {
				getStatusHandler().updateStatus("Failed to parse the shadow report.", false);
				throw new GeneralError("Can't parse the shadow report, " + build.get_release() + " may not exist", e);
			}
			build.set_hlq(shadParse.getHlq());
			build.set_MVSRelease(shadParse.getRel());
		}
	}

    private void getAndUploadSubmitterText() throws MBBuildException {
	String aparSubmitterText = build.getSetup().getServiceClient()
		.getAparSubmitterText(build.getAparName());
	// The local copy sits in the build directory under the dataset suffix; any earlier copy is
	// deleted before writing.
	File localSubText = new File(build.getBuildPath(),
		SUBMITTERTEXTDATASET);
	try {
	    localSubText.delete();
	    BufferedWriter subWriter = new BufferedWriter(new FileWriter(
		    localSubText));
	    subWriter.write(aparSubmitterText);
	    subWriter.close();
	    MBFtp mftp = new MBFtp(build.getSetup(), getLEP());
	    // Passes ASCII, F and 80 as the transfer attributes for the uploaded submitter text.
	    MBVersionedFile subTextUploadInfo = new MBVersionedFile(
		    SUBMITTERTEXTDATASET, null, "0", "ASCII", "F", "80");
	    // put returning false is turned into a GeneralError. An IOException from writing the file
	    // or resolving its path is wrapped the same way.
	    if (mftp.put(localSubText.getCanonicalPath(),
		    getMainframeSubmitterTextFilename(), subTextUploadInfo)) 
		return;
		throw new GeneralError("Could not upload " + localSubText
			+ " to " + getMainframeSubmitterTextFilename());
	} catch (IOException ioe) {
	    throw new GeneralError("An error occurred sending " + localSubText
		    + " to the server dataset "
		    + getMainframeSubmitterTextFilename(), ioe);
	}
    }
    
    //Get the hold text for the APAR from BPS and remove it from the PDT,
    //then upload and define it again
    private String processHoldData() throws MBBuildException {
	try {
	// One-element sets limit the hold lookup to this APAR and this release only.
	Set aparsSet = new HashSet();
	aparsSet.add(build.getAparName());

	HashSet applicableRelSet = new HashSet();
	applicableRelSet.add(build.get_release());

	getStatusHandler().updateStatus("Checking if ode is Active.", false);
	// The context depends on whether ODE is active for the release. A RemoteException thrown
	// anywhere in this try becomes a LibraryError.
	DefaultReleaseContext context = new DefaultReleaseContext(MBClient
		.isOdeActive(build, build.get_release(), getLEP()));

	GetHoldTextFromBPSAndRemoveFromPDT getHolds = new GetHoldTextFromBPSAndRemoveFromPDT(
		build.getSetup(), build.getBuildPath(), aparsSet, context,
		getLEP(), getStatusHandler());
	getHolds.setApplicableCMVCRels(applicableRelSet);

	getHolds.externalRun();

	//Upload the holds information to PDT and do the IFREQ CMVC def
	UploadAndDefineHoldTextToPDT uploadHoldAndDefine = new UploadAndDefineHoldTextToPDT(
		build.getSetup(), build.getBuildPath(), getHolds
			.getHoldInfoWrapper(), getLEP(), getStatusHandler());
	// The temp dataset name parts come from the PDT name, the HLQ and release found in setHlq, and
	// the driver, which the constructor set to the APAR name.
	uploadHoldAndDefine.setTempDSNParameters(build.getPdtName(), build
		.get_hlq(), build.get_MVSRelease(), build.get_driver());
	uploadHoldAndDefine.externalRun();
	//If the ODE is on, we need the name of the dataset in MVS format
	//so set the Hold parameter on INSPBLD. 
	//If ODE is not on then the hold data is in the PDT and the 
	//indirect holds will be done if the user asks during IFREQ defn.
	return uploadHoldAndDefine.getHoldMVSInformation(); 
	} catch(RemoteException re) {
          throw new LibraryError("Unable to determine if ODE is Active", re);
        } //end try/catch
    }
    
    
    private void processClosingText() throws MBBuildException {
	//Define the APAR closing text from BPS to the PDT
        getLEP().LogPrimaryInfo("Debug:", "BPS: getClosingText("+build.getAparName()+")", true);
	MBServiceClient msc = build.getSetup().getServiceClient();
        AparClosingText closingText = msc.getClosingText(build.getAparName());
		Hashtable categoriesSet = new Hashtable();
		// When BPS returns no closing text, nothing is defined and the step continues.
		if (closingText != null)
		{
			DefineAPARClosingTextFromBPSToPDT defineClosingText = new DefineAPARClosingTextFromBPSToPDT(build.getAparName(), build, closingText, getLEP(), getStatusHandler());
			defineClosingText.externalRun();
		}
    }
    
    private void buildInspectionPackage(String holdCommand)
	    throws MBBuildException {
	// Example: library LIB, release R1, APAR A1 and HLQ H give "INSPBLD FAMILY=LIB,
	// FAMADR=<address>, CMVCREL=R1, APAR=A1, SUBTEXT=H.<mvsrel>.A1.SUBTEXT".
	String inspectionPackageCommand = "INSPBLD FAMILY="
		+ libInfo.getLibraryName() + ", FAMADR="
		+ libInfo.getLibraryAddressMVSFormat() + ", CMVCREL="
		+ build.get_release() + ", APAR=" + build.getAparName()
		+ ", SUBTEXT=" + getMainframeSubmitterTextFilename();

	// A null or blank hold string adds no hold parameters. Otherwise it is appended straight after
	// the SUBTEXT value with no separator added here, and ", HOLD=YES" follows it.
	if (holdCommand != null && holdCommand.trim().length() > 0) {
	    inspectionPackageCommand = inspectionPackageCommand + holdCommand;
	    inspectionPackageCommand = inspectionPackageCommand + ", HOLD=YES";
	}
	// The socket writes its result under getLocalIPOutputFile(). parsePackageOutput then reads
	// that path plus ".out", so both must use the same name.
	MBSocket mySock = new MBSocket(inspectionPackageCommand,
		getLocalIPOutputFile(), "Building inspection package on mainframe",
		getStatusHandler(), build.getSetup(), getLEP());
	mySock.run();
    }

    private InspectionPackageOutputParser parsePackageOutput()
	    throws GeneralError {
	try {
	    InspectionPackageOutputParser outputParser = new InspectionPackageOutputParser(
		    new File(getLocalIPOutputFile() + ".out"));
	    outputParser.parseReport();
	    return outputParser;
	} catch (IOException ioe) {
	    throw new GeneralError("Parsing of " + getLocalIPOutputFile()
		    + " caused an error.", ioe);
	}
    }

    private void sendNotificationMail(
	    InspectionPackageOutputParser outParser) throws MBBuildException {
	//Recipients: email addresses from the inspection package output
	//and the CMVC notify list for the defect

	Set emailAddresses = outParser.getEmailAddresses();
	//get Cmvc emails
	emailAddresses.addAll(getCMVCEmailAddresses());
	try {
	    // Addresses from the output and from CMVC are merged in a Set, so duplicates are dropped
	    // before the Vector is built. The subject header and a blank line are placed in front of
	    // the parsed messages.
	    Vector emailVector = new Vector(emailAddresses);
	    String mailMessage = "Subject: Inspection Package for "
		    + build.getAparName() + "\n\n" + outParser.getMessages();

	    MBUtilities.SendMail(mailMessage, emailVector,
		    build.getAparName(), InetAddress.getLocalHost()
			    .getHostName());

	} catch (Exception e) {
	    throw new GeneralError(
		    "Error notifying team of inspection package build for "
			    + build.getAparName(), e);
	}
    }
    
    
    /**
     * Runs a ShadowReport step synchronously under the same main process for the build's release
     * and returns the file it produced.
     */
    private File getShadowReport(MBBuild build) throws MBBuildException  {
	ShadowReport getShadowReport = new ShadowReport(build.getSetup(), build.get_release(), mainProcess); 
	getShadowReport.execute();
	return getShadowReport.getOutputFile();
    }
    
    

    private String getMainframeSubmitterTextFilename() {
	// Example: HLQ H, MVS release R and APAR A give "H.R.A.SUBTEXT". If this runs before setHlq
	// has filled the fields, a null part would show up as "null" in the name.
	return build.get_hlq() + "." + build.get_MVSRelease() + "."
		+ build.getAparName() + "." + SUBMITTERTEXTDATASET;
    }
    
    private String getLocalIPOutputFile() {
	return build.getBuildPath() + INSPECTIONPACKAGEOUTPUT;
    }
    
    
    private Set getCMVCEmailAddresses() throws MBBuildException {
	Set emailSet = new HashSet();
	//maybe need to get build member as well as all nouserid's and agent ids?
	//single quotes in the defect name are doubled so the SQL literal stays intact
	String emailQuery = "SELECT DISTINCT userAddress FROM NotifySpecificView WHERE defectName='"
		+ String.valueOf(build.getAparName()).replace("'", "''") + "'";

	try {
	    // The query runs on the library server as the library user, with the local OS user name
	    // passed along. Each result row is a Vector whose first element is taken as an address.
	    Vector emailResults = libInfo.getLibrary(getLEP())
		    .getLibraryOpServer().executeQuery(
			    emailQuery,
			    libInfo.getLibraryUsername(),
			    System.getProperty("user.name"));
	    Iterator rowIterator = emailResults.iterator();
	    while (rowIterator.hasNext())
		emailSet.add(((Vector) rowIterator.next()).firstElement());
	} catch (RemoteException re) {
	    // When the remote exception wraps an MBBuildException, that exception is rethrown
	    // unchanged so callers keep its type. Any other cause is wrapped in a GeneralError.
	    if (re.detail instanceof MBBuildException)
		throw (MBBuildException) re.detail;

	    throw new GeneralError(
		    "Getting email addresses for defect "
			    + build.getAparName() + ".", re);
	}
	return emailSet;
    }
    
}
