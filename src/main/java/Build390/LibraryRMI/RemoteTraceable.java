package Build390.LibraryRMI;

/**
 * Classes should implement this interface if they will create
 * a stack trace to be passed back to an external caller.
 * This can be used instead of wrapping, when wrapping of exceptions
 * would be inappropriate.
 */

public interface RemoteTraceable {
   /**
    * The returned trace carries the detail across RMI in place of a wrapped exception.
    */
   public RemoteTrace getTrace();
}
