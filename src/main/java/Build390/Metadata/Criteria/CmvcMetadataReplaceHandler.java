/*
 * Replace handler that records a replacement on a metadata replace result by cloning the old
 * element, setting the given value on the clone and storing the clone as the new element.
 */
package Build390.Metadata.Criteria;

import Build390.Filter.ReplaceableHandler;
import Build390.Metadata.MetadataElement;
import Build390.Metadata.MetadataReplaceResultElement;

public class CmvcMetadataReplaceHandler extends ReplaceableHandler {

	public CmvcMetadataReplaceHandler(String newValue) {
		super(newValue);
	}

	public void doReplace(Object oldValue, Object newValue) {
		MetadataReplaceResultElement element 
			= (MetadataReplaceResultElement) oldValue;
		MetadataElement newElement 
			= (MetadataElement) element.getOldElement().clone();
		newElement.setValue((String)newValue);
		element.setNewElement(newElement);
	}

}
