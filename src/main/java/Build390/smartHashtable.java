package Build390;

import java.util.Hashtable;

/**
 * A Hashtable that takes null values: putting null removes the key, so get returns null for it
 * as it would for a key never put. Builds dump their fields into it, and many fields may be null.
 */
public class smartHashtable extends Hashtable
{
    static final long serialVersionUID = 1111111111111111L;

    public smartHashtable()
    {
        super();
    }

    public synchronized Object put(Object key, Object value)
    {
        if (value == null)
        {
            // A plain Hashtable throws NullPointerException on a null value. Here null removes the
            // key and returns its previous value.
            return remove(key);
        }
        return super.put(key, value);
    }
}
