/*
 * HoldContext for the default release case, passing context code 0 and the caller's ODE flag to
 * the base class.
 */
package Build390.Service.Holddata;

@SuppressWarnings("serial")
public class DefaultReleaseContext extends HoldContext {
	/**
	 * The serialization version of this class.
	 */ 
	static final long serialVersionUID = 1111111111111111l;
	private static final int DEFAULT_RELEASE_CONTEXT = 0;
	
	public DefaultReleaseContext(boolean isODEActive) {
		super(DEFAULT_RELEASE_CONTEXT, isODEActive);
	}

}
