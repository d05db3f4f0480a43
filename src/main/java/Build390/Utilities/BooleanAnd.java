package Build390.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Satisfied when all of its members are satisfied. Members are kept by reference, so they may be
 * added after this object is handed on.
 */
public class BooleanAnd implements BooleanInterface
{
	private List booleans = new ArrayList();

	public BooleanAnd()
	{
	}

	public void addBooleanInterface(BooleanInterface member)
	{
		booleans.add(member);
	}

	public List getBooleanInterfaces()
	{
		return booleans;
	}

	/** Any member has input. */
	public boolean inputAvailable()
	{
		for (Iterator members = booleans.iterator(); members.hasNext();)
			if (((BooleanInterface) members.next()).inputAvailable()) return true;
		return false;
	}

	public boolean isSatisfied()
	{
		for (Iterator members = booleans.iterator(); members.hasNext();)
			if (!((BooleanInterface) members.next()).isSatisfied()) return false;
		return true;
	}

	/** The reasons of the members that are not satisfied, one a line. */
	public String getReasonNotSatisfied()
	{
		StringBuffer reasons = new StringBuffer();
		for (Iterator members = booleans.iterator(); members.hasNext();)
		{
			BooleanInterface member = (BooleanInterface) members.next();
			if (!member.isSatisfied())
				reasons.append(reasons.length() > 0 ? "\n" : "").append(member.getReasonNotSatisfied());
		}
		return reasons.toString();
	}

	public String getNameOfBoolean()
	{
		return BooleanOr.joinNames(booleans, " and ");
	}

	public String getDescriptionOfBoolean()
	{
		return "All of " + getNameOfBoolean();
	}
}
