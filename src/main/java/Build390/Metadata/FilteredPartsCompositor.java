/*
 * Runs a filter over the input and passes the parts it did not match to each child compositor,
 * joining the children's results in the order they were added.
 */
package Build390.Metadata;

import Build390.Filter.Filter;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class FilteredPartsCompositor extends AbstractCompositor
{
	private Filter filter= null;
	private Collection compositorList= new LinkedList();

	public FilteredPartsCompositor(Filter filter)
	{
		this.filter= filter;
	}

	public void add(PartsCompositor compositor)
	{
		compositorList.add(compositor);
	}

	public Collection compose(Collection input)
	{
		Vector output= new Vector();
		Iterator iter= compositorList.iterator();
		// With no children added, the result is an empty Vector and the filter is never run.
		while (iter.hasNext())
		{
			PartsCompositor compositor= (PartsCompositor) iter.next();
			// The same input is filtered again before each child, and each child composes
			// filter.unmatched() instead of its own data.
			filter.filter(input);
			output.addAll(compositor.compose(filter.unmatched()));
		}
		return output;
	}
}
