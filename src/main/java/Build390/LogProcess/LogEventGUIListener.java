package Build390.LogProcess;

import Build390.MBClient;
import Build390.MBMsgBox;

import java.text.SimpleDateFormat;

/**
 * Shows log events in the main window: primary information goes to the window's log, and in a
 * message box when it is meant for the user; exceptions go to the log and a message box.
 * Secondary information is left to the file and database listeners. The boxes open on their own
 * threads, so the work that logs does not wait for the user.
 */
public class LogEventGUIListener implements LogEventListener
{
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public void handleLogEvent(LogEvent event)
    {
        if (event.getType() == LogEvent.SECONDARY) return;
        // A null title shows as "Error"; a null message falls back to the exception's text.
        final String title = event.getTitle() != null ? event.getTitle() : "Error";
        String text = event.getMessage();
        if (text == null && event.getException() != null) text = event.getException().toString();
        final String msg = text;
        // Without the main window this listener does nothing; the processor prints to the console
        // instead.
        if (MBClient.mbgui == null)
        {
            return;
        }
        MBClient.mbgui.appendLog(timeFormat.format(event.getTime()) + " " + title + ": " + msg);
        // Exceptions always open a box, whatever their showToUser flag.
        if (event.getType() == LogEvent.EXCEPTION || event.isShowToUser())
        {
            // On its own thread so the caller that logged is not held up by the box.
            new Thread(new Runnable()
            {
                public void run()
                {
                    new MBMsgBox(title, msg);
                }
            }).start();
        }
    }
}
