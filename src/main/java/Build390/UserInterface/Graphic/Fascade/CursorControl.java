package Build390.UserInterface.Graphic.Fascade;

/**
 * This interface is for classes that can change the main Build390 window cursor to/from 'Wait' cursor 
 */
public interface CursorControl {
    /**
     * Shows the wait cursor on the main window; pair each call with clearWaitCursor.
     */
    public void setWaitCursor();
    public void clearWaitCursor();
}
