/*
 * Filter criteria that passes a metadata replace result only when its old element's keyword begins
 * with the given key and that element's value matches the regular expression held by the
 * superclass.
 */
package Build390.Metadata.Criteria;

import Build390.Filter.Criteria.RegularExpressionCriteria;
import Build390.Metadata.MetadataElement;
import Build390.Metadata.MetadataReplaceResultElement;

public class CmvcMetadataFilterCriteria 
	extends RegularExpressionCriteria {

	private String metadataKey;
	
	public CmvcMetadataFilterCriteria(String metadataKey, String regex) {
		super(regex);
		this.metadataKey = metadataKey;
	}
	
	String getKeyword() {
		return metadataKey;
	}
	
	public boolean passes(Object obj) {
		MetadataReplaceResultElement element = (MetadataReplaceResultElement) obj;
		element.getPartName();
		MetadataElement melement = element.getOldElement();
		// This is a prefix test, not an equality test: key BUILD also accepts the keyword
		// BUILDTYPE.
		if (!melement.getKeyword().startsWith(metadataKey)) {
			return false;
		}
		if (hasMatch(melement.getValue())) {
			return true;
		}
		
		return false;
	}
	
	public String toString() {
		return metadataKey + "=" + getRegularExpression();
	}
}
