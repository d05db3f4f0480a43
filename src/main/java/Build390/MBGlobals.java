/*
 * Holds the Build390 base directory, shared statically across classes.
 */
package Build390;

public class MBGlobals {
   public static transient String Build390_path;
}
