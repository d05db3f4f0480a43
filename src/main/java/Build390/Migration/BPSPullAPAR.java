/*
 * Reads a list of APAR names from a file and asks the Service390 API to pull them. The arguments
 * are, in order: host name, port, path of the list file, and a value passed straight to
 * pullSpecificApars. The instance hands itself to the registry lookup as a ReconnectHandler, and
 * its three callbacks only print a message.
 */
package Build390.Migration;

import com.ibm.sdwb.bps.api.service390.ReconnectHandler;
import com.ibm.sdwb.bps.api.service390.Service390;
import com.ibm.sdwb.bps.util.BpsProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class BPSPullAPAR implements ReconnectHandler {
  public static void main(String[] args) throws Exception {
    new BPSPullAPAR(args);
  }

  BPSPullAPAR(String[] args) throws Exception {
    BpsProperty.setValue("bps.hostName", args[0]);
    BpsProperty.setValue("bps.portNo", args[1]);
    Service390.lookupInRegistry(this);

    // Lines are trimmed but not filtered, so a blank line becomes an empty APAR name.
    String[] aparList = readAparList(args[2]);
    Service390.pullSpecificApars(aparList, args[3], true);
    // Ends the JVM as soon as the pull call returns, whatever other threads are still running.
    System.exit(0);
  }

  private String[] readAparList(String fileName) throws Exception {
    File aparFile  = new File(fileName);

    BufferedReader aparReader = new BufferedReader(new FileReader(aparFile));

    String line = null;
    Vector aparVector = new Vector();

    while((line = aparReader.readLine()) != null) {
      aparVector.addElement(line.trim());
    }

    String[] returnArray = new String[aparVector.size()];

    for(int i = 0; i < aparVector.size(); i++) {
      returnArray[i] = aparVector.elementAt(i).toString();
    }
    return returnArray;
  }
  public void exceptionInTimer(Exception e) {
    System.out.println("Exception in timer: " + e);
  }

  public void exceptionInReconnect(Exception e) {
    System.out.println("Exception in reconnect: " + e);
  }

  public void newPasswordInReconnect(String newPasswd) {
    System.out.println("New password received in reconnect");
  }
}
