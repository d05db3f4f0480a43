/*
 * Loads a file's whole text into a read-only monospaced text area and shows it in a modal frame
 * whose OK button disposes the frame. Subclasses pass a component through the protected
 * constructor. That component sits between the text and the button row, and it stays reachable
 * through the extra field so its state can be read once the frame is shown. An unreadable file
 * does not fail construction; its error message is shown in place of the text.
 */
package Build390;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an APAR's test comments file, read only; the constructor returns when the user closes it.
 */
public class MBViewTestCommentsDialog extends MBModalFrame
{
    /** the component shown under the text, or null */
    protected JComponent extra;

    public MBViewTestCommentsDialog(String file)
    {
        this("Test Comments", file, null);
    }

    /** The file's text above an optional extra component and OK. */
    protected MBViewTestCommentsDialog(String title, String file, JComponent tempExtra)
    {
        // Only the last name component of the path goes into the title, so a path ending in
        // notes.txt gives "Test Comments - notes.txt".
        super(title + " - " + new java.io.File(file).getName(), null, null);
        // This must be set before the layout code below, which reads extra to decide whether to
        // add it.
        extra = tempExtra;
        JTextArea text = new JTextArea();
        text.setEditable(false);
        text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        try
        {
            // The bytes are decoded with the platform default charset, and the whole file is held
            // in memory at once.
            text.setText(new String(Files.readAllBytes(Paths.get(file))));
        }
        catch (IOException ioe)
        {
            // If getMessage() returns null, string concatenation shows it as the word null.
            text.setText("The file " + file + " could not be read: " + ioe.getMessage());
        }
        // Putting the caret at offset 0 makes the scroll pane open at the first line.
        text.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(600, 300));
        getContentPane().add(scroll, BorderLayout.CENTER);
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
        JPanel south = new JPanel(new BorderLayout());
        // Placing extra in NORTH of the south panel puts it directly above the buttons.
        if (extra != null) south.add(extra, BorderLayout.NORTH);
        south.add(new MBButtonPanel(null, null, buttons), BorderLayout.SOUTH);
        getContentPane().add(south, BorderLayout.SOUTH);
        // pack() sizes the frame from the 600x300 scroll pane plus the south panel, so it must run
        // after all components are added.
        pack();
        setVisible(true);
    }
}
