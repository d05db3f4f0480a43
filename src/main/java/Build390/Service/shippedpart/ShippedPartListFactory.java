/*
 * Creates the PartDataInterface used for shipped parts, which is always a new
 * ShippedPartListController. The factory also keeps the most recently created instance in a public
 * static field.
 */
package Build390.Service.shippedpart;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBStatus;

public class ShippedPartListFactory {

    /**
     * Overwritten by every create call, so it holds only the last controller made, and stays null
     * until the first call.
     */
    public static      PartDataInterface partDataInterfaceObject = null;


    public ShippedPartListFactory() {
    }


    /**
     * Builds a new controller on each call; earlier controllers and their cached part arrays are
     * not reused.
     */
    static public PartDataInterface create(MBBuild build, MBStatus status,
                                            LogEventProcessor lep)
            throws MBBuildException {
        partDataInterfaceObject = new ShippedPartListController(build,
                status, lep);
        return partDataInterfaceObject;
    }


    public static void main(String[] args) {
    }
}
