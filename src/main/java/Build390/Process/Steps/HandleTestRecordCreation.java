/*
 * Makes sure the shared test environment exists for a release and, when it has to be created,
 * fills it. The execute method checks for the environment with a SQL query through the operations
 * server. If the query returns no rows, it creates the environment. It then creates a test record
 * for each defect that has no test in that environment, and readies and certifies every level that
 * contains one of those defects. Release values are quoted before they go into SQL literals.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.LibraryError;
import Build390.LibraryRMI.cmvcLibraryClientCalls;
import Build390.LibraryRMI.cmvcOperationsServer;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class HandleTestRecordCreation extends ProcessStep
{

	private String release = null;
	public static final String build390TestEnvironment = "B390Internal";
	private String familyName = null;
	private cmvcOperationsServer opServer = null;
	cmvcLibraryClientCalls libClient = new cmvcLibraryClientCalls();


	public HandleTestRecordCreation(String tempRel, cmvcOperationsServer tempOp, LogEventProcessor tempLep)
	{
		super(null, "Handle Test Record Creation");
		release = tempRel;
		opServer = tempOp;
		// The family name is read once here and passed as both family arguments of every query.
		familyName = opServer.getFamilyName();
	}

	public void execute() throws MBBuildException
	{
		try {
			if(!doesEnvironmentExist())
			{
				createEnvironmentForRelease();
			}
		} catch (RemoteException re) {
			// A remote exception that wraps a build exception is rethrown as that exception, so
			// callers see the original error; any other cause becomes a LibraryError.
			if(re.detail instanceof MBBuildException)
			{
				throw (MBBuildException)re.detail;
			}
			throw new LibraryError("Error checking on environment status",re);
		}

	}

	//Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String quoteValue(String value)
	{
		// For example, a release O'Neil becomes O''Neil, which keeps the literal closed.
		return value == null ? null : value.replace("'", "''");
	}

	private boolean doesEnvironmentExist() throws RemoteException
	{
		String environmentQueryString = "SELECT name FROM EnvView WHERE releaseName='" + quoteValue(release) + "' and name='" + build390TestEnvironment + "'";
		Vector environOut = opServer.executeQuery(environmentQueryString, familyName, familyName);
		return(!environOut.isEmpty());
	}

	private void createEnvironmentForRelease() throws MBBuildException, RemoteException
	{
		// The environment is created before the records, and the same defect list drives both
		// record creation and the level lookup.
		libClient.createEnvironment(build390TestEnvironment, familyName, release);
		List currentTestRecords = getDefectsNeedingRecords();
		createTestRecords(currentTestRecords);
		readyTestRecords(getLevelsForDefects(currentTestRecords));
	}


	private List getDefectsNeedingRecords() throws RemoteException{
		ArrayList defectList = new ArrayList();
		// The subquery drops tracks already tested in this environment, and DISTINCT lists each
		// defect once.
		String defectQuery = "SELECT DISTINCT defectName FROM TestView WHERE releaseName='" + quoteValue(release) + "' and trackId not in " +
		"(SELECT t.trackId FROM TestView t WHERE t.releaseName='" + quoteValue(release) + "' and envName='" +
		build390TestEnvironment + "')";
		Vector defectOut = opServer.executeQuery(defectQuery, familyName, familyName);
		Iterator defectIterator = defectOut.iterator();
		while (defectIterator.hasNext()){
			Vector oneRow = (Vector)defectIterator.next();
			// Each row holds only the selected column, so its first element is the defect name.
			defectList.add(oneRow.firstElement());
		}
		return defectList;
	}

	private void createTestRecords(List defectList) throws GeneralError{
		Iterator defectIterator = defectList.iterator();
		while (defectIterator.hasNext()){
			String oneDefect = defectIterator.next().toString();
			libClient.createTestRecord(oneDefect, release, build390TestEnvironment, familyName);
		}
	}

	private void readyTestRecords(List levelList) throws GeneralError{
		Iterator levelIterator = levelList.iterator();
		while (levelIterator.hasNext()){
			String oneLevel = (String)levelIterator.next();
			libClient.readyLevel(oneLevel, release);
			// Each level is readied and then certified, in that order.
			libClient.certifyLevel(oneLevel, release);
		}
	}


	private List getLevelsForDefects(List defects) throws RemoteException{
		ArrayList levelList = new ArrayList();
		String levelQuery = "SELECT DISTINCT levelName FROM LevelMemberView WHERE releaseName='" + quoteValue(release) + "' and defectName in ";
		StringBuffer defectList = new StringBuffer();
		Iterator defectIterator = defects.iterator();
		while (defectIterator.hasNext()){
			// Commas go only between items, so defects A and B give 'A','B'.
			defectList.append("'" + quoteValue((String)defectIterator.next()) + "'");
			if (defectIterator.hasNext()) {defectList.append(",");}
		}
		// An empty defect list has no levels, so no query is run for it.
		if (defects.isEmpty()) {return levelList;}
		// That example gives the query the ending "defectName in ('A','B')".
		levelQuery = levelQuery + "(" + defectList + ")";
		Vector levelOut = opServer.executeQuery(levelQuery, familyName,familyName);
		Iterator levelIteratory = levelOut.iterator();
		while (levelIteratory.hasNext()){
			Vector oneRow = (Vector)levelIteratory.next();
			levelList.add(oneRow.firstElement());
		}
		return levelList;
	}

}
