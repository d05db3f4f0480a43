/*
 * Wraps another filter: criteria and output all come from it, and after each run the handler
 * rewrites every matched element.
 */
package Build390.Filter;

import Build390.Filter.Criteria.FilterCriteria;

import java.util.Collection;
import java.util.Iterator;

/**
 * Runs a filter, then has the handler replace each matched element's value with the handler's new
 * value.
 */
public class ReplaceableFilter implements Filter {
    private Filter filter;
    private ReplaceableHandler handler;

    public ReplaceableFilter (Filter filter, ReplaceableHandler handler) {
        this.filter = filter;
        this.handler = handler;
    }

    public FilterCriteria getFilterCriteria () {
        return filter.getFilterCriteria();
    }

    public void filter (Collection input) {
        filter.filter(input);
        for (Iterator iter = filter.matched().iterator(); iter.hasNext();) {
            // getNewValue is asked again for each matched element; when nothing matched, neither
            // handler method is called.
            handler.doReplace(iter.next(), handler.getNewValue());
        }
    }

    /**
     * Whatever the handler changed, the matched and unmatched collections are still the wrapped
     * filter's.
     */
    public FilterOutput output () {
        return filter.output();
    }

    public Collection matched () {
        return filter.matched();
    }

    public Collection unmatched () {
        return filter.unmatched();
    }
}
