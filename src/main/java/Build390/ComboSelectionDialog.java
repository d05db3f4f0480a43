/*
 * Modal frame offering the whole numbers from low to high in a combo box; OK stores the chosen one
 * in number and closes, while Cancel closes without touching it.
 */
package Build390;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog choosing a number from low to high; the constructor returns when it is closed,
 * and getNumber() is 0 when it was cancelled.
 */
public class ComboSelectionDialog extends MBModalFrame
{
    /**
     * Stays 0 unless OK is pressed, so closing the frame any other way reads as a cancel.
     */
    private int number = 0;

    public ComboSelectionDialog(String title, int low, int high, JInternalFrame parent)
    {
        super(title, parent, null);
        final JComboBox numbers = new JComboBox();
        // Both ends are included: low 3 and high 5 give the items 3, 4 and 5.
        for (int i = low; i <= high; i++)
            numbers.addItem(Integer.valueOf(i));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            number = ((Integer) numbers.getSelectedItem()).intValue();
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JLabel(title), BorderLayout.NORTH);
        getContentPane().add(numbers, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setVisible(true);
    }

    public int getNumber()
    {
        return number;
    }
}
