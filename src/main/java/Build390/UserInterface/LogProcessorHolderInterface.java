/*
 * Contract for objects exposing the log event processor that receives their log events.
 */
package Build390.UserInterface;

import Build390.LogProcess.LogEventProcessor;

public interface  LogProcessorHolderInterface{
    public LogEventProcessor getLEP();
}
