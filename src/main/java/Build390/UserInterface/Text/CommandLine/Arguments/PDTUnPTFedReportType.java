/*
 * Defines a TYPE argument for the un-PTFed report whose only permitted value is UNPTFED; it shares
 * its keyword with PDTReportType.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

import java.util.HashSet;
import java.util.Set;

public class PDTUnPTFedReportType extends EnumeratedCommandLineArgument
{
	private static final String keyword = "TYPE";
	private static final String explaination = "<UNPTFED>\nThe type of PDT report to retrieve.\nAcceptable types are UNPTFED";

	private static final Set acceptableSettings;
	/**
	 * The one-entry set is built once at class load and passed to every instance.
	 */
	static 
	{
		 acceptableSettings = new HashSet();
		 acceptableSettings.add("UNPTFED");
	}
	public PDTUnPTFedReportType()
	{
		super(keyword, explaination, acceptableSettings);
		changeValueToUpperCase();
	}
}
