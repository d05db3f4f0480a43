/*
 * Shows one kind of hold data in an internal frame. A wrapper table model puts an Include
 * check-box column in front of the columns of a hold model chosen by kind, and picking a row fills
 * the text area below with that hold's title and text. Ticking a box writes straight to the hold
 * info object the model returns, so OK only has to close the frame.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The hold data of an APAR build, one kind at a time (1 APAR, 2 part, 3 version holds): a table
 * whose first column says whether the hold goes into the package (BaseHoldInfo.setSelected), and
 * below it the title and full text of the hold picked in the table.
 */
public class AparHoldDataDialog extends MBInternalFrame
{
    /**
     * Index 0 is blank so that kind can index the array directly; a kind outside 0 to 3 throws
     * here, before any model is built.
     */
    private static final String[] KINDS = {"", "Apar", "Part", "Version"};

    private BaseTableModel holdModel;
    private JTextArea holdText = new JTextArea(8, 70);

    public AparHoldDataDialog(Collection holds, LogEventProcessor tempLep, int kind) throws MBBuildException
    {
        super(KINDS[kind] + " Hold Data", true, tempLep);
        Vector holdVector = new Vector(holds);
        // Only kinds 1 and 2 get their own models; every other kind, 0 and 3 included, gets the
        // version model.
        holdModel = kind == 1 ? new AparTableModel(holdVector, lep)
                  : kind == 2 ? (BaseTableModel) new PartTableModel(holdVector, lep)
                  : new VersionTableModel(holdVector, lep);
        final JTable table = new JTable(new AbstractTableModel()
        {
            public int getRowCount()
            {
                return holdModel.getRowCount();
            }

            public int getColumnCount()
            {
                // One extra column for Include: a hold model with 3 columns shows 4, and view
                // column c reads hold model column c-1.
                return holdModel.getColumnCount() + 1;
            }

            public String getColumnName(int col)
            {
                return col == 0 ? "Include" : holdModel.getColumnName(col - 1);
            }

            public Class getColumnClass(int col)
            {
                // Boolean makes JTable draw and edit column 0 as a check box.
                return col == 0 ? Boolean.class : String.class;
            }

            public boolean isCellEditable(int row, int col)
            {
                return col == 0;
            }

            public Object getValueAt(int row, int col)
            {
                return col == 0 ? Boolean.valueOf(holdModel.getHoldInfoAt(row).isSelected()) : holdModel.getValueAt(row, col - 1);
            }

            public void setValueAt(Object value, int row, int col)
            {
                // Only column 0 is editable, so value is always the check box's Boolean.
                holdModel.getHoldInfoAt(row).setSelected(((Boolean) value).booleanValue());
                fireTableCellUpdated(row, col);
            }
        });
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setMaxWidth(60);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent lse)
            {
                int row = table.getSelectedRow();
                // A cleared selection gives row -1 and an empty text; caret 0 scrolls the text
                // back to its top.
                holdText.setText(row < 0 ? "" : holdModel.getHoldTitle(row) + "\n\n" + holdModel.getHoldText(row));
                holdText.setCaretPosition(0);
            }
        });
        holdText.setEditable(false);
        holdText.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JScrollPane tableScroll = new JScrollPane(table);
        tableScroll.setPreferredSize(new Dimension(600, 150));
        getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, new JScrollPane(holdText)), BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.setForeground(MBGuiConstants.ColorActionButton);
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                dispose();
            }
        });
        Vector buttons = new Vector();
        buttons.addElement(ok);
        addButtonPanel(null, buttons);
        // Cancel is hidden, so OK is the only way out by button.
        btnCancel.setVisible(false);
        // Selecting the first row fires the listener above, so the first hold's text shows on
        // opening; an empty table leaves the text blank.
        if (holdModel.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
        pack();
        setVisible(true);
    }
}
