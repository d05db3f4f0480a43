package Build390.Metadata.Criteria;

import Build390.Filter.Criteria.EliminateDuplicatesCriteria;
import Build390.Metadata.BuiltPartInfo;

public class RebuildNeededPartsFilterCriteria extends EliminateDuplicatesCriteria
{
	public RebuildNeededPartsFilterCriteria()
	{
		
	}
	
	/**
	 * Passes parts that are in the search list and either have build OFF or differ in version.
	 */
	public boolean passes(Object obj)
	{
		BuiltPartInfo info = (BuiltPartInfo) obj;
		int index = index(info, getSearchList());
		
		boolean isMatch = (index >= 0) ? true : false;

		if (isMatch) 
		{
			BuiltPartInfo compareInfo = (BuiltPartInfo)getSearchList().get(index);
	
			if (info.isBuildOFF())
	        {
	            return true;
	        }
	        
	        // if the same, will return false indicating that we have a Matched pair (not a need to rebuild)
	        return ! info.getVersion().trim().equalsIgnoreCase(compareInfo.getVersion());
		}
		
		return false; 
	}
	
}
