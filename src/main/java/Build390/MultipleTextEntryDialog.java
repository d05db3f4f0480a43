package Build390;

import java.awt.Dimension;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog that edits a list of entries (e.g. components or directories), one per line.
 * The constructor returns when the user has answered; getEntries gives the non-blank lines,
 * trimmed, or null when the dialog was not accepted.
 */
public class MultipleTextEntryDialog
{
    private Vector entries = null;

    /**
     * @param acceptAnswer the JOptionPane answer that accepts the entries (OK_OPTION)
     * @param sorted       whether the entries come back sorted
     */
    public MultipleTextEntryDialog(final String title, Vector oldEntries, final MBInternalFrame parent, final int acceptAnswer, final boolean sorted)
    {
        StringBuffer lines = new StringBuffer();
        // A null oldEntries starts the text area empty.
        for (int i = 0; oldEntries != null && i < oldEntries.size(); i++) lines.append(oldEntries.elementAt(i)).append('\n');
        final JTextArea text = new JTextArea(lines.toString());
        text.setBackground(MBGuiConstants.ColorFieldBackground);
        final JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(350, 200));
        MBBasicInternalFrame.runOnEventThread(new Runnable()
        {
            public void run()
            {
                // Any answer other than acceptAnswer, such as cancel or closing, leaves entries
                // null.
                if (JOptionPane.showInternalConfirmDialog(parent, scroll, title, JOptionPane.OK_CANCEL_OPTION,
                                                          JOptionPane.PLAIN_MESSAGE) != acceptAnswer) return;
                entries = new Vector();
                // Empty lines give no token, and blank ones are dropped after trim, so "a\n  \n b"
                // gives [a, b].
                StringTokenizer tokens = new StringTokenizer(text.getText(), "\n");
                while (tokens.hasMoreTokens())
                {
                    String entry = tokens.nextToken().trim();
                    if (entry.length() > 0) entries.addElement(entry);
                }
                // Natural String order, which is case-sensitive: "B" sorts before "a".
                if (sorted) Collections.sort(entries);
            }
        });
    }

    public Vector getEntries()
    {
        return entries;
    }
}
