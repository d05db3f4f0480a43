package Build390.UserInterface.Graphic.Panels;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBGuiConstants;
import Build390.MBInternalFrame;
import Build390.MBModalFrame;
import Build390.MBOptionDialog;
import Build390.Mainframe.PhaseInformation;
import Build390.Process.AbstractProcess;
import Build390.Process.MVSDRVRBLDVerbCaller;
import Build390.Process.ODEDriverBuildProcess;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The restart picker of a driver build: the steps of the last run (the last one, where it stopped,
 * preselected) and, for the step that runs the host build phases (step 3 of the ODE process, 4 of
 * the classic one), the phase to start with. With "Keep the results of the earlier steps" off the
 * build starts again from the first step. Showing it waits until Ok or Cancel.
 */
public class ProcessStepListPanel extends MBModalFrame
{
    private JList stepList;
    private JComboBox phaseBox = new JComboBox();
    private JCheckBox cbPreviousResults = new JCheckBox("Keep the results of the earlier steps", true);
    private Vector phases = new Vector();
    private int phaseStep;
    private int stepToStartWith = -1;
    private int iterationToStartWith = 0;

    public ProcessStepListPanel(MVSDRVRBLDVerbCaller process, MBInternalFrame pFrame, LogEventProcessor tempLep)
    {
        super("Restart " + process.getName(), pFrame, tempLep);
        // The list position of the step that runs the host build phases.
        phaseStep = process instanceof ODEDriverBuildProcess ? 3 : 4;
        Vector names = new Vector();
        List ran = process.getStepsThatHaveRun();
        for (int i = 0; i < ran.size(); i++)
            names.add(i + "  " + ((AbstractProcess.RepeatedProcessStep) ran.get(i)).getStep().getName());
        stepList = new JList(names);
        stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        stepList.setSelectedIndex(names.size() - 1);
        stepList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // The phase box is usable only while the phases step is selected.
                phaseBox.setEnabled(stepList.getSelectedIndex() == phaseStep);
            }
        });
        cbPreviousResults.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // With the box unchecked the restart begins at step 0, so the list has no effect.
                stepList.setEnabled(cbPreviousResults.isSelected());
            }
        });
        // "All phases" holds box index 0, so box index k stands for phases.get(k - 1).
        phaseBox.addItem("All phases");
        // The listener fires only on a change, so the preselected step sets the box's initial
        // state here.
        phaseBox.setEnabled(stepList.getSelectedIndex() == phaseStep);

        JPanel phasePanel = new JPanel(new BorderLayout(5, 0));
        phasePanel.add(new JLabel("Host build phase to start with"), BorderLayout.WEST);
        phasePanel.add(phaseBox, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(phasePanel, BorderLayout.NORTH);
        south.add(cbPreviousResults, BorderLayout.CENTER);
        JPanel center = new JPanel(new BorderLayout(5, 5));
        JLabel heading = new JLabel("Step to restart the build with");
        heading.setForeground(MBGuiConstants.ColorGroupHeading);
        center.add(heading, BorderLayout.NORTH);
        center.add(new JScrollPane(stepList), BorderLayout.CENTER);
        center.add(south, BorderLayout.SOUTH);

        getContentPane().add("Center", center);
        getContentPane().add("South", MBOptionDialog.okCancelHelp(this, this::accept, "HDRPHASELIST", "chaptet8_restarting_a_build_PhaseList"));
    }

    /** The host build phases of the build type, offered for the phases step; null lists none. */
    public void populateStepList(List phaseList)
    {
        // A null list leaves only "All phases" to choose.
        phases = phaseList != null ? new Vector(phaseList) : new Vector();
        for (int i = 0; i < phases.size(); i++)
        {
            PhaseInformation onePhase = (PhaseInformation) phases.get(i);
            phaseBox.addItem(onePhase.getPhaseNumber() + " " + onePhase.getName());
        }
    }

    public void setEnablePreviousResultsCheckBox(boolean enable)
    {
        cbPreviousResults.setEnabled(enable);
    }

    void accept()
    {
        // Unchecked: start at step 0 whatever step or phase is selected.
        if (!cbPreviousResults.isSelected())
        {
            stepToStartWith = 0;
        }
        else if (stepList.getSelectedIndex() > -1)
        {
            stepToStartWith = stepList.getSelectedIndex();
            // Box index 0 ("All phases") leaves iterationToStartWith at 0.
            if (stepToStartWith == phaseStep && phaseBox.getSelectedIndex() > 0)
                iterationToStartWith = ((PhaseInformation) phases.get(phaseBox.getSelectedIndex() - 1)).getPhaseNumber();
        }
        else
        {
            // Checked but with no step selected, the dialog stays open.
            return;
        }
        // Cancel never reaches here, so the step stays -1.
        dispose();
    }

    /** The step to start with, -1 when cancelled. */
    public int getStepToStartWith()
    {
        return stepToStartWith;
    }

    /** For the phases step, the host phase to start with; 0 starts with the first. */
    public int getIterationToStartWith()
    {
        return iterationToStartWith;
    }
}
