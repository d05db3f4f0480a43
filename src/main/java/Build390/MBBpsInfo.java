/*
 * Holds the connection details for a BPS service: host name, port, release in service and RMI
 * server port, all as strings serialized with the object. getServiceClient builds a new
 * MBServiceClient from host and port on each call. The transient client field is not serialized
 * and is reset to null when an instance is read back.
 */
package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class MBBpsInfo implements Serializable, Cloneable {

    /**
     * A fixed id keeps serialized instances readable as long as the class stays compatible.
     */
    static final long serialVersionUID = 1111111111111111L;

    private String bpsHostname = new String();
    private String bpsHostPort = new String();
    private String relInService = new String();
    private String rmiServerPort = new String();
    private transient MBServiceClient bpsClient = null;

    /**
     * Leaves the RMI server port as an empty string; a null argument fails in the String copy
     * constructor.
     */
    public MBBpsInfo(String host, String port, String rel){
        bpsHostname = new String (host);
        bpsHostPort = new String (port);
        relInService = new String (rel);
    }

    public MBBpsInfo(String host, String port, String rel, String rmiPort){
        bpsHostname = new String (host);
        bpsHostPort = new String (port);
        relInService = new String (rel);
        rmiServerPort = new String (rmiPort);
    }

    public String getHost(){
        return bpsHostname;
    }

    public String getPort(){
        return bpsHostPort;
    }

    public String getRelInService(){
        return relInService;
    }

    public String getRmiServerPort(){
        return rmiServerPort;
    }

    public MBServiceClient getServiceClient(LogEventProcessor lep) throws MBBuildException {
        return new MBServiceClient(bpsHostname, bpsHostPort, lep);
    }

    public void setHost(String tempName){
        bpsHostname = tempName;
    }
    public void setPort(String tempName){
        bpsHostPort = tempName;
    }
    public void setRelInService(String tempName){
        relInService = tempName;
    }
    public void setRmiServerPort(String port){
        rmiServerPort = port;
    }

    /**
     * One name=value line per field, each ending in a newline.
     */
    public String toString() {

        String buf = new String();

        buf += "Bps Host Name=" + bpsHostname + "\n";
        buf += "Bps Port=" + bpsHostPort + "\n";
        buf += "Release in service=" + relInService + "\n";
        buf += "RMI server port=" + rmiServerPort + "\n";

        return buf;
    }

    /**
     * Builds a new instance through the four-argument constructor instead of super.clone, so the
     * copy starts with no client.
     */
    protected Object clone(){
            return new MBBpsInfo(bpsHostname, bpsHostPort, relInService, rmiServerPort);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // the transient client is not serialized; reset it
        bpsClient = null;
    }

}
