package Build390.LogProcess;

/**
 * The listener of a log database server at host:port. Every program gives it no host (the client,
 * the family server and the settings editor have no such server), so it takes no event anywhere.
 */
public class LogEventDBListener implements LogEventListener
{
    /**
     * The arguments are ignored.
     */
    public LogEventDBListener(String tempHost, int tempPort, boolean tempFromClient)
    {
    }

    /**
     * Every event is dropped.
     */
    public void handleLogEvent(LogEvent event)
    {
    }
}
