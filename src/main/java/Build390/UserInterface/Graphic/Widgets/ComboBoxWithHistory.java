package Build390.UserInterface.Graphic.Widgets;

import Build390.MBBasicInternalFrame;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A combo box whose items are a history kept in the static preference store under its key, newest
 * first; an item added again moves to the top.
 */
public class ComboBoxWithHistory extends JComboBox
{
    private static final int MAXHISTORY = 20;
    private String saveKey;

    public ComboBoxWithHistory(String saveKey)
    {
        // Boxes built with the same key share one stored history.
        this.saveKey = saveKey + ".HISTORY";
        Vector history = (Vector) MBBasicInternalFrame.getGenericStatic(this.saveKey);
        for (int i = 0; history != null && i < history.size(); i++)
            addItem(history.elementAt(i));
    }

    public void addHistoryItem(Object item)
    {
        // Removing first makes a repeated item move to the top instead of appearing twice.
        removeItem(item);
        insertItemAt(item, 0);
        // Beyond 20 items the oldest are dropped.
        while (getItemCount() > MAXHISTORY)
            removeItemAt(getItemCount() - 1);
        // The whole list is saved after each addition, so a new box with this key starts with it.
        Vector history = new Vector();
        for (int i = 0; i < getItemCount(); i++)
            history.addElement(getItemAt(i));
        MBBasicInternalFrame.putGenericStatic(saveKey, history);
    }

    public void removeAllItems()
    {
        super.removeAllItems();
        // Clearing the box also empties the stored history.
        MBBasicInternalFrame.putGenericStatic(saveKey, new Vector());
    }
}
