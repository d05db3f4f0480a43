package Build390.LibraryRMI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Decides whether a library user may change the settings or metadata of a component. The user
 * must be a library user (Users); under password authentication the password must be the one kept
 * in Passwords; and the user must hold the permission (S390Config, S390Metadata) on the component
 * in the Access table. A denial is thrown as a RemoteException.
 */
public class cmvcAuthorizationVerifier
{
	private String databaseName = null;

	/**
	 * Only the database name is kept, for the denial messages.
	 */
	public cmvcAuthorizationVerifier(String tempDBName, String tempDBUser, String tempDBPass)
	{
		databaseName = tempDBName;
	}

	public boolean checkAuthorization(String userName, String clientHost, String userLogin, String userPass, boolean usePasswordAuth,
		String permission, String component, Connection con) throws RemoteException, SQLException
	{
		// The checks run in this order, so the first failing one decides the message: not a user,
		// then a wrong password, then no permission.
		if (!exists(con, "SELECT id FROM Users WHERE login=?", new String[] {userName}))
		{
			throw new RemoteException(userName + " (" + userLogin + "@" + clientHost + ") is not a user of the library " + databaseName + ".");
		}
		// Without password authentication the password is never looked at.
		if (usePasswordAuth && !exists(con, "SELECT login FROM Passwords WHERE login=? and password=?", new String[] {userName, userPass}))
		{
			throw new RemoteException("The password given for " + userName + " is not valid.");
		}
		// The permission must be held on exactly this component; holding it on another grants
		// nothing here.
		if (!exists(con, "SELECT a.authority FROM Access a, Users u WHERE u.login=? and a.userId=u.id and a.authority=? and a.compName=?",
			new String[] {userName, permission, component}))
		{
			throw new RemoteException(userName + " does not have the permission " + permission + " on the component " + component + ".");
		}
		// Never returns false: every denial is thrown.
		return true;
	}

	private boolean exists(Connection con, String query, String[] values) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement(query);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		ResultSet rs = ps.executeQuery();
		// Only whether a row exists matters; no value is read.
		boolean found = rs.next();
		ps.close();
		return found;
	}
}
