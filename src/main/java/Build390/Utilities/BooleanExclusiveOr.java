package Build390.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Satisfied when exactly one of its members is satisfied.
 */
public class BooleanExclusiveOr implements BooleanInterface
{
	private List booleans = new ArrayList();

	public BooleanExclusiveOr()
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

	private int countSatisfied()
	{
		int count = 0;
		for (Iterator members = booleans.iterator(); members.hasNext();)
			if (((BooleanInterface) members.next()).isSatisfied()) count++;
		return count;
	}

	public boolean isSatisfied()
	{
		return countSatisfied() == 1;
	}

	public String getReasonNotSatisfied()
	{
		int count = countSatisfied();
		if (count == 1) return "";
		if (count > 1) return "Only one of " + getNameOfBoolean() + " may be specified.";
		return "One of " + getNameOfBoolean() + " is needed:\n" + BooleanOr.joinReasons(booleans);
	}

	public String getNameOfBoolean()
	{
		return BooleanOr.joinNames(booleans, " xor ");
	}

	public String getDescriptionOfBoolean()
	{
		return "Exactly one of " + getNameOfBoolean();
	}
}
