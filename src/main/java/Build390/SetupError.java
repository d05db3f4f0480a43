package Build390;

/**
 * 
 * SetupError is an extension to MBBuildException indicating a Setup Error type
 * of exception has occurred.
 * 
 */
class SetupError extends MBBuildException {
	/**
	 * SetupError constructor
	 * 
	 * @param s
	 *            The exception string
	 */
	SetupError(String s) {
		// Setup errors pass level 4 to MBBuildException. The class is package-private, so it is
		// thrown only from within Build390.
		super("Setup Error", s, 4);
	}

	/**
	 * SetupError constructor
	 * 
	 * @param s
	 *            The exception string
	 * @param e
	 *            The exception
	 */
	SetupError(String s, Exception e) {
		super("Setup Error", s, e, 4);
	}
}
