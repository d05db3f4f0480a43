package Build390.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Satisfied when any of its members is satisfied.
 */
public class BooleanOr implements BooleanInterface
{
	private List booleans = new ArrayList();

	public BooleanOr()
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
			if (((BooleanInterface) members.next()).isSatisfied()) return true;
		return false;
	}

	public String getReasonNotSatisfied()
	{
		if (isSatisfied()) return "";
		return "One of " + getNameOfBoolean() + " is needed:\n" + joinReasons(booleans);
	}

	public String getNameOfBoolean()
	{
		return joinNames(booleans, " or ");
	}

	public String getDescriptionOfBoolean()
	{
		return "One of " + getNameOfBoolean();
	}

	/** "(A op B op C)"; a single member is not bracketed. */
	static String joinNames(List members, String operator)
	{
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < members.size(); i++)
			name.append(i == 0 ? "" : operator).append(((BooleanInterface) members.get(i)).getNameOfBoolean());
		return members.size() > 1 ? "(" + name + ")" : name.toString();
	}

	/**
	 * The reasons of the members not satisfied, each distinct line once, indented; when some
	 * members have input, only theirs.
	 */
	static String joinReasons(List members)
	{
		boolean anyInput = false;
		for (Iterator memberIterator = members.iterator(); memberIterator.hasNext();)
			anyInput |= ((BooleanInterface) memberIterator.next()).inputAvailable();
		Set lines = new LinkedHashSet();
		for (Iterator memberIterator = members.iterator(); memberIterator.hasNext();)
		{
			BooleanInterface member = (BooleanInterface) memberIterator.next();
			if (!member.isSatisfied() && (member.inputAvailable() || !anyInput))
			{
				String[] reasonLines = member.getReasonNotSatisfied().split("\n");
				for (int i = 0; i < reasonLines.length; i++)
					if (reasonLines[i].trim().length() > 0) lines.add("  " + reasonLines[i]);
			}
		}
		StringBuffer reasons = new StringBuffer();
		for (Iterator lineIterator = lines.iterator(); lineIterator.hasNext();)
			reasons.append(reasons.length() > 0 ? "\n" : "").append(lineIterator.next());
		return reasons.toString();
	}
}
