package Build390;

/**
 *	The noPasswordException
 *	may be thrown when no password can be found.
 */
class noPasswordException extends MBBuildException {
	/**
	 * False when built with the no-argument constructor; the meaning of the flag is left to the
	 * code that catches it.
	 */
	boolean doSomething = false;
	noPasswordException() {
		// Both constructors pass the same title, message and code 5 to MBBuildException.
		super("Password Exception", "No password found", 5);
	}
	noPasswordException(boolean shouldIDoAnything) {
		super("Password Exception", "No password found", 5);
		doSomething = shouldIDoAnything;
	}
	public boolean shouldDoSomething() {
		return doSomething;
	}
}
