package Build390.Filter.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * EliminateDuplicatesCriteria provides basic functionality
 * to all other 
 * EliminateDuplicatesCriteria classes.
 * It keeps a sorted search list and looks elements up
 * with a binary search.
 */
public abstract class EliminateDuplicatesCriteria implements FilterCriteria {
    /**
     * The sorted list of elements to search.
     */
    private List second = null;
    public void setSearchList (List tempSecond) {
	// Copies, then sorts, so binary search works and the caller's list keeps its order. Elements
	// must be mutually Comparable, and a null list throws here.
	second = new ArrayList (tempSecond);
	Collections.sort(second);
    }
    public List getSearchList () {
	return second;
    }
    /**
     * Is this particular element a member of the search list?
     */
    public boolean contains (Object toSearchInfo, List toSearchList) {
	int ind = index(toSearchInfo,toSearchList);
	return (ind>=0);
    }
    /**
     * In the ascending sorted list of elements to search for,
     * what is the index position of the element?
     * If the element does not exist, then the return value is < 0.
     */
    public int index (Object toSearchInfo, List toSearchList) {
	// A miss returns -(insertion point) - 1, which is always negative.
	return Collections.binarySearch(toSearchList,toSearchInfo);
    }
}
