/*
 * Limits values to YES or NO; supplied values are upper-cased first, so a supplied "yes" passes.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * A YES/NO argument. getBooleanValue gives the default when the argument is absent.
 */
public class BinaryCommandLineArgument extends CommandLineArgument
{
	private boolean defaultSetting = false;

	public BinaryCommandLineArgument(String keyword, String explaination, boolean defaultSetting)
	{
		super(keyword, explaination);
		this.defaultSetting = defaultSetting;
		changeValueToUpperCase();
	}

	public boolean getBooleanValue()
	{
		// An absent argument, or one whose value is neither YES nor NO, falls back to the default
		// instead of reading as false.
		if (getValue() == null || !isSatisfied()) return defaultSetting;
		return getValue().equals("YES");
	}

	protected boolean isValidValue(String testValue)
	{
		return testValue.equals("YES") | testValue.equals("NO");
	}

	protected String getReasonValueNotValid(String badValue)
	{
		return badValue + " is not a valid setting for " + getKeyword() + ", use YES or NO.";
	}
}
