package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.Process.AbstractProcess;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Hidden process step that lists the tracks of the build's source level in the library. Unless
 * setWriteAndUploadFile(false) is called, the list is also written, one track a line, to
 * tracks.lst in the build's folder.
 */
public class CreateListOfTracksInBuild extends ProcessStep {

	static final long serialVersionUID = 1111111111111111L;

	private MBBuild build = null;
	private String sourceLevel = null;
	private boolean writeAndUploadFile = true;
	private Set tracksFound = null;

	public CreateListOfTracksInBuild(MBBuild tempBuild, AbstractProcess tempProc) {
		super(tempProc, "List the tracks of the build");
		setVisibleToUser(false);
		build = tempBuild;
	}

	public void setSourceLevel(String tempLevel) {
		sourceLevel = tempLevel;
	}

	public void setWriteAndUploadFile(boolean temp) {
		writeAndUploadFile = temp;
	}

	/** the tracks of the level; null when none were found */
	public Set getTracksFound() {
		return tracksFound;
	}

	public void execute() throws MBBuildException {
		getLEP().LogSecondaryInfo(getFullName(), "Entry");
		getStatusHandler().updateStatus("List tracks of level " + sourceLevel + " in " + build.get_release(), false);
		// The tracks go into a set, so a duplicate is listed once. The order of the lines in the
		// file is not fixed.
		Set tracks = new HashSet(build.getSetup().getCurrentLibraryInfo().getLibrary(getLEP()).listTracksInLevel(sourceLevel, build.get_release()));
		// An empty level gives null, not an empty set.
		tracksFound = tracks.isEmpty() ? null : tracks;
		if (writeAndUploadFile) {
			// The file is written even when the level has no tracks, and is then empty.
			File trackFile = new File(build.getBuildPath(), "tracks.lst");
			try {
				FileWriter writer = new FileWriter(trackFile);
				for (Iterator trackIterator = tracks.iterator(); trackIterator.hasNext();)
					writer.write(trackIterator.next() + "\n");
				writer.close();
			} catch (IOException ioe) {
				throw new GeneralError("The track list " + trackFile + " could not be written", ioe);
			}
		}
	}
}
