/*
 * Implements the Service390 reconnect callbacks by printing timer and reconnect exceptions to
 * standard output. For a new password it prints only a masked placeholder.
 */
package Build390;

import com.ibm.sdwb.bps.api.service390.ReconnectHandler;

class MyReconnectHandler
implements ReconnectHandler {

public void exceptionInTimer(Exception e) {
  System.out.println("Exception in timer: " + e);
}

public void exceptionInReconnect(Exception e) {
  System.out.println("Exception in reconnect: " + e);
}

public void newPasswordInReconnect(String newPasswd) {
  System.out.println("passwd = ********");
}
} // end of MyReconnectHandler
