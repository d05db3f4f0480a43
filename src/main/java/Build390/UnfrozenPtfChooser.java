/*
 * Shows a list of unfrozen PTFs for the current release in service, and hands the ones the user
 * picks to a RequisiteDefiner. The constructor lays out the labels and buttons, then fires a
 * cancelable listener once to run doInitPage. doInitPage calls getUnfrozenPtfs, which runs and
 * parses the report, and adds the sorted lines as a multi-select list. Select goes through
 * SymAction.doAction to bSubmit_Action. That method reads the PTF from each selected line,
 * disposes the frame and builds one PtfRequisiteParm per PTF. The unfrozenPtfs list is shared by
 * doInitPage, bSubmit_Action and SymAction.postAction, and stays null when the report fails.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Service.PDTReport;
import Build390.Service.UnfrozenPTFReportParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Provides a chooser for selecting a list of unfrozen ptfs and displaying it
 */

public class UnfrozenPtfChooser  extends MBInternalFrame implements MBStop
{
	// Panel to hold the selection list
	private MBInsetPanel mainPanel = new MBInsetPanel(new BorderLayout(), 10, 10, 10, 10);

	/**
	 * Built from the setup passed in; its current BPS info supplies the release used both for the
	 * report and for every PtfRequisiteParm.
	 */
	private MBSetup setup;

	private String family;

	private String famadr;

	private String devFamily;

	private MBLibrary lib = null;

	//Buttons
	private JButton bSubmit;

	private JButton bHelp;

	private static int DEFAULT_TEXT_FIELD_LENGTH = 10;

	private boolean stopped = false;

	// command
	private String cmd = null;

	private final int FIELD_WIDTH = 80;

	private final int FIELD_HEIGHT = 25;

	/**
	 * Null until doInitPage succeeds and still null if the report fails, which bSubmit_Action
	 * turns into "No PTFs listed" and postAction checks before reading the selection.
	 */
	JList unfrozenPtfs;

	Vector ptfVect = null;

	Box mainBoxPanel;

	JLabel msgLabel = new JLabel("Select PTFs for requisite definition and repackage");
	/**
	 * Names the three blank-separated fields that bSubmit_Action reads from each list line, in
	 * order: PTF, then APAR (skipped), then FMID.
	 */
	JLabel headingLabel = new JLabel("  PTF        APAR        FMID");

