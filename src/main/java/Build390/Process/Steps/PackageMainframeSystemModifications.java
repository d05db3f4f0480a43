package Build390.Process.Steps;

import Build390.FtpError;
import Build390.HostError;
import Build390.MBABuild;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBClient;
import Build390.MBEdit;
import Build390.MBFtp;
import Build390.MBInternalFrame;
import Build390.MBLibraryInfo;
import Build390.MBMsgBox;
import Build390.Process.AbstractProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Packages the parts of a build's driver as a system modification (++APAR or ++USERMOD) on the
 * host with SMODBLD OP=BUILD. The host takes the package contents from the orders member of the
 * build id (uploaded by the APAR check, or from setPackageContentsOrder). Fails on a return code
 * above 4 or an *ERROR* line in the listing; with a GUI, warnings offer to show the listing.
 */
public class PackageMainframeSystemModifications extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;
	/** SMODBLD TYPE= for the modes: 1 ++APAR, 2 ++PTF, 3 ++USERMOD */
	private static final String[] SYSMODTYPES = {null, "APAR", "PTF", "USERMOD"};

	private MBBuild build = null;
	private String name = null;
	private int mode = 1;
	private String rebuildFlag = null;
	private boolean manualSMPLogic = false;
	private String logic = null;
	private String comments = null;
	private String xmitInformation = null;
	private String holdInformation = null;
	private boolean elementDeletes = false;
	private String packageContentsOrder = null;
	private String fmid = null;
	private String saveDatasetName = null;
	private boolean returnOutputAsPrint = true;
	private String packagedName = null;
	private transient MBInternalFrame thisFrame = null;

	/**
	 * @param tempName name of the package; null lets the host give the next usermod name
	 * @param tempMode 1 APAR, 3 usermod
	 * @param tempRebuildFlag passed as REBUILD= as it is ("YES", "NO", "'*'", "'NO'")
	 */
	public PackageMainframeSystemModifications(MBBuild tempBuild, String tempName, int tempMode, String tempRebuildFlag, AbstractProcess tempProc) {
		// tempMode must be 1 to 3. A larger or negative value is outside SYSMODTYPES and throws
		// here.
		super(null, "Package " + SYSMODTYPES[tempMode] + (tempName != null ? " " + tempName : ""), tempProc);
		build = tempBuild;
		name = tempName;
		mode = tempMode;
		rebuildFlag = tempRebuildFlag;
	}

	public void setUseManualSMPLogic(boolean temp) { manualSMPLogic = temp; }

	/** logic keywords such as "PRE1=UQ12345,REQ1=AA12345"; none means the host works it out */
	public void setLogicToUse(String temp) { logic = temp; }

	/** null: no comments; "*": the comments dataset on the host; else a file in the build path to upload */
	public void setCommentsToUse(String temp) { comments = temp; }

	/** the VMNODE.ID to transmit the package to */
	public void setXMITInformation(String temp) { xmitInformation = temp; }

	/** the hold keywords, beginning with their separator (", HLD1=...") */
	public void setHoldInformation(String temp) { holdInformation = temp; }

	public void setInternalFrame(MBInternalFrame temp) { thisFrame = temp; }

	public void setElementDeletesGeneration(boolean temp) { elementDeletes = temp; }

	/** a local file listing the package contents, uploaded as the orders member of the build id */
	public void setPackageContentsOrder(String temp) { packageContentsOrder = temp; }

	public void setFMID(String temp) { fmid = temp; }

	public String getFMID() { return fmid; }

	public void setSaveDatasetName(String temp) { saveDatasetName = temp; }

	public void doNotReturnOutputDataAsPrintData() { returnOutputAsPrint = false; }

	/** the name the package was built under, from the host's SYSMOD: line when none was given */
	public String getPackagedName() { return packagedName; }

	public void execute() throws MBBuildException {
		MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
		String dsnPrefix = build.get_hlq() + "." + build.get_MVSRelease() + ".";
		// For example, name null, driver D1 and fmid F1 give <buildPath>D1_F1_build. With name UM1
		// and no fmid, the header is <buildPath>UM1_build.
		String header = build.getBuildPath() + (name != null ? name : build.get_driver()) + (fmid != null ? "_" + fmid : "") + "_build";
		setOutputHeaderLocation(header);
		// The orders must be on the host before SMODBLD runs, because the host reads the package
		// contents from ORDERS(buildid).
		if (packageContentsOrder != null) {
			upload(packageContentsOrder, dsnPrefix + build.get_driver() + ".ORDERS(" + build.get_buildid() + ")");
		}
		// A blank value counts as no comments. "*" sends COMMENTS=YES without an upload, because
		// the host already holds the dataset.
		boolean withComments = comments != null && comments.trim().length() > 0;
		if (withComments && !comments.equals("*")) {
			// The file name is taken relative to the build path and goes to the driver's member of
			// the COMMENTS dataset.
			upload(new File(build.getBuildPath(), comments).getPath(), dsnPrefix + "COMMENTS(" + build.get_driver() + ")");
		}
		// rebuildFlag and holdInformation are appended exactly as given, so rebuildFlag carries
		// any quotes it needs and holdInformation starts with its own ", ".
		String cmd = "SMODBLD FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + build.get_release() + "', DRIVER='" + build.get_driver() + "', BUILDID=" + build.get_buildid()
				+ ", OP=BUILD, TYPE=" + SYSMODTYPES[mode] + (name != null ? ", SYSMOD=" + name : "")
				+ ", REBUILD=" + rebuildFlag + (fmid != null ? ", FMID=" + fmid : "")
				+ ", LOGIC=" + (manualSMPLogic ? "MANUAL" : "AUTO") + (logic != null && logic.length() > 0 ? ", " + logic : "")
				+ ", COMMENTS=" + (withComments ? "YES" : "NO") + (elementDeletes ? ", DELETES=YES" : "")
				+ (xmitInformation != null && xmitInformation.trim().length() > 0 ? ", XMIT=" + xmitInformation.trim() : "")
				+ (saveDatasetName != null && saveDatasetName.trim().length() > 0 ? ", SAVEDSN='" + saveDatasetName.trim() + "'" : "")
				+ (returnOutputAsPrint ? "" : ", PRINT=NO") + (holdInformation != null ? holdInformation : "");
		createMainframeCall(cmd, "Packaging " + SYSMODTYPES[mode] + " " + (name != null ? name : build.get_driver()), true, build.getSetup());
		setSystsprt();
		runMainframeCall();
		// Only an MBABuild records the listing as its build output.
		if (build instanceof MBABuild) {
			((MBABuild) build).setBuildOut(getPrintFile().getAbsolutePath());
		}
		// This runs before the error check, so the name is known even when the step then fails. An
		// unreadable output file fails the step here first.
		packagedName = name != null ? name : readPackagedName();
		int rc = getReturnCode();
		// The step passes only with RC 0 to 4 and no *ERROR* line. Any *ERROR* line fails it even
		// at RC 0.
		if (rc > 4 || !new MBChkFileParser(getPrintFile(), getLEP()).getTableEntriesContaining("*ERROR*").isEmpty()) {
			throw new HostError("There were errors packaging " + SYSMODTYPES[mode] + " " + (name != null ? name : build.get_driver())
					+ ".\nSee " + getPrintFile().getAbsolutePath() + " for details.", this);
		}
		// RC 1 to 4 asks the user only when a GUI is running. Without a GUI, warnings pass
		// silently.
		if (rc > 0 && MBClient.mbgui != null
				&& new MBMsgBox("Warning", "There were warnings in the packaging.\nDo you want to view the results?", thisFrame, true).isAnswerYes()) {
			new MBEdit(getPrintFile().getAbsolutePath(), getLEP());
		}
		getStatusHandler().updateStatus(SYSMODTYPES[mode] + " " + packagedName + " packaged, RC=" + rc, false);
	}

	private void upload(String localFile, String dsn) throws MBBuildException {
		if (!new MBFtp(build.getSetup(), getLEP()).put(localFile, dsn, true)) {
			throw new FtpError("Could not upload " + localFile + " to " + dsn);
		}
	}

	/** the value of the first "SYSMOD:" line of the output, null when there is none */
	private String readPackagedName() throws MBBuildException {
		try {
			// The finally block closes the reader both after a match and at end of file.
			BufferedReader reader = new BufferedReader(new FileReader(getOutputFile()));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					if (line.trim().startsWith("SYSMOD:")) {
						// 7 is the length of "SYSMOD:", so "  SYSMOD: UM00001" gives "UM00001".
						return line.trim().substring(7).trim();
					}
				}
				return null;
			} finally {
				reader.close();
			}
		} catch (IOException ioe) {
			throw new HostError("Cannot read " + getOutputFile().getAbsolutePath() + ": " + ioe.getMessage(), this);
		}
	}
}
