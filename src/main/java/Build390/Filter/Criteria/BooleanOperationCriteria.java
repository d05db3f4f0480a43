package Build390.Filter.Criteria;

import java.util.Iterator;

/**
 * A BooleanOperationCriteria is a FilterCriteria 
 * that is comprised of a collection of filter criteria
 * combined by a boolean operation.
 * This is an abstract class; subclasses name the operation.
 */
public abstract class BooleanOperationCriteria extends MultiFilterCriteria {
    /**
     * Get the operation's name, used in the string representation.
     */
    abstract String getOperationName ();
    /**
     * Each sub-criterion is on its own line, e.g. "{AND is: a\nb\n}" for criteria printing "a" and
     * "b".
     */
    public String toString () {
	StringBuffer toStr = new StringBuffer();
	Iterator iter = getAllFilterCriteria().iterator();
	while(iter.hasNext()) {
	    FilterCriteria filterCriteria = (FilterCriteria) iter.next();
	    toStr.append(filterCriteria.toString() + "\n");
	}
	return "{" + getOperationName() + " is: " + toStr.toString() + "}";
    }	
}
