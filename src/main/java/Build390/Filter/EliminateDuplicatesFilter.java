package Build390.Filter;

import Build390.Filter.Criteria.EliminateDuplicatesCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Filters out the input elements found in the criteria's search list; after mergeSearchList the
 * matched elements are the search list followed by the input elements that are not duplicates.
 */
public class EliminateDuplicatesFilter extends AbstractFilter {
    private boolean merge = false;

    public EliminateDuplicatesFilter (EliminateDuplicatesCriteria criteria) {
        super(criteria);
    }

    public void mergeSearchList () {
        merge = true;
    }

    public void filter (Collection input) {
        // The base run has already split the input by the criteria; merging rebuilds only the
        // matched side.
        super.filter(input);
        if (merge) {
            // A copy of the search list comes first, then the input elements that passed. The
            // criteria's own search list is left unchanged.
            Collection all = new ArrayList(((EliminateDuplicatesCriteria) getFilterCriteria()).getSearchList());
            all.addAll(output().getMatched());
            setOutput(new FilterOutput(all, output().getUnmatched()));
        }
    }
}
