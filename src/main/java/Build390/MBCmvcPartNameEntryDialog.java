/*
 * Shows a window that asks for a single CMVC path name and returns it to the caller. Both
 * constructors run initializeDialog, which lays out the labels, the text field and a button panel
 * with Help and Ok, then makes the window visible. Pressing Ok with an empty field shows a warning
 * and leaves the window open; otherwise it sets textValid and disposes the window. getPartName
 * gives the trimmed text only after that successful Ok, and null before it.
 */
package Build390;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MBCmvcPartNameEntryDialog extends MBModalFrame implements Serializable
{

	// Instance variables
	private MBUBuild build = null;

	private Hashtable cmdHash = new Hashtable();
	private JLabel InfoLabel = new JLabel("Enter the full CMVC Path Name");
	private JButton btHelp = new JButton("Help");
	private JButton btOk = new JButton("Ok");
	private JLabel PartLabel = new JLabel("Path Name");
	

	private JTextField partName = new JTextField("",30);
	

	private MBButtonPanel buttonPanel;


	protected GridBagLayout gridBag = new GridBagLayout();
	protected JPanel centerPanel = new JPanel(gridBag);
	protected JPanel rpanel = new JPanel();
	protected JPanel bpanel;
	
	/**
	 * Becomes true only in btOkAction, after a non-empty entry; getPartName returns null while
	 * this is false.
	 */
	protected boolean textValid = false;


	public MBCmvcPartNameEntryDialog(MBInternalFrame pFrame) throws MBBuildException {
		super("CMVC Path Name Entry", pFrame, null);		
		initializeDialog();
	}
	
	public MBCmvcPartNameEntryDialog(MBInternalFrame pFrame, String title, String label, String fieldName) throws MBBuildException {
		super(title, pFrame, null);		
		// The labels are replaced before initializeDialog runs, so the layout uses the caller's
		// text rather than the field defaults.
		InfoLabel  = new JLabel(label);
		PartLabel  = new JLabel(fieldName);
		initializeDialog();
	}

	public void initializeDialog() throws MBBuildException {
		// This local layout hides the gridBag field, so the constraints below apply to bpanel's
		// layout.
		GridBagLayout gridBag = new GridBagLayout();
		bpanel = new JPanel(gridBag);
		setForeground(MBGuiConstants.ColorRegularText);
		setBackground(MBGuiConstants.ColorGeneralBackground);

		btHelp.setForeground(MBGuiConstants.ColorHelpButton);
		btHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
					try{
						MBUtilities.ShowHelp("HDREDITOR", "chapter9_managing_metadata_MetadataPages");
					}
					catch (Throwable e){
						throw e;
					}
			}
		});

		btOk.setForeground(MBGuiConstants.ColorActionButton);
		btOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				btOkAction();
			}
		});

		Vector actionButtons = new Vector();
		actionButtons.addElement(btOk);
		
		buttonPanel = new MBButtonPanel(btHelp, null, actionButtons);

		InfoLabel.setForeground(MBGuiConstants.ColorGroupHeading);
		GridBagConstraints c = new GridBagConstraints();
		c.weighty = 1.0; // Same row grows (interior components opted for growth)
		c.weightx = 0.0;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(5,5,5,5);
		gridBag.setConstraints(InfoLabel, c);
		bpanel.add(InfoLabel);
		
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 1;
		gridBag.setConstraints(PartLabel, c);
		rpanel.add(PartLabel);

		gridBag.setConstraints(partName, c);
		rpanel.add(partName);
		
		// Add the panel to the bottom panel
		c.gridy = 2; // change to the row below, and add panel
		gridBag.setConstraints(rpanel, c);
		bpanel.add(rpanel);
		
		// Add the panel to the center panel
		centerPanel.add(bpanel);
		getContentPane().add("Center", centerPanel);
		getContentPane().add("South", buttonPanel);		

		// Building the dialog also shows it.
		setVisible(true);
	}

	public String getPartName(){
		// The emptiness check uses the untrimmed text, so an entry of only spaces passes Ok and
		// this then returns an empty string.
		if (textValid)
			return partName.getText().trim();
		return null;
	 }

	 public void postVisibleInitialization(){
		partName.requestFocus();
	 }

	

	private void btOkAction() {
		if(partName.getText() == null || partName.getText().length() <= 0){
			// The warning box is built on a separate thread; textValid stays false and the window
			// stays open for another try.
			new Thread(new Runnable(){
				public void run(){
					MBMsgBox d = new MBMsgBox("Warning",
						"Part Pathname is not defined", thisFrame);
				}
			}).start();
		} else {
			// Set before dispose so that getPartName, called after the window closes, returns the
			// text.
			textValid = true;
			this.dispose();
		}
	}
}
