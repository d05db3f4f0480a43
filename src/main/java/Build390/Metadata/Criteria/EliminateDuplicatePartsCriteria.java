package Build390.Metadata.Criteria;

import Build390.Filter.Criteria.EliminateDuplicatesCriteria;
import Build390.Metadata.BuiltPartInfo;

/**
 * Passes parts that are not in the search list. For a duplicate without host
 * metadata, the report flag of the matching search list entry is copied over.
 */
public class EliminateDuplicatePartsCriteria extends EliminateDuplicatesCriteria
{
	public boolean passes(Object obj)
	{
		BuiltPartInfo info = (BuiltPartInfo) obj;

		boolean notADup = !(contains(info, getSearchList()));
		
		if(!notADup)
		{
		    // Throws NullPointerException if the host metadata flag is null; the comparison
		    // ignores case.
		    if (info.getHasHostMetadata().toUpperCase().equals("NO"))
		    {
		        info.setReportFlag(((BuiltPartInfo)getSearchList().get(index(info, getSearchList()))).getReportFlag());
		    }
		}
		
		return notADup;
	}
}
