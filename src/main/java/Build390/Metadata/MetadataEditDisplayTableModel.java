/*
 * Table model that holds a list of parts and shows each in five columns; the last two are filled
 * only for BuiltPartInfo parts and are empty text otherwise.
 */
package Build390.Metadata;

import Build390.MBPartInfo;
import Build390.UserInterface.Graphic.Panels.CustomTableDisplayHandler;

import java.util.Collection;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Shows parts one a row: library path, host class and name, and for parts of a driver report its
 * flags and whether the host holds metadata for it.
 */
public class MetadataEditDisplayTableModel extends AbstractTableModel implements CustomTableDisplayHandler
{
    private static final String[] COLUMNS = {"Library path", "Class", "Host name", "Flags", "Host metadata"};
    private Vector rows = new Vector();

    public Object getValueAt(int row)
    {
        // Gives the part itself rather than a cell, for callers that act on a chosen row.
        return rows.elementAt(row);
    }

    public void updateDisplay(Collection parts)
    {
        // The collection is copied into a new Vector in its iteration order, and listeners are
        // told the whole table changed.
        rows = new Vector(parts);
        fireTableDataChanged();
    }

    public AbstractTableModel getModel()
    {
        return this;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    public String getColumnName(int column)
    {
        return COLUMNS[column];
    }

    public Object getValueAt(int row, int column)
    {
        MBPartInfo part = (MBPartInfo) rows.elementAt(row);
        switch (column)
        {
            case 0: return MetadataCollection.getKey(part);
            case 1: return part.getMVSPartClass();
            case 2: return part.getMVSPartName();
            case 3: return part instanceof BuiltPartInfo ? ((BuiltPartInfo) part).getReportFlag() : "";
            // Column 4 is the host metadata column; default also catches any higher index.
            default: return part instanceof BuiltPartInfo ? ((BuiltPartInfo) part).getHasHostMetadata() : "";
        }
    }
}
