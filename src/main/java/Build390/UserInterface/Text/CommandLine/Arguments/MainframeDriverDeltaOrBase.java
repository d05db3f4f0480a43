/*
 * Limits DRIVERTYPE to FULL or DELTA through EnumeratedCommandLineArgument, whose check
 * upper-cases the tested value, so delta or Full also pass.
 */
package Build390.UserInterface.Text.CommandLine.Arguments;

import java.util.HashSet;
import java.util.Set;

/**
 * Argument DRIVERTYPE choosing a full copy or a delta of the base driver.
 */
public class MainframeDriverDeltaOrBase extends EnumeratedCommandLineArgument
{
	private static final String keyword = "DRIVERTYPE";
	private static final String explaination = "<FULL/DELTA>\nFULL  - Create a full copy of the base driver.\nDELTA - Create a delta driver on top of the base driver.";

	/**
	 * Built once in the static block and shared by every instance; the error message copies it
	 * into a TreeSet, so it lists DELTA before FULL.
	 */
	private static final Set acceptableSettings;
	static
	{
		acceptableSettings = new HashSet();
		acceptableSettings.add("FULL");
		acceptableSettings.add("DELTA");
	}

	public MainframeDriverDeltaOrBase()
	{
		super(keyword, explaination, acceptableSettings);
		changeValueToUpperCase();
	}
}
