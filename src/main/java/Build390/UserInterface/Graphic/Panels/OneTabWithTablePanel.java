/*
 * Wraps a sortable JTable over the handler's model in a scroll pane. update hands new values to
 * the handler, and getSelectedValues maps the selected rows back to the handler's objects.
 */
package Build390.UserInterface.Graphic.Panels;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A tab holding a table of objects shown through a CustomTableDisplayHandler; the observer is told
 * of each change of the selection.
 */
public class OneTabWithTablePanel extends JPanel implements CloseableTabHandler
{
    private CustomTableDisplayHandler handler;
    private JTable table;
    private Observer observer = null;
    /**
     * A tab starts out not closeable until setCloseable(true) is called.
     */
    private boolean closeable = false;

    public OneTabWithTablePanel(CustomTableDisplayHandler handler)
    {
        super(new BorderLayout());
        this.handler = handler;
        table = new JTable(handler.getModel());
        // Sorting is on, so a row index in the view can differ from its index in the model, which
        // is why getSelectedValues converts each index.
        table.setAutoCreateRowSorter(true);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Fires only once the selection settles, not during a drag, and passes this panel
                // as the argument with a null Observable, so the observer can call
                // getSelectedValues on it.
                if (!e.getValueIsAdjusting() && observer != null) observer.update(null, OneTabWithTablePanel.this);
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void setObserver(Observer observer)
    {
        this.observer = observer;
    }

    public void update(Collection values)
    {
        handler.updateDisplay(values);
    }

    /** the objects of the selected rows */
    public Collection getSelectedValues()
    {
        Vector values = new Vector();
        // With nothing selected this is an empty array, so an empty Vector is returned.
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            values.addElement(handler.getValueAt(table.convertRowIndexToModel(rows[i])));
        return values;
    }

    public void setCloseable(boolean value)
    {
        closeable = value;
    }

    public boolean isCloseable()
    {
        return closeable;
    }
}
