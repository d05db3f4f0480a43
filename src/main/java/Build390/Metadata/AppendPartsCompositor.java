/*
 * Joins the output of several child compositors, in the order they were added, into one list for a
 * single panel.
 */
package Build390.Metadata;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class AppendPartsCompositor extends AbstractCompositor
{
	private Collection appendList= new LinkedList();

	/*
	 * Remove operations are not supported.
	 */
	public void add(PartsCompositor compositor)
	{
		appendList.add(compositor);
	}

	public Collection compose(Collection input)
	{
		Vector output= new Vector();
		Iterator iter= appendList.iterator();
		while (iter.hasNext())
		{
			PartsCompositor compositor= (PartsCompositor) iter.next();
			// Each child composes its own data; the input passed to this method is not used.
			output.addAll(compositor.compose(compositor.getData()));
		}
		return output;
	}
}
