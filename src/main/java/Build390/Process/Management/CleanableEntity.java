package Build390.Process.Management;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBLibraryInfo;
import Build390.MBSetup;
import Build390.MBSocket;
import Build390.MBStatus;
import Build390.Mainframe.DriverInformation;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * What a process rolls back when its run fails or is halted: driver locks and MVS build IDs
 * are freed on the host (DRVRCTL OP=FREE), then local files and directories are deleted.
 */
public class CleanableEntity implements Serializable {

	/**
	 * The setup is not serialized, so after deserialization it is null and getSetup falls back to
	 * the client's setup until setSetup is called again.
	 */
	static final long serialVersionUID = 1111111111111111L;

	private Vector localFiles = new Vector();
	private Vector mvsBuildIDs = new Vector();
	private Vector driverLocks = new Vector();
	private transient MBSetup setup = null;

	public void addLocalFileOrDirectory(File fileToDelete) {
		localFiles.add(fileToDelete);
	}

	public void addMVSBuildID(String buildId, DriverInformation driver) {
		mvsBuildIDs.add(new DriverEntry(buildId, driver));
	}

	public void addDriverLock(String buildId, DriverInformation driver) {
		driverLocks.add(new DriverEntry(buildId, driver));
	}

	/** drops the locks of the build id, once the process has freed them itself */
	public void removeDriverLock(String buildId) {
		// The loop runs backwards so that removing index i does not skip the entry that moves into
		// it. Every lock of the build id is dropped, not just the first.
		for (int i = driverLocks.size() - 1; i >= 0; i--) {
			if (((DriverEntry) driverLocks.get(i)).buildId.equals(buildId)) {
				driverLocks.remove(i);
			}
		}
	}

	public void setSetup(MBSetup tempSetup) {
		setup = tempSetup;
	}

	/** the setup for host calls; the client's setup when none was set */
	private MBSetup getSetup() {
		return setup != null ? setup : MBClient.setup;
	}

	/**
	 * Frees the driver locks and build IDs on the host and deletes the local files. A failure
	 * of one item is logged and the rest are still cleaned. Everything cleaned is forgotten.
	 */
	public void cleanUp(LogEventProcessor lep, MBStatus status) {
		// One set is shared by both lists. A build id and driver pair that is both locked and
		// registered as a build ID is freed only once.
		Set freed = new HashSet();
		freeDrivers(driverLocks, freed, lep, status);
		freeDrivers(mvsBuildIDs, freed, lep, status);
		// Both lists are emptied even where a free failed, so a second cleanUp does not try those
		// entries again.
		driverLocks.clear();
		mvsBuildIDs.clear();
		for (int i = 0; i < localFiles.size(); i++) {
			File oneFile = (File) localFiles.get(i);
			if (oneFile.exists()) {
				lep.LogSecondaryInfo("Cleanup", "Deleting " + oneFile.getAbsolutePath());
				delete(oneFile);
			}
		}
		localFiles.clear();
	}

	private void freeDrivers(Vector entries, Set freed, LogEventProcessor lep, MBStatus status) {
		for (int i = 0; i < entries.size(); i++) {
			DriverEntry oneEntry = (DriverEntry) entries.get(i);
			String release = oneEntry.driver.getRelease().getCmvcName();
			// For build id B1, release R1 and driver D1 the key is "B1/R1/D1".
			String key = oneEntry.buildId + "/" + release + "/" + oneEntry.driver.getName();
			if (!freed.add(key)) {
				continue;
			}
			MBLibraryInfo libInfo = getSetup().getCurrentLibraryInfo();
			String cmd = "DRVRCTL OP=FREE, DRIVER=" + oneEntry.driver.getName() + ", BUILDID=" + oneEntry.buildId
					+ ", FAMILY='" + libInfo.getLibraryName() + "', FAMADR='" + libInfo.getLibraryAddressMVSFormat()
					+ "', CMVCREL='" + release + "'";
			String clrout = MBGlobals.Build390_path + "misc" + File.separator + "DRVRFREE-" + oneEntry.buildId + "-"
					+ release + "-" + oneEntry.driver.getName();
			// The host output goes under misc, whose folder may not exist yet.
			new File(clrout).getParentFile().mkdirs();
			try {
				MBSocket freeSocket = new MBSocket(cmd, clrout, "Freeing driver " + oneEntry.driver.getName() + " for build " + oneEntry.buildId,
						status, getSetup(), lep);
				freeSocket.run();
				// A return code up to 4 counts as done. A higher one is only logged with the path
				// of the printout, and the other entries are still freed.
				if (freeSocket.getHostReturnCode() > 4) {
					lep.LogPrimaryInfo("Cleanup", "Freeing driver " + oneEntry.driver.getName() + " returned RC="
							+ freeSocket.getHostReturnCode() + ", see " + clrout + ".prt", false);
				}
			} catch (MBBuildException mbe) {
				// The exception is logged, not thrown, so one failed free does not stop the rest.
				lep.LogException(mbe);
			}
		}
	}

	private static void delete(File oneFile) {
		// listFiles gives null for a plain file, which ends the recursion there. The contents go
		// first, since a directory that still holds files is not deleted.
		File[] contents = oneFile.listFiles();
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				delete(contents[i]);
			}
		}
		// The result of the delete is not checked.
		oneFile.delete();
	}

	/** a build id with the driver it uses */
	private static class DriverEntry implements Serializable {

		static final long serialVersionUID = 1111111111111111L;

		private String buildId = null;
		private DriverInformation driver = null;

		DriverEntry(String tempBuildId, DriverInformation tempDriver) {
			buildId = tempBuildId;
			driver = tempDriver;
		}
	}
}
