package Build390.Metadata;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A history combo of filter criteria with a button that runs an action on them (enter new
 * criteria, or run the selected ones).
 */
public class MetadataComboHistoryPanel extends JPanel
{
    private JComboBox combo;

    public MetadataComboHistoryPanel(String title, JComboBox combo, Action action)
    {
        super(new BorderLayout(4, 4));
        this.combo = combo;
        // A null title leaves the panel without a border.
        if (title != null) setBorder(BorderFactory.createTitledBorder(title));
        add(combo, BorderLayout.CENTER);
        add(new JButton(action), BorderLayout.EAST);
    }

    /** the criteria entries of the selected history item (a Vector of entries, or one typed line) */
    Vector getSelectedEntries()
    {
        Object item = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        Vector entries = new Vector();
        // A stored history item is already a Vector of entries, and it is copied unchanged.
        if (item instanceof Vector)
            entries.addAll((Vector) item);
        else if (item != null)
        {
            // Typed text is split at commas and empty pieces are dropped. Each entry ends in ","
            // unless it ends in "|": "A=1, B=2|" gives "A=1," and "B=2|".
            String[] pieces = item.toString().split(",");
            for (int i = 0; i < pieces.length; i++)
                if (pieces[i].trim().length() > 0)
                    entries.addElement(pieces[i].trim() + (pieces[i].trim().endsWith("|") ? "" : ","));
        }
        return entries;
    }
}
