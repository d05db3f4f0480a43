/*
 * Contract for objects exposing the MBStatus handler used to report progress to users.
 */
package Build390.UserInterface;

import Build390.MBStatus;

public interface StatusHolderInterface{
    public MBStatus getStatusHandler();

}
