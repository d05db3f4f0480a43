package Build390.Test;

/**
 * Implemented by steps that can send test information.
 */
public interface TestInfoGenerator {
   /**
    * Called on a step so it can send its test information.
    */
   public void sendTestInformation();
}
