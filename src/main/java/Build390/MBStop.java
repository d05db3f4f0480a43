package Build390;

/**
 * Interface satisfied by all classes whose functions
 * can be stopped on interrupt.
 */

public interface MBStop {
	/**
	 * Stop the function.
	 */
	public void stop() throws MBBuildException;

}
