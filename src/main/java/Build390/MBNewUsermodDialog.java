/*
 * Builds and runs the form for starting a new usermod: release, MVS driver, buildtype, a source
 * that is either a staging level or a single track, and a description. The combos are chained, so
 * the driver combo follows release item events and the buildtype combo follows driver item events.
 * A non-blank release choice starts a background refresh that reads that release's settings and
 * fills the buildtype and staging level combos. Ok validates the form, runs a driver report,
 * copies the choices into the build and opens the usermod build page for non-service releases.
 * dispose saves the choices together with the host and library identity, and RestoreDefaults
 * reapplies them only when that identity still matches.
 */
package Build390;

import Build390.Mainframe.ReleaseInformation;
import Build390.Process.MVSReleaseAndDriversList;
import Build390.Process.ProcessWrapperForSingleStep;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Frame which has all contents of New Usermod
 */

public class MBNewUsermodDialog extends MBInternalFrame
{
	private MBGUI gui_ = null;

	private String basepath_ = new String();

	/**
	 * The usermod being edited. The constructor creates it, and ReleaseRefreshAction also reads it
	 * through this package-private field.
	 */
	MBUMBuild build = null;

	/**
	 * The four combos below and isLevelEditable are package-private because ReleaseRefreshAction
	 * fills and adjusts them from the release settings.
	 */
	MBReleaseCombo releaseCombo;

	MBDriverCombo driverCombo;

	MBBuildtypeCombo buildtypeCombo;

	MBStagingLevelCombo stagingLevelCombo;

	private MBTrackCombo trackCombo;

	private JButton btHelp = new JButton("Help");

	private JButton btOk = new JButton("Ok");

	private JLabel Label1 = new JLabel("Library Release");

	private JLabel Label2 = new JLabel("MVS Driver");

	private JLabel Label31 = new JLabel("Description");

	private JRadioButton rbSourceLevel = new JRadioButton("Source Level");

	private JRadioButton rbSourceTrack = new JRadioButton("Single Track");

	private ButtonGroup sourceChoice = new ButtonGroup();

	private JLabel lblBuildtype = new JLabel("Buildtype");

	private JTextField tfDescription = new JTextField();

	protected GridBagLayout gridBag = new GridBagLayout();

	protected JPanel centerPanel = new JPanel(gridBag);

	private static final String processName = "USERMOD";

	/**
	 * Editability given to the staging level combo whenever level source is chosen. It starts true
	 * and is replaced by the release's staging_level_editable setting on each refresh.
	 */
	boolean isLevelEditable = true;

	/**
	 * Keys for the values that dispose writes with putGeneric and RestoreDefaults reads with
	 * getGeneric; the two SELECTED keys hold Boolean values, the others hold Strings.
	 */
	private static final String UMRELEASE_CONSTANT =
			"UMBUILDRELEASE_SETTING";

	private static final String UMDRIVER_CONSTANT =
			"UMBUILDDRIVER_SETTING";

	private static final String UMBUILDTYPE_CONSTANT =
			"UMBUILDBUILDTYPE_SETTING";

	private static final String UMLEVEL_VALUE_CONSTANT =
			"UMBUILDDELTABUILD_SETTING";

	private static final String UMTRACK_VALUE_CONSTANT =
			"UMBUILDTRACK_SETTING";

	/**
	 * RestoreDefaults reads only this level flag; when it is false the track source is restored,
	 * so the track flag is written but not consulted.
	 */
	private static final String UMLEVEL_SELECTED_CONSTANT =
			"UMBUILDLEVELSELECTED_SETTING";

	private static final String UMTRACK_SELECTED_CONSTANT =
			"UMBUILDTRACKSELECTED_SETTING";

	/**
	 * These three keys record which mainframe host and library the saved selections came from.
	 */
	private static final String UMHOST_CONSTANT =
			"UMBUILDHOST_SETTING";

	private static final String UMFAMILY_CONSTANT =
			"UMBUILDFAMILY_SETTING";

	private static final String UMFAMADDR_CONSTANT =
			"UMBUILDFAMADDR_SETTING";




