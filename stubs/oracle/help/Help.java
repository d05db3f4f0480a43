// Stand-in for the help engine's help window (oracle.help); see the class comment.
package oracle.help;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import oracle.help.library.Helpset;

/**
 * Stand-in for the help engine's help window (oracle.help), a product that is not to be had. One
 * window with an HTML pane shows the topics of a helpset; links in a page are followed, Home shows
 * the helpset's home topic and Help on Help the page given for it.
 */
public class Help
{
    private Helpset helpset;
    private URL helpOnHelp;
    private JFrame frame;
    private JEditorPane pane = new JEditorPane();

    public Help(Helpset helpset, URL helpOnHelp)
    {
        this.helpset = helpset;
        this.helpOnHelp = helpOnHelp;
        pane.setEditable(false);
        pane.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    show(e.getURL());
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton home = new JButton("Home");
        home.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                show(Help.this.helpset.getTopicURL(Help.this.helpset.getHomeTopic()));
            }
        });
        JButton onHelp = new JButton("Help on Help");
        onHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                show(Help.this.helpOnHelp);
            }
        });
        buttons.add(home);
        buttons.add(onHelp);
        frame = new JFrame(helpset.getTitle());
        frame.getContentPane().add(buttons, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
        frame.setSize(600, 450);
    }

    /** Shows the topic's page in the window and brings the window to the front. */
    public void showTopic(String id) throws IOException
    {
        URL page = helpset.getTopicURL(id);
        if (page == null)
        {
            throw new IOException("no help topic " + id);
        }
        pane.setPage(page);
        frame.setVisible(true);
        frame.toFront();
    }

    private void show(URL page)
    {
        try
        {
            pane.setPage(page);
        }
        catch (IOException e)
        {
            pane.setContentType("text/plain");
            pane.setText("Cannot open " + page + ": " + e.getMessage());
        }
    }
}
