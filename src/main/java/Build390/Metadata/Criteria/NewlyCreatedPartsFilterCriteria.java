package Build390.Metadata.Criteria;

import Build390.Filter.Criteria.EliminateDuplicatesCriteria;
import Build390.Metadata.BuiltPartInfo;

public class NewlyCreatedPartsFilterCriteria extends EliminateDuplicatesCriteria
{
	public NewlyCreatedPartsFilterCriteria()
	{
		
	}
	
	/**
	 * Passes parts that are in the search list, so the filter's unmatched list holds the parts
	 * missing from it.
	 */
	public boolean passes(Object obj)
	{
		BuiltPartInfo info = (BuiltPartInfo) obj;
		int index = index(info, getSearchList());
		
		boolean isMatch = (index >= 0) ? true : false;

		if (isMatch) 
		{
			// Read but unused; any match passes, whatever its version.
			BuiltPartInfo compareInfo = (BuiltPartInfo)getSearchList().get(index);
			
			// this one was already built! We don't care about this pair...
			// meaning the parts that are in the libray only and not built!
			return true;
		}
		
		return false; 
	}	
}
