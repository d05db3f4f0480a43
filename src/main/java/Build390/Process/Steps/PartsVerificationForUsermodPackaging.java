package Build390.Process.Steps;

import Build390.FtpError;
import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.MBFtp;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Asks the host whether the usermod driver holds parts of one FMID to package (SMODBLD OP=CHECK,
 * TYPE=USERMOD): the shadow check file of the driver build goes up as the orders member of the
 * build id, and the PARTS: section of the clear report lists what would be packaged.
 */
public class PartsVerificationForUsermodPackaging extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBDBuild build = null;
	private String fmid = null;
	private String shadowCheckFile = null;
	private boolean partsExist = false;

	public PartsVerificationForUsermodPackaging(MBDBuild tempBuild, String tempFMID, String tempShadowCheckFile, AbstractProcess tempProc) {
		super(null, "Verify parts of FMID " + tempFMID + " for usermod packaging", tempProc);
		build = tempBuild;
		fmid = tempFMID;
		shadowCheckFile = tempShadowCheckFile;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
		setOutputHeaderLocation(build.getBuildPath() + build.get_driver() + "_" + fmid + "_check");
		String dsn = build.get_hlq() + "." + build.get_MVSRelease() + "." + build.get_driver() + ".ORDERS(" + build.get_buildid() + ")";
		// The shadow check file must be on the host as ORDERS(buildid) before OP=CHECK runs,
		// because the host reads it from there.
		if (!new MBFtp(build.getSetup(), getLEP()).put(shadowCheckFile, dsn, true)) {
			throw new FtpError("Could not upload " + shadowCheckFile + " to " + dsn);
		}
		createMainframeCall("SMODBLD FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + build.get_release() + "', DRIVER='" + build.get_driver() + "', BUILDID=" + build.get_buildid()
				+ ", OP=CHECK, TYPE=USERMOD, FMID=" + fmid, getName(), build.getSetup());
		setSystsprt();
		runMainframeCall();
		// -1 (no PARTS: line) and 0 (empty section) both mean nothing to package.
		partsExist = readParts() > 0;
	}

	/** the number of lines between "PARTS:" and "END OF CLEAR REPORT" in the listing */
	private int readParts() throws MBBuildException {
		// -1 stays until a "PARTS:" line is seen, so lines before the section are never counted.
		int count = -1;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(getPrintFile()));
			for (String line; (line = reader.readLine()) != null;) {
				// The end test comes first, so the end line itself is never counted.
				if (line.trim().startsWith("END OF CLEAR REPORT")) break;
				// Blank lines are skipped. For example, PARTS:, A, blank, B, END OF CLEAR REPORT
				// gives 2.
				if (count >= 0 && line.trim().length() > 0) count++;
				// This comes after the count, so the header line is not counted. A later "PARTS:"
				// line restarts the count at 0.
				if (line.trim().equals("PARTS:")) count = 0;
			}
			reader.close();
		} catch (IOException ioe) {
			throw new GeneralError("Error reading " + getPrintFile().getAbsolutePath(), ioe);
		}
		return count;
	}

	public boolean isPartsExistsForPackaging() {
		return partsExist;
	}

	public String getFMID() {
		return fmid;
	}
}
