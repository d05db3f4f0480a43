package Build390.Process.Steps;

import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Process.AbstractProcess;

/**
 * Has the host compare the part list sent for a build (the orders member of the build id) with
 * the parts built into its driver and the release's shadow (SHDWCHK). Each file found in one list
 * but not the other is an output line "MISSING &lt;file&gt;" (read by MBChkFileParser.getMissingFiles);
 * a mismatch is a warning (RC 4), so the caller decides from those lines.
 */
public class CheckPartlistAgainstShadow extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;
	private MBBuild build = null;
	private String checkType = null;

	/**
	 * @param outputHeader path of the check output without suffix; null for the build path
	 * @param tempCheckType the kind of build checked, e.g. "APAR"
	 */
	public CheckPartlistAgainstShadow(MBBuild tempBuild, String outputHeader, String tempCheckType, AbstractProcess tempProc) {
		// For build path /b/ and type APAR the output is /b/APAR_shadowcheck.
		super(outputHeader != null ? outputHeader : tempBuild.getBuildPath() + tempCheckType + "_shadowcheck",
				"Check Partlist Against Shadow", tempProc);
		build = tempBuild;
		checkType = tempCheckType;
	}

	public void execute() throws MBBuildException {
		MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
		// FAMILY, FAMADR, CMVCREL and DRIVER are quoted. BUILDID and TYPE are sent bare.
		createMainframeCall("SHDWCHK FAMILY='" + libInfo.getLibraryName() + "', FAMADR='"
				+ libInfo.getLibraryAddressMVSFormat() + "', CMVCREL='" + build.get_release() + "', DRIVER='"
				+ build.get_driver() + "', BUILDID=" + build.get_buildid() + ", TYPE=" + checkType,
				"Checking the part list against the shadow", build.getSetup());
		runMainframeCall();
	}

	/** the path of the output holding the MISSING lines */
	public String getOutputFileOfShadowCheck() {
		// This is the absolute path the caller passes to the MISSING line parser.
		return getOutputFile().getAbsolutePath();
	}
}
