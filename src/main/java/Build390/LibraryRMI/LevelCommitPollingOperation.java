/*
 * Waits for a release level to reach the commit or complete state, then runs a level commit on it.
 * The constructor records the release and level before activating the operation on the server.
 * isConditionSatisfied checks the level state through serviceServer, and performAction builds a
 * LevelCommit with a file-logging event processor and runs it. Two operations are equal when both
 * release and level match.
 */
package Build390.LibraryRMI;

import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBConstants;
import Build390.MBGlobals;
import Build390.Process.LevelCommit;
import Build390.ServiceError;

import java.rmi.RemoteException;
import java.util.Vector;

public class LevelCommitPollingOperation extends PollingServiceOperation
{
	protected String release = null;
	protected String level = null;

	public LevelCommitPollingOperation(ServiceOperations tempServer, String tempRel,
									   String tempLevel) throws MBBuildException
	{
		release = tempRel;
		level = tempLevel;
		activateOperation(tempServer);
	}

	protected boolean isConditionSatisfied() throws MBBuildException
	{
		try
		{
			String levelStateQuery = ("SELECT * FROM LevelView WHERE releaseName='" +
									  MetadataTransferOperations.escapeForSQL(release) + "' and name='" +
									  MetadataTransferOperations.escapeForSQL(level) +
									  "' and state in ('commit', 'complete')");
			Vector queryResult = serviceServer.executeQuery(levelStateQuery);
			// Any matching row means the level is already committed or complete; an unknown
			// release or level gives no rows, and so false.
			if (queryResult.size() > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (RemoteException re)
		{
			throw new ServiceError("Getting level state for " + level +
								   " in release " + release, (Exception) re.detail);
		}
	}

	protected void performAction() throws MBBuildException
	{
		LogEventProcessor lep = new LogEventProcessor();
		// Log events go to a file whose path is MBGlobals.Build390_path joined with
		// MBConstants.LOGFILEPATH.
		lep.addEventListener(new LogEventFileListener(MBGlobals.Build390_path +
					MBConstants.LOGFILEPATH));

		LevelCommit copySentProcess = new LevelCommit(release, level, serviceServer, lep);
		copySentProcess.performActions();
	}

	public boolean equals(Object obj)
	{
        if (obj instanceof LevelCommitPollingOperation)
		{
			LevelCommitPollingOperation testOp = (LevelCommitPollingOperation) obj;
			return (release.equals(testOp.release) & level.equals(testOp.level));
		}
		else
		{
			return false;
		}
	}
}
