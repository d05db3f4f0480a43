package Build390.Utilities;

/**
 * Satisfied when exactly one of its members is satisfied.
 */
public class BooleanExclusiveOr extends BooleanGroup
{
	public BooleanExclusiveOr()
	{
		super(" xor ", "Exactly one of ");
	}

	public boolean isSatisfied()
	{
		// Zero or two and more satisfied members both fail.
		return countSatisfied() == 1;
	}

	public String getReasonNotSatisfied()
	{
		// With none satisfied, the group's "One of ... is needed" text is used.
		if (countSatisfied() > 1) return "Only one of " + getNameOfBoolean() + " may be specified.";
		return super.getReasonNotSatisfied();
	}
}
