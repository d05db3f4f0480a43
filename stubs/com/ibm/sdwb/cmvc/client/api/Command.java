// Stand-in for the CMVC client API's Command, running library commands as SQL on the family's database; see the class comment.
package com.ibm.sdwb.cmvc.client.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the CMVC client API's Command, which is not to be had. exec() works on the
 * family's database (see FamilyInfo) as the session's user, who must be a row of Users and, under
 * password authentication, give the password kept in Passwords.
 * ReportView VIEW [-where W] runs SELECT * FROM VIEW [WHERE W]; ReportGeneral FROM [-select S]
 * [-where W] runs SELECT S FROM FROM [WHERE W]; each row is one line, fields joined by '|'.
 * The actions update the library: LevelCreate, LevelDelete, LevelModify (-name), LevelReady,
 * LevelIntegrate, LevelBuild, LevelCertify, LevelCommit (level state; commit also moves the
 * member tracks to commit), LevelMemberCreate/LevelMemberDelete (-level -defect), LevelCheck
 * (lines "LEVEL needs TRACK, prereq|coreq of MEMBER"), LevelSize ("Level LEVEL release RELEASE size: FILES"),
 * TrackReview (-defect), EnvironmentCreate (-environment [-tester]), TestCreate, TestAccept,
 * TestAbstain, TestReject (-defect -environment [-tester]), FileExtract (sends the text of a
 * file's version to the -node ftp URL; the system property cmvc.extract.ftp.port overrides the
 * URL's port) and FamilyVersion. The actions need -release; -using is accepted and not checked.
 */
public class Command
{
    /** command name -> "spec" when it needs an object spec, then the flags it needs */
    private static final Hashtable COMMANDS = new Hashtable();
    static
    {
        COMMANDS.put("ReportView", "spec");
        COMMANDS.put("ReportGeneral", "spec");
        COMMANDS.put("FamilyVersion", "");
        COMMANDS.put("FileExtract", "spec -release -node");
        COMMANDS.put("TrackReview", "-defect -release");
        COMMANDS.put("LevelMemberCreate", "-level -defect -release");
        COMMANDS.put("LevelMemberDelete", "-level -defect -release");
        COMMANDS.put("LevelModify", "spec -release -name");
        COMMANDS.put("EnvironmentCreate", "-environment -release");
        String[] levelCommands = {"LevelCreate", "LevelDelete", "LevelReady", "LevelIntegrate", "LevelBuild",
            "LevelCertify", "LevelCommit", "LevelCheck", "LevelSize"};
        for (int i = 0; i < levelCommands.length; i++)
        {
            COMMANDS.put(levelCommands[i], "spec -release");
        }
        String[] testCommands = {"TestCreate", "TestAccept", "TestAbstain", "TestReject"};
        for (int i = 0; i < testCommands.length; i++)
        {
            COMMANDS.put(testCommands[i], "-defect -environment -release");
        }
    }

    private String name;
    private ObjectSpec objectSpec = null;
    private Map parameters = new LinkedHashMap();
    private FamilyInfo familyInfo = null;
    private SessionData sessionData = null;

    static boolean isKnown(String name)
    {
        return COMMANDS.containsKey(name);
    }

    Command(String name)
    {
        this.name = name;
        if (((String) COMMANDS.get(name)).startsWith("spec"))
        {
            objectSpec = new ObjectSpec();
        }
    }

    public String getName()
    {
        return name;
    }

    /** The object spec, or null for a command that takes none. */
    public ObjectSpec getObjectSpec()
    {
        return objectSpec;
    }

    public void addParameterValue(String flag, String value)
    {
        parameters.put(flag, value);
    }

    /** Adds a flag that takes no value, such as -raw or -crlf. */
    public void addParameterValue(String flag)
    {
        parameters.put(flag, null);
    }

    public void setFamilyInfo(FamilyInfo familyInfo)
    {
        this.familyInfo = familyInfo;
    }

    public void setSessionData(SessionData sessionData)
    {
        this.sessionData = sessionData;
    }

    public String toString()
    {
        StringBuffer text = new StringBuffer(name);
        if (objectSpec != null)
        {
            text.append(' ').append(objectSpec.getValue());
        }
        for (Iterator flags = parameters.entrySet().iterator(); flags.hasNext();)
        {
            Map.Entry flag = (Map.Entry) flags.next();
            text.append(' ').append(flag.getKey());
            if (flag.getValue() != null)
            {
                text.append(" \"").append(flag.getValue()).append('"');
            }
        }
        // the password of an ftp node is not shown
        return text.toString().replaceAll("(ftp://[^:@/]*:)[^@]*@", "$1****@");
    }

    /** Runs the command; a failure of the command itself gives a non-zero return code. */
    public CommandResults exec() throws CommandConstraintException, FamilyNotFoundException
    {
        String[] needs = ((String) COMMANDS.get(name)).split(" ");
        for (int i = 0; i < needs.length; i++)
        {
            if (needs[i].equals("spec") && (objectSpec.getValue() == null || objectSpec.getValue().trim().length() == 0))
            {
                throw new CommandConstraintException(name + " needs an object: " + this);
            }
            if (needs[i].startsWith("-") && param(needs[i]) == null)
            {
                throw new CommandConstraintException(name + " needs " + needs[i] + ": " + this);
            }
        }
        if (familyInfo == null || sessionData == null || sessionData.getUser() == null)
        {
            throw new CommandConstraintException(name + " has no family or user: " + this);
        }
        Connection conn;
        try
        {
            conn = DriverManager.getConnection(familyInfo.getDatabaseURL(), familyInfo.getDatabaseUser(), familyInfo.getDatabasePassword());
        }
        catch (SQLException se)
        {
            throw new FamilyNotFoundException("The family " + familyInfo + " cannot be reached: " + se.getMessage(), se);
        }
        try
        {
            int userId = login(conn);
            conn.setAutoCommit(false);
            String output = run(conn, userId);
            conn.commit();
            return new CommandResults(0, output, "");
        }
        catch (Exception e)
        {
            try
            {
                conn.rollback();
            }
            catch (SQLException ignore)
            {
            }
            return new CommandResults(1, "", name + ": " + e.getMessage());
        }
        finally
        {
            try
            {
                conn.close();
            }
            catch (SQLException ignore)
            {
            }
        }
    }

    private String param(String flag)
    {
        return (String) parameters.get(flag);
    }

    /** Checks the session's user (and password under password authentication); returns the user id. */
    private int login(Connection conn) throws SQLException
    {
        String user = sessionData.getUser();
        Integer userId = queryInt(conn, "SELECT id FROM Users WHERE login=?", new Object[] {user});
        if (userId == null)
        {
            throw new SQLException("The user " + user + " is not a user of the family " + familyInfo.getName());
        }
        if (sessionData.getClientDefaults() != null && sessionData.getClientDefaults().isPasswordAuthentication())
        {
            PreparedStatement ps = conn.prepareStatement("SELECT password FROM Passwords WHERE login=?");
            ps.setString(1, user);
            ResultSet rs = ps.executeQuery();
            boolean valid = rs.next() && rs.getString(1).equals(sessionData.getPassword());
            ps.close();
            if (!valid)
            {
                throw new SQLException("The password of the user " + user + " is not valid");
            }
        }
        return userId.intValue();
    }

    private String run(Connection conn, int userId) throws SQLException, IOException
    {
        String spec = objectSpec == null ? null : objectSpec.getValue();
        if (name.equals("ReportView") || name.equals("ReportGeneral"))
        {
            String select = name.equals("ReportGeneral") && param("-select") != null ? param("-select") : "*";
            String sql = "SELECT " + select + " FROM " + spec + (param("-where") != null ? " WHERE " + param("-where") : "");
            return report(conn, sql);
        }
        if (name.equals("FamilyVersion"))
        {
            DatabaseMetaData md = conn.getMetaData();
            return md.getDatabaseProductName() + " " + md.getDatabaseProductVersion();
        }
        int releaseId = id(conn, "SELECT id FROM Releases WHERE name=?", new Object[] {param("-release")}, "release " + param("-release"));
        if (name.equals("FileExtract"))
        {
            extract(conn, spec, releaseId);
            return "";
        }
        if (name.equals("TrackReview"))
        {
            update(conn, "UPDATE Tracks SET state='review', userId=? WHERE id=?", new Object[] {new Integer(userId), new Integer(trackId(conn, releaseId))});
            return "";
        }
        if (name.equals("EnvironmentCreate"))
        {
            // the lock, held to the commit, makes the MAX(id)+1 of commands run at once unique
            execute(conn, "LOCK TABLE Environments IN EXCLUSIVE MODE", new Object[0]);
            update(conn, "INSERT INTO Environments (id, name, releaseId, userId) SELECT COALESCE(MAX(id), 0)+1, ?, ?, ? FROM Environments",
                new Object[] {param("-environment"), new Integer(releaseId), new Integer(testerId(conn, userId))});
            return "";
        }
        if (name.startsWith("Test"))
        {
            Integer trackId = new Integer(trackId(conn, releaseId));
            Integer envId = new Integer(id(conn, "SELECT id FROM Environments WHERE name=? and releaseId=?",
                new Object[] {param("-environment"), new Integer(releaseId)}, "environment " + param("-environment")));
            if (name.equals("TestCreate"))
            {
                update(conn, "INSERT INTO Tests (trackId, envId, userId, state) SELECT ?, e.id, e.userId, 'ready' FROM Environments e WHERE e.id=?",
                    new Object[] {trackId, envId});
            }
            else
            {
                String state = name.substring(4).toLowerCase();
                update(conn, "UPDATE Tests SET state=?, userId=? WHERE trackId=? and envId=?",
                    new Object[] {state, new Integer(testerId(conn, userId)), trackId, envId});
            }
            return "";
        }
        if (name.equals("LevelCreate"))
        {
            execute(conn, "LOCK TABLE Levels IN EXCLUSIVE MODE", new Object[0]);
            update(conn, "INSERT INTO Levels (id, name, releaseId, state, type, userId) SELECT COALESCE(MAX(id), 0)+1, ?, ?, 'working', ?, ? FROM Levels",
                new Object[] {spec, new Integer(releaseId), param("-type") == null ? "other" : param("-type"), new Integer(userId)});
            return "";
        }
        String levelName = name.startsWith("LevelMember") ? param("-level") : spec;
        Integer levelId = new Integer(id(conn, "SELECT id FROM Levels WHERE name=? and releaseId=?",
            new Object[] {levelName, new Integer(releaseId)}, "level " + levelName));
        if (name.equals("LevelMemberCreate"))
        {
            update(conn, "INSERT INTO LevelMembers (levelId, trackId) VALUES (?, ?)", new Object[] {levelId, new Integer(trackId(conn, releaseId))});
        }
        else if (name.equals("LevelMemberDelete"))
        {
            update(conn, "DELETE FROM LevelMembers WHERE levelId=? and trackId=?", new Object[] {levelId, new Integer(trackId(conn, releaseId))});
        }
        else if (name.equals("LevelDelete"))
        {
            execute(conn, "DELETE FROM LevelMembers WHERE levelId=?", new Object[] {levelId});
            update(conn, "DELETE FROM Levels WHERE id=?", new Object[] {levelId});
        }
        else if (name.equals("LevelModify"))
        {
            update(conn, "UPDATE Levels SET name=? WHERE id=?", new Object[] {param("-name"), levelId});
        }
        else if (name.equals("LevelCheck"))
        {
            String needed = " t2.state NOT IN ('commit', 'complete') and t2.id NOT IN (SELECT trackId FROM LevelMembers WHERE levelId=?)";
            return report(conn, "SELECT DISTINCT l.name, 'needs', d2.name || ',', 'prereq of', d1.name FROM Levels l, LevelMembers lm, Tracks t1, Defects d1, Prereqs p, Tracks t2, Defects d2 "
                + "WHERE l.id=lm.levelId and lm.levelId=? and t1.id=lm.trackId and d1.id=t1.defectId and p.trackId=t1.id and t2.id=p.id and d2.id=t2.defectId and" + needed
                + " UNION SELECT DISTINCT l.name, 'needs', d2.name || ',', 'coreq of', d1.name FROM Levels l, LevelMembers lm, Tracks t1, Defects d1, Coreqs c1, Coreqs c2, Tracks t2, Defects d2 "
                + "WHERE l.id=lm.levelId and lm.levelId=? and t1.id=lm.trackId and d1.id=t1.defectId and c1.trackId=t1.id and c2.groupId=c1.groupId and t2.id=c2.trackId and d2.id=t2.defectId and" + needed,
                new Object[] {levelId, levelId, levelId, levelId}).replace('|', ' ');
        }
        else if (name.equals("LevelSize"))
        {
            Integer size = queryInt(conn, "SELECT count(DISTINCT c.fileId) FROM Changes c, LevelMembers lm WHERE lm.levelId=? and c.trackId=lm.trackId", new Object[] {levelId});
            return "Level " + levelName + " release " + param("-release") + " size: " + size;
        }
        else
        {
            // LevelReady, LevelIntegrate, LevelBuild, LevelCertify, LevelCommit
            update(conn, "UPDATE Levels SET state=? WHERE id=?", new Object[] {name.substring(5).toLowerCase(), levelId});
            if (name.equals("LevelCommit"))
            {
                execute(conn, "UPDATE Tracks SET state='commit' WHERE id IN (SELECT trackId FROM LevelMembers WHERE levelId=?)", new Object[] {levelId});
            }
        }
        return "";
    }

    /**
     * Sends the text of the file's version (-version SID, else its current one) to the -node ftp
     * URL, whose ;type=A|I sets the transfer type. -root, -retry and -nodeargs are not used.
     */
    private void extract(Connection conn, String path, int releaseId) throws SQLException, IOException
    {
        Integer versionId;
        if (param("-version") != null)
        {
            versionId = queryInt(conn, "SELECT v.id FROM Files f, Path p, Versions v WHERE p.id=f.nuPathId and p.name=? and f.releaseId=? and v.SID=? "
                + "and (v.id=f.nuVersionId or v.id IN (SELECT versionId FROM Changes WHERE fileId=f.id))",
                new Object[] {path, new Integer(releaseId), param("-version")});
        }
        else
        {
            versionId = queryInt(conn, "SELECT f.nuVersionId FROM Files f, Path p WHERE p.id=f.nuPathId and p.name=? and f.releaseId=?",
                new Object[] {path, new Integer(releaseId)});
        }
        if (versionId == null)
        {
            throw new SQLException("The file " + path + " " + (param("-version") == null ? "" : param("-version") + " ") + "is not in the release " + param("-release"));
        }
        PreparedStatement ps = conn.prepareStatement("SELECT data FROM Contents WHERE versionId=?");
        ps.setInt(1, versionId.intValue());
        ResultSet rs = ps.executeQuery();
        if (!rs.next())
        {
            throw new SQLException("The file " + path + " has no text for version id " + versionId);
        }
        byte[] data = rs.getBytes(1);
        ps.close();
        // an ftp type=A transfer carries the lines with CR LF ends itself, which is what -crlf asks for
        URL node = new URL(param("-node"));
        String port = System.getProperty("cmvc.extract.ftp.port");
        if (port != null)
        {
            node = new URL(node.getProtocol() + "://" + (node.getUserInfo() == null ? "" : node.getUserInfo() + "@")
                + node.getHost() + ":" + port + node.getFile());
        }
        OutputStream out = node.openConnection().getOutputStream();
        out.write(data);
        out.close();
    }

    /** Runs a query and gives its rows as lines with the fields joined by '|'. */
    private String report(Connection conn, String sql) throws SQLException
    {
        Statement st = conn.createStatement();
        try
        {
            return format(st.executeQuery(sql));
        }
        finally
        {
            st.close();
        }
    }

    private String report(Connection conn, String sql, Object[] args) throws SQLException
    {
        PreparedStatement ps = prepare(conn, sql, args);
        try
        {
            return format(ps.executeQuery());
        }
        finally
        {
            ps.close();
        }
    }

    private String format(ResultSet rs) throws SQLException
    {
        StringBuffer out = new StringBuffer();
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next())
        {
            if (out.length() > 0)
            {
                out.append('\n');
            }
            for (int i = 1; i <= columns; i++)
            {
                if (i > 1)
                {
                    out.append('|');
                }
                String value = rs.getString(i);
                out.append(value == null ? "" : value);
            }
        }
        return out.toString();
    }

    private PreparedStatement prepare(Connection conn, String sql, Object[] args) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
        {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    private int execute(Connection conn, String sql, Object[] args) throws SQLException
    {
        PreparedStatement ps = prepare(conn, sql, args);
        int rows = ps.executeUpdate();
        ps.close();
        return rows;
    }

    /** Runs an update that must change at least one row. */
    private void update(Connection conn, String sql, Object[] args) throws SQLException
    {
        if (execute(conn, sql, args) == 0)
        {
            throw new SQLException("Nothing was changed: " + this);
        }
    }

    private Integer queryInt(Connection conn, String sql, Object[] args) throws SQLException
    {
        PreparedStatement ps = prepare(conn, sql, args);
        ResultSet rs = ps.executeQuery();
        Integer value = rs.next() ? new Integer(rs.getInt(1)) : null;
        ps.close();
        return value;
    }

    private int id(Connection conn, String sql, Object[] args, String what) throws SQLException
    {
        Integer value = queryInt(conn, sql, args);
        if (value == null)
        {
            throw new SQLException("The " + what + " was not found");
        }
        return value.intValue();
    }

    private int trackId(Connection conn, int releaseId) throws SQLException
    {
        return id(conn, "SELECT t.id FROM Tracks t, Defects d WHERE d.id=t.defectId and d.name=? and t.releaseId=?",
            new Object[] {param("-defect"), new Integer(releaseId)}, "track " + param("-defect") + " of release " + param("-release"));
    }

    /** The user named by -tester, else the session's user. */
    private int testerId(Connection conn, int userId) throws SQLException
    {
        if (param("-tester") == null)
        {
            return userId;
        }
        return id(conn, "SELECT id FROM Users WHERE login=?", new Object[] {param("-tester")}, "user " + param("-tester"));
    }
}
