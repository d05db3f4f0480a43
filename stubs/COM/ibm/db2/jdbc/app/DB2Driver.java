// Stand-in for IBM's DB2 JDBC driver (COM.ibm.db2.jdbc.app.DB2Driver), handing on to PostgreSQL; see the class comment.
package COM.ibm.db2.jdbc.app;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Stand-in for IBM's DB2 "app" JDBC driver (COM.ibm.db2.jdbc.app.DB2Driver), which is not to be
 * had. It registers itself when loaded, takes jdbc:db2:NAME and hands on to PostgreSQL's JDBC
 * driver (org.postgresql:postgresql) at the URL of the system property db2.NAME.url, by default
 * jdbc:postgresql://localhost:5432/NAME lower-cased, with stringtype=unspecified so strings bound
 * to number and time columns are taken as DB2 takes them. On the connection and its statements
 * the DB2 forms CURRENT TIMESTAMP and CHAR(expression) become CURRENT_TIMESTAMP and
 * CAST(expression AS VARCHAR), and rollback() under autocommit does nothing, as in DB2.
 */
public class DB2Driver implements Driver
{
    private static final String PREFIX = "jdbc:db2:";
    private static final Pattern CURRENT_TIMESTAMP = Pattern.compile("(?i)\\bCURRENT\\s+TIMESTAMP\\b");
    /** CHAR(x) where x is an expression, not a length such as CHAR(8) */
    private static final Pattern CHAR_OF = Pattern.compile("(?i)\\bCHAR\\s*\\(\\s*([^()]*[^()\\d\\s][^()]*?)\\s*\\)");
    /** the methods whose first argument is SQL text */
    private static final List SQL_METHODS = Arrays.asList(new String[] {"prepareStatement", "prepareCall", "nativeSQL",
        "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch"});

    static
    {
        try
        {
            DriverManager.registerDriver(new DB2Driver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public DB2Driver()
    {
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String name = url.substring(PREFIX.length());
        String target = System.getProperty("db2." + name + ".url", "jdbc:postgresql://localhost:5432/" + name.toLowerCase());
        if (target.indexOf("stringtype=") < 0)
        {
            target += (target.indexOf('?') < 0 ? "?" : "&") + "stringtype=unspecified";
        }
        Connection real = DriverManager.getConnection(target, info);
        return (Connection) wrap(Connection.class, real, null);
    }

    /** Converts the DB2 forms the project's SQL uses into PostgreSQL's. */
    static String toPostgres(String sql)
    {
        sql = CURRENT_TIMESTAMP.matcher(sql).replaceAll("CURRENT_TIMESTAMP");
        return CHAR_OF.matcher(sql).replaceAll("CAST($1 AS VARCHAR)");
    }

    private static Object wrap(Class type, Object real, Object connection)
    {
        return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class[] {type}, new Handler(real, connection));
    }

    /** Hands each call on to the PostgreSQL object, converting SQL text and wrapping statements. */
    private static class Handler implements InvocationHandler
    {
        private Object real;
        private Object connection;

        Handler(Object real, Object connection)
        {
            this.real = real;
            this.connection = connection;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();
            if (real instanceof Connection && name.equals("rollback") && args == null && ((Connection) real).getAutoCommit())
            {
                return null;
            }
            if (real instanceof Statement && name.equals("getConnection"))
            {
                return connection;
            }
            if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(name))
            {
                args[0] = toPostgres((String) args[0]);
            }
            Object result;
            try
            {
                result = method.invoke(real, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
            // Only Statement results are wrapped, so ResultSet.getStatement() and
            // DatabaseMetaData.getConnection() return the bare PostgreSQL objects, whose SQL is
            // not converted. A real JDBC driver returns its own objects from these.
            if (result instanceof Statement && Statement.class.isAssignableFrom(method.getReturnType()))
            {
                result = wrap(method.getReturnType(), result, real instanceof Connection ? proxy : connection);
            }
            return result;
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
