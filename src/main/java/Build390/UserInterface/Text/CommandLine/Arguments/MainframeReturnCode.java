/*
 * Declares BUILDCC with a default of "8" and accepts only values that Integer.parseInt reads after
 * trimming, so " 12 " and "-4" pass but "8x" and "" fail.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

/**
 * Argument BUILDCC giving the highest mainframe build return code that still counts as success.
 */
public class MainframeReturnCode extends CommandLineArgument
{
	private static final String keyword = "BUILDCC";
	private static final String explaination = "The highest return code of a mainframe build phase\nthat still counts as successful. Defaults to 8.";

	public MainframeReturnCode()
	{
		super(keyword, explaination);
		setDefaultValue("8");
	}

	public int getValueInteger()
	{
		// Trims in the same way as isValidValue; a value that check would reject, such as "8x",
		// makes this throw NumberFormatException.
		return Integer.parseInt(getValue().trim());
	}

	protected boolean isValidValue(String testValue)
	{
		try
		{
			Integer.parseInt(testValue.trim());
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	protected String getReasonValueNotValid(String badValue)
	{
		return badValue + " is not a valid setting for " + keyword + ", it must be a number.";
	}
}
