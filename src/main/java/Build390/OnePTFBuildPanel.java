/*
 * Shows one PTF's details in a Swing panel: the PTF name, its APAR list titled with the library
 * release, a ship code choice and a tester name. The constructor builds a View menu whose item
 * opens the build log on a background thread, then lays out labels in column 1 and fields in
 * column 2. It fills those fields through synchPanelToBuild. synchPanelToBuild can be called again
 * later to swap in another MBPTFInfo, and getShipcode and getTester read back what the user chose.
 */
package Build390;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class OnePTFBuildPanel extends AnimationStatusPanel
		implements MBBuildTypeWindow {

	private String className = new String("OnePTFBuildPanel:");

	private boolean stopped = false;

	private JButton bSubmit;

	private JButton bHelp;

	private JCheckBoxMenuItem menuCheck = null;

	private JTextField ptfNameField = new JTextField();

	private MBInsetPanel mainBox = new MBInsetPanel(5, 5, 5, 5);

	private JComboBox shipCodeBox = null;

	private JTextField testerField = new JTextField();

	private JList aparList = new JList();

	private JScrollPane aparPane = new JScrollPane(aparList);

	private  MBPTFInfo build = null;

	private Vector shipCodes = new Vector();

	/**
	 * tempBuild must not be null, because its log listener is fetched before anything else
	 * happens.
	 */
	public OnePTFBuildPanel(final MBPTFInfo tempBuild,
			final JInternalFrame tempContainer
			) {
		super(null,tempContainer);
		String methodName = "OnePTFBuildPanel";
		build=tempBuild;
		// The build's listener is attached before the first log call, so the entry message already
		// reaches it.
		lep.addEventListener(build.getLogListener());
		lep.LogSecondaryInfo("Debug", methodName + ":Entry");

		JMenu viewMenu = new JMenu("View");
		getMenuVector().addElement(viewMenu);

		JMenuItem btViewBuildLog = new JMenuItem("View Build Log");
		viewMenu.add(btViewBuildLog);
		btViewBuildLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The file check and editor launch run on a new thread, so the menu action returns
				// at once instead of blocking the event thread.
				new Thread(new Runnable() {
					public void run() {
						// No separator is inserted between the build path and "Build.log", so the
						// path is right only when getBuildPath already ends with one.
						String currbuildpath = new StringBuffer().append(
								build.getBuildPath()).append("Build.log")
								.toString();
						if ((build != null) && (new File(currbuildpath).exists())) {
							new MBEdit(new StringBuffer().append(
									build.getBuildPath()).append("Build.log")
									.toString(),
									lep);
						} else {
							// Reached when no Build.log file exists at that path.
							problemBox("Information:", "Build.log empty");
						}
					}
				}).start();
			}
		});

		GridBagLayout myLayout = new GridBagLayout();
		mainBox.setLayout(myLayout);
		// This plain title is replaced by synchPanelToBuild with one that also names the APAR.
		mainBox.setBorder(BorderFactory.createTitledBorder(LineBorder
				.createGrayLineBorder(), "PTFSet ", 0, 0, null,
				MBGuiConstants.ColorGroupHeading));
		add("Center", mainBox);
		setForeground(MBGuiConstants.ColorRegularText);
		setBackground(MBGuiConstants.ColorGeneralBackground);

		// Each entry starts with a one-letter code and a space; getShipcode reads that letter, and
		// synchPanelToBuild matches on it.
		shipCodes.addElement("N Normal");
		shipCodes.addElement("H Hardware error");
		shipCodes.addElement("S Process software error");
		shipCodes.addElement("O Operator error");
		shipCodes.addElement("T other change Team error");
		shipCodes.addElement("L LCG error conditions");
		shipCodes.addElement("P PTFC/ISD error");
		shipCodes.addElement("B PTF Build error");
		shipCodes.addElement("C PTF Cover letter error");
		shipCodes.addElement("E PTF logic error");
		shipCodes.addElement("I Incomplete PTF Definition");
		shipCodes.addElement("X other error (undefined)");

		shipCodeBox = new JComboBox(shipCodes);

		// One constraints object is reused for every component, since GridBagLayout.setConstraints
		// stores a copy; only gridx and gridy change between calls.
		GridBagConstraints layoutInfo = new GridBagConstraints();
		layoutInfo.gridx = 1;
		layoutInfo.gridy = 1;
		layoutInfo.weightx = 1;
		layoutInfo.weighty = 1;
		layoutInfo.anchor = GridBagConstraints.WEST;
		layoutInfo.fill = GridBagConstraints.HORIZONTAL;

		JLabel ptfLabel = new JLabel("PTF");
		JLabel releaseLabel = new JLabel("Library Release");
		JLabel shipcodeLabel = new JLabel("Shipcode");
		JLabel testerLabel = new JLabel("Tester");

		ptfNameField.setEditable(false);

		myLayout.setConstraints(ptfLabel, layoutInfo);
		layoutInfo.gridy++;
		myLayout.setConstraints(releaseLabel, layoutInfo);
		layoutInfo.gridy++;
		myLayout.setConstraints(shipcodeLabel, layoutInfo);
		layoutInfo.gridy++;
		myLayout.setConstraints(testerLabel, layoutInfo);

		layoutInfo.gridx = 2;
		layoutInfo.gridy = 1;
		myLayout.setConstraints(ptfNameField, layoutInfo);
		layoutInfo.gridy++;
		// The APAR list sits beside the "Library Release" label, and synchPanelToBuild puts the
		// release into its border title.
		myLayout.setConstraints(aparPane, layoutInfo);
		layoutInfo.gridy++;
		myLayout.setConstraints(shipCodeBox, layoutInfo);
		layoutInfo.gridy++;
		myLayout.setConstraints(testerField, layoutInfo);

		mainBox.add(ptfLabel);
		mainBox.add(releaseLabel);
		mainBox.add(new JLabel());
		mainBox.add(shipcodeLabel);
		mainBox.add(testerLabel);

		mainBox.add(ptfNameField);
		mainBox.add(aparPane);
		mainBox.add(shipCodeBox);
		mainBox.add(testerField);

		// Runs after every component is placed, so the first build's values show as soon as the
		// panel appears.
		synchPanelToBuild(build);

		setForeground(MBGuiConstants.ColorRegularText);
		setBackground(MBGuiConstants.ColorGeneralBackground);
		java.util.Vector actionButtons = new java.util.Vector();
		// No extra action buttons are added, and the inherited cancel button is hidden.
		addButtonPanel(null, actionButtons);
		btnCancel.setVisible(false);

		setVisible(true);

	}

	/**
	 * Replaces the current build and refreshes the title, PTF name, release border, ship code,
	 * tester and APAR list from it; tempBuild must not be null.
	 */
	public void synchPanelToBuild(MBPTFInfo tempBuild) {
		build=tempBuild;
		mainBox.setBorder(BorderFactory.createTitledBorder(LineBorder
				.createGrayLineBorder(), new StringBuffer().append(
						"PTFSet - ").append(build.getAparUsedInPTFDefinition())
						.toString(), 0, 0, null,
				MBGuiConstants.ColorGroupHeading));
		ptfNameField.setText(build.getPTFName());
		aparPane.setBorder(BorderFactory.createTitledBorder(LineBorder
				.createGrayLineBorder(), build.get_release(), 0, 0,
				null, MBGuiConstants.ColorGroupHeading));
		// A null ship code leaves the combo box's current selection as it is.
		if (build.getShipCode() != null) {
			for (int shipCodeIndex = 0; shipCodeIndex < shipCodes.size(); shipCodeIndex++) {
				// Matching is by prefix, so a ship code of "B" selects index 7, "B PTF Build
				// error"; the loop does not stop early, so the last matching entry wins.
				if (shipCodes.elementAt(shipCodeIndex).toString().startsWith(
						build.getShipCode())) {
					shipCodeBox.setSelectedIndex(shipCodeIndex);
				}
			}

		}
		testerField.setText(build.getTester());
		aparList.setListData(build.getAparVector());
		repaint();
	}

	/**
	 * getShipcode Method
	 * 
	 * @return java.lang.String
	 */
	public String getShipcode() {
		// Trims the selected entry and keeps its first character, so "N Normal" gives "N".
		return (((String) shipCodeBox.getSelectedItem()).trim()).substring(0,
				1);
	}

	/**
	 * getTester Method
	 * 
	 * @return java.lang.String
	 */
	public String getTester() {
		return testerField.getText();
	}

	/**
	 * 
	 * The stop button has been pressed. Stopping is not supported for the PTF
	 * process, so the user is only informed of that.
	 * 
	 */
	public void stop() throws MBBuildException {
		problemBox("Unsupported operation",
				"Due to the delicate nature of the PTF Process, stopping is not supported.");
	}

	public void settfBuildtype(String tfbuildtype) {

	}

}
