package Build390.Filter;

import Build390.Filter.Criteria.FilterCriteria;

import java.util.Collection;

/**
 * A Filter is an object that takes a Collection object,
 * runs through the elements in the collection, tests
 * each element against its FilterCriteria,
 * and maintains a separate collection of the matched
 * elements and of the unmatched elements.
 * Call the filter method on a Collection,
 * and use the "matched" method of the Filter object 
 * to retrieve the collection
 * consisting of the matching elements.  To get the unmatched elements,
 * call the unmatched() method.
 */
public interface Filter {
    /**
     * The criteria each element is tested against.
     */
    FilterCriteria getFilterCriteria ();
    /**
     * Fills the matched and unmatched collections, which those methods return afterwards.
     */
    void filter (Collection input);
    FilterOutput output ();
    Collection matched ();
    Collection unmatched ();
}
