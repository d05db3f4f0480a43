package Build390.Metadata;

import java.util.Vector;

/**
 * The criteria entries of one filter, kept as one item of a history combo: shown as the entries
 * joined into one line.
 */
public class ExpressionsVector extends Vector
{
    static final long serialVersionUID = 1111111111111111L;

    public String toString()
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < size(); i++)
            text.append(i > 0 ? " " : "").append(elementAt(i));
        return text.toString();
    }
}
