package Build390.UserInterface.Text.CommandLine.Arguments;

import Build390.Utilities.BooleanInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Numbered arguments: each pattern argument's keyword is a prefix matched as KEYWORDn (APAR1,
 * APAR2, ...). Every index found maps to the set of copies of the patterns holding its values.
 */
public class MultipleAssociatedCommandLineArgument implements BooleanInterface
{
	private List patterns = new ArrayList();
	/** index "n" -> Set of CommandLineArgument */
	private Map indexToArguments = new HashMap();
	/** The caller reads the numbers 1 to n, so a gap is a syntax error. */
	private boolean numberedWithNoGap = false;

	public MultipleAssociatedCommandLineArgument()
	{
	}

	public MultipleAssociatedCommandLineArgument(boolean numberedWithNoGap)
	{
		this.numberedWithNoGap = numberedWithNoGap;
	}

	public void addCommandLineArgument(CommandLineArgument pattern)
	{
		patterns.add(pattern);
	}

	/** index string "n" (no leading zeros) to the Set of arguments given with that number. */
	public Map getIndexToArgumentsMap()
	{
		return indexToArguments;
	}

	public void setValuesOfArguments(Map settings, Set switches)
	{
		// Clearing first makes a second call replace the earlier indexes rather than merge with
		// them.
		indexToArguments.clear();
		// Keys are upper-cased once, so apar1 and APAR1 both match the prefix APAR.
		Map upperSettings = CommandLineArgument.upperCaseKeys(settings);
		for (Iterator patternIterator = patterns.iterator(); patternIterator.hasNext();)
		{
			CommandLineArgument pattern = (CommandLineArgument) patternIterator.next();
			Map copiesOfPattern = new HashMap();
			// the keyword comes before the alternative names, so it wins when both are given
			for (Iterator names = pattern.getNames().iterator(); names.hasNext();)
			{
				String name = (String) names.next();
				// Keys are walked in sorted order, so when APAR01 and APAR1 both give index 1,
				// APAR01 comes first and keeps the index.
				for (Iterator keys = new TreeMap(upperSettings).keySet().iterator(); keys.hasNext();)
				{
					String key = (String) keys.next();
					String index = getIndex(name, key);
					// Each pattern keeps one copy per index; later keys that reduce to the same
					// index are skipped.
					if (index == null || copiesOfPattern.containsKey(index)) continue;
					// Each index gets its own copy, so values at different indexes never share one
					// argument object.
					CommandLineArgument copy = pattern.copyArgument();
					copy.setSuppliedValue(upperSettings.get(key).toString());
					copiesOfPattern.put(index, copy);
					Set argumentsAtIndex = (Set) indexToArguments.get(index);
					if (argumentsAtIndex == null)
					{
						argumentsAtIndex = new HashSet();
						indexToArguments.put(index, argumentsAtIndex);
					}
					argumentsAtIndex.add(copy);
				}
			}
		}
	}

	/** The number after the prefix, or null when the key is not prefix followed by digits. */
	private String getIndex(String prefix, String key)
	{
		// A bare prefix such as APAR, or an empty prefix, yields no index.
		if (prefix.length() == 0 || !key.startsWith(prefix) || key.length() == prefix.length())
			return null;
		String digits = key.substring(prefix.length());
		for (int i = 0; i < digits.length(); i++)
			if (!Character.isDigit(digits.charAt(i))) return null;
		// Leading zeros are dropped but one digit is kept: 007 gives 7 and 000 gives 0.
		while (digits.length() > 1 && digits.charAt(0) == '0')
			digits = digits.substring(1);
		return digits;
	}

	public boolean inputAvailable()
	{
		return !indexToArguments.isEmpty();
	}

	/**
	 * At least one numbered argument is given, all given values are valid and, where the caller
	 * reads 1 to n, the numbers run from 1 with no gap.
	 */
	public boolean isSatisfied()
	{
		return inputAvailable() && getReasonValuesNotValid().length() == 0;
	}

	private String getReasonValuesNotValid()
	{
		StringBuffer reasons = new StringBuffer();
		// Only 1 up to the count of indexes is checked: with indexes 1, 2 and 5 the count is 3, so
		// 3 is reported missing.
		for (int i = 1; numberedWithNoGap && i <= indexToArguments.size(); i++)
			if (!indexToArguments.containsKey(String.valueOf(i)))
				reasons.append(reasons.length() > 0 ? "\n" : "").append(getNameOfBoolean().replaceAll("n(/|$)", i + "$1"))
					.append(" was not specified (numbered from 1 with no gap).");
		// The sorted walk orders messages by index as strings, so 10 comes before 2.
		for (Iterator sets = new TreeMap(indexToArguments).entrySet().iterator(); sets.hasNext();)
		{
			Map.Entry entry = (Map.Entry) sets.next();
			for (Iterator args = ((Set) entry.getValue()).iterator(); args.hasNext();)
			{
				CommandLineArgument arg = (CommandLineArgument) args.next();
				if (!arg.isSatisfied())
					reasons.append(reasons.length() > 0 ? "\n" : "").append(arg.getReasonNotSatisfied())
						.append(" (index ").append(entry.getKey()).append(")");
			}
		}
		return reasons.toString();
	}

	public String getReasonNotSatisfied()
	{
		if (!inputAvailable())
			return "At least one " + getNameOfBoolean() + " (numbered from 1) was not specified.";
		return getReasonValuesNotValid();
	}

	public String getNameOfBoolean()
	{
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < patterns.size(); i++)
			name.append(i == 0 ? "" : "/").append(((CommandLineArgument) patterns.get(i)).getKeyword()).append("n");
		return name.toString();
	}

	public String getDescriptionOfBoolean()
	{
		StringBuffer description = new StringBuffer();
		for (int i = 0; i < patterns.size(); i++)
		{
			CommandLineArgument pattern = (CommandLineArgument) patterns.get(i);
			description.append(i == 0 ? "" : "\n")
				.append(CommandLineArgument.describe(pattern.getNames(), "n", pattern.getExplaination()));
		}
		return description.toString();
	}
}
