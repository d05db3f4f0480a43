package Build390.UserInterface.Graphic.Widgets;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBInternalFrame;
import Build390.MBRefreshableCombo;
import Build390.MBStatus;

/**
 * The combo with a Refresh button for the widgets package (track pickers); getStatusHandler gives
 * the frame's status line to the processes its refresh runs.
 */
public class RefreshableCombo extends MBRefreshableCombo
{
    public RefreshableCombo(MBInternalFrame pFrame, LogEventProcessor tempLep)
    {
        super(pFrame, tempLep);
    }

    /** The status line of the frame the combo is in. */
    public MBStatus getStatusHandler()
    {
        // pFrame is the frame given to the constructor; its status line is read on every call.
        return pFrame.getStatus();
    }
}
