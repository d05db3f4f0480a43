/*
 * A modal setup dialog collects a BPS hostname, port and release-in-service name, pre-filled from
 * any non-null constructor arguments. OK, or Enter in any field, calls doOk, which checks the
 * three values on a new thread. If any check fails, doOk shows every problem at once in one
 * message box and the dialog stays open. If all checks pass, doOk sets done and disposes the
 * frame, and the getters then return the entered text. In every other case dispose resets those
 * values to null.
 */
package Build390;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MBNewBpsDialog extends MBModalFrame
{

//	Dialog objects
	private JTextField tfHostName = new JTextField();
	private JTextField tfPort = new JTextField();
	private JTextField tfRelService = new JTextField();
  private JLabel nameLabel = new JLabel("Hostname");
	private JLabel addressLabel = new JLabel("BPS Port");
	private JLabel relLabel = new JLabel("Release in Service");
  private JButton MBC_Lbu_ok_ = new JButton("OK");
	private JButton btHelp   = new JButton ("Help");
	private MBButtonPanel buttonPanel;
	/**
	 * Holds the dialog itself, because inside the anonymous Runnable in doOk "this" is the
	 * Runnable, and the message box needs the frame as its owner.
	 */
	private MBModalFrame thisFrame;

//	Misc objects
	private boolean done = false;

//	Return values
	private String hostName = null;
	/**
	 * These results stay null until doOk has read the fields, and dispose sets them back to null
	 * unless validation passed.
	 */
	private String hostPort = null;
	private String relInService = null;
   
  /**
   * Passes null for every pre-fill value, so each field starts empty.
   */
  public MBNewBpsDialog(JInternalFrame tempParentFrame) { this(tempParentFrame, null, null, null); }

  public MBNewBpsDialog(JInternalFrame tempParentFrame, String tempHost, String tempPort, String tempRelService)
  {
    super("BPS Setup Information", tempParentFrame, null);
    thisFrame = this; 
		setForeground (MBGuiConstants.ColorRegularText);
		setBackground (MBGuiConstants.ColorGeneralBackground);	
	
    getContentPane().setLayout(new BorderLayout());
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
		JPanel labelPanel = new JPanel(gridBag);
		JPanel centerPanel = new JPanel(gridBag);
	    
		btHelp.setForeground (MBGuiConstants.ColorHelpButton);
	
    
    // Labels go in column 1, rows 1 to 3, anchored west. One constraints object is reused with
    // only gridy changed, which works because setConstraints stores its own copy each time.
    c.gridx = 1;
    c.gridy = 1;
    c.weighty = 1.0;
    c.insets = new Insets(5, 10, 5, 0);
    c.anchor = GridBagConstraints.WEST;
    gridBag.setConstraints(nameLabel, c);
		labelPanel.add(nameLabel);
    c.gridy = 2;
    gridBag.setConstraints(addressLabel, c);
		labelPanel.add(addressLabel);
    c.gridy = 3;
    gridBag.setConstraints(relLabel, c);
		labelPanel.add(relLabel);

    // Fields go in column 2 on the same row numbers as their labels, with weightx 1 and horizontal
    // fill so they take up extra width.
    c.gridx = 2;
    c.gridy = 1;
    c.weightx = 1.0;
    c.insets = new Insets(5, 0, 5, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    if(tempHost != null) tfHostName.setText(tempHost);
    tfHostName.setBackground(MBGuiConstants.ColorFieldBackground);
    // Enter in a field runs the same validation as the OK button.
    tfHostName.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
    gridBag.setConstraints(tfHostName, c);
		centerPanel.add(tfHostName);
		if(tempPort != null) tfPort.setText(tempPort);
    tfPort.setBackground(MBGuiConstants.ColorFieldBackground);
    tfPort.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
    c.gridy = 2;
    gridBag.setConstraints(tfPort, c);
		centerPanel.add(tfPort);
		if(tfRelService != null) tfRelService.setText(tempRelService);
    tfRelService.setBackground(MBGuiConstants.ColorFieldBackground);
    tfRelService.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
    c.gridy = 3;
    gridBag.setConstraints(tfRelService, c);
		centerPanel.add(tfRelService);

		// OK is the only action button, and Help is handed to the panel separately.
		Vector actionButtons = new Vector ();
		actionButtons.addElement(MBC_Lbu_ok_);
 		buttonPanel = new MBButtonPanel(btHelp, null, actionButtons);
    
    getContentPane().add("West", labelPanel);
    getContentPane().add("Center", centerPanel);
    getContentPane().add("South", buttonPanel);
    

    MBC_Lbu_ok_.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) {  doOk();  } });    
    
  // When MBClient.setup is set, help opens by topic. Otherwise it opens setup.txt from the misc
  // folder under Build390_path, and does nothing if that file is absent.
  btHelp.addActionListener(new ActionListener()
  { public void actionPerformed(ActionEvent evt) { 
    if (MBClient.setup != null) {
    	MBUtilities.ShowHelp("HDRSUYBPSS", "chapter4_setup_bps_server_NewBPSDialog");
    } else {
      String hlpfilenm = new String(MBGlobals.Build390_path + "misc" + java.io.File.separator + "setup.txt");
      java.io.File hlpfile = new File(hlpfilenm);
      if (hlpfile.exists()) new MBEditPanel(hlpfilenm,lep);
    }
  } });
       
    setVisible(true);    
  } 
   
  /**
   * Validation runs on a new thread, so the listener that called doOk returns at once. All error
   * lines are collected into one string before anything is shown.
   */
  public void doOk() 
  {
  	new Thread (new Runnable()
  	{
  		public void run()
  		{
		  	hostName = tfHostName.getText();
		  	hostPort = tfPort.getText();
		  	relInService = tfRelService.getText();
		  	
		  	String errorString = new String();
		  	boolean hasAllParts = false;
		  	// A blank entry and one with leading or trailing spaces get different messages. The
		  	// check only compares the trimmed length with the full length.
		  	if(hostName.trim().length() > 0)
		  	{
		  		if(hostName.length() == hostName.trim().length())
		  		{
		  			// At least three dots are required. For example, in "a.b.c.d" the dots are
		  			// found at 1, 3 and 5, so the check passes, but "a.b.c" fails on the third
		  			// search.
		  			int idx = hostName.indexOf(".");
		  			if(idx > -1)
		  			{
		  				int idx1 = hostName.indexOf(".", idx+1);
		  				if(idx1 > -1)
		  				{
		  					idx = hostName.indexOf(".", idx1+1);
		  					if(idx > -1) hasAllParts = true;
		  				}
		  			}
		  		}
		  		else errorString += "The hostname must not have spaces\n";
		  	}
		  	else errorString += "You must enter a hostname\n";
		  	
		  	// hasAllParts is set only in the dotted branch, so a blank or padded hostname also
		  	// gets this message.
		  	if(!hasAllParts) errorString += "The hostname must have 4 parts\n";
		  	
		  	// The parse is only a format test: "8080" passes and "80a" adds the numerical error.
		  	// Padded input never reaches the parse.
		  	if(hostPort.trim().length() > 0)
		  	{
		  		if(hostPort.length() == hostPort.trim().length())
		  		{
		  			try { int d = Integer.parseInt(hostPort); }
		  			catch (NumberFormatException nfe)
		  			{ errorString += "The port must be numerical\n"; }
		  		}
		  		else errorString += "The port must not contain spaces\n";
		  	}
		  	else errorString += "You must enter a port\n";
		  	
		  	// The release name may hold any characters, but it must be non-blank and carry no
		  	// leading or trailing spaces.
		  	if(relInService.trim().length() > 0)
		  	{
		  		if(relInService.trim().length() != relInService.length())
		  		{
		  			errorString += "The release name in service must not contain spaces\n";
		  		}
		  	}
		  	else errorString += "You must enter release name.\n";
		  	
		  	// done is set before dispose so the overridden dispose keeps the entered values.
		  	if(errorString.length() > 0)
		  	{
		  		done = false;
		  		MBMsgBox error = new MBMsgBox ("Error", errorString, thisFrame);
		  	}
		  	else
		  	{
		  		done = true;
		  		dispose();
		  	}
  		}
		}).start();
    
  }

   	/**
   	 * Closing the dialog by any route other than a successful OK leaves all three getters
   	 * returning null.
   	 */
   	public void dispose ()
   	{
   		if (done == false)
   		{
   			hostPort = null;
   			hostName = null;
   			relInService = null;
   		}
   		
   		super.dispose ();
   	}
   	
	public void postVisibleInitialization()
	{
		tfHostName.requestFocus();
	}
	
  /**
   * The width is raised to at least 250, so 180 becomes 250 and 300 is left unchanged. The height
   * is not changed.
   */
  public Dimension getPreferredSize()
  {
    Dimension old = super.getPreferredSize();
    if(old.width < 250) old.width = 250;
    return old;
  }

  /**
   * These getters are meaningful only after the dialog is disposed: they return null after a
   * cancel and the field text after a successful OK.
   */
  public String getHost() { return hostName; }
  public String getPort() { return hostPort; }
  public String getRelService() { return relInService; }    
}
