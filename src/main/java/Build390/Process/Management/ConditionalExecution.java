package Build390.Process.Management;

/**
 * Implementations answer two questions: whether the process may run now, and whether it could ever
 * become runnable.
 */
public interface ConditionalExecution {

	//this is definitive answer to someone asking if they can execute, it is to be set in the constructor
	public boolean isReadyForExecution();

	//this is optimistic, for example, if PROCessing needs to wait for all files to show up, so this would be true but isReadyForExec would be false
	public boolean canEverBeReadyForExecution();
	
}//end interface
