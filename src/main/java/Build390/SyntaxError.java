package Build390;

public class SyntaxError extends MBBuildException {
	/**
	 * SyntaxError Constructor
	 * 
	 * @param s
	 *            The exception string
	 */
	public SyntaxError(final String s) {
		// Syntax errors pass level 2.
		super("Syntax Error", s, 2);
	} // SyntaxError
}
