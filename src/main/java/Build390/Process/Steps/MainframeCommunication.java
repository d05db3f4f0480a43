package Build390.Process.Steps;

import Build390.HostError;
import Build390.MBBuildException;
import Build390.MBEdit;
import Build390.MBSetup;
import Build390.MBSocket;
import Build390.StopError;
import Build390.Process.AbstractProcess;

import java.io.File;

/**
 * A step that runs one host command over MBSocket. The host writes its output to
 * header.out and its listing to header.prt. A call made without the return code flag
 * fails with a HostError when the host returns more than 4; with the flag the caller
 * checks getReturnCode itself.
 */
public abstract class MainframeCommunication extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private String outputHeaderLocation = null;
	private String command = null;
	private String statusMessage = null;
	private boolean callerHandlesReturnCode = false;
	private boolean allowCancel = true;
	private boolean tso = false;
	private boolean systsprt = false;
	private boolean clearOutput = true;
	private boolean showOutputAfterRun = false;
	private boolean showPrintAfterRun = false;
	private int returnCode = -1;
	/**
	 * Neither is serialized with the step. createMainframeCall must run again before a call made
	 * after deserialization.
	 */
	private transient MBSetup setup = null;
	private transient MBSocket socket = null;

	/**
	 * @param tempOutputHeaderLocation path of the host output without suffix; may be null and set later
	 */
	public MainframeCommunication(String tempOutputHeaderLocation, String name, AbstractProcess proc) {
		super(proc, name);
		outputHeaderLocation = tempOutputHeaderLocation;
	}

	public void setOutputHeaderLocation(String tempLocation) {
		outputHeaderLocation = tempLocation;
	}

	/**
	 * Prepares a host call whose bad return code (above 4) fails the step.
	 */
	public void createMainframeCall(String cmd, String statusMsg, MBSetup tempSetup) {
		createMainframeCall(cmd, statusMsg, false, tempSetup);
	}

	/**
	 * Prepares a host call; the flag is passed to MBSocket, and when it is set the caller
	 * checks the return code itself.
	 */
	public void createMainframeCall(String cmd, String statusMsg, boolean flag, MBSetup tempSetup) {
		command = cmd;
		statusMessage = statusMsg;
		setup = tempSetup;
		callerHandlesReturnCode = flag;
	}

	/**
	 * Runs the prepared host call and waits for its output files.
	 */
	public void runMainframeCall() throws MBBuildException {
		// A new socket is made for each run, so one step can make several calls, and the options
		// set on the step apply to each.
		socket = new MBSocket(command, outputHeaderLocation, statusMessage, callerHandlesReturnCode, getStatusHandler(), setup, getLEP());
		if (tso) {
			socket.setTSO();
		}
		if (systsprt) {
			socket.setSystsprt();
		}
		if (!clearOutput) {
			socket.unset_clrout();
		}
		// Checked after the socket is set up but before it runs, so a step halted by now never
		// reaches the host.
		if (stopped) {
			throw new StopError();
		}
		socket.run();
		// Stored before the files are shown or the code is checked, so getReturnCode is valid even
		// when the HostError below is thrown.
		returnCode = socket.getHostReturnCode();
		if (showOutputAfterRun) {
			showFile(getOutputFile());
		}
		if (showPrintAfterRun) {
			showFile(getPrintFile());
		}
		// 4 or less passes: RC=4 succeeds and RC=8 fails.
		if (!callerHandlesReturnCode && (returnCode > 4)) {
			throw new HostError("Bad return code from host: Received RC=" + returnCode + " for " + statusMessage
					+ ", see " + getPrintFile().getAbsolutePath(), this);
		}
	}

	/** Shows a host output file as MBEdit does: in an editor with the GUI, else on standard output. */
	private void showFile(File file) {
		// A missing file is skipped without a message.
		if (file.exists()) {
			new MBEdit(file.getAbsolutePath(), getLEP());
		}
	}

	/** The host return code, -1 before the call has run. */
	public int getReturnCode() {
		return returnCode;
	}

	/** header.prt, known before the call runs */
	public File getPrintFile() {
		// Follows the current header, so after setOutputHeaderLocation it names the new file.
		return new File(outputHeaderLocation + ".prt");
	}

	/** header.out, known before the call runs */
	public File getOutputFile() {
		return new File(outputHeaderLocation + ".out");
	}

	/** A halt does not cancel the host call once this is set. */
	public void dontAllowHostCallCancel() {
		allowCancel = false;
	}

	/** do not clear the CLRPRT output dataset before the call */
	public void unset_clrout() {
		clearOutput = false;
	}

	public void setTSO() {
		tso = true;
	}

	public void setSystsprt() {
		systsprt = true;
	}

	/** show the .out and/or the .prt file after the call has run */
	public void setShowFilesAfterRun(boolean showOut, boolean showPrint) {
		showOutputAfterRun = showOut;
		showPrintAfterRun = showPrint;
	}

	/** Cancels a running host call unless cancel was turned off. */
	public void haltProcess() throws MBBuildException {
		super.haltProcess();
		// Read once into a local, since the step's thread may replace the field between the check
		// and the stop.
		MBSocket running = socket;
		// No socket means no call has started. With cancel turned off, a started call runs to its
		// end.
		if (allowCancel && (running != null)) {
			running.stop();
		}
	}
}
