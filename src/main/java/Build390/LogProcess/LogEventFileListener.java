package Build390.LogProcess;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

/**
 * Appends every event to a log file, one entry per event with the time, kind, title and message;
 * exceptions add their stack trace. The folder of the file is created when missing.
 */
public class LogEventFileListener implements LogEventListener
{
    /** one lock for every file listener, so entries of listeners on the same file do not mix */
    private static final Object fileLock = new Object();
    private String logFilePath;
    private boolean reportedFailure = false;

    public LogEventFileListener(String path)
    {
        logFilePath = path;
    }

    public void handleLogEvent(LogEvent event)
    {
        // Worked out outside the lock; only the file work is serialized.
        String kind = event.getType() == LogEvent.PRIMARY ? "INFO " : event.getType() == LogEvent.SECONDARY ? "DEBUG" : "ERROR";
        synchronized (fileLock)
        {
            try
            {
                File logFile = new File(logFilePath);
                // The absolute form gives a bare name such as "mb.log" the working directory as
                // parent. Only a root path has none.
                if (logFile.getAbsoluteFile().getParentFile() != null)
                {
                    logFile.getAbsoluteFile().getParentFile().mkdirs();
                }
                // Opened in append mode and closed for each event, so a file deleted between
                // events is created again.
                PrintWriter out = new PrintWriter(new FileWriter(logFile, true));
                out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(event.getTime()) + " " + kind + " "
                            + event.getTitle() + ": " + event.getMessage());
                if (event.getException() != null)
                {
                    event.getException().printStackTrace(out);
                }
                out.close();
            }
            catch (IOException ioe)
            {
                // Only the first failure of this listener is printed; later ones are never
                // reported, even after writing works again.
                if (!reportedFailure)
                {
                    reportedFailure = true;
                    System.err.println("Cannot write the log file " + logFilePath + ": " + ioe.getMessage());
                }
            }
        }
    }
}