	/**
	 * Creates a fresh MBUMBuild bound to this frame's lep and hands it to initializeDialog, which
	 * builds the form and shows the frame.
	 */
	public MBNewUsermodDialog() throws MBBuildException
	{
		super("New Usermod", false, null);
		
		initializeDialog(new MBUMBuild(lep));
	}
	/**
	 * Builds the dialog contents for the given usermod build.
	 * @param tempBuildParm the usermod build to edit
	 */
	public void initializeDialog(MBUMBuild tempBuildParm) throws LibraryError
	{
		build = tempBuildParm;

		gui_ = MBClient.mbgui;
		
		// Registers the build's log listener with lep so messages from the build go through this
		// frame's event handling.
		lep.addEventListener(build.getLogListener());
		

		//create a dialog														

		// The Release combo box
        String trel = build.get_release();
        releaseCombo = new MBReleaseCombo(build, thisFrame, lep);
        // A release already stored in the build is preselected; a null release leaves the combo at
        // its default.
        if (trel != null)
            releaseCombo.select(trel);

		//The MVS Driver combo box
		driverCombo = new MBDriverCombo(build, thisFrame, lep);

		// The driver combo is registered as an item listener on the release combo, so release item
		// events reach it.
		releaseCombo.addListItemListener(driverCombo);
		
		releaseCombo.addListActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed (java.awt.event.ActionEvent e)
			{
				// Only a non-blank release starts a refresh; an empty or all-space selection is
				// ignored, so no settings are looked up for it.
				if (releaseCombo.elementSelected() != null													
						&& releaseCombo.elementSelected().trim().length() > 0)
				{
					handleReleaseChange();
				}
			}
		});
		
		// the level and track comboboxes
		stagingLevelCombo = new MBStagingLevelCombo(build, thisFrame, lep);
		
		trackCombo = new MBTrackCombo(build, thisFrame, lep);
				
		// Grouping makes the two radio buttons mutually exclusive, so exactly one source is
		// selected once either is set.
		sourceChoice.add(rbSourceLevel);
		sourceChoice.add(rbSourceTrack);
				
		// Initial enable state follows the build's source choice. The same pattern is repeated in
		// both radio listeners and in RestoreDefaults, so a change here must be made there too.
		if (build.isLevelSource())
		{
			rbSourceLevel.setSelected(true);
			
			stagingLevelCombo.setEnabled(true);
			stagingLevelCombo.setComboEditable(isLevelEditable);
			
			trackCombo.setEnabled(false);
		}
		else
		{
			rbSourceTrack.setSelected(true);
			
			stagingLevelCombo.setEnabled(false);
			
			trackCombo.setEnabled(true);
		}

		//The Buildtype combo box
		
		buildtypeCombo = new MBBuildtypeCombo(build, thisFrame, lep);

		String tdrvr = build.get_driver();

		if (tdrvr != null)
			driverCombo.selectItem(tdrvr);

		// The buildtype combo follows driver item events just as the driver combo follows release
		// item events.
		driverCombo.addListItemListener(buildtypeCombo);

		driverCombo.addListActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed (java.awt.event.ActionEvent e)
			{
				// forceEvent is posted with invokeLater, so it runs on a later turn of the event
				// queue, after the current driver action has finished.
				SwingUtilities.invokeLater(new Runnable()
						{

							/* (non-Javadoc)
                 * @see java.lang.Runnable#run()
                 */
                public void run()
                {
                    driverCombo.forceEvent();                    
                }
				
				});
			}
		});
						
		//button panel buttons
		btHelp.setForeground(MBGuiConstants.ColorHelpButton);
		btHelp.addActionListener(new HelpActionListener(this, thisFrame));

		btOk.setForeground(MBGuiConstants.ColorActionButton);
		btOk.addActionListener(new OkActionListener(this, thisFrame));
										
		// Other panels and buttons
		rbSourceLevel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				stagingLevelCombo.setEnabled(true);
				stagingLevelCombo.setComboEditable(isLevelEditable);
				
				trackCombo.setEnabled(false);
			}
		});
		rbSourceTrack.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				stagingLevelCombo.setEnabled(false);				
				// Before the track combo is enabled it receives the staging level currently shown,
				// which it can use to scope the tracks it offers.
				trackCombo.setSourceLevel(stagingLevelCombo.elementSelected());
				
				trackCombo.setEnabled(true);
			}
		});
		
		// These selections run after every combo and listener exists, so each build value is
		// applied again with the whole chain in place; release and driver were also selected
		// earlier.
		if (build != null)
		{
			releaseCombo.selectItem(build.get_release());
		}
		
		if (build != null)
		{
			driverCombo.selectItem(build.get_driver());
		}
		if (build != null)
		{
			stagingLevelCombo.selectItem(build.getStagingLevel());
		}
		if (build != null)
		{
			trackCombo.selectItem(build.getTrackToBuild());
		}
		if (build != null)
		{
			buildtypeCombo.selectItem(build.get_buildtype());
		}

		tfDescription.setBackground(MBGuiConstants.ColorFieldBackground);
								

		// Layout uses two columns: labels and radio buttons in column 1 on rows 1 to 6, and the
		// matching control in column 2 on the same row. For example, row 4 pairs the Source Level
		// radio with the staging level combo. The single constraints object is reused, so each
		// field set here carries on to later components until it is changed.
		GridBagConstraints c = new GridBagConstraints();
		c.weighty = 1.0;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 5, 2, 5);
		gridBag.setConstraints(Label1, c);
		centerPanel.add(Label1);

		c.gridy = 2;
		gridBag.setConstraints(Label2, c);
		centerPanel.add(Label2);

		c.gridy = 3;
		gridBag.setConstraints(lblBuildtype, c);
		centerPanel.add(lblBuildtype);

		c.gridy = 4;
		gridBag.setConstraints(rbSourceLevel, c);
		centerPanel.add(rbSourceLevel);

		c.gridy = 5;
		gridBag.setConstraints(rbSourceTrack, c);
		centerPanel.add(rbSourceTrack);


		c.gridy = 6;
		gridBag.setConstraints(Label31, c);
		centerPanel.add(Label31);

		// From here on every control fills its cell horizontally, takes all extra width through
		// weightx 1.0 and ends its row through REMAINDER; these settings persist for all six rows.
		c.gridy = 1;
		c.gridx = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		gridBag.setConstraints(releaseCombo, c);
		centerPanel.add(releaseCombo);

		c.gridy = 2;
		gridBag.setConstraints(driverCombo, c);
		centerPanel.add(driverCombo);

		c.gridy = 3;
		gridBag.setConstraints(buildtypeCombo, c);

		centerPanel.add(buildtypeCombo);

		c.gridy = 4;
		gridBag.setConstraints(stagingLevelCombo, c);
		centerPanel.add(stagingLevelCombo);
		
		c.gridy = 5;
		gridBag.setConstraints(trackCombo, c);
		centerPanel.add(trackCombo);		

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridy = 6;
		gridBag.setConstraints(tfDescription, c);
		centerPanel.add(tfDescription);

		getContentPane().add("Center", centerPanel);

		// Create button panel
		java.util.Vector actionButtons = new java.util.Vector();

		actionButtons.addElement(btOk);
		// Ok is the only action button; Help is passed separately to addButtonPanel.
		addButtonPanel(btHelp, actionButtons);
        
		// The release event is forced before RestoreDefaults, so saved values are applied after
		// whatever that first release event sets up. The frame is shown only after both steps.
		releaseCombo.forceEvent();
        
		RestoreDefaults();
		
		setVisible(true);
	}	



	/**
	 * Handle the Ok button.
	 */

	public void btOkDoAction(ActionEvent evt)
	{
		// Any MBBuildException thrown inside this block is logged at the bottom, and the dialog
		// stays open.
		try
		{
			// Every problem adds one line, so the user sees all missing fields at once. For
			// example, a missing driver plus an empty description give two lines in one box.
			String errorData = new String();

			// Release, driver and buildtype are checked only for null; the staging level and track
			// checks below also reject blank text.
			if (releaseCombo.elementSelected() == null)
				errorData = "You must fill in the release.\n";

			if (driverCombo.elementSelected() == null)
				errorData += "You must fill in the driver.\n";

			if (buildtypeCombo.elementSelected() == null)
				errorData += "You must fill in the buildtype.\n";

			// Only the source that matches the selected radio button is validated; the other combo
			// may be empty.
			if (rbSourceLevel.isSelected())
			{
				boolean hasLevelValue =
						stagingLevelCombo.elementSelected() != null ?
						stagingLevelCombo.elementSelected().trim().length() > 0 :
						false;
				
				if (!hasLevelValue)
				{
					errorData +=
							"You must fill in the staging level.\n";					
				}
			}
			else
			{
				boolean hasTrackValue =
						trackCombo.elementSelected() != null ?
						trackCombo.elementSelected().trim().length() > 0 :
						false;
				
				if (!hasTrackValue)
				{
					errorData +=
							"You must fill in the track to build.\n";					
				}
			}

			// The description needs at least one non-space character.
			if (tfDescription.getText().trim().length() < 1)
				errorData +=
						"You must fill in the description.\n";

			// If there is any message, nothing runs and the user is only shown the list.
			if (errorData.trim().length() > 0)
			{
				problemBox("Syntax Error", errorData);
			}
			else
			{

				// The driver is put into the build first because the report step below is built
				// from the build.
				String drv = driverCombo.elementSelected();

				if (drv.length() > 0)
					build.set_driver(drv);

				// The driver report runs as one step in its own wrapper, sharing this frame's lep
				// and status window.
				ProcessWrapperForSingleStep driverReportWrapper =
						new ProcessWrapperForSingleStep(lep, getStatus());

				Build390.Process.Steps.DriverReport driverReportStep =
						new Build390.Process.Steps.DriverReport(
								build, driverReportWrapper);

				// These settings force the report to run and to be produced anew with summary type
				// ONLY, and turn on the lock, HLQ and driver, base, lock flag and merge-only
				// checks.
				driverReportStep.setAlwaysRun(true);
				driverReportStep.setCheckForDriverLock(true);
				driverReportStep.setCheckForHLQAndDriver(true);
				driverReportStep.setForceNewReport(true);
				driverReportStep.setSummaryType("ONLY");
				driverReportStep.setCheckBaseNotThinDelta(true);
				driverReportStep.setCheckForLockFlag(true);
				driverReportStep.setCheckForMergeOnlyFlag(true);

				driverReportWrapper.setStep(driverReportStep);

				driverReportWrapper.externalRun();

				// A false result means the release lookup failed and setBuildArgs has already
				// shown the problem box.
				if (setBuildArgs())
				{
					//check if release is in service
					getStatus().updateStatus("Checking if " + build.get_release() + " is in service", false);
					
					// Only a release that is not in service goes on; a service release keeps this
					// dialog open and points the user to ++APAR.
					if (!build.getSetup().GetLibrary(lep).isInService(build))
					{
						//Open GUI for usermod build
						dispose();

						new MBUsermodBuildPage(build, false, getLocation());
					}
					else
					{
						problemBox("Service Error",
								"Please choose a development release.\n"
										+ build.get_release()
										+ " is a service release."
										+ "\nService usermods are done via ++APAR (File/New/++APAR).");
					}
				}
			}
		}
		catch (MBBuildException mbe)
		{
			lep.LogException(mbe);
		}
	}

	
	/**
	 * The refresh thread itself waits on invokeAndWait, so the settings work runs on the event
	 * thread while the calling listener returns at once.
	 */
	public void handleReleaseChange()
	{				
		Thread worker = new Thread(new ReleaseRefreshRunnable(this));
		worker.start();
	}
	
	
	public Dimension getPreferredSize()
	{
		// Width is fixed at 300 pixels; only the height comes from the superclass.
		Dimension oldPref = new Dimension(300, super.getPreferredSize().height);
		
		return(oldPref);
	}


	public void settfDescription(String dsc)
	{
		tfDescription.setText(dsc);
	}

	
	/**
	 * Copies the dialog selections into the build.
	 */
	public boolean setBuildArgs() throws MBBuildException
	{
		MBSetup setup = build.getSetup();

		// rel is used both to set the build's release and, below, to look up that release's
		// mainframe information.
		String rel = releaseCombo.elementSelected();

		// An empty value skips the setter and leaves the build's existing value. Release and
		// driver are not trimmed, but buildtype is, so a buildtype of only spaces is not set.
		if (rel.length() > 0)
			build.set_release(rel);

		String drv = driverCombo.elementSelected();

		if (drv.length() > 0)
			build.set_driver(drv);

		String buildtype = buildtypeCombo.elementSelected();

		if (buildtype.trim().length() > 0)
			build.set_buildtype(buildtype);
		
		
		// Only the chosen source is stored, together with the flag that says which one it is.
		if (rbSourceLevel.isSelected())
		{
			build.setLevelSource(true);
			
			String stagingLevel = stagingLevelCombo.elementSelected();
			
			if (stagingLevel != null && stagingLevel.length() > 0)
			{
				build.setStagingLevel(stagingLevel);
			}
		}
		else
		{
			build.setLevelSource(false);
			
			String trackToBuild = trackCombo.elementSelected();
			
			if (trackToBuild != null && trackToBuild.length() > 0)
			{
				build.setTrackToBuild(trackToBuild);
			}
		}

		// The description is stored as typed, without trimming, when it is non-empty; btOkDoAction
		// has already required a non-blank one.
		String descr = new String(tfDescription.getText());
		if (descr.length() > 0)
			build.set_descr(descr);


		MBLibraryInfo libInfo = setup.getCurrentLibraryInfo();

		MBMainframeInfo mainInfo = setup.getCurrentMainframeInfo();

		// The release is found by its CMVC name. If it is missing, the MVS process refreshes the
		// release and driver list and the lookup is tried once more.
		ReleaseInformation relInfo = mainInfo.getReleaseByCMVCName(rel, libInfo);		
		
		if (relInfo == null)
		{
			MVSReleaseAndDriversList listProcess = new MVSReleaseAndDriversList(build, lep, getStatus());

			//Run the mvs process to list all releases and drivers			
			listProcess.externalRun();

			relInfo = mainInfo.getReleaseByCMVCName(rel, libInfo);			
		}
		
		// If the second lookup also finds nothing, the user is told and no MVS values are set.
		if (relInfo == null)
		{
			problemBox("Release Error", "Release " + rel + " was not found in the mainframe information.");
			return (false);
		}

			// The MVS release name and high-level qualifier come from the release information, not
			// from the user.
			build.set_MVSRelease(relInfo.getMvsName());
			build.set_hlq(relInfo.getMvsHighLevelQualifier());

		return (true);
	}


	/**
	 * Restores the previous selections if they were saved for the same host and library.
	 */
	private void RestoreDefaults()
	{
		MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
		
		lep.LogSecondaryInfo("Debug", "MBNewUsermodDialog:RestoreDefaults:Entry");
		String host = new String("");
		String family = new String("");
		String famaddr = new String("");

		MBSetup st = build.getSetup();

		// Each saved identity value is read only when present; otherwise the local keeps its
		// initial value.
		if (getGeneric(UMHOST_CONSTANT) != null)
		{
			host = (String) getGeneric(UMHOST_CONSTANT);
		}

		if (getGeneric(UMFAMILY_CONSTANT) != null)
		{
			family = (String) getGeneric(UMFAMILY_CONSTANT);
		}

		if (getGeneric(UMFAMADDR_CONSTANT) != null)
		{
			famaddr = (String) getGeneric(UMFAMADDR_CONSTANT);
		}

		// Saved values are restored only when the host, library name and MVS-format library
		// address all equal the current setup; the single & evaluates all three comparisons.
		// Otherwise the combos keep the values taken from the build.
		if ((host.equals(st.getCurrentMainframeInfo().getMainframeAddress()))
				& (family.equals(libInfo.getLibraryName()))
				& (famaddr.equals(libInfo.getLibraryAddressMVSFormat())))
		{
			try
			{
				if (getGeneric(UMRELEASE_CONSTANT) != null)
				{
					releaseCombo.initData((String) getGeneric(UMRELEASE_CONSTANT));
				}

				if (getGeneric(UMDRIVER_CONSTANT) != null)
				{
					driverCombo.initData((String) getGeneric(UMDRIVER_CONSTANT));
				}

				// Buildtype and staging level lists are emptied before the saved value is set;
				// release and driver are set without clearing.
				if (getGeneric(UMBUILDTYPE_CONSTANT) != null)
				{
					buildtypeCombo.setData(new Vector());
					buildtypeCombo.initData((String) getGeneric(UMBUILDTYPE_CONSTANT));
				}

				// The saved level flag decides the source, with the same enable pattern as
				// initializeDialog. The track value is restored only on the track branch, after
				// the track combo is enabled.
				if (((Boolean) getGeneric(UMLEVEL_SELECTED_CONSTANT)).booleanValue())
				{
					stagingLevelCombo.setData(new Vector());
					stagingLevelCombo.initData((String) getGeneric(UMLEVEL_VALUE_CONSTANT));

					rbSourceLevel.setSelected(true);
					
					stagingLevelCombo.setEnabled(true);
					stagingLevelCombo.setComboEditable(isLevelEditable);
					
					trackCombo.setEnabled(false);
				}
				else
				{
					rbSourceTrack.setSelected(true);
					
					stagingLevelCombo.setEnabled(false);
					
					trackCombo.setEnabled(true);
					
					trackCombo.initData((String) getGeneric(UMTRACK_VALUE_CONSTANT));
				}
			}
			catch(Exception e) {} 
		}
	}

	/**
	 * Saves the current selections and disposes the frame
	 */
	public void dispose()
	{
		// Saving happens only when a release is selected; otherwise the frame is just disposed.
		// The host and library identity is saved so RestoreDefaults can match it later.
		if (releaseCombo.elementSelected() != null)
		{
			MBSetup st = build.getSetup();

			MBLibraryInfo libInfo = st.getCurrentLibraryInfo();

			if (st.getCurrentMainframeInfo().getMainframeAddress() != null)
			{
				putGeneric(UMHOST_CONSTANT, st.getCurrentMainframeInfo().getMainframeAddress());
			}

			if (libInfo.getLibraryName() != null)
			{
				putGeneric(UMFAMILY_CONSTANT, libInfo.getLibraryName());
			}

			if (libInfo.getLibraryAddressMVSFormat() != null)
			{
				putGeneric(UMFAMADDR_CONSTANT, libInfo.getLibraryAddressMVSFormat());
			}

			if (releaseCombo.elementSelected() != null)
			{
				putGeneric(UMRELEASE_CONSTANT, releaseCombo.elementSelected());
			}

			if (driverCombo.elementSelected() != null)
			{
				putGeneric(UMDRIVER_CONSTANT, driverCombo.elementSelected());
			}

			if (buildtypeCombo.elementSelected() != null)
			{
				putGeneric(UMBUILDTYPE_CONSTANT, buildtypeCombo.elementSelected());
			}

			// Level and track values are always written, using an empty string when nothing is
			// selected, so a value from an earlier session is replaced.
			if (stagingLevelCombo.elementSelected() != null)
			{
				putGeneric(UMLEVEL_VALUE_CONSTANT, stagingLevelCombo.elementSelected());
			}
			else
			{
				putGeneric(UMLEVEL_VALUE_CONSTANT, new String());
			}

			putGeneric(UMLEVEL_SELECTED_CONSTANT, new Boolean(rbSourceLevel.isSelected()));
			
			if (trackCombo.elementSelected() != null)
			{
				putGeneric(UMTRACK_VALUE_CONSTANT, trackCombo.elementSelected());
			}
			else
			{
				putGeneric(UMTRACK_VALUE_CONSTANT, new String());
			}
			
			putGeneric(UMTRACK_SELECTED_CONSTANT, new Boolean(rbSourceTrack.isSelected()));
		}

		// The superclass dispose always runs, whether or not anything was saved.
		super.dispose();
	}

} // End of class
