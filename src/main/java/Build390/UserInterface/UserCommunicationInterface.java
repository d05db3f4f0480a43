/*
 * Marker combining status and log access, so one object provides both.
 */
package Build390.UserInterface;

public interface UserCommunicationInterface extends StatusHolderInterface, LogProcessorHolderInterface{
    
}
