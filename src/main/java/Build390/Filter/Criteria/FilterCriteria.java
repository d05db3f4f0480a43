package Build390.Filter.Criteria;

/**
 * The FilterCriteria is the starting interface
 * for implementing a test that decides whether an element
 * passes.
 */
public interface FilterCriteria {
    /**
     * True means the element goes to the matched collection.
     */
    public boolean passes (Object input);
}
