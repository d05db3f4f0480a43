package Build390;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for a build server (mainframe): host, port, user ID and account. Modal; the getters
 * return null when the dialog was closed without a valid OK.
 */
public class MBNewMainframeDialog extends MBModalFrame
{
    private JTextField tfHost = new JTextField();
    private JTextField tfPort = new JTextField();
    private JTextField tfUserid = new JTextField();
    private JTextField tfAccount = new JTextField();
    private JButton btOk = new JButton("OK");
    private JButton btHelp = new JButton("Help");
    private boolean done = false;

    private String host = null;
    private String port = null;
    private String userid = null;
    private String account = null;

    public MBNewMainframeDialog(JInternalFrame tempParentFrame)
    {
        this(tempParentFrame, null, null, null, null);
    }

    public MBNewMainframeDialog(JInternalFrame tempParentFrame, String tempHost, String tempPort, String tempUserid, String tempAccount)
    {
        super("Build Server Setup Information", tempParentFrame, null);
        getContentPane().setLayout(new BorderLayout());
        GridBagLayout gridBag = new GridBagLayout();
        JPanel fields = new JPanel(gridBag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 10, 5, 10);
        String[] labels = {"Hostname", "Port", "User ID", "Account"};
        JTextField[] texts = {tfHost, tfPort, tfUserid, tfAccount};
        String[] values = {tempHost, tempPort, tempUserid, tempAccount};
        for (int i = 0; i < texts.length; i++)
        {
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            JLabel label = new JLabel(labels[i]);
            gridBag.setConstraints(label, c);
            fields.add(label);
            c.gridx = 1;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            if (values[i] != null) texts[i].setText(values[i]);
            texts[i].setBackground(MBGuiConstants.ColorFieldBackground);
            texts[i].addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent evt) { doOk(); } });
            gridBag.setConstraints(texts[i], c);
            fields.add(texts[i]);
        }
        getContentPane().add(fields, BorderLayout.CENTER);

        btOk.setForeground(MBGuiConstants.ColorActionButton);
        btHelp.setForeground(MBGuiConstants.ColorHelpButton);
        btOk.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { doOk(); } });
        btHelp.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) {
            MBUtilities.ShowHelp("HDRSUYMF", "chapter4_setup_b390_server_NewMainframeDialog"); } });
        Vector actionButtons = new Vector();
        actionButtons.addElement(btOk);
        getContentPane().add(new MBButtonPanel(btHelp, null, actionButtons), BorderLayout.SOUTH);
        pack();
        setVisible(true);
    }

    /** Checks the fields on its own thread; an error keeps the dialog open. */
    public void doOk()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                host = tfHost.getText();
                port = tfPort.getText();
                userid = tfUserid.getText();
                account = tfAccount.getText();
                String errorMessage = new String();
                if (host.trim().length() < 1) errorMessage += "You must enter a hostname.\n";
                else if (host.trim().indexOf(" ") > -1 || host.length() != host.trim().length())
                    errorMessage += "The hostname must not contain spaces.\n";
                if (port.trim().length() < 1) errorMessage += "You must enter a port.\n";
                else
                {
                    try { Integer.parseInt(port); }
                    catch (NumberFormatException nfe) { errorMessage += "The port must be numerical.\n"; }
                }
                if (userid.trim().length() < 1) errorMessage += "You must enter a user ID.\n";
                if (account.trim().length() < 1) errorMessage += "You must enter an account.\n";
                if (errorMessage.length() > 0)
                {
                    done = false;
                    new MBMsgBox("Error", errorMessage, thisFrame);
                }
                else
                {
                    done = true;
                    dispose();
                }
            }
        }).start();
    }

    /** Closing without a valid OK clears the results. */
    public void dispose()
    {
        if (!done)
        {
            host = null;
            port = null;
            userid = null;
            account = null;
        }
        super.dispose();
    }

    public void postVisibleInitialization()
    {
        tfHost.requestFocus();
    }

    public Dimension getPreferredSize()
    {
        Dimension old = super.getPreferredSize();
        if (old.width < 300) old.width = 300;
        return old;
    }

    public String getHost() { return host; }
    public String getPort() { return port; }
    public String getUserid() { return userid; }
    public String getAccount() { return account; }
}
