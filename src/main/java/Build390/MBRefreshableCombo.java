package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A combo box with a Refresh button beside it. Subclasses fill the list (setData) and hang the
 * refresh work on the button; the list and item listeners hear the user's selections, selectItem
 * and forceEvent. A stop sets stopped, which each press of Refresh clears.
 */
public class MBRefreshableCombo extends JPanel
{
    public LogEventProcessor lep;
    protected boolean stopped = false;
    /** the frame the combo is in */
    protected MBInternalFrame pFrame;
    private JComboBox combo = new JComboBox();
    private JButton btRefresh = new JButton("Refresh")
    {
        // stopped is cleared before any Refresh listener runs, for a click as well as for doClick.
        protected void fireActionPerformed(ActionEvent e)
        {
            stopped = false;
            super.fireActionPerformed(e);
        }
    };

    public MBRefreshableCombo(MBInternalFrame tempFrame, LogEventProcessor tempLep)
    {
        super(new BorderLayout(5, 0));
        pFrame = tempFrame;
        lep = tempLep;
        combo.setBackground(MBGuiConstants.ColorFieldBackground);
        add(combo, BorderLayout.CENTER);
        add(btRefresh, BorderLayout.EAST);
    }

    public void setComboEditable(boolean editable)
    {
        combo.setEditable(editable);
    }

    /** Replaces the list; nothing is selected afterwards, and no listener hears it. */
    public void setData(Collection data)
    {
        // The data is copied into a new Vector, so the model does not share the caller's
        // collection.
        DefaultComboBoxModel model = new DefaultComboBoxModel(new Vector(data));
        // A model built from a Vector selects its first entry. Clearing the selection before
        // setModel means the listeners never see that entry selected.
        model.setSelectedItem(null);
        combo.setModel(model);
    }

    /** The selected (or, when editable, typed) entry, or null. */
    public String elementSelected()
    {
        Object selected = combo.getSelectedItem();
        return selected == null ? null : selected.toString();
    }

    public void selectItem(String item)
    {
        // Through setSelectedItem, the action listeners hear every call, but item listeners hear
        // only a change of entry.
        combo.setSelectedItem(item);
    }

    public boolean contains(String item)
    {
        // The lookup uses equals. The cast holds because the combo only ever holds a
        // DefaultComboBoxModel.
        return ((DefaultComboBoxModel) combo.getModel()).getIndexOf(item) > -1;
    }

    /** Presets the value: it is added to the list when missing, and selected. */
    public void initData(String item)
    {
        if (!contains(item)) combo.addItem(item);
        selectItem(item);
    }

    public void addButtonActionListener(ActionListener listener)
    {
        btRefresh.addActionListener(listener);
    }

    public void addListActionListener(ActionListener listener)
    {
        combo.addActionListener(listener);
    }

    public void addListItemListener(ItemListener listener)
    {
        combo.addItemListener(listener);
    }

    /** Tells the item listeners again that the current entry is selected. */
    public void forceEvent()
    {
        ItemListener[] listeners = combo.getItemListeners();
        // A synthetic SELECTED event for the current entry, even when that entry is null. Only
        // item listeners are called, not action listeners.
        ItemEvent event = new ItemEvent(combo, ItemEvent.ITEM_STATE_CHANGED, combo.getSelectedItem(), ItemEvent.SELECTED);
        for (int i = 0; i < listeners.length; i++) listeners[i].itemStateChanged(event);
    }

    public void setEnabled(boolean enabled)
    {
        // The combo and button are switched too, since disabling the panel alone leaves its
        // children usable.
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
        btRefresh.setEnabled(enabled);
    }
}
