/*
 * Filter criteria that passes a part when the inherited regular expression test matches the part's
 * name.
 */
package Build390.Metadata.Criteria;

import Build390.Filter.Criteria.RegularExpressionCriteria;
import Build390.MBPartInfo;

public class FindCmvcPartNameCriteria extends RegularExpressionCriteria {

	public FindCmvcPartNameCriteria(String cmvcPartNameToFind) {
		super(cmvcPartNameToFind);
	}
	
	public boolean passes(Object obj) {
		MBPartInfo info = (MBPartInfo) obj;
		return hasMatch(info.getName());
	}

}
