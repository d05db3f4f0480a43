package Build390.Process.Management;

//THIS INTERFACE SHOULD BE APPLIED TO THOSE PROCESSES
public interface Cleanable {
	
	//this method returns the entity describing how the process needs to be cleaned
	public CleanableEntity getCleanableEntity();
	
}//end interface
