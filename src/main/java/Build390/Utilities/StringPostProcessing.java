/*
 * Contract for turning an input string into a processed result string.
 */
package Build390.Utilities;

public interface StringPostProcessing
{
 public String processString(String inputToProcess);
}
