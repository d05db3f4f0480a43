package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBMainframeInfo;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.AbstractProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Lists the releases and drivers of the current library on the host (RELLIST) and puts them
 * into the current mainframe of the build's setup, replacing the list it had. The host
 * answers with lines "RELEASE &lt;cmvcrel&gt; &lt;mvsrel&gt; &lt;hlq&gt;" and
 * "DRIVER &lt;mvsrel&gt; &lt;driver&gt; FULL|DELTA|PTF &lt;base or -&gt;", a base before its deltas.
 */
public class MVSReleaseAndDriversList extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBBuild build = null;

	public MVSReleaseAndDriversList(MBBuild tempBuild, AbstractProcess tempProc) {
		super(MBGlobals.Build390_path + "misc" + File.separator + "rellist", "List MVS releases and drivers", tempProc);
		setVisibleToUser(false);
		build = tempBuild;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
		MBMainframeInfo mainInfo = build.getSetup().getCurrentMainframeInfo();
		// Every list shares one output file, and readers of the setup must not see the list half
		// refilled, so steps run at once take their turn from the call to the end of the refill.
		synchronized (MVSReleaseAndDriversList.class) {
			createMainframeCall("RELLIST FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat() + "'",
					"Getting the MVS release and driver list", build.getSetup());
			runMainframeCall();
			Hashtable releasesByMvsName = new Hashtable();
			// The class lock only orders the steps of this class. Locking the mainframe info also
			// keeps out other code that locks it while the releases are cleared and refilled.
			synchronized (mainInfo) {
				// Cleared before the output is read, so a read error leaves this library's
				// releases only as far as reading got.
				mainInfo.clearReleases(libInfo);
				try {
					BufferedReader reader = new BufferedReader(new FileReader(getOutputFile()));
					String line;
					while ((line = reader.readLine()) != null) {
						StringTokenizer tokens = new StringTokenizer(line);
						String kind = tokens.hasMoreTokens() ? tokens.nextToken() : "";
						// Lines of another kind or with another token count, such as messages, are
						// skipped.
						if (kind.equals("RELEASE") && tokens.countTokens() == 3) {
							ReleaseInformation release = new ReleaseInformation(tokens.nextToken(), tokens.nextToken(), tokens.nextToken());
							// Keyed by MVS name, the name that DRIVER lines refer to. A second
							// RELEASE with the same MVS name replaces the first for the drivers
							// that follow.
							releasesByMvsName.put(release.getMvsName(), release);
							mainInfo.addRelease(release, libInfo);
						} else if (kind.equals("DRIVER") && tokens.countTokens() == 4) {
							ReleaseInformation release = (ReleaseInformation) releasesByMvsName.get(tokens.nextToken());
							DriverInformation driver = new DriverInformation(tokens.nextToken());
							// DELTA and PTF both count as not full.
							driver.setFull(tokens.nextToken().equals("FULL"));
							String base = tokens.nextToken();
							// A driver whose release was not listed before it is dropped.
							if (release != null) {
								if (!base.equals("-")) {
									// Only drivers already added are looked up, so a base must
									// come before its deltas in the output.
									driver.setBaseDriver(release.getDriverByName(base));
								}
								release.addDriver(driver);
							}
						}
					}
					reader.close();
				} catch (IOException ioe) {
					throw new GeneralError("Error reading " + getOutputFile().getAbsolutePath(), ioe);
				}
			}
		}
	}
}
