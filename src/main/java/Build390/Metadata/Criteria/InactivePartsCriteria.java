package Build390.Metadata.Criteria;

import Build390.Filter.Criteria.FilterCriteria;
import Build390.Metadata.BuiltPartInfo;

/**
 * Passes parts flagged as build OFF; any object that is not a BuiltPartInfo throws
 * ClassCastException.
 */
public class InactivePartsCriteria implements FilterCriteria
{
    // passes the parts listed as "Build: OFF" in the library
	
	public InactivePartsCriteria()
	{
	}
	
	public boolean passes(Object obj)
	{
	    BuiltPartInfo inputInfo = (BuiltPartInfo)obj;
	    
	    return inputInfo.isBuildOFF();
	}
}
