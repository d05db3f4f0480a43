package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal list to pick one entry (getElementSelected) or several (getElementsSelected) from. The
 * constructor returns when the user has answered; the selection is null when cancelled.
 */
public class MBListBox extends MBModalFrame
{
    private JList list;
    private String[] selected = null;

    /** One entry is picked. */
    public MBListBox(String title, Vector entries, boolean sorted, MBInternalFrame parent, LogEventProcessor tempLep)
    {
        // A Vector of entries always gives a single-choice list.
        this(title, entries.elements(), false, sorted, parent, tempLep);
    }

    /**
     * @param multi  whether several entries may be picked
     * @param sorted whether the entries are shown sorted
     */
    public MBListBox(String title, Enumeration entries, boolean multi, boolean sorted, MBInternalFrame parent, LogEventProcessor tempLep)
    {
        super(title, parent, tempLep);
        // The entries are copied, so sorting never reorders the caller's data. Sorting needs
        // mutually comparable entries, or Collections.sort throws ClassCastException.
        Vector data = new Vector(Collections.list(entries));
        if (sorted) Collections.sort(data);
        list = new JList(data);
        list.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        list.setBackground(MBGuiConstants.ColorFieldBackground);
        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // The first click has already selected the entry, so a double-click accepts
                // exactly that entry.
                if (e.getClickCount() == 2) accept();
            }
        });
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(300, 200));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        JButton btOk = new JButton("OK");
        JButton btCancel = new JButton("Cancel");
        btOk.setForeground(MBGuiConstants.ColorActionButton);
        btOk.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { accept(); } });
        btCancel.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { dispose(); } });
        Vector buttons = new Vector();
        buttons.addElement(btOk);
        buttons.addElement(btCancel);
        getContentPane().add(new MBButtonPanel(null, null, buttons), BorderLayout.SOUTH);
        pack();
        // MBModalFrame blocks in setVisible until dispose, so the constructor returns only after
        // OK, Cancel or a double-click.
        setVisible(true);
    }

    private void accept()
    {
        // With nothing picked, OK gives an empty array rather than null, and getElementSelected
        // then returns null.
        Object[] values = list.getSelectedValues();
        selected = new String[values.length];
        for (int i = 0; i < values.length; i++) selected[i] = values[i].toString();
        dispose();
    }

    /** The picked entry; null when cancelled or nothing was picked. */
    public String getElementSelected()
    {
        return selected == null || selected.length == 0 ? null : selected[0];
    }

    /** The picked entries; null when cancelled. */
    public String[] getElementsSelected()
    {
        return selected;
    }
}
