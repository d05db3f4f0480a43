/*
 * HoldContext for the multiple-release case, passing context code 1 and the caller's ODE flag to
 * the base class.
 */
package Build390.Service.Holddata;

public class MultiReleaseContext extends HoldContext {
	/**
	 * The serialization version of this class.
	 */ 
	static final long serialVersionUID = 1111111111111111l;
	private static final int MULTI_RELEASE_CONTEXT = 1;

	public MultiReleaseContext(boolean isODEActive) {
		super(MULTI_RELEASE_CONTEXT, isODEActive);
	}

}
