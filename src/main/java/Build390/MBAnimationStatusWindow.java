package Build390;

import Build390.LogProcess.LogEventProcessor;

/**
 * A window that shows the status and the animation of the work a cancelable listener or action
 * runs for it, and whose Cancel stops that work: MBInternalFrame and its panel twin
 * AnimationStatusPanel. Cancel runs the window's own stop, then the running item's.
 */
public interface MBAnimationStatusWindow extends MBStop
{
    /** The item's work starts: it becomes what Cancel stops, and the window shows it running. */
    public void actionStarted(MBStop item);

    /** The item's work ended. */
    public void actionEnded(MBStop item);

    /**
     * The processor that takes the log events of the work this window shows.
     */
    public LogEventProcessor getLogEventProcessor();
}
