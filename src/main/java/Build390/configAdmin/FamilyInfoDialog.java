/*
 * Collects a configuration family address, user name, password and password-authentication flag in
 * a modal dialog, then exposes them through getters. The constructor builds the panel, shows the
 * dialog and blocks until the dialog is disposed, so callers read the getters after construction
 * returns. AcceptListener is the only path to dispose. Both the Ok button and the window close
 * event run it, and it copies the fields into the stored strings only when every check passes.
 */
package Build390.configAdmin;

import Build390.LogProcess.LogEventProcessor;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

// Family Info Dialog with OK button
public class FamilyInfoDialog extends JDialog {
	JTextField familyNameTextField = new JTextField();
	JTextField userNameTextField = new JTextField();
	JPasswordField passwordTextField = new JPasswordField();
	JCheckBox usePasswordBox = new JCheckBox("Password authentication");
	JLabel familyNameLabel = new JLabel("Family name:");
	JLabel familyNameFormatLabel = new JLabel("Format: familyName@dnsname@config_rmi_port");
	JLabel userNameLabel = new JLabel("User name:");
	JLabel passwordLabel = new JLabel("Password:");
	JButton accept = new JButton("Ok");
	String familyName = new String();
	String userName = new String();
	String password = new String();
	boolean usePasswordAuth = false;
	JFrame f;
	/**
	 * Transient, so readObject rebuilds it after deserialization.
	 */
	private transient LogEventProcessor lep = null;

	public FamilyInfoDialog(JFrame owner, String startingFam, String startingUser,
			String startingPassword, boolean usePass, LogEventProcessor lep) {
		// Create a modal dialog
		super(owner, true);
		f = owner;
		this.lep = lep;
		// lep must be assigned before this call because createPanel logs through it first.
		Container c = createPanel(startingFam, startingUser, startingPassword, usePass);
		setContentPane(c);
		pack();
		setLocationRelativeTo(owner);
		// The window listener added in createPanel handles closing, so the close button cannot
		// dismiss the dialog with invalid input.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// For a modal dialog this call blocks until dispose runs in AcceptListener.
		setVisible(true);
	}

	private JPanel createPanel(String startingFamily, String startingUser, String startingPassword, boolean usePass) {
		lep.LogSecondaryInfo("Debug:", "FamilyInfoDialog : createPanel method");
		familyNameTextField.setText(startingFamily);
		userNameTextField.setText(startingUser);
		passwordTextField.setEchoChar('*');
		passwordTextField.setText(startingPassword);
		usePasswordBox.setSelected(usePass);
		JPanel newPanel = new JPanel();
		Box newBox = Box.createVerticalBox();
		newBox.add(familyNameLabel);
		newBox.add(familyNameFormatLabel);
		newBox.add(familyNameTextField);
		newBox.add(userNameLabel);
		newBox.add(userNameTextField);
		newBox.add(passwordLabel);
		newBox.add(passwordTextField);
		newBox.add(usePasswordBox);
		newBox.add(accept);
		accept.setEnabled(true);
		AcceptListener acceptListener = new AcceptListener();
		accept.addActionListener(acceptListener);

		// closing the window runs the same validation as pressing Ok
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				acceptListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "accept"));
			}
		});
		newPanel.add(newBox);
		return newPanel;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isUsingPasswordAuth() {
		return usePasswordAuth;
	}

	class AcceptListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// getPassword returns a char array. It is turned into a String here so the blank check
			// and the stored password use the same value.
			String tempPassword = new String(passwordTextField.getPassword());
			// The non-short-circuit | evaluates both length checks. Either field being blank after
			// trimming shows the warning and leaves the dialog open.
			if (familyNameTextField.getText().trim().length() < 1 | userNameTextField.getText().trim().length() < 1) {
				String[] message = {
						"         You must fill in both :",
						" FAMILY NAME and the USER NAME  before proceeding. "
				};

				JOptionPane.showMessageDialog(f, message,
						"Warning", JOptionPane.WARNING_MESSAGE);

				System.out.println(
						"You must fill in both the family name and the user name before proceeding.");
			}
			else if (usePasswordBox.isSelected() & tempPassword.trim().length() < 1) {
				String[] message = {
						"         If Password authentication is selected, you must enter a password."
				};
				JOptionPane.showMessageDialog(f, message,
						"Warning", JOptionPane.WARNING_MESSAGE);
				System.out.println(message[0]);
			}
			else {
				// This is stored before the format check, so a rejected entry still leaves its
				// text in familyName while the dialog stays open.
				familyName = familyNameTextField.getText().trim();
				StringTokenizer strk = new StringTokenizer(familyName, "@");
				int count = strk.countTokens();
				if (count != 3) {
					String[] message = {
							"You must fill in family name in the following format :",
							"familyname@familyserver@config_rmi_port",
							"eg:family@familyserver.example@2098"
					};
					JOptionPane.showMessageDialog(f, message,
							"Warning", JOptionPane.ERROR_MESSAGE);
					return;
				}
				else {
					// The family token is skipped and only the port is checked. "2098" parses as
					// an int and passes, while "20x8" shows the numeric-port warning.
					strk.nextToken();
					String familyServer = strk.nextToken();
					String tempPort = strk.nextToken();
					try {
						Integer.parseInt(tempPort);
					}
					catch (NumberFormatException nfe) {
						String[] message =
						{
								"The port number should be numeric.",
								"You must fill in family name in the following format :",
								"familyname@familyserver@config_rmi_port",
								"eg:family@familyserver.example@2098"
						};
						JOptionPane.showMessageDialog(f, message,
								"Warning", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				userName = userNameTextField.getText().trim();
				usePasswordAuth = usePasswordBox.isSelected();
				password = tempPassword;
				// This is reached only after every check passes. Disposing ends the modal wait in
				// the constructor.
				dispose();
			}
		}
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
			// The deserialized dialog gets a fresh logger because the field was not serialized.
			lep = new LogEventProcessor();
	}
}
