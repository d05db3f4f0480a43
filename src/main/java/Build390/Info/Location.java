package Build390.Info;

/**
 * A location is an object that can report 
 * where it is found
 * in a file system or build information file.
 */
public interface Location {
	/**
	 * Returns where the object is found as a string.
	 */
	public String getLocation ();
}
