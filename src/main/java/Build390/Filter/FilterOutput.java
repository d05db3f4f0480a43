package Build390.Filter;

import java.util.Collection;

/**
 * The result of a filter run: the elements that passed the criteria and those that did not.
 */
public class FilterOutput {
    private Collection matched;
    private Collection unmatched;

    /**
     * The collections are kept as given, not copied, so changes made to them show through the
     * getters.
     */
    public FilterOutput (Collection matched, Collection unmatched) {
        this.matched = matched;
        this.unmatched = unmatched;
    }

    public Collection getMatched () {
        return matched;
    }

    public Collection getUnmatched () {
        return unmatched;
    }
}
