package Build390;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A modal dialog editing a list of metadata entries (filter criteria when isFilter) through the
 * popup menu of an EditableMetadataList. The constructor returns when it is closed; getEntries()
 * is null when it was cancelled.
 */
public class MetadataListEntryDialog extends MBModalFrame
{
    private Vector entries = null;

    public MetadataListEntryDialog(Vector oldEntries, MBInternalFrame parent, int mnemonic, boolean isFilter, MetadataType[] types)
    {
        super(isFilter ? "Metadata criteria" : "Metadata entries", parent, null);
        final EditableMetadataList list = new EditableMetadataList(oldEntries, types, isFilter);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(420, 180));
        JButton ok = new JButton("OK");
        // The mnemonic is given to the OK button.
        ok.setMnemonic(mnemonic);
        ok.addActionListener(e -> {
            // The vector is created only on OK. Cancel or closing keeps null, while OK on an empty
            // list gives an empty vector.
            entries = new Vector();
            for (int i = 0; i < list.getModel().getSize(); i++)
                entries.addElement(list.getModel().getElementAt(i));
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JLabel("Right-click the list to add, edit, move or remove entries."), BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setVisible(true);
    }

    public Vector getEntries()
    {
        return entries;
    }
}
