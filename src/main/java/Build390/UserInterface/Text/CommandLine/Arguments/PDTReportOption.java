/*
 * Defines the OPTION argument for PDT reports, limited to LASTPTF or ALLPTFS; the help text
 * explains how each behaves for TYPE APAR, PTF or PART.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

import java.util.HashSet;
import java.util.Set;

public class PDTReportOption extends EnumeratedCommandLineArgument
{
	private static final String keyword = "OPTION";
	private static final String explaination = "<LASTPTF/ALLPTFS>\nFor TYPE=APAR:\nLASTPTF - Report on the APAR entered and the last PTF fixing it.\nALLPTFS - Report on the APAR entered and all the PTFs fixing it.\n\nFor TYPE=PTF:\nALLPTFS - Report on all PTFs in the set containing the PTF entered.\n\nFor TYPE=PART:\nLASTPTF - Report on the Part(s) entered and the last PTF including them.\n\nALLPTFS - Report on the Part(s) entered and all the PTFs including them.\n";
	private static final Set acceptableSettings;
	/**
	 * The permitted values are built once when the class loads, and each constructor call passes
	 * the same set to the enumerated superclass.
	 */
	static 
	{
		 acceptableSettings = new HashSet();
		 acceptableSettings.add("LASTPTF");
		 acceptableSettings.add("ALLPTFS");
	}

	public PDTReportOption()
	{
		super(keyword, explaination, acceptableSettings);
		// Every entry in the set is upper case, so the value is also marked for upper-casing
		// before it is compared.
		changeValueToUpperCase();
	}
}
