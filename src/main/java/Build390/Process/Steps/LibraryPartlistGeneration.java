package Build390.Process.Steps;

import Build390.MBBuildException;
import Build390.MBDBuild;
import Build390.Process.AbstractProcess;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Lists the parts of the driver build's level or tracks from the library (MBLibrary.makeListOfParts).
 */
public class LibraryPartlistGeneration extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBDBuild build;
	/** MBPartInfo of each part; empty until the step has run */
	private Vector parts = new Vector();

	public LibraryPartlistGeneration(MBDBuild tempBuild, AbstractProcess tempProc) {
		super(tempProc, "List parts from the library");
		build = tempBuild;
		setVisibleToUser(true);
		setUndoBeforeRerun(false);
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		// Any text written to the StringWriter is dropped; only the returned parts are kept. Each
		// run replaces the list.
		parts = build.getSetup().GetLibrary(getLEP()).makeListOfParts(build, new BufferedWriter(new StringWriter()));
	}

	public Vector getListOfParts() {
		return parts;
	}
}
