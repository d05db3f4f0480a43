package Build390.Filter.Criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Criteria made of several criteria; an element passes when every one of them passes it.
 */
public class MultiFilterCriteria implements FilterCriteria {
    private Collection criteria = new ArrayList();

    public void addFilterCriteria (FilterCriteria oneCriteria) {
        criteria.add(oneCriteria);
    }

    public Collection getAllFilterCriteria () {
        return criteria;
    }

    /**
     * Stops at the first criteria that fails, and with no criteria every input passes.
     */
    public boolean passes (Object input) {
        for (Iterator iter = criteria.iterator(); iter.hasNext();) {
            if (!((FilterCriteria) iter.next()).passes(input)) {
                return false;
            }
        }
        return true;
    }
}
