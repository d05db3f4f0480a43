/*
 * Serializable base carrying an integer context code and an ODE-active flag, both set once in the
 * constructor. The subclasses choose the code: 0 for the default release and 1 for multiple
 * releases.
 */
package Build390.Service.Holddata;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class HoldContext implements Serializable {

	/**
	 * The serialization version of this class.
	 */ 
	static final long serialVersionUID = 1111111111111111l;

	private int context = -1;

	private boolean isODEActive = false;
	public HoldContext(int context, boolean isODEActive) {
		this.context = context;
		this.isODEActive = isODEActive;
	}

	public int getContext() {
		return context;
	}
	
	
	public boolean isODEActive() {
		return isODEActive;
	}

}
