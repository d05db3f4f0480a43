package Build390.Filter;

import Build390.Filter.Criteria.FilterCriteria;
import Build390.Filter.Criteria.MultiFilterCriteria;

import java.util.Iterator;

/**
 * Filters by each criteria of a MultiFilterCriteria on its own: an element is matched when any
 * one of them passes it (each element is tested against the criteria one by one).
 */
public class MultiCriteriaFilter extends AbstractFilter {
    public MultiCriteriaFilter (final MultiFilterCriteria criteria) {
        // Unlike MultiFilterCriteria.passes, which needs every criteria, this passes on the first
        // criteria that passes. With no criteria nothing matches.
        super(new FilterCriteria() {
            public boolean passes (Object input) {
                // The list is read at each test, so criteria added after construction take part.
                for (Iterator iter = criteria.getAllFilterCriteria().iterator(); iter.hasNext();) {
                    if (((FilterCriteria) iter.next()).passes(input)) {
                        return true;
                    }
                }
                return false;
            }
            public String toString () {
                return criteria.toString();
            }
        });
    }
}
