/*
 * Keeps the output of the last filter run; filter splits the input by criteria.passes, in input
 * order, into fresh matched and unmatched lists, which matched and unmatched then read.
 */
package Build390.Filter;

import Build390.Filter.Criteria.FilterCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Sorts each element of the input into the matched or the unmatched collection by its criteria.
 */
public abstract class AbstractFilter implements Filter {
    private FilterCriteria criteria;
    /**
     * Two empty lists, so matched and unmatched give empty collections, not null, before the first
     * run.
     */
    private FilterOutput output = new FilterOutput(new ArrayList(), new ArrayList());

    public AbstractFilter (FilterCriteria criteria) {
        this.criteria = criteria;
    }

    public FilterCriteria getFilterCriteria () {
        return criteria;
    }

    public void filter (Collection input) {
        Collection matched = new ArrayList();
        Collection unmatched = new ArrayList();
        for (Iterator iter = input.iterator(); iter.hasNext();) {
            Object element = iter.next();
            (criteria.passes(element) ? matched : unmatched).add(element);
        }
        // Each run replaces the output, so collections from an earlier run stay as they were.
        output = new FilterOutput(matched, unmatched);
    }

    /**
     * Lets a subclass rework the output after super.filter.
     */
    protected void setOutput (FilterOutput output) {
        this.output = output;
    }

    public FilterOutput output () {
        return output;
    }

    public Collection matched () {
        return output.getMatched();
    }

    public Collection unmatched () {
        return output.getUnmatched();
    }
}