	public UnfrozenPtfChooser(MBSetup tempSetup, LogEventProcessor lep)
			throws MBBuildException
	{
		super("Unfrozen PTFs", true, null);

		setup = new MBSetup(tempSetup);
		String methodName = "UnfrozenPtfChooser:constructor";

		lep.LogSecondaryInfo("Debug", "UnfrozenPtfChooser:Entry");
		getContentPane().add("Center", mainPanel);
		mainBoxPanel = new Box(BoxLayout.Y_AXIS);
		mainPanel.add(BorderLayout.CENTER, mainBoxPanel);

		msgLabel.setForeground(Color.red);
		setComponentSize(msgLabel, 300, 20);

		mainBoxPanel.add(msgLabel);
		
		headingLabel.setForeground(Color.red);
		setComponentSize(headingLabel, 200, 20);

		mainBoxPanel.add(headingLabel);

		Vector actionButtons = new Vector();
		// Dispatches on the event source, and only Select is registered with it, so its doAction
		// acts on Select alone.
		SymAction lSymAction = new SymAction(this,thisFrame);

		bSubmit = new JButton("Select");
		bSubmit.setForeground(MBGuiConstants.ColorActionButton);
		actionButtons.addElement(bSubmit);
		bSubmit.addActionListener(lSymAction);

		bHelp = new JButton("Help");
		bHelp.setForeground(MBGuiConstants.ColorHelpButton);
		bHelp.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						MBUtilities
								.ShowHelp("UNFROZENPTFLIST", "chapterfig_unfrozen_ptfchooser");
					}
				});
		addButtonPanel(bHelp, actionButtons);
		MBCancelableActionListener initPage = (new MBCancelableActionListener(thisFrame)
		{
			public void doAction(ActionEvent ae)
			{
				doInitPage();
			}
		});
		// Fires the listener once with a synthetic event, so the report runs through
		// MBCancelableActionListener with this frame as its status window before the frame is
		// shown.
		initPage.actionPerformed(new ActionEvent(this, 0, ""));

		setVisible(true);
	} // end of constructor

	void doInitPage()
	{
		lep.LogSecondaryInfo("Debug", "UnfrozenPtfChooser:doInitPage");
		
		JScrollPane ptfScrollPane =null;
		
		try
		{
			ptfVect = getUnfrozenPtfs();
			unfrozenPtfs = new JList(ptfVect);
			unfrozenPtfs.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			ptfScrollPane = new JScrollPane(unfrozenPtfs);
			mainBoxPanel.add(ptfScrollPane);
		}
		catch (MBBuildException mbe)
		{
			lep.LogException(mbe);
		}
		// grow the frame slightly so the newly added list gets laid out
		Dimension dim = getSize();
		dim.setSize(dim.getWidth() + 1, dim.getHeight() + 1);
		setSize(dim);
		repaint();

	}

	/**
	 * Setting minimum, preferred and maximum to one size keeps BoxLayout from stretching or
	 * shrinking the component; this form uses FIELD_WIDTH by FIELD_HEIGHT.
	 */
	void setComponentSize(JComponent component)
	{
		component.setMinimumSize(new Dimension(FIELD_WIDTH, FIELD_HEIGHT));
		component.setPreferredSize(new Dimension(FIELD_WIDTH, FIELD_HEIGHT));
		component.setMaximumSize(new Dimension(FIELD_WIDTH, FIELD_HEIGHT));
	}

	void setComponentSize(JComponent component, int width, int height)
	{
		component.setMinimumSize(new Dimension(width, height));
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
	}

	static class SymAction extends MBCancelableActionListener
	{

			private final UnfrozenPtfChooser chooser;

			SymAction(UnfrozenPtfChooser chooser,MBAnimationStatusWindow statusWindow)
			{
				super(statusWindow);
				this.chooser = chooser;
			}

			public void doAction(ActionEvent event)
			{

				Object object = event.getSource();
				if (object == chooser.bSubmit)
				{
					chooser.bSubmit_Action(event);
				}
			}

			public void postAction()
			{
				// After an action with PTFs selected completes, Select is disabled, so a second
				// submit from this chooser cannot be made.
				if (chooser.unfrozenPtfs != null && chooser.unfrozenPtfs.getSelectedValues().length > 0)
				{
					chooser.bSubmit.setEnabled(false);
				}
			}
	} // end of inner class

	/**
	 * Needs at least one selected line, otherwise shows an error and leaves the frame open. With a
	 * selection, the frame is disposed before any line is parsed, so a later MBBuildException is
	 * only logged through lep.
	 */
	void bSubmit_Action(ActionEvent event)
	{
		lep.LogSecondaryInfo("Debug", "UnfrozenPtfChooser:bSubmit_Action");
		String fmid = null;
		String ptfName = null;
		if (unfrozenPtfs != null)
		{
			if (unfrozenPtfs.getSelectedValues().length == 0)
			{
				problemBox("Selection Error", "You must select something from the list");
				return;
			}

			dispose();
			try
			{
				// loop through to process multiple selected PTFs
				Vector elems = new Vector();
				for (int i = 0; i < (unfrozenPtfs.getSelectedValues()).length; i++)
				{
					// Example: a line "P A F" gives ptfName P, skips A and sets fmid F. A line
					// with fewer than three tokens makes nextToken throw NoSuchElementException,
					// which the MBBuildException catch does not cover.
					StringTokenizer strTok = new StringTokenizer((String) unfrozenPtfs.getSelectedValues()[i]);
					ptfName = strTok.nextToken();
					strTok.nextToken();
					fmid = strTok.nextToken();	
					elems.add(new PtfRequisiteParm(ptfName,setup.getCurrentBPSInfo().getRelInService()));
				}

				// Each PTF goes with the release the report was run for, which the requisite reports
				// and the repackage name as CMVCREL. One RequisiteDefiner receives all selected PTFs
				// together, in list order.
				new RequisiteDefiner(elems, setup, lep);
			}
			catch (MBBuildException mbe)
			{
				lep.LogException(mbe);
			}
		}
		else
		{
			problemBox("Selection Error", "No PTFs listed");
		}
	}

	public void stop() throws MBBuildException
	{
		stopped = true;
	}

	/**
	 * Runs the PDT unfrozen-PTF report for the release in service into pdtrpt-UnfrozenPtfs under
	 * Build390_path/misc, parses it into a Vector of list lines and sorts that Vector. Each line
	 * starts with the PTF name, so natural String order sorts by PTF first.
	 */
	Vector getUnfrozenPtfs() throws MBBuildException
	{
		lep.LogSecondaryInfo("Debug", "UnfrozenPtfChooser:getUnfrozenPtfs");
		String outPath = MBGlobals.Build390_path + "misc" + File.separator + "pdtrpt"
				+ "-UnfrozenPtfs";
		String librelease = setup.getCurrentBPSInfo().getRelInService();
		Vector result = null;
		try
		{
			lep.LogPrimaryInfo("Debug:", "Getting unfrozen PTFs", true);
			PDTReport report = new PDTReport(librelease, setup, outPath, status, lep);
	        getStatus().updateStatus("Getting unfrozen PTFs",false);
			File ptfReport = report.runUnfrozenPtfReport();
			UnfrozenPTFReportParser repParser = new UnfrozenPTFReportParser(
					ptfReport);
			repParser.parseReport();
			result = repParser.getResult();
			Collections.sort(result);
	        getStatus().updateStatus("Unfrozen PTF list refreshed",false);
	        return result;

		}
		catch (IOException e)
		{
			// An IOException from running or parsing the report is rethrown as a GeneralError that
			// carries this message and the original exception.
			throw new GeneralError("Error parsing unfrozen PTF report.", e);
		}
	}
}
