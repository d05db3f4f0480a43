package Build390;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * A table cell editor around a check box that takes effect on a single click, so a Boolean cell
 * changes and the box's own action listeners run with the first click on it.
 */
public class GeneralCellEditor extends DefaultCellEditor
{
    public GeneralCellEditor(JCheckBox box)
    {
        super(box);
        // Centered like JTable's default Boolean renderer, and a single click starts the edit.
        box.setHorizontalAlignment(SwingConstants.CENTER);
        setClickCountToStart(1);
    }
}
