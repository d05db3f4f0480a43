package Build390;

/**
 * A window that shows the status and the animation of the work a cancelable listener or action
 * runs for it, and whose Cancel stops that work: MBInternalFrame and its panel twin.
 */
public interface MBAnimationStatusWindow
{
}
