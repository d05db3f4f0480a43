package Build390.LogProcess;

import java.util.Date;

/**
 * One logged event: primary information (shown to the user), secondary information (log only)
 * or an exception.
 */
public class LogEvent implements java.io.Serializable
{
    /**
     * The file listener writes any type other than PRIMARY and SECONDARY as ERROR.
     */
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;
    public static final int EXCEPTION = 3;

    private int type;
    private String title;
    private String message;
    /**
     * Null for information events.
     */
    private Throwable exception;
    private boolean showToUser;
    /**
     * Set when the event is made, not when a listener handles it.
     */
    private Date time = new Date();

    public LogEvent(int type, String title, String message, Throwable exception, boolean showToUser)
    {
        this.type = type;
        this.title = title;
        this.message = message;
        this.exception = exception;
        this.showToUser = showToUser;
    }

    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public Throwable getException() { return exception; }
    /** true when the event should be shown to the user (a popup in the main window). */
    public boolean isShowToUser() { return showToUser; }
    public Date getTime() { return time; }
}
