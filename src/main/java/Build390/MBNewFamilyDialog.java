/*
 * A modal dialog gathers library family settings: name, address, port, username, RMI port and a
 * password-authentication flag, pre-filled from non-null arguments. OK, or Enter in any text
 * field, starts doOk on a new thread. doOk copies every input into the result fields, then checks
 * name, address, port and RMI port. On any failure it shows one combined error box and stays open;
 * otherwise it sets done and disposes. The overridden dispose then keeps the five text results, or
 * sets them to null when done is false, and the getters expose them afterward.
 */
package Build390;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MBNewFamilyDialog extends MBModalFrame
{
//	Dialog objects
	private JTextField tfFamName	= new JTextField();
	private JTextField tfFamAdr  	= new JTextField();
	private JTextField tfPort		= new JTextField();
	private JTextField tfUsername  	= new JTextField();
	private JTextField tfRMIPort  	= new JTextField();
	private JLabel nameLabel	= new JLabel("Family Name");
	private JLabel addressLabel	= new JLabel("Family Address");
	private JLabel portLabel	= new JLabel("Family Port");
	private JLabel usernameLabel = new JLabel("Username");
	private JLabel RMIPortLabel = new JLabel("Config RMI Port");
	private JButton MBC_Lbu_ok_ = new JButton("OK");
	private JButton btHelp      = new JButton("Help");
	private JCheckBox usePasswordBox;
	private MBButtonPanel buttonPanel;
	/**
	 * Lets the Runnable inside doOk name the dialog as the owner of its error box.
	 */
	private MBModalFrame thisFrame;
	
//	Misc objects
	private boolean done = false;
	
//	Return values
	private String famName	= null;
	private String famAdr	= null;
	private String famPort	= null;
	private String famUsername	= null;
	private String famRMIPort	= null;
	/**
	 * Refreshed from the checkbox each time doOk runs.
	 */
	private boolean passAuth = false;



/**
 * All pre-fill values are null, so the fields are empty and the checkbox starts unchecked.
 */
public MBNewFamilyDialog(JInternalFrame tempParentFrame) { this(tempParentFrame, null, null, null, null, null, null); }

public MBNewFamilyDialog(JInternalFrame tempParentFrame, String fName, String fAdr, String fPort, String fUsername, String fRMIPort, Boolean fPassAuth)
{
	super("Library Setup Information", tempParentFrame, null);
	thisFrame = this;

	GridBagLayout gridBag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	// Labels, fields, checkbox and button panel share one GridBagLayout on the content pane, so
	// rows line up across columns.
	getContentPane().setLayout(gridBag);
    
   btHelp.setForeground (MBGuiConstants.ColorHelpButton);

/* -------------   Constraints for nameLabel   */
    c.gridx = 1;
    // The five labels take column 1, rows 1 to 5, with a left inset. The shared constraints object
    // is reused because setConstraints keeps a copy.
    c.gridy = 1;
    c.weighty = 1.0;
	c.weightx = 1.0;
    c.insets = new Insets(5, 10, 5, 0);
    c.anchor = GridBagConstraints.WEST;
	gridBag.setConstraints(nameLabel, c);
	getContentPane().add(nameLabel);
/* -------------   Constraints for addressLabel   */
    c.gridy = 2;
	gridBag.setConstraints(addressLabel, c);
	getContentPane().add(addressLabel);
/* -------------   Constraints for portLabel   */
    c.gridy = 3;
	gridBag.setConstraints(portLabel, c);
	getContentPane().add(portLabel);

/* -------------   Constraints for usernameLabel   */
	c.gridy = 4;
	gridBag.setConstraints(usernameLabel, c);
	getContentPane().add(usernameLabel);
	
/* -------------   Constraints for RMIPortLabel   */
	c.gridy = 5;
	gridBag.setConstraints(RMIPortLabel, c);
	getContentPane().add(RMIPortLabel);

/* -------------   Constraints for tfFamName   */
    c.gridx = 2;
    c.gridy = 1;
	// Fields start at column 2 and span three cells with weightx 3. Extra width is split roughly
	// three to one in favour of the fields over the labels, which keep weightx 1.
	c.weightx = 3.0;
	c.gridwidth = 3;
	c.insets = new Insets(5, 0, 5, 10);
	c.fill = GridBagConstraints.HORIZONTAL;
    if(fName != null) tfFamName.setText(fName);
    tfFamName.setBackground(MBGuiConstants.ColorFieldBackground);
    tfFamName.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
	gridBag.setConstraints(tfFamName, c);
	getContentPane().add(tfFamName);
	
/* -------------   Constraints for tfFamAdr   */
	if(fAdr != null) tfFamAdr.setText(fAdr);
    tfFamAdr.setBackground(MBGuiConstants.ColorFieldBackground);
    tfFamAdr.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
    c.gridy = 2;
	gridBag.setConstraints(tfFamAdr, c);
	getContentPane().add(tfFamAdr);

/* -------------   Constraints for tfPort   */
	if(fPort != null) tfPort.setText(fPort);
    tfPort.setBackground(MBGuiConstants.ColorFieldBackground);
    tfPort.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
    c.gridy = 3;
	gridBag.setConstraints(tfPort, c);
	getContentPane().add(tfPort);

/* -------------   Constraints for tfUsername   */
	if(fUsername != null) tfUsername.setText(fUsername);
    tfUsername.setBackground(MBGuiConstants.ColorFieldBackground);
    tfUsername.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
    c.gridy = 4;
	gridBag.setConstraints(tfUsername, c);
	getContentPane().add(tfUsername);
	    
/* -------------   Constraints for tfRMIPort   */
   	c.gridy = 5;
	gridBag.setConstraints(tfRMIPort, c);
	getContentPane().add(tfRMIPort);
	// The text and listener are set after the field is added, which works the same because the
	// component object is already in the layout.
	if(fRMIPort != null) tfRMIPort.setText(fRMIPort);
    tfRMIPort.setBackground(MBGuiConstants.ColorFieldBackground);
    tfRMIPort.addActionListener(new ActionListener() 
    { public void actionPerformed(ActionEvent evt) { doOk(); } });
	
/* ------------- Constraints for usePasswordBox  */
	usePasswordBox = new JCheckBox("Use password authentication", false);
	// setSelected takes a primitive, so the null check avoids unboxing a null Boolean.
	if(fPassAuth != null) usePasswordBox.setSelected(fPassAuth);
	// gridy moves from 5 to 6, so the checkbox sits under the RMI port field and keeps column 2
	// and the width of 3.
	c.gridy++;
	gridBag.setConstraints(usePasswordBox, c);
	getContentPane().add(usePasswordBox);

/* -------------   Constraints for MBC_Lbu_ok_   */
MBC_Lbu_ok_.setForeground(MBGuiConstants.ColorActionButton);
Vector actionButtons = new Vector ();
actionButtons.addElement(MBC_Lbu_ok_);

/* -------------   Constraints for buttonPanel   */
 	buttonPanel = new MBButtonPanel(btHelp, null, actionButtons);
	// The button panel moves back to column 1 on row 7. A gridwidth of 0 equals
	// GridBagConstraints.REMAINDER, so it spans to the end of the row.
	c.gridx = 1;
	c.gridy++;
	c.gridwidth = 0;
	gridBag.setConstraints(buttonPanel, c);
	getContentPane().add(buttonPanel);

MBC_Lbu_ok_.addActionListener(new ActionListener()
   { public void actionPerformed(ActionEvent evt) { doOk(); } });

  // Uses topic help when MBClient.setup exists. Otherwise it opens misc/setup.txt under
  // Build390_path, but only if that file exists.
  btHelp.addActionListener(new ActionListener()
  { public void actionPerformed(ActionEvent evt) { 
    if (MBClient.setup != null) {
    	MBUtilities.ShowHelp("HDRSUYLSC", "chapter4_setup_cmvc_server_NewFamilyDialog");
    } else {
      String hlpfilenm = new String(MBGlobals.Build390_path + "misc" + java.io.File.separator + "setup.txt");
      java.io.File hlpfile = new File(hlpfilenm);
      if (hlpfile.exists()) new MBEditPanel(hlpfilenm,lep);
    }
  } });
    
	setVisible (true);
}


/**
 * Every input, the checkbox included, is stored before any check, so a failed attempt still leaves
 * the values in the result fields until dispose clears the text ones.
 */
public void doOk() 
{
	new Thread (new Runnable()
	{
		public void run()
		{
			famName	= tfFamName.getText();
			famAdr = tfFamAdr.getText();
			famPort = tfPort.getText();
			famUsername = tfUsername.getText();
			famRMIPort = tfRMIPort.getText();
			passAuth = usePasswordBox.isSelected();
			String errorMessage = new String ();
			
			// For name and address, only an all-blank entry is rejected, so text with surrounding
			// spaces is accepted as typed.
			if (famName .trim().length()<1)
			{
				errorMessage += "You must enter a family name.\n";
			}
			
			if (famAdr.trim().length()<1)
			{
				errorMessage += "You must enter a family address.\n";
			}
			
			// Port checks run in order: not blank, then no leading or trailing spaces, then must
			// parse as an int. For example, " 80" is reported as containing spaces and is never
			// parsed.
			if(famPort.trim().length() > 0)
			{
				if(famPort.length() == famPort.trim().length())
				{
					try { int d = Integer.parseInt(famPort); }
					catch (NumberFormatException nfe)
					{ errorMessage += "The family port must be numerical\n"; }
				}
				else errorMessage += "The family port must not contain spaces\n";
			}
			else errorMessage += "You must enter a family port.\n";
			
			// The RMI port goes through the same three-step check as the family port, with its own
			// messages.
			if(famRMIPort.trim().length() > 0)
			{
				if(famRMIPort.length() == famRMIPort.trim().length())
				{
					try { int d = Integer.parseInt(famRMIPort); }
					catch (NumberFormatException nfe)
					{ errorMessage += "The RMI port must be numerical\n"; }
				}
				else errorMessage += "The RMI port must not contain spaces\n";
			}
			else errorMessage += "You must enter a RMI port.\n";
			
			// Each message ends in a newline and has text before it, so trimming does not hide a
			// real error; only an empty collection lets the dialog close.
			if(errorMessage.trim().length() > 0)
			{
				done = false;
				MBMsgBox error = new MBMsgBox ("Error", errorMessage, thisFrame);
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
   	 * Clears the five text results unless doOk passed. The getters then report null after any
   	 * other close.
   	 */
   	public void dispose()
   	{
   		if (!done)
   		{
   			famAdr	= null;
   			famName	= null;
   			famPort = null;
   			famUsername = null;
   			famRMIPort = null;
   		}
   		super.dispose();
   	}
 
  /**
   * Enforces a minimum width of 250, so a 200-wide layout is widened while wider ones keep their
   * size.
   */
  public Dimension getPreferredSize()
  {
    Dimension old = super.getPreferredSize();
    if(old.width < 250) old.width = 250;
    return old;
  }

	public void postVisibleInitialization()
	{
	 	tfFamName.requestFocus();
	}
	
	/**
	 * The getters return null until doOk has run, and null after a close without a successful OK.
	 */
	public String getFamName()
	{
		return famName;	
	}
	
	public String getFamAdr()
	{
		return famAdr; 
	}
 
	public String getFamPort()
	{
		return famPort; 
	}

	public String getFamUsername()
	{
		return famUsername;	
	}
	
	public String getFamRMIPort()
	{
		return famRMIPort; 
	}
	
	/**
	 * Returns false until doOk has read the checkbox.
	 */
	public boolean isUsingPasswordAuth(){
		return passAuth;
	}
}
