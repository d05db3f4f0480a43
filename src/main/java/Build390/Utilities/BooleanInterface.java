package Build390.Utilities;

/**
 * All objects that have to implement a test for their 
 * success or failure will implement this interface. 
 *
 */
public interface BooleanInterface {

/**
 * To determine if the object is ready for input data
 * @return 	<code>true</code> if the object has been initialized; 
 * 		<code>false</code> otherwise 
 */
	boolean inputAvailable();
	/**
	 * Used to check if a certain condition is satisfied
	 * @return	<code>true</code> if the condition is satisfied;
	 * 		<code>false</code> otherwise
	 */
	boolean isSatisfied();
	/**
	 * Gives the  reason for failure if the condition
	 * was not satisfied
	 * @return the error message
	 */
	String getReasonNotSatisfied();
	/**
	 * A short name uniquely describing the test being
	 * carried out
	 * @return string containing short name of the test
	 */
	String getNameOfBoolean();
	/**
	 * A short description of the test
	 * @return	string containing a short
	 * 		description
	 */
	String getDescriptionOfBoolean();
}
