package Build390.Process.Steps.Mainframe;

import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Lists the FMIDs (versions) the PDT holds for a library release (FMIDRPT); the host answers
 * with one line per version: "FMID &lt;fmid&gt; CMVCREL &lt;release&gt; COMPID &lt;compid&gt; RETREL &lt;retrel&gt; [PROXY]".
 * With a RETAIN release and component id the list holds instead the library releases whose
 * versions have them. An earlier report is reused unless a new one is forced.
 */
public class ListFMIDsForLibraryRelease extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private String libraryRelease = null;
	private MBSetup setup = null;
	private File outputDirectory = null;
	/**
	 * Defaults to true, so a new report is fetched unless the caller turns this off.
	 */
	private boolean forceNewReport = true;
	private String driver = null;
	private boolean onlyProxyFMIDs = false;
	private String retainRelease = null;
	private String retainComponent = null;
	private List fmidList = new ArrayList();

	public ListFMIDsForLibraryRelease(String tempRelease, MBSetup tempSetup, File tempOutputDirectory, AbstractProcess tempProc) {
		// No header yet; execute sets it from the options before the call.
		super(null, "List FMIDs for " + tempRelease, tempProc);
		setVisibleToUser(false);
		libraryRelease = tempRelease;
		setup = tempSetup;
		outputDirectory = tempOutputDirectory;
	}

	public void setForceNewReport(boolean temp) {
		forceNewReport = temp;
	}

	/** list the FMIDs of this driver */
	public void setDriver(String tempDriver) {
		driver = tempDriver;
	}

	/** list only the proxy FMIDs (versions built from COPYSENT) */
	public void setGetOnlyProxyFMIDs(boolean temp) {
		onlyProxyFMIDs = temp;
	}

	/** list the library releases of the versions with this RETAIN release and component */
	public void setRetainReleaseAndCompID(String tempRetainRelease, String tempComponent) {
		retainRelease = tempRetainRelease;
		retainComponent = tempComponent;
	}

	/** the FMIDs (or library releases) of the last run, as Strings */
	public List getFMIDList() {
		return fmidList;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();
		String cmd = "FMIDRPT FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
				+ "', CMVCREL='" + libraryRelease + "'";
		// The file name carries every option, so a kept report is reused only for the same query.
		// For example, release R1, driver D1 and proxy only give fmidrpt-R1-D1-PROXY.
		String name = "fmidrpt-" + libraryRelease;
		if (driver != null) {
			cmd += ", DRIVER='" + driver + "'";
			name += "-" + driver;
		}
		if (onlyProxyFMIDs) {
			cmd += ", PROXY=YES";
			name += "-PROXY";
		}
		if (retainRelease != null) {
			cmd += ", RETREL='" + retainRelease + "', COMPID='" + retainComponent + "'";
			name += "-" + retainRelease + "-" + retainComponent;
		}
		setOutputHeaderLocation(new File(outputDirectory, name).getAbsolutePath());
		// When reuse is allowed, an existing file is read as it is, however old it is.
		if (forceNewReport || !getOutputFile().exists()) {
			createMainframeCall(cmd, "Getting the FMIDs of " + libraryRelease, setup);
			runMainframeCall();
		}
		// Cleared on each run, so a read error leaves the list empty or partly filled.
		fmidList.clear();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(getOutputFile()));
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer tokens = new StringTokenizer(line);
				// A line needs at least "FMID <fmid> CMVCREL <release>"; lines of other kinds are
				// skipped.
				if ((tokens.countTokens() >= 4) && tokens.nextToken().equals("FMID")) {
					String fmid = tokens.nextToken();
					// Skips the CMVCREL keyword. With a RETAIN query the next token, the library
					// release, is listed instead of the FMID.
					tokens.nextToken();
					String listed = retainRelease != null ? tokens.nextToken() : fmid;
					// Each value is listed once, in the order first seen, so several versions of
					// one release give one entry.
					if (!fmidList.contains(listed)) {
						fmidList.add(listed);
					}
				}
			}
			reader.close();
		} catch (IOException ioe) {
			throw new GeneralError("Error reading " + getOutputFile().getAbsolutePath(), ioe);
		}
	}
}
