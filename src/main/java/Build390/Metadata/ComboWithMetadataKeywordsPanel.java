package Build390.Metadata;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A metadata keyword chooser beside an editable history combo for the value to find; the find
 * string is "KEYWORD=value".
 */
public class ComboWithMetadataKeywordsPanel extends JPanel
{
    private JComboBox keywords = new JComboBox();
    private JComboBox values;

    public ComboWithMetadataKeywordsPanel(String key, JComboBox values)
    {
        super(new BorderLayout(4, 4));
        this.values = values;
        add(new JLabel("Find: "), BorderLayout.WEST);
        add(keywords, BorderLayout.CENTER);
        add(values, BorderLayout.EAST);
        // BorderLayout gives the EAST component its preferred width, which fixes the value combo
        // at 200 pixels.
        values.setPreferredSize(new java.awt.Dimension(200, values.getPreferredSize().height));
    }

    public void setInput(String[] keywordList)
    {
        keywords.removeAllItems();
        // A null list leaves the keyword chooser empty.
        for (int i = 0; keywordList != null && i < keywordList.length; i++)
            keywords.addItem(keywordList[i]);
    }

    /** null when no keyword or no value is chosen */
    String getFindString()
    {
        // Typed text stays in the editor until it is committed, so an editable combo is read
        // there.
        Object value = values.isEditable() ? values.getEditor().getItem() : values.getSelectedItem();
        if (keywords.getSelectedItem() == null || value == null || value.toString().trim().length() == 0) return null;
        ((Build390.UserInterface.Graphic.Widgets.ComboBoxWithHistory) values).addHistoryItem(value.toString().trim());
        // Keyword DNM with value " x " gives "DNM=x".
        return keywords.getSelectedItem() + "=" + value.toString().trim();
    }
}
