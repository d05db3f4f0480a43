package Build390;

import javax.swing.table.DefaultTableModel;

/**
 * The APAR table of a PTF definition: rows of APAR name, Boolean flags (include, AE), abstract and
 * supercedes. After setDataVector, setEditableArray marks the Boolean columns and the last
 * (supercedes) column editable; the name and abstract stay read-only. Each column reports the
 * class of its first value, so the flags show as check boxes.
 */
public class MBPTFTableModel extends DefaultTableModel
{
    private boolean[] editable = new boolean[0];

    public void setEditableArray()
    {
        // Must be called after setDataVector, because the column count and first-row classes are
        // read here. With no rows, only the last column becomes editable.
        editable = new boolean[getColumnCount()];
        for (int col = 0; col < editable.length; col++)
            editable[col] = col == editable.length - 1 || getColumnClass(col) == Boolean.class;
    }

    public boolean isCellEditable(int row, int col)
    {
        // Until setEditableArray runs, the array is empty and no cell is editable. Columns added
        // later stay read-only.
        return col < editable.length && editable[col];
    }

    public Class getColumnClass(int col)
    {
        // The class comes from the first row. A null there makes the column Object, which shows no
        // check box.
        return getRowCount() > 0 && getValueAt(0, col) != null ? getValueAt(0, col).getClass() : Object.class;
    }
}
