package Build390;

/**
 * Error code 9 goes to MBBuildException together with the "General Error" title.
 */
public class GeneralError extends MBBuildException
{
    public GeneralError(String errorMessage)
    {
        // 9 is the error code, and the title is always General Error.
        super("General Error", errorMessage, 9);
    }

    public GeneralError(String errorMessage, Exception e)
    {
        super("General Error", errorMessage, e, 9);
    }
}
