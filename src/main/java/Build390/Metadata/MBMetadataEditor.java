/*
 * Loads one part's metadata from the library into a two-column table model and shows it in an
 * internal frame where rows can be added, removed and edited. Save rebuilds a keyword-to-values
 * map from the rows and writes it back. Construction loads at once, but nothing is shown until
 * display() builds the buttons and layout. Load and save each wrap the part in a one-entry
 * MetadataCollection: load passes a null map, save passes the rebuilt one. Library failures during
 * save or update are logged through the frame's log processor instead of being thrown.
 */
package Build390.Metadata;

import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBInternalFrame;
import Build390.MBMetadataBuild;
import Build390.MBPartInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the library metadata of one part: a table of keyword and value rows read from the library;
 * Save replaces the part's metadata in the library with the rows, then tells the observers, and
 * an editor observing itself reads the part's metadata back.
 */
public class MBMetadataEditor extends Observable implements Observer
{
    private MBPartInfo part;
    private MBMetadataBuild build;
    private MBInternalFrame frame;
    private DefaultTableModel rows = new DefaultTableModel(new Object[] {"Keyword", "Value"}, 0);
    private JTable table = new JTable(rows);

    /** @param part the MBPartInfo to edit */
    public MBMetadataEditor(Object part, MBMetadataBuild build) throws MBBuildException
    {
        // If the argument is not an MBPartInfo, the cast throws ClassCastException before any
        // frame is created.
        this.part = (MBPartInfo) part;
        this.build = build;
        // The frame must exist before load(), because load reads frame.lep to get the library.
        frame = new MBInternalFrame("Metadata of " + MetadataCollection.getKey(this.part) + " in " + build.get_release(), true, null);
        load();
    }

    private MetadataCollection collection(Map metadata)
    {
        MetadataCollection holder = new MetadataCollection();
        holder.add(part, metadata);
        return holder;
    }

    /** reads the part's metadata from the library into the table */
    private void load() throws MBBuildException
    {
        MetadataCollection holder = build.getSetup().GetLibrary(frame.lep).getPartMetadata(collection(null), build.get_release());
        // The rows are cleared first, so reloading after a save or an update replaces the table
        // instead of appending to it.
        rows.setRowCount(0);
        for (Iterator iter = holder.get(MetadataCollection.getKey(part)).getElements().iterator(); iter.hasNext();)
        {
            MetadataElement element = (MetadataElement) iter.next();
            // Each metadata element becomes one row, in the order getElements returns them.
            rows.addRow(new Object[] {element.getKeyword(), element.getValue()});
        }
    }

    public void display()
    {
        JButton add = new JButton("Add");
        add.addActionListener(e -> rows.addRow(new Object[] {"", ""}));
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> {
            int[] selected = table.getSelectedRows();
            // Removing from the highest selected index down keeps the remaining indices valid;
            // with selection {1,3}, row 3 goes first and then row 1.
            for (int i = selected.length - 1; i >= 0; i--) rows.removeRow(selected[i]);
        });
        JButton save = new JButton("Save");
        save.addActionListener(new MBCancelableActionListener(frame)
        {
            public void doAction(ActionEvent e)
            {
                save();
            }
        });
        Vector buttons = new Vector();
        buttons.addElement(add);
        buttons.addElement(remove);
        buttons.addElement(save);
        frame.addButtonPanel(null, buttons);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(420, 220));
        frame.getContentPane().add(scroll, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

    /** replaces the part's library metadata with the table's rows (blank keywords left out) */
    private void save()
    {
        // Any cell still being edited is committed first, so its typed value is in the model when
        // the rows are read.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        Map metadata = new HashMap();
        for (int i = 0; i < rows.getRowCount(); i++)
        {
            // Keywords are trimmed and upper-cased, so " dnm" and "DNM" merge under one key, while
            // values keep their spacing.
            String keyword = String.valueOf(rows.getValueAt(i, 0)).trim().toUpperCase();
            if (keyword.length() == 0) continue;
            // Repeated keywords collect their values in row order; rows (A,1), (B,2), (A,3) give A
            // to [1,3] and B to [2].
            if (!metadata.containsKey(keyword)) metadata.put(keyword, new Vector());
            ((Vector) metadata.get(keyword)).addElement(String.valueOf(rows.getValueAt(i, 1)));
            // the library keeps a built part's distribution name as its DNM value
            if (keyword.startsWith(BuiltPartInfo.DISTNAME_KEYWORD) && part instanceof BuiltPartInfo)
                ((BuiltPartInfo) part).setDistributionName(String.valueOf(rows.getValueAt(i, 1)));
        }
        try
        {
            build.getSetup().GetLibrary(frame.lep).updatePartMetadata(collection(metadata), build.get_release());
            frame.getStatus().updateStatus("Metadata of " + MetadataCollection.getKey(part) + " saved.", false);
            // setChanged() must come before notifyObservers, or Observable calls no observer.
            setChanged();
            notifyObservers(part);
        }
        catch (MBBuildException mbe)
        {
            // On failure neither the status nor the observers are touched, so the table keeps the
            // user's unsaved rows.
            frame.lep.LogException(mbe);
        }
    }

    public void update(Observable o, Object arg)
    {
        try
        {
            // Any observed change reloads from the library and discards edits that were not saved.
            load();
        }
        catch (MBBuildException mbe)
        {
            frame.lep.LogException(mbe);
        }
    }

    public void dispose()
    {
        // Only the frame is closed; rows that were not saved are dropped without a prompt.
        frame.dispose();
    }
}
