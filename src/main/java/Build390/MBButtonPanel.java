package Build390;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The button row at the bottom of a window: the action buttons, then Cancel and Help when given.
 */
public class MBButtonPanel extends JPanel
{
    /**
     * @param help          the help button, or null
     * @param cancel        the cancel button, or null
     * @param actionButtons the JButtons of the window's actions, left to right
     */
    public MBButtonPanel(JButton help, JButton cancel, Vector actionButtons)
    {
        super(new FlowLayout(FlowLayout.CENTER, 10, 5));
        setBackground(MBGuiConstants.ColorGeneralBackground);
        // The action buttons come first, in vector order, so Cancel and Help always end the row.
        // Every element must be a JButton, or the cast fails.
        for (int i = 0; i < actionButtons.size(); i++)
            add((JButton) actionButtons.elementAt(i));
        if (cancel != null) add(cancel);
        if (help != null) add(help);
    }
}
