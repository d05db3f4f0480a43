/*
 * Copies the given values into a DefaultListModel and edits that model through a right-click popup
 * menu; the entry to add comes from the subclass's getNewEntry, called with no original value and
 * the internal frame that holds the list.
 */
package Build390;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A list the user edits with the right mouse button: Add asks the subclass for a new entry
 * (getNewEntry, null means none), Remove drops the selected entries.
 */
public abstract class EditableJList extends JList {

    public EditableJList(Vector values) {
        super(new DefaultListModel());
        // The model is the one passed to super, so edits to it show in the list; the caller's
        // Vector is only read.
        final DefaultListModel model = (DefaultListModel) getModel();
        for (int i = 0; i < values.size(); i++) {
            model.addElement(values.elementAt(i));
        }
        final JPopupMenu popup = new JPopupMenu();
        JMenuItem add = new JMenuItem("Add");
        final JMenuItem remove = new JMenuItem("Remove");
        popup.add(add);
        popup.add(remove);
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The frame passed is null when the list is not inside a JInternalFrame.
                String entry = getNewEntry(null, (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, EditableJList.this));
                if (entry != null) {
                    model.addElement(entry);
                    // Selects and scrolls to the new entry; with duplicate strings, the first
                    // equal entry is the one selected.
                    setSelectedValue(entry, true);
                }
            }
        });
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] selected = getSelectedIndices();
                // Indices come in ascending order, so removal runs from the end: with 1 and 3
                // selected, removing 1 first would move the old entry 3 to index 2.
                for (int i = selected.length - 1; i >= 0; i--) {
                    model.removeElementAt(selected[i]);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { showPopup(e); }
            public void mouseReleased(MouseEvent e) { showPopup(e); }
            private void showPopup(MouseEvent e) {
                // Whether press or release is the popup trigger depends on the platform, so both
                // are checked; Remove is greyed out while nothing is selected.
                if (e.isPopupTrigger()) {
                    remove.setEnabled(!isSelectionEmpty());
                    popup.show(EditableJList.this, e.getX(), e.getY());
                }
            }
        });
    }

    /** Returns the entry to add (or to put in place of originalValue), or null for none. */
    public abstract String getNewEntry(String originalValue, JInternalFrame parentWindow);
}
