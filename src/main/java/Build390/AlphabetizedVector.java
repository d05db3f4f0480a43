package Build390;

import java.util.Vector;

/**
 * A Vector of Strings kept in String.compareTo order: addElement inserts each entry at its sorted
 * place, so the pickers can show and binary-search it as it is.
 */
public class AlphabetizedVector extends Vector {

    public synchronized void addElement(Object obj) {
        int i = 0;
        // Using <= 0 puts a new entry after the entries equal to it, so duplicates keep the order
        // they were added in.
        while (i < size() && ((String) elementAt(i)).compareTo((String) obj) <= 0) {
            i++;
        }
        insertElementAt(obj, i);
    }
}
