package Build390.Filter;

import Build390.Filter.Criteria.FilterCriteria;

/**
 * A RegularExpressionFilter is a filter intended to be used
 * with regular expression criteria.
 */
public class RegularExpressionFilter extends AbstractFilter {
    /**
     * Adds no behaviour beyond AbstractFilter; the regular expression lives in the criteria.
     */
    public RegularExpressionFilter (FilterCriteria criteria) {
        super(criteria);
    }
}
