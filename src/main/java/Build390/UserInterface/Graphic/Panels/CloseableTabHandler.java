package Build390.UserInterface.Graphic.Panels;

/**
 * This interface defines methods that need to be implemented by a tab
 * so that its frame knows if it is a panel that can be closed or not.
 */
public interface CloseableTabHandler {
/**
 * Method to set the closeable flag
 */
public void setCloseable(boolean value);
/**
 * Returns true if this tab is closeable, false otherwise.
 */
public boolean isCloseable();
}
