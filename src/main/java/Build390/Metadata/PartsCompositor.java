/*
 * Contract for composing a collection of parts, with attachable data.
 */
package Build390.Metadata;

import java.util.Collection;

public interface PartsCompositor {
	
	public Collection compose(Collection parts);

	public void setData(Collection data);
    public Collection getData();
}
