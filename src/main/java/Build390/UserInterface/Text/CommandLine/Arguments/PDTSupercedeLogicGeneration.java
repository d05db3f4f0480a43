/*
 * Defines the SUPPTF argument that controls how supercede logic is generated for PTFs, accepting
 * NO, ALL or NONE and defaulting to NO.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

import java.util.HashSet;
import java.util.Set;

public class PDTSupercedeLogicGeneration extends EnumeratedCommandLineArgument
{
	private static final String keyword = "SUPPTF";
	private static final String explaination = "\n<no/all/none>\nThis field controls how supercede logic is generated for PTFs.\nno   - Causes PDT to generate supercede logic normally based on\npart intersections.\n\nall  - Causes all previous PTFs for the version to be force superceded.\n\nnone - Indicates that previous PTFs are never superceded.\n";
	
	private static final Set allowedSettings;
	/**
	 * Filled once at class load and shared by every instance; NO means normal logic based on part
	 * intersections, ALL force-supersedes all previous PTFs, and NONE never supersedes.
	 */
	static
	{
		allowedSettings = new HashSet();
		allowedSettings.add("NO");	
		allowedSettings.add("ALL");
		allowedSettings.add("NONE");
	}
	
	public PDTSupercedeLogicGeneration()
	{
		super(keyword, explaination, allowedSettings);
		setDefaultValue("NO");
	}
}
