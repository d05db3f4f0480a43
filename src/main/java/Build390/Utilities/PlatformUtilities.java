package Build390.Utilities;

/**
 *  Helpers to detect the platform the client runs on
 */
public class PlatformUtilities {
	
	/**
	 * Contains the current platform
	 */
	private static String OSNAME= System.getProperty("os.name");
	
	
	public static boolean isUSSPlatform()
	{
		// Non-short-circuit OR: both comparisons always run, which is harmless here. A missing
		// os.name property would throw NullPointerException.
		return OSNAME.equals("OS/390")|OSNAME.equals("z/OS");
	}
	
	public static boolean isUSSCommandLineClient()
	{
		// On USS, no DISPLAY system property is taken to mean there is no graphical display.
		return isUSSPlatform() &&  System.getProperty("DISPLAY") == null;
	}
	
	public static String getPlatformName()
	{
		return OSNAME;
	}
	
	public static void main(String arg[]) throws Exception  // for testing
	{
		System.out.println("Ok. running in platform "+PlatformUtilities.getPlatformName()+ " ,USSPlatform="+PlatformUtilities.isUSSPlatform()+",USSCommandLineClient="+PlatformUtilities.isUSSCommandLineClient());
	}
}
