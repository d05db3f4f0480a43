package Build390.Service.Holddata;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is a base class for all the hold info
 */

@SuppressWarnings("serial")
public abstract class BaseHoldInfo  implements Serializable { 
	/**
	 * The serialization version of this class.
	 */ 
	static final long serialVersionUID = 1111111111111111l;
	
	/**
	 * Holds apar name
	 */
	private String aparName;

	/**
	 * Holds hold type
	 */
	private String baseholdType;

	/**
	 * Holds fmid
	 */
	private Set fmidSet;

	/**
	 * Holds hold text
	 */
	private String baseholdText;

	/**
	 * Holds the MVS keywords.
	 */
	private Set mvsKeyword = new HashSet();

	/**
	 * Flag used to indicates whether the hold info is selected or not
	 */
	private boolean selected = true;

	/**
	 * Constructor
	 */
	BaseHoldInfo(String aparName, String baseholdType, Set fmidSet,
			String baseholdText) {
		this.aparName = aparName;
		this.baseholdType = baseholdType;
		this.fmidSet = fmidSet;
		this.baseholdText = baseholdText;
	}

	/**
	 * Returns apar name
	 */
	public final String getAparName() {
		return aparName;
	}

	/**
	 * Returns hold type
	 */
	public final String getHoldType() {
		return baseholdType;
	}

	/**
	 * Returns hold text
	 */
	public final String getHoldText() {
		return baseholdText;
	}

	/**
	 * Returns fmidlist
	 */
	public final Set /*String*/ getFMIDSet() {
		return fmidSet;
	}

	/**
	 * set accessor for holdText field
	 * @param baseholdText
	 */
	public final void setHoldText(String baseholdText) {
		this.baseholdText = baseholdText;
	}

	/**
	 * Appends the given mvs keyword to the list
	 */
	public void addMVSKeyword(String singleMVSKeyword) {
		mvsKeyword.add(singleMVSKeyword);
	}

	/**
	 * Returns to mvs keyword
	 */
	public final Set getMVSKeyword() {
		return mvsKeyword;
	}

	/**
	 * This method returns true if the hold type is KLMP or any of its
	 * combination, false otherwise.
	 */
	public boolean isHoldTypeKLMP() {
		// The non-short-circuit | works the same as || here, since equals has no side effects; a
		// null type throws.
		return baseholdType.equals("K") | baseholdType.equals("L")
				| baseholdType.equals("M") | baseholdType.equals("P");
	}

	public boolean isCommonHold(String singleFmid) {

		// Case and surrounding spaces are ignored, e.g. " all " counts as a common hold.
		return singleFmid.trim().toUpperCase().equals(HoldConstants.ALLFMIDS);

	}

	/**
	 * Sets the value of the flag indicating whether the hold info is selected
	 * or not.
	 * 
	 * @param selected
	 *            The value of the flag to set.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns the value of the flag indicating whether the hold info is
	 * selected or not.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Returns the apar name, hold type, FMID set and hold text of this hold
	 * as a string.
	 */
	public String toString() {
		StringBuffer strb = new StringBuffer();
		strb.append(getAparName() + ", " + getHoldType() + ", " + getFMIDSet()
				+ "\r\n");
		strb.append(getHoldText());
		strb.append("\r\n");
		return strb.toString();
	}

	/** Returns the path string with suffix, based on the hold type. */
	public abstract String getPathSuffix();

	/**
	 * Get the additional keyword, that needs to be appended on the DEFHOLD
	 * command which would be of the form : DEFHOLD CLASS(HOLD_CATEGORY)
	 * SYSSET(BPS.REL_CORRELATOR) [ADDITINIONAL KEYWORD ]
	 */
	public abstract String getAdditionalKeywordForDEFHOLDVerb();

}
