/*
 * Table display callbacks: a row object lookup, a refresh for the changed releases, and the
 * backing table model.
 */
package Build390.UserInterface.Graphic.Panels;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;

public interface CustomTableDisplayHandler {
    public Object getValueAt(int row);
    public void updateDisplay(Collection affectedReleases);
    public AbstractTableModel getModel();
}
