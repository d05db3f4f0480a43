package Build390.LibraryRMI;

import Build390.CMVCJavaAPIInterface;
import Build390.GeneralError;

import com.ibm.sdwb.cmvc.client.api.Command;
import com.ibm.sdwb.cmvc.client.api.CommandFactory;
import com.ibm.sdwb.cmvc.client.api.FamilyInfo;
import com.ibm.sdwb.cmvc.client.api.SessionData;

import java.net.InetAddress;

/**
 * The library actions the server takes itself (test records, test environments, level states). They
 * run through the library's client API on the server's family, as the family's own user (whose login
 * is the family name), with host authentication.
 */
public class cmvcLibraryClientCalls
{
	/**
	 * Static, so every instance works on the one family. It stays null until the installation
	 * names it, and every call fails until then.
	 */
	private static String family = null;

	/** The family the calls work on; the server names it when it is installed (InstallationHandler). */
	static void setFamily(String tempFamily)
	{
		family = tempFamily;
	}

	public void acceptTestRecord(String defect, String release, String environment, String tester) throws GeneralError
	{
		run("TestAccept", null, new String[] {"-defect", defect, "-release", release, "-environment", environment, "-tester", tester});
	}

	public void abstainTestRecord(String defect, String release, String environment, String tester) throws GeneralError
	{
		run("TestAbstain", null, new String[] {"-defect", defect, "-release", release, "-environment", environment, "-tester", tester});
	}

	public void rejectTestRecord(String defect, String release, String environment, String tester) throws GeneralError
	{
		run("TestReject", null, new String[] {"-defect", defect, "-release", release, "-environment", environment, "-tester", tester});
	}

	public void createEnvironment(String environment, String tester, String release) throws GeneralError
	{
		run("EnvironmentCreate", null, new String[] {"-environment", environment, "-release", release, "-tester", tester});
	}

	public void createTestRecord(String defect, String release, String environment, String tester) throws GeneralError
	{
		// the new record's tester is the environment's
		run("TestCreate", null, new String[] {"-defect", defect, "-release", release, "-environment", environment});
	}

	public void readyLevel(String level, String release) throws GeneralError
	{
		// The level is the object spec; the release goes in as a flag.
		run("LevelReady", level, new String[] {"-release", release});
	}

	public void certifyLevel(String level, String release) throws GeneralError
	{
		run("LevelCertify", level, new String[] {"-release", release});
	}

	/** Runs the command with the object spec (may be null) and the flag/value pairs. */
	private void run(String name, String spec, String[] flags) throws GeneralError
	{
		// Checked before any library work, so nothing is sent without a family.
		if (family == null)
		{
			throw new GeneralError("The library command " + name + " has no family: the library server is not installed.");
		}
		Command cmd = null;
		try
		{
			CommandFactory theFactory = CommandFactory.getInstance();
			// The factory is shared by all threads. Only getting the command is done under its
			// lock; what follows works on the command this call got.
			synchronized (theFactory)
			{
				cmd = theFactory.getCommand(name);
			}
			if (spec != null)
				cmd.getObjectSpec().setValue(spec);
			// flags holds flag/value pairs, so its length must be even; an odd length fails on the
			// last flag and ends as the GeneralError below.
			for (int i = 0; i < flags.length; i += 2)
				cmd.addParameterValue(flags[i], flags[i + 1]);
			// The family is reached at this server's own host name.
			FamilyInfo familyInfo = new FamilyInfo(family, InetAddress.getLocalHost().getHostName(), 0);
			SessionData session = new SessionData();
			session.setClientDefaults(CMVCJavaAPIInterface.getClientDefaults(family, false, null));
			// The user handed on is the server process's user.name, with no password.
			CMVCJavaAPIInterface.handleAuthentication(System.getProperty("user.name"), family, null, familyInfo, session);
			cmd.setFamilyInfo(familyInfo);
			cmd.setSessionData(session);
			CMVCJavaAPIInterface.checkCMVCResults(cmd.exec(), cmd, null);
		}
		catch (Exception e)
		{
			// cmd is null when no command was obtained, so the message falls back to the command's
			// name. Any exception, including an unknown local host, ends here.
			throw new GeneralError("The library command " + (cmd == null ? name : cmd.toString()) + " failed.", e);
		}
	}
}
