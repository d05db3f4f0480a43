/*
 * Defines the TYPE argument that selects which PDT report to retrieve, limited to APAR, PTF or
 * PART.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

import java.util.HashSet;
import java.util.Set;

public class PDTReportType extends EnumeratedCommandLineArgument
{
	private static final String keyword = "TYPE";
	private static final String explaination = "<APAR/PTF/PART>\nThe type of PDT report to retrieve.\nAcceptable types are APAR, PTF, PART";

	private static final Set acceptableSettings;
	/**
	 * Built once at class load and handed to the enumerated superclass by each constructor call,
	 * so every instance shares one set.
	 */
	static 
	{
		 acceptableSettings = new HashSet();
		 acceptableSettings.add("APAR");
		 acceptableSettings.add("PTF");
		 acceptableSettings.add("PART");
	}
	public PDTReportType()
	{
		super(keyword, explaination, acceptableSettings);
		changeValueToUpperCase();
	}
}
