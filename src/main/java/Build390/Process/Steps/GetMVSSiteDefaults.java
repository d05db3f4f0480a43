package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.Mainframe.ReleaseAndDriverParameters;
import Build390.Process.AbstractProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Asks the host for its site defaults for new releases, drivers and PDTs (SITEDEF). The host
 * answers with lines "&lt;name&gt;: value", the name being a ReleaseAndDriverParameters value
 * (e.g. "SMSStorageClass: B390STG").
 */
public class GetMVSSiteDefaults extends MainframeCommunication {

	static final long serialVersionUID = 1111111111111111L;

	private MBSetup setup = null;
	private ReleaseAndDriverParameters defaults = null;

	public GetMVSSiteDefaults(MBSetup tempSetup, AbstractProcess tempProc) {
		super(MBGlobals.Build390_path + "misc" + File.separator + "sitedefaults", "Get MVS site defaults", tempProc);
		setVisibleToUser(false);
		setup = tempSetup;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		createMainframeCall("SITEDEF", "Getting the MVS site defaults", setup);
		runMainframeCall();
		// A fresh object is made on each run, so values from an earlier run do not carry over. A
		// later line with the same name overwrites an earlier one.
		defaults = new ReleaseAndDriverParameters();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(getOutputFile()));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// colon > 0 skips lines without a colon and lines that start with one, since they
				// give no name.
				if (colon > 0) {
					try {
						// The name before the first colon becomes a setter name: "SMSStorageClass:
						// B390STG" calls setSMSStorageClass("B390STG"). Only public setters taking
						// one String match.
						Method setter = ReleaseAndDriverParameters.class.getMethod("set" + line.substring(0, colon).trim(), String.class);
						setter.invoke(defaults, line.substring(colon + 1).trim());
					} catch (NoSuchMethodException nsme) {
						// not a value of the parameters, e.g. a message line
					}
				}
			}
			reader.close();
		} catch (IOException ioe) {
			throw new GeneralError("Error reading " + getOutputFile().getAbsolutePath(), ioe);
		} catch (ReflectiveOperationException roe) {
			// A setter that exists but throws or cannot be accessed fails the whole step rather
			// than being skipped.
			throw new GeneralError("Error setting a site default from " + getOutputFile().getAbsolutePath(), roe);
		}
	}

	/** the site defaults read by the last run; null before it */
	public ReleaseAndDriverParameters getDefaultSettingsForMVS() {
		return defaults;
	}
}
