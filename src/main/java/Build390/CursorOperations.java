/*
 * Declares calls for setting and clearing a wait cursor.
 */
package Build390;

public interface CursorOperations {
	void setWaitCursor();
	
	void clearWaitCursor();
}
