package Build390.Utilities;

import java.util.Iterator;

/**
 * Satisfied when all of its members are satisfied.
 */
public class BooleanAnd extends BooleanGroup
{
	public BooleanAnd()
	{
		super(" and ", "All of ");
	}

	public boolean isSatisfied()
	{
		// An empty group is satisfied (0 == 0).
		return countSatisfied() == getBooleanInterfaces().size();
	}

	/** The reasons of the members that are not satisfied, one a line. */
	public String getReasonNotSatisfied()
	{
		StringBuffer reasons = new StringBuffer();
		for (Iterator members = getBooleanInterfaces().iterator(); members.hasNext();)
		{
			BooleanInterface member = (BooleanInterface) members.next();
			if (!member.isSatisfied())
				reasons.append(reasons.length() > 0 ? "\n" : "").append(member.getReasonNotSatisfied());
		}
		return reasons.toString();
	}
}
