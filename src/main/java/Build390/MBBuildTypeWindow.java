package Build390;

/**
 * A window that shows the build type of its build; the build type chooser sets it there.
 */
public interface MBBuildTypeWindow
{
	/**
	 * Called by the build type chooser with the type the user chose.
	 */
	public void settfBuildtype(String buildType);
}
