package Build390;

/**
 * Base of all Build390 exceptions. It carries a title for the message box or log line, the message,
 * the exception that caused it (if any) and the return code the command-line client exits with.
 */
public class MBBuildException extends Exception
{
    static final long serialVersionUID = 1111111111111111L;
    private String title = null;
    private Exception originalException = null;
    private int returnCode = -1;

    public MBBuildException(String tempTitle, String msg, int rc)
    {
        super(msg);
        title = tempTitle;
        returnCode = rc;
    }

    public MBBuildException(String tempTitle, String msg, Exception e, int rc)
    {
        super(msg, e);
        title = tempTitle;
        // Kept beside the cause so getOriginalException returns it typed as Exception.
        originalException = e;
        returnCode = rc;
    }

    public String getTitle()
    {
        return title;
    }

    /** The exception this one wraps, or null. */
    public Exception getOriginalException()
    {
        return originalException;
    }

    /** The code the client exits with when this exception ends a command. */
    public int getReturnCode()
    {
        return returnCode;
    }

    /**
     * The text to show the user: the message, followed by the message of a wrapped exception that is
     * not itself an MBBuildException.
     */
    public String getUserMessage()
    {
        String userMessage = getMessage();
        // A wrapped MBBuildException adds no text; only other causes are appended.
        if (originalException != null && !(originalException instanceof MBBuildException))
        {
            // A cause without a message adds its toString instead.
            String causeText = originalException.getMessage() != null ? originalException.getMessage() : originalException.toString();
            // With no message of its own, the cause text is the whole user message.
            userMessage = (userMessage == null) ? causeText : userMessage + "\n" + causeText;
        }
        return userMessage;
    }

    public String toString()
    {
        return title + ": " + getMessage();
    }
}
