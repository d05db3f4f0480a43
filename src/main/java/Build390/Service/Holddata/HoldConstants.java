package Build390.Service.Holddata;

/**
 * Constant Class
 */
public class HoldConstants {

	/**
	 * Holds the constants for the different types of dialogs Apar hold Dialog =
	 * 1;
	 */
	public final static int APARHOLD_DIALOG = 1;

	/**
	 * part Hold Dialog = 2;
	 */
	public final static int PARTHOLD_DIALOG = 2;

	/**
	 * Version Hold Dialog = 3;
	 */
	public final static int VERSIONHOLD_DIALOG = 3;

	/**
	 * Constants for the HoldCategory values
	 */
	public final static String PART_HOLD_CATEGORY = "Part";

	/**
	 * Holds the apar hold category.
	 */
	public final static String APAR_HOLD_CATEGORY = "Apar";

	/**
	 * Holds the version hold category.
	 */
	public final static String VERSION_HOLD_CATEGORY = "Version";

	/**
	 * Holds the keyword ALL
	 */
	public final static String ALLFMIDS = "ALL";
	
	/**
	 * Holds the value for the apar hold info that needs to be uploaded/saved.
	 */
	public final static String APAR_HOLDINFO_TO_UPLOAD_TO_MVS = "APAR_HOLD_INFO";
	
	/**
	 * Holds the value for the part hold info that needs to be uploaded/saved.
	 */
	public final static String PART_HOLDINFO_TO_UPLOAD_TO_MVS = "PART_HOLD_INFO";

	/**
	 * Holds the value for the version hold info that needs to be
	 * uploaded/saved.
	 */
	public final static String VERSION_HOLDINFO_TO_UPLOAD_TO_MVS = "VERSION_HOLD_INFO";

	/**
	 * HOLD_COMMAND_KEY value...
	 */
	public final static String HOLD_COMMAND_KEY = "HOLD_COMMAND_KEY_IN_HASHTABLE";
	
	/**
	 * This field is not static, so each HoldConstants instance has its own copy, starting at 0.
	 */
	public int HOLD_NUMBER_APPENDED_IN_HLD_KEYWORD = 0;

	/**
	 * PIPE_CHAR
	 */
	public final static String PIPE_CHAR = "|";
	
	/**
	 * APAR
	 */
	public final static int APAR = 0;
	
	/**
	 * PTF
	 */
	public final static int PTF = 1;
	
	/**
	 * Record kinds: APAR=0, PTF=1, anything else=2.
	 */
	public final static int OTHERS = 2;
	
	/**
	 * fakeHold
	 */
	public final static boolean fakeHold = false;
	
}
