package Build390.LibraryRMI;

import Build390.MBBuildException;
import Build390.MBPTFInfo;
import Build390.Service.FailedPTFSet;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Repeating timer task that removes failed PTF sets whose levels have left the pre-build states.
 */
public class CleanOldServiceInfoTask extends TimerTask 
{
	protected transient ServiceOperations serviceServer = null;
	/**
	 * The timer is static, so each new instance replaces the reference to the last instance's
	 * timer, and the earlier timer keeps running.
	 */
	protected static Timer myTimer = null;
	private final int oneMinute = 60000;
	
	public CleanOldServiceInfoTask(ServiceOperations tempServer)
	{
		serviceServer = tempServer;
		myTimer = new Timer();
		// First run is immediate, then every 600000 ms, which is 10 minutes.
		myTimer.schedule(this, 0, oneMinute * 10);
	}
	
	public final void run()
	{
		cleanInvalidFailedPTFS();
	}
	
	private void cleanInvalidFailedPTFS()
	{
		Hashtable allFailedSets = serviceServer.getServiceOpInfo().getAllFailedPTFSets(); 
		Enumeration setEnum = allFailedSets.elements();
		while(setEnum.hasMoreElements())
		{
			FailedPTFSet oneSet = (FailedPTFSet)setEnum.nextElement();
			boolean levelsAreInvalid = false;
			Iterator ptfInfoIterator = oneSet.getPtfList().iterator();
			while(ptfInfoIterator.hasNext())
			{
				MBPTFInfo oneInfo = (MBPTFInfo)ptfInfoIterator.next();
				// The OR makes the set count as invalid if any one of its PTFs fails the level
				// check.
				levelsAreInvalid |= !levelIsValid(oneInfo.get_release(),oneInfo.getPTFName(),oneSet.getPTFAPARs());
			}   
			
			if(levelsAreInvalid)
			{
				try
				{
					// The set is removed while the elements enumeration is still in progress. A
					// Hashtable enumeration does not fail fast, so this does not throw.
					serviceServer.removeFailedSet(oneSet);
				}
				catch(MBBuildException mbe)
				{
					serviceServer.writeToLog(mbe);
				}
			}
		}
	}
	
	private boolean levelIsValid(String release, String level, Vector possibleTracks)
	{
		try 
		{
//			Retrieve the level and its state. If the level is not in 'commit', 'certify', 'complete'
//			state then it has not been built.
			String existanceQuery = 
				new StringBuffer().append(
				"SELECT state FROM LevelView").append(
				" WHERE name='").append(quoteLiteral(level)).append(
				"' and releaseName='").append(quoteLiteral(release)).append(
				"' and state not in ('certify', 'commit', 'complete')").toString(); 
			
			Vector levelResults = serviceServer.executeQuery(existanceQuery);
			// Any row means the level exists and is not yet certify, commit or complete, so it
			// still counts as valid. No row, including a level that does not exist, makes it
			// invalid.
			if(levelResults.size() >= 1)
				// then someone might still be working on the ptf that apparently needs rebuilding
				return true;
			else
				// The PTF is in a higher state and we expect it will show up in build eventually
				return false;
		} 
		catch (RemoteException re) 
		{
			serviceServer.writeToLog(re.detail);
			// Trust that the level is valid if we had some trouble
			// determining if it was.
			// Positive Bias
			return true;
		}
	}

	private static String quoteLiteral(String value)
	{
		// Doubling single quotes keeps a name with an apostrophe inside the SQL string literal.
		// For example, O'X becomes O''X.
		return value == null ? null : value.replace("'", "''");
	}
}
