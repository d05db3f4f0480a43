package Build390.Utilities;

/**
 * Satisfied when any of its members is satisfied.
 */
public class BooleanOr extends BooleanGroup
{
	public BooleanOr()
	{
		super(" or ", "One of ");
	}

	public boolean isSatisfied()
	{
		// An empty Or is never satisfied.
		return countSatisfied() > 0;
	}
}
