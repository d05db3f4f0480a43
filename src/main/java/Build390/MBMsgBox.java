package Build390;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal message box: OK, or Yes and No with isAnswerYes(). The constructor returns when the
 * user has closed the box. Without the main window (the command line) the message is printed
 * and the answer is No.
 */
public class MBMsgBox extends MBModalFrame
{
    private boolean answerYes = false;
    private JButton firstButton;

    public MBMsgBox(String title, String msg)
    {
        this(title, msg, null, false);
    }

    public MBMsgBox(String title, String msg, JInternalFrame parent)
    {
        this(title, msg, parent, false);
    }

    /**
     * @param yesNo true for Yes and No buttons, false for OK
     */
    public MBMsgBox(String title, String msg, JInternalFrame parent, boolean yesNo)
    {
        super(title, parent, null);
        // Without the main window nothing is built: the message goes to standard output, answerYes
        // stays false (No) and firstButton stays null.
        if (MBClient.mbgui == null)
        {
            System.out.println(title + ": " + msg);
            return;
        }
        JTextArea text = new JTextArea(msg);
        text.setEditable(false);
        text.setLineWrap(false);
        text.setBackground(MBGuiConstants.ColorGeneralBackground);
        text.setForeground(MBGuiConstants.ColorRegularText);
        JScrollPane scroll = new JScrollPane(text);
        Dimension size = text.getPreferredSize();
        // The width is held between 250 and 650 and the height is capped at 400, each after adding
        // 30 to the text size. For example, text of 100 by 20 gives 250 by 50, and text of 900 by
        // 600 gives 650 by 400.
        scroll.setPreferredSize(new Dimension(Math.max(250, Math.min(size.width + 30, 650)),
                                              Math.min(size.height + 30, 400)));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);

        Vector buttons = new Vector();
        if (yesNo)
        {
            // firstButton is Yes or OK, the button that gets the focus once the box is shown.
            buttons.addElement(firstButton = makeButton("Yes", true));
            buttons.addElement(makeButton("No", false));
        }
        else
        {
            buttons.addElement(firstButton = makeButton("OK", false));
        }
        getContentPane().add(new MBButtonPanel(null, null, buttons), BorderLayout.SOUTH);
        pack();
        setVisible(true);
    }

    private JButton makeButton(String label, final boolean yes)
    {
        JButton button = new JButton(label);
        button.setForeground(MBGuiConstants.ColorActionButton);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The answer is stored before dispose, so it is in place when the box has closed
                // and the constructor returns.
                answerYes = yes;
                dispose();
            }
        });
        return button;
    }

    public void postVisibleInitialization()
    {
        firstButton.requestFocus();
    }

    /** true when the user pressed Yes. */
    public boolean isAnswerYes()
    {
        return answerYes;
    }
}
