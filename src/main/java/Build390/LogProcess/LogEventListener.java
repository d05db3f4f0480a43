package Build390.LogProcess;

import java.util.EventListener;

/**
 * Receives the events a LogEventProcessor logs: a file, the database, or the main window.
 */
public interface LogEventListener extends EventListener
{
    /** Called once for every event logged through the processor the listener is added to. */
    public void handleLogEvent(LogEvent event);
}
