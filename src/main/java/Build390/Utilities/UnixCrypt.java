package Build390.Utilities;

/*
 * This class is a wrapper to load the cryptString library and invoking the
 * native crypt function on the host.
 */
public class UnixCrypt {
  
  static
  {
    try
    {
      // The library is loaded from the working directory at class initialization.
      System.load(System.getProperty("user.dir")+"/cryptString.o") ;
    } catch (java.lang.UnsatisfiedLinkError e)
    {
      // A load failure is only printed, so a later call to cryptString fails with
      // UnsatisfiedLinkError.
      e.printStackTrace();
    }
  }
  /*
   * This method returns the password encrypted with the given salt.
   */
  public static  String encryptPassword(String salt, String password)
  {
    // Salt and password go unchanged to the host crypt function.
    String encryptedPassword = cryptString(salt, password);
    return  encryptedPassword ;
  }
  
  /*
   * This methods invokes the crypt method on a Unix host through JNI.
   **/
  public native static String cryptString(String salt, String password);
}
