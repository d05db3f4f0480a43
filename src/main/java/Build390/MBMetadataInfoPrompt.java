package Build390;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MBMetadataInfoPrompt extends MBModalFrame {

    private MBButtonPanel buttonPanel;
    private JLabel promptLabel = new JLabel("Enter CMVC filename, including the path:");
    private JTextField filenameText = new JTextField();
    private JButton okButton = new JButton("Ok");
    private String CMVCName = null;

	public MBMetadataInfoPrompt() {
		super("Metadata Filename", null, null);

		// set background and foreground colors

		setForeground(MBGuiConstants.ColorRegularText);
		setBackground(MBGuiConstants.ColorGeneralBackground);

		// create the layout manager and constraints object

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// start at the top left

		c.gridx = 1;
		c.gridy = 1;

		// set the overall layout manager for the frame

		getContentPane().setLayout(gridBag);

		// create the layout for the text fields

		filenameText.setBackground(MBGuiConstants.ColorFieldBackground);
		// Pressing Enter in the field acts like clicking Ok.
		filenameText.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
			doOk();
		    }
		});


		// add the prompt text to the frame

		c.insets = new Insets(5, 5, 5, 5);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridBag.setConstraints(promptLabel, c);
		getContentPane().add(promptLabel);
		c.gridy = 2;

		// insert the filename text field

		c.insets = new Insets(5, 5, 10, 5);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridBag.setConstraints(filenameText, c);
		getContentPane().add(filenameText);

		// create the button panel and add to the frame

		Vector actionButtons = new Vector();
		actionButtons.addElement(okButton);

		buttonPanel = new MBButtonPanel(null, null, actionButtons);
		// Puts the buttons in the row below the filename field.
		c.gridy++;
		c.insets = new Insets(0, 0, 0, 0);
		gridBag.setConstraints(buttonPanel, c);
		getContentPane().add(buttonPanel);

		// set up event processing

		setResizable(true);
		okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
			doOk();
		    }
		});
		// Shown only at the end of the constructor, once every component and listener is in place.
		setVisible(true);
    }
    /**
     * Focus is requested after the frame is visible, since a component that is not yet showing
     * cannot take focus.
     */
    public void postVisibleInitialization() {
	filenameText.requestFocus();
    }
    public void doOk() {
	// The typed text is stored even when it is empty, so an empty entry leaves the prompt open but
	// changes what getFilename returns.
	CMVCName = filenameText.getText();
	if (CMVCName != null &
		CMVCName.length() > 0) {
	    dispose();
	}

    }
    /**
     * Null until Ok or Enter has been used at least once.
     */
    public String getFilename() {
	return CMVCName;
    }

}
