package Build390;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer.  This simply replaces false Boolean table cell entries
 * with blanks.
 */

public class MBTableCellRenderer extends DefaultTableCellRenderer {
    
	/**
	 * Static cache keyed "row,column", shared across all tables, so each blank cell reuses the
	 * same panel.
	 */
	private static Hashtable usedComps = new Hashtable();
    
	public Component getTableCellRendererComponent(
												   JTable table, Object value, boolean isSelected,
												   boolean hasFocus, int row, int column) {
        
		Component tempComp = table.getDefaultRenderer(table.getColumnClass(column))
			.getTableCellRendererComponent(table, value, isSelected,
										   hasFocus, row, column);
        
		// Checks editability of the column two to the right, not this one; only non-editable
		// Boolean columns are blanked.
		if (!table.getModel().isCellEditable(row,column+2) & table.getColumnClass(column).getName().indexOf("Boolean") > -1) 
		{
            
			// make the Boolean value initially blank if false
			if (!((Boolean)table.getValueAt(row,column)).booleanValue()) 
			{
				// set the return value to be an empty component so the
				// content comes up blank
				tempComp = (Component) usedComps.get(Integer.toString(row)+","+Integer.toString(column));
				if (tempComp == null) 
				{
					tempComp = new JPanel();
					usedComps.put(Integer.toString(row)+","+Integer.toString(column), tempComp);
				}
			}
			return tempComp;
		} 
		else 
		{
			return tempComp;
		}
	}		
    
}
