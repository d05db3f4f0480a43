package Build390.UserInterface.Graphic.Widgets;

import Build390.MBAnimationStatusWindow;
import Build390.MBBuildException;
import Build390.Process.AbstractProcess;

import java.awt.event.ActionEvent;

/**
 * A cancelable action that runs a process (e.g. the refresh of the mainframe's releases and
 * drivers); Cancel halts the process. A failure is logged to the process's log.
 */
public class CancelableProcessAction extends CancelableAction
{
    private AbstractProcess process;

    public CancelableProcessAction(String name, AbstractProcess tempProcess, MBAnimationStatusWindow window)
    {
        super(name, window);
        process = tempProcess;
    }

    public void doAction(ActionEvent e)
    {
        try
        {
            process.externalRun();
        }
        catch (MBBuildException mbe)
        {
            // The failure goes to the process's log and is not rethrown, since doAction declares
            // no checked exceptions.
            process.getLEP().LogException(mbe);
        }
    }

    public void stop() throws MBBuildException
    {
        // Cancel halts the running process itself.
        process.haltProcess();
    }
}
