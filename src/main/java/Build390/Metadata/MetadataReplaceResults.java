/*
 * Collects metadata replace results in a set and carries a remote trace that is created on first
 * use. Static helpers turn a metadata collection into result entries, one for each part and
 * element pair, and group entries back into a map from part name to the set of their old or new
 * elements.
 */
package Build390.Metadata;

import Build390.LibraryRMI.RemoteTrace;
import Build390.LibraryRMI.RemoteTraceable;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MetadataReplaceResults implements RemoteTraceable, Serializable
{
    static final long serialVersionUID = 1111111111111111L;
    
	private RemoteTrace trace = null;
	/**
	 * Because this is a HashSet, adding an entry equal to one already held leaves the set
	 * unchanged.
	 */
	private Set elements = new HashSet();
	
	public MetadataReplaceResults()
	{
	}
	
	
    public void addResult(String partName, MetadataElement element)
    {
        addResult(new MetadataReplaceResultElement(partName, element));
    }
    
	public void addResult(MetadataReplaceResultElement element)
	{
		elements.add(element);
	}
	
	public void addAllResults(Collection matchingEntries)
	{
	    Iterator iter = matchingEntries.iterator();
	    while (iter.hasNext())
	    {
	        addResult((MetadataReplaceResultElement)iter.next());
	    }
	}

	/**
	 * Example: entries (A,e1), (A,e2), (B,e1) give A mapped to {e1,e2} and B mapped to {e1}. The
	 * flag chooses whether each entry contributes its old element or its new element.
	 */
	public static Map collapseAllPartNames(Collection entries, boolean useOldMetadataElement) 
    // return MAP partName=Set containing the MetadataElements of that part
    {
	    Map grandMap = new HashMap();
	    
	    Iterator iter = entries.iterator();
        while (iter.hasNext())
	    {
	        MetadataReplaceResultElement result = (MetadataReplaceResultElement)iter.next();
	        Set mergedElements = null;
	        
	        if (!grandMap.containsKey(result.getPartName()))
	        {
	            mergedElements = new HashSet();
	            grandMap.put(result.getPartName(), mergedElements);
	        }
	        else
	        {
	            mergedElements = (Set)grandMap.get(result.getPartName());
	        }
	        
	        MetadataElement element = null; 
	        if (useOldMetadataElement)
	        {
	            element = result.getOldElement();
	        }
	        else
	        {
	            element = result.getNewElement();
	        }
	        
	        if (!mergedElements.contains(element))
	        {
	            mergedElements.add(element);
	        }
	    }
        
	    return grandMap;
	}
	
	/**
	 * Each element of each part becomes its own entry, holding only the old element, so a part
	 * with three elements yields three entries.
	 */
	public static Set makeResultsSet(MetadataCollection holder)
	{
	    Set elemPartsSet = new HashSet();
	    
        Iterator iter = holder.getPartsMap().entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            String partName = (String)entry.getKey();
        
            Iterator elementIter = holder.get(partName).getElements().iterator();
            while (elementIter.hasNext())
            {
                elemPartsSet.add(new MetadataReplaceResultElement(partName, (MetadataElement)elementIter.next()));
            }
        }
        
        return elemPartsSet;
	}
	
	/**
	 * Returns the live set, not a copy, so changes made by callers show up here and clear empties
	 * what they hold.
	 */
	public Set getResults()
	{
		return elements;
	}
	
	public void clear()
	{
		getResults().clear();
		// Dropping the trace makes the next getTrace call start a fresh one.
		trace = null;
	}
	
	/** Interface RemoteTraceable Methods **/
	
	public RemoteTrace getTrace()
	{
		if (trace == null)
		{
			trace = new RemoteTrace();
		}
		return trace;
	}
	
	public String toString()
	{
		return getResults().toString();
	}

}
