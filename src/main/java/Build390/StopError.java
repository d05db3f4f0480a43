package Build390;

/**
 * 
 * StopError is an extension to MBBuildException indicating a Stop Error type of
 * exception has occurred.
 * 
 */
public class StopError extends MBBuildException {
	/**
	 * StopError constructor
	 */
	public StopError() {
		// There is no message text; level 1 is the lowest code passed.
		super("Stop Error", null, 1);
	}
}
