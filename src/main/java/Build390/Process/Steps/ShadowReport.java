package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;

import java.io.File;

/**
 * Reads the host's report of a library release's shadow (SHDWRPT). Its .out has "KEY: value"
 * lines, among them MVS HLQ and MVS REL (Service.ShadowReportParser reads them).
 */
public class ShadowReport extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;
	private MBSetup setup = null;
	private String release = null;

	public ShadowReport(MBSetup tempSetup, String tempRelease, AbstractProcess tempProc) {
		// The location depends only on the release, e.g. R1 gives <Build390_path>misc/shadow_R1.
		// Every report for one release shares it.
		super(MBGlobals.Build390_path + "misc" + File.separator + "shadow_" + tempRelease, "Shadow Report", tempProc);
		setup = tempSetup;
		release = tempRelease;
	}

	public void execute() throws MBBuildException {
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		createMainframeCall("SHDWRPT FAMILY='" + libInfo.getLibraryName() + "', FAMADR='"
				+ libInfo.getLibraryAddressMVSFormat() + "', CMVCREL='" + release + "'",
				"Getting the shadow report of " + release, setup);
		runMainframeCall();
	}
}
