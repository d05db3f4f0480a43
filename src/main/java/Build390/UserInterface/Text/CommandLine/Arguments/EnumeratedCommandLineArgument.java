package Build390.UserInterface.Text.CommandLine.Arguments;

import java.util.Set;
import java.util.TreeSet;

/**
 * An argument whose value must be one of a set of upper-case settings. A value outside the set
 * is kept (getValue returns it) but leaves the argument unsatisfied.
 */
public class EnumeratedCommandLineArgument extends CommandLineArgument
{
	private Set acceptableSettings = null;

	public EnumeratedCommandLineArgument(String keyword, String explaination, Set acceptableSettings)
	{
		super(keyword, explaination);
		this.acceptableSettings = acceptableSettings;
	}

	protected boolean isValidValue(String testValue)
	{
		// The test value is upper-cased before the lookup, so every entry in the set must be upper
		// case or it can never match.
		return acceptableSettings.contains(testValue.toUpperCase());
	}

	protected String getReasonValueNotValid(String badValue)
	{
		// The TreeSet sorts the settings so the message lists them in a fixed order.
		return badValue + " is not a valid setting for " + getKeyword() + ", acceptable settings are "
			+ new TreeSet(acceptableSettings) + ".";
	}
}
