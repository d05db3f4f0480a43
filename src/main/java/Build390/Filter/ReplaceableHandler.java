package Build390.Filter;

/**
 * A ReplaceableHandler holds a new value
 * and performs the replacement of an old value
 * by a new value in doReplace.
 */
public abstract class ReplaceableHandler {
    /**
     * Held from construction, separate from the newValue argument given to doReplace.
     */
    private Object newValue;
    public ReplaceableHandler (Object newValue) {
	this.newValue = newValue;
    }
    /**
     * Subclasses decide how the old value is replaced.
     */
    public abstract void doReplace (Object oldValue, Object newValue);
    public Object getNewValue () {
	return newValue;
    }
}
