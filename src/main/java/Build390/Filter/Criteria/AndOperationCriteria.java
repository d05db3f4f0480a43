/*
 * Supplies the name AND that BooleanOperationCriteria puts into its toString output.
 */
package Build390.Filter.Criteria;

public class AndOperationCriteria extends BooleanOperationCriteria {
    public String getOperationName () {
	return new String("AND");
    }
}
