package com.ibm.sdwb.cmvc.util;

/**
 * Stand-in for the CMVC client API's DataSourceException (com.ibm.sdwb.cmvc.util), which is not
 * to be had: thrown when a command definition cannot be had from the API's data source.
 */
public class DataSourceException extends Exception
{
    public DataSourceException(String message)
    {
        super(message);
    }

    public DataSourceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /** Returns the innermost cause of t, or null when t has no cause. */
    public static Throwable getDeepestThrowable(Throwable t)
    {
        Throwable deepest = null;
        for (Throwable cause = t.getCause(); cause != null && cause != deepest; cause = cause.getCause())
        {
            deepest = cause;
        }
        return deepest;
    }
}
