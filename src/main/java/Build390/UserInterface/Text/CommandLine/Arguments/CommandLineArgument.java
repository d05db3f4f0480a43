package Build390.UserInterface.Text.CommandLine.Arguments;

import Build390.Utilities.BooleanInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One KEYWORD=VALUE argument of a command. The value is null until it is supplied in the
 * settings or preset by the subclass; keys are matched through upper-cased settings, under the
 * keyword or any alternative name.
 */
public class CommandLineArgument implements BooleanInterface, Cloneable
{
	private String keyword = null;
	private String explaination = null;
	private List alternativeNames = new ArrayList();
	private boolean upperCaseValue = false;
	private String presetValue = null;
	private String value = null;
	private boolean supplied = false;

	public CommandLineArgument(String keyword, String explaination)
	{
		// Upper-casing the keyword lets it match the upper-cased setting keys, so keywords ignore
		// case.
		this.keyword = keyword.toUpperCase();
		this.explaination = explaination;
	}

	/** Accept the argument under another keyword too. */
	protected void addAlternativeName(String name)
	{
		alternativeNames.add(name.toUpperCase());
	}

	/** Store supplied values in upper case. */
	protected void changeValueToUpperCase()
	{
		upperCaseValue = true;
	}

	/** Preset the value used when the argument is not supplied. */
	protected void setValue(String newValue)
	{
		// The preset value is kept apart so that a new lookup and copyArgument can return to it.
		presetValue = newValue;
		value = newValue;
	}

	/** The value used when the argument is not supplied. */
	protected void setDefaultValue(String newValue)
	{
		setValue(newValue);
	}

	/**
	 * Takes this argument's value from the settings; anything found before is forgotten.
	 */
	public void setValuesOfArguments(Map settings, Set switches)
	{
		// Resetting first keeps a second call from holding a value found by the first.
		value = presetValue;
		supplied = false;
		// An argument with an empty keyword reads nothing.
		if (keyword.length() == 0) return;
		// Keys that differ only in case collapse into one, and which value survives depends on
		// HashMap order.
		Map upperSettings = upperCaseKeys(settings);
		List names = getNames();
		// The search stops at the first name found. The keyword is tried first, so it wins over an
		// alternative name.
		for (int i = 0; i < names.size() & !supplied; i++)
		{
			Object found = upperSettings.get(names.get(i));
			// toString lets non-String setting values be accepted.
			if (found != null) setSuppliedValue(found.toString());
		}
	}

	void setSuppliedValue(String newValue)
	{
		supplied = true;
		value = upperCaseValue ? newValue.toUpperCase() : newValue;
	}

	/** A fresh copy of this argument without a supplied value, for numbered arguments. */
	CommandLineArgument copyArgument()
	{
		try
		{
			CommandLineArgument copy = (CommandLineArgument) clone();
			// clone is shallow, so the copy shares alternativeNames with the original.
			copy.value = presetValue;
			copy.supplied = false;
			return copy;
		}
		catch (CloneNotSupportedException cnse)
		{
			// This cannot happen while the class implements Cloneable.
			throw new RuntimeException(cnse.toString());
		}
	}

	/** The keyword first, then the alternative names. */
	public List getNames()
	{
		List names = new ArrayList();
		names.add(keyword);
		names.addAll(alternativeNames);
		return names;
	}

	public String getKeyword() { return keyword; }

	public String getExplaination() { return explaination; }

	/** The supplied or preset value, null when there is neither. */
	public String getValue() { return value; }

	/** Whether the argument was given in the settings. */
	public boolean inputAvailable() { return supplied; }

	/** An argument without keyword (NoArguments) always holds. */
	public boolean isSatisfied()
	{
		if (keyword.length() == 0) return true;
		// A preset value must pass isValidValue too, just like a supplied one.
		return value != null && isValidValue(value);
	}

	/** Subclasses that restrict the values override this. */
	protected boolean isValidValue(String testValue) { return true; }

	protected String getReasonValueNotValid(String badValue)
	{
		return badValue + " is not a valid setting for " + keyword + ".";
	}

	public String getReasonNotSatisfied()
	{
		if (isSatisfied()) return "";
		// A null value means the argument was neither supplied nor preset.
		if (value == null) return keyword + " was not specified.";
		return getReasonValueNotValid(value);
	}

	public String getNameOfBoolean() { return keyword; }

	/** The keywords on one line, the explanation indented below. */
	public String getDescriptionOfBoolean()
	{
		return describe(getNames(), "", explaination);
	}

	static String describe(List names, String suffix, String text)
	{
		StringBuffer description = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			description.append(i == 0 ? "" : " or ").append(names.get(i)).append(suffix).append("=");
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].trim().length() > 0) description.append("\n      ").append(lines[i].trim());
		return description.toString();
	}

	/** A copy of the settings with upper-cased keys. */
	static Map upperCaseKeys(Map settings)
	{
		Map upperSettings = new HashMap();
		for (Iterator keys = settings.keySet().iterator(); keys.hasNext();)
		{
			Object key = keys.next();
			upperSettings.put(key.toString().toUpperCase(), settings.get(key));
		}
		return upperSettings;
	}
}
