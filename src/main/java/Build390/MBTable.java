/*
 * A JTable that keeps its own list of selection listeners and calls each one after JTable's own
 * handling of a selection change.
 */
package Build390;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * A subclass of javax.swing.JTable with the ability to add multiple list selection listeners.
 */

public class MBTable extends JTable {
	Vector listSelectionHandlers = new Vector();

	MBTable( TableModel tm )
	{
		super(tm);
	}
	
	public void addListSelectionListener( ListSelectionListener lse ) {
		listSelectionHandlers.addElement(lse);
	}

	public void valueChanged( ListSelectionEvent lse ) {
		super.valueChanged( lse );
		// The loop runs backwards, so the listener added last is called first.
		for ( int i = listSelectionHandlers.size() - 1; i >= 0; --i ) {
			((ListSelectionListener) listSelectionHandlers.elementAt(i)).valueChanged( lse );
		}
	}
}
