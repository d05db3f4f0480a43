package Build390.Info;

import Build390.MBBuildException;

/**
 * An object is Saveable if it can be saved;
 * save throws an MBBuildException on failure.
 */
public interface Saveable {
	/**
	 * Failures come back as MBBuildException.
	 */
	public void save () throws MBBuildException;
}
