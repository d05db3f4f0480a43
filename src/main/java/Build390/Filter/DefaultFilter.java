package Build390.Filter;

import Build390.Filter.Criteria.FilterCriteria;

/**
 * DefaultFilter extends the AbstractFilter class
 * and uses its default filtering behavior.
 */
public class DefaultFilter extends AbstractFilter {
    /**
     * Adds nothing; all behaviour comes from AbstractFilter.
     */
    public DefaultFilter (FilterCriteria criteria) {
        super(criteria);
    }
}
