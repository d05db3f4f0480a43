package Build390.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Members joined by one operator; the subclass says how many satisfied members satisfy the group.
 * Members are kept by reference, so they may be added after this object is handed on.
 */
public abstract class BooleanGroup implements BooleanInterface
{
	/**
	 * Member order decides the order of the name and of the reasons.
	 */
	private List booleans = new ArrayList();
	private String operator;
	private String description;

	protected BooleanGroup(String operator, String description)
	{
		this.operator = operator;
		this.description = description;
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
		// An empty group has no input.
		for (Iterator members = booleans.iterator(); members.hasNext();)
			if (((BooleanInterface) members.next()).inputAvailable()) return true;
		return false;
	}

	protected int countSatisfied()
	{
		int count = 0;
		for (Iterator members = booleans.iterator(); members.hasNext();)
			if (((BooleanInterface) members.next()).isSatisfied()) count++;
		return count;
	}

	/**
	 * Which member is needed, with the reasons of the members not satisfied, each distinct line
	 * once, indented; when some members have input, only theirs.
	 */
	public String getReasonNotSatisfied()
	{
		// Empty means no problem to RequiredAndOptionalArguments.
		if (isSatisfied()) return "";
		boolean anyInput = inputAvailable();
		Set lines = new LinkedHashSet();
		for (Iterator memberIterator = booleans.iterator(); memberIterator.hasNext();)
		{
			BooleanInterface member = (BooleanInterface) memberIterator.next();
			// Once any member has input, only those members' reasons are shown. Example: FAMILY
			// alone lists the missing library keys, not the mainframe ones.
			if (!member.isSatisfied() && (member.inputAvailable() || !anyInput))
			{
				// The LinkedHashSet drops repeated lines while keeping first-seen order; blank
				// lines are dropped.
				String[] reasonLines = member.getReasonNotSatisfied().split("\n");
				for (int i = 0; i < reasonLines.length; i++)
					if (reasonLines[i].trim().length() > 0) lines.add("  " + reasonLines[i]);
			}
		}
		StringBuffer reasons = new StringBuffer();
		for (Iterator lineIterator = lines.iterator(); lineIterator.hasNext();)
			reasons.append(reasons.length() > 0 ? "\n" : "").append(lineIterator.next());
		return "One of " + getNameOfBoolean() + " is needed:\n" + reasons;
	}

	/** "(A op B op C)"; a single member is not bracketed. */
	public String getNameOfBoolean()
	{
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < booleans.size(); i++)
			name.append(i == 0 ? "" : operator).append(((BooleanInterface) booleans.get(i)).getNameOfBoolean());
		// E.g. "(A and B)" for two members, "A" for one.
		return booleans.size() > 1 ? "(" + name + ")" : name.toString();
	}

	public String getDescriptionOfBoolean()
	{
		return description + getNameOfBoolean();
	}
}
