/*
 * APAR-level hold record that adds to the shared hold fields only a path suffix, the APAR name
 * plus "-AparHold", and the TYPE=APAR keyword for the DEFHOLD verb.
 */
package Build390.Service.Holddata;

import java.util.Set;

@SuppressWarnings("serial")
public class AparHoldInfo extends BaseHoldInfo {
	/**
	 * The serialization version of this class.
	 */ 
	static final long serialVersionUID = 1111111111111111l;
	public AparHoldInfo(String aparName, String AparholdType, Set AparholdFmid, String AparholdText) {
		super(aparName, AparholdType, AparholdFmid, AparholdText);
	}
	public String getPathSuffix(){
		return getAparName()+ "-AparHold";
	}

	public String getAdditionalKeywordForDEFHOLDVerb(){
		return "TYPE=APAR";
	}



}
