/*
 * Callback that receives a finished process so the listener can check its outcome.
 */
package Build390.Process;

public interface ProcessActionListener
{
  public void handleProcessCompletion(AbstractProcess ap);
}
