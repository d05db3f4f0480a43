package Build390;

public class ServiceError extends MBBuildException {
	/**
	 * ServiceError Constructor
	 * 
	 * @param s
	 *            The exception string
	 */
	public ServiceError(final String s) {
		// Level 8 is the highest of the codes passed by these exception classes, which use 1, 2, 4
		// and 8.
		super("Service Error", s, 8);
	}

	/**
	 * ServiceError Constructor
	 * 
	 * @param s
	 *            The exception string
	 * @param e
	 *            The exception
	 */
	public ServiceError(final String s, final Exception e) {
		super("Service Error", s, e, 8);
	}
}
