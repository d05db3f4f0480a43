package Build390;

/**
 * Collects missing-keyword errors and bad-length errors in two separate buffers, so each can be
 * formatted with its own heading.
 */
public class ErrorCapturer
{
  private StringBuffer ErrorBuffer = new StringBuffer();
  private StringBuffer LengthBuffer = new StringBuffer();

  /**
   * This method will append the ErrorStr to the class ErrorBuffer
   */
  void addError(String ErrorStr)
  {
    ErrorBuffer.append(ErrorStr);
  }

  /**
   * This method will append the ErrorStr to the class ErrorBuffer
   * and add a new line to it as well.
   **/
  void addErrorAndEndingNewLine(String ErrorStr)
  {
    ErrorBuffer.append(ErrorStr);
    addNewLine(true);
  }

  /**
   * This method will add the LengthErrorStr to the class LengthBuffer
   */
  void addLengthError(String LengthErrorStr)
  {
    LengthBuffer.append(LengthErrorStr);
  }

  /**
   * This method adds the LengthErrorStr to the class LengthBuffer
   * and also adds a new line to the Length Buffer
   **/
  void addLengthErrorAndEndingNewLine(String LengthErrorStr)
  {
    LengthBuffer.append(LengthErrorStr);
    addNewLine(false);
  }

  /**
   * This method will output each error in a formatted manner into
   * a String and return the String
   **/
  String getFormattedErrorString()
  {
    // Returns null rather than an empty string when nothing was recorded, so callers can tell that
    // no error occurred.
    if(ErrorBuffer.length() > 0)
    {
      String sendStr = ErrorBuffer.toString();
      sendStr = "You did not specify the following keyword(s) : "
        + sendStr
        + "\r\n"
        + "For the correct syntax enter /help."
        + "\r\n";
      return sendStr;
    }
    return null;
  }

  /**
   * This method will output each Length error in a formatted manner into
   * a String and return the String
   **/
  String getFormattedLengthErrorString()
  {
    if(LengthBuffer.length() > 0)
    {
      String lenStr = LengthBuffer.toString();
      lenStr = "You did not specify correct lengths for the Following Keywords :" + "\r\n" + lenStr;
      return lenStr;
    }
    return null;
  }

  /**
   * This method will return a String containing all the Formatted Error Strings
   * including the LengthError Strings inside the string.
   **/
  String getFormattedErrorAndLengthString()
  {
    String lenStr = getFormattedLengthErrorString();
    String errStr = getFormattedErrorString();
    String outStr = new String();

    if (errStr != null)
      outStr += errStr + "\r\n";
    if (lenStr != null)
      outStr += lenStr;
    return outStr;
  }

  /**
   * This method will add a new line to either the length or the
   * error buffer based upon what mode its in.
   * if isErrorBuffer = true, then it appends a new line to Error Buffer only.
   * else it appends a new line to the Length Buffer
   **/
  void addNewLine(boolean isErrorBuffer)
  {
    if(isErrorBuffer)
      ErrorBuffer.append("\r\n");
    else
      LengthBuffer.append("\r\n");
  }

  /**
   * This method will return the error buffer in string format
   **/
  String getUnFormattedErrorString()
  {
    return ErrorBuffer.toString();
  }

  /**
   * This method will return the length buffer in string format
   **/
  String getUnFormattedLengthErrorString()
  {
    return LengthBuffer.toString();
  }

  /**
   * This method will return the raw contents of the Error Buffer
   * without any formatting for the User
   **/
  StringBuffer getUnFormattedErrorBuffer()
  {
    return ErrorBuffer;
  }

  /**
   * This method will return the contents of the length buffer
   * without any formatting for the User
   **/
  StringBuffer getUnFormattedLengthErrorBuffer()
  {
    return LengthBuffer;
  }
}
