/*
 * Builds the entry text from a keyword combo, a value field and, for filters, an operator and a
 * join combo. An original entry, when given, is split back into these fields to prefill them. OK
 * stores the text, cut to maxLength when that is positive; Cancel leaves it null.
 */
package Build390;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog for one metadata entry: a keyword and a value ("KEYWORD=value"), or for a filter a
 * keyword, an operator, a value and how it joins the next entry ("KEYWORD EQ value," where ","
 * is AND and "|" is OR). The constructor returns when the dialog is closed; getText() is null
 * when it was cancelled.
 */
public class MetadataEntryDialog extends MBModalFrame
{
    private static final String[] OPERATORS = {"EQ", "NE"};
    private static final String[] JOINS = {",", "|"};
    private String text = null;

    public MetadataEntryDialog(JInternalFrame parent, MetadataType[] types, boolean isFilter)
    {
        // -1 as maxLength means no limit, since only a positive length cuts the text.
        this(null, parent, -1, types, isFilter);
    }

    public MetadataEntryDialog(JInternalFrame parent, int maxLength, MetadataType[] types, boolean isFilter)
    {
        this(null, parent, maxLength, types, isFilter);
    }

    public MetadataEntryDialog(String original, JInternalFrame parent, MetadataType[] types, boolean isFilter)
    {
        this(original, parent, -1, types, isFilter);
    }

    public MetadataEntryDialog(String original, JInternalFrame parent, final int maxLength, MetadataType[] types, final boolean isFilter)
    {
        super("Metadata entry", parent, null);
        final JComboBox keyword = new JComboBox(types != null ? (Object[]) types : new Object[0]);
        // The keyword can be typed only when no metadata types are given; otherwise the user picks
        // one of them.
        keyword.setEditable(types == null || types.length == 0);
        final JComboBox operator = new JComboBox(OPERATORS);
        final JComboBox join = new JComboBox(JOINS);
        final JTextField value = new JTextField(20);
        if (original != null)
        {
            // A filter entry splits on whitespace into at most three words; a plain entry splits
            // at the first "=", so "DNM=a=b" gives keyword DNM and value "a=b".
            String[] words = isFilter ? original.trim().split("\\s+", 3) : original.split("=", 2);
            for (int i = 0; i < keyword.getItemCount(); i++)
                if (keyword.getItemAt(i).toString().equalsIgnoreCase(words[0].trim())) keyword.setSelectedIndex(i);
            if (keyword.isEditable()) keyword.setSelectedItem(words[0].trim());
            String v = words.length > (isFilter ? 2 : 1) ? words[isFilter ? 2 : 1] : "";
            if (isFilter && words.length > 1) operator.setSelectedItem(words[1]);
            // For "PART EQ abc|" the value word is "abc|": the join combo gets "|" and the field
            // gets "abc"; without a trailing joiner the join stays at ",".
            if (isFilter && (v.endsWith(",") || v.endsWith("|")))
            {
                join.setSelectedItem(v.substring(v.length() - 1));
                v = v.substring(0, v.length() - 1);
            }
            value.setText(v);
        }
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fields.add(new JLabel("Keyword"));
        fields.add(keyword);
        if (isFilter) fields.add(operator);
        fields.add(new JLabel(isFilter ? "Value" : "="));
        fields.add(value);
        if (isFilter) fields.add(join);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            Object key = keyword.getSelectedItem();
            // With no keyword chosen the text stays null, the same as a cancel.
            if (key != null)
            {
                // A chosen MetadataType gives its keyword, and typed text is trimmed; the filter
                // value is trimmed but a plain value is kept as typed.
                String name = key instanceof MetadataType ? ((MetadataType) key).getKeyword() : key.toString().trim();
                text = isFilter ? name + " " + operator.getSelectedItem() + " " + value.getText().trim() + join.getSelectedItem()
                                : name + "=" + value.getText();
                // With maxLength 10, "PART=abcdefg" (12 characters) becomes "PART=abcde".
                if (maxLength > 0 && text.length() > maxLength) text = text.substring(0, maxLength);
            }
            dispose();
        });
        getContentPane().add(fields, BorderLayout.CENTER);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setVisible(true);
    }

    public String getText()
    {
        return text;
    }
}
