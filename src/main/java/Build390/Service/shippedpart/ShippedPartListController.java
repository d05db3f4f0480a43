/*
 * Builds the shipped-part list of a build and hands it to the Service390 BPS client, through the
 * PartDataInterface contract. A setPartListFor call first records whether a release or an APAR is
 * being handled. It then passes this controller to the service client, which is fetched once and
 * cached. getPartDataArray creates the PartData array lazily, from a freshly forced SHIPPED driver
 * contents report, and keeps it until setPartDataArray replaces it. The build supplies the library
 * name, the release and the setup, and the status object receives progress messages.
 */
package Build390.Service.shippedpart;

import Build390.GeneralError;
import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBServiceClient;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.GetDriverContentsReport;

import com.ibm.sdwb.bps.subsystem.service390.PartData;
import com.ibm.sdwb.bps.subsystem.service390.PartState;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class ShippedPartListController implements PartDataInterface {

    private LogEventProcessor lep;
    private MBBuild           build;
    private MBStatus          status;
    private MBServiceClient   msc                      = null;
    /**
     * Cache filled by the first getPartDataArray call; setting it to null through setPartDataArray
     * makes the next call run the driver report again.
     */
    private PartData[]        partData                 = null;
    private static final String
                               CLASSNAME               = "ShippedPartListController:";
    /**
     * Only changes the status text of the driver report step; the report itself and the parsing
     * are the same for a release and for an APAR.
     */
    private boolean            isDoingSetPartlistForRelease = false;


    public ShippedPartListController(MBBuild build, MBStatus status,
                                     LogEventProcessor lep)
            throws MBBuildException {
        String METHODNAME = "Constructor:";
        lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME + "Entry");
        this.build = build;
        this.status = status;
        this.lep = lep;
        lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME + "Exit");
    }


    /**
     * If the array is cached, it is returned as is, with no report run. Otherwise one PartData is
     * made per ShippedPartInfo, in report order. An empty report gives a zero-length array, which
     * is cached like any other.
     */
    public PartData[] getPartDataArray() throws MBBuildException {
        String METHODNAME = "getPartDataArray:";
        lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME + "Entry");
        if (partData == null) {
            ShippedPartInfo[] tempShippedPartInfo = getShippedPartInfo();
            partData = new PartData[tempShippedPartInfo.length];
            for (int i = 0; i < tempShippedPartInfo.length; i++) {
                partData[i] = new PartData();
                partData[i].setName(tempShippedPartInfo[i].getShippedPartName());
                partData[i].setClassName(tempShippedPartInfo[i].getShippedPartClass());
                // Every entry gets the same family, the name of the setup's current library, and
                // the same CMVC release, the build's release; only name, class and action vary per
                // part.
                partData[i].setFamilyName(build.getSetup()
                                               .getCurrentLibraryInfo()
                                               .getLibraryName());
                partData[i].setCmvcRelName(build.get_release());
                // The hold action int, 1 for NEW or 2 for DELETE, is wrapped in a PartState as the
                // action BPS applies to the part.
                PartState ps = new PartState(tempShippedPartInfo[i].getShippedHoldAction());
                partData[i].setAction(ps);
                lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME
                        + " shippedPartInfo[" + i + "]=" + tempShippedPartInfo[i].toString());
            }
        }
        lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME + "Exit");
        return partData;
    }


    public final void setPartDataArray(PartData[] partData) {
        this.partData = partData;
    }


    public void setPartListForRelease() throws MBBuildException {
        // The flag must be set before the service client runs, because any driver report it
        // triggers reads the flag to choose its status message.
        isDoingSetPartlistForRelease = true;
        // Passes this controller itself as the PartDataInterface, so the client works through this
        // object's methods and its cached array.
        getServiceClient().setPartListForRelease(this);
        // Reached only if the client call returns without throwing, so the success message is
        // never shown after a failure.
        status.updateStatus("setting shipped parts for ("
                + build.get_release() + ") in BPS successful.", false);
    }


    public void setPartListForApar(String aparName) throws MBBuildException {
        // Resets the flag, so a controller used for a release earlier now shows the plain report
        // message.
        isDoingSetPartlistForRelease = false;
        getServiceClient().setPartListForApar(this, aparName);
    }


    public ShippedPartInfo[] getShippedPartInfo() throws MBBuildException {
        String METHODNAME = "getShippedPartInfo:";
        lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME + "Entry");
        // The wrapper runs the single report step with this controller's log processor and status
        // object.
        ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(lep,status);
        GetDriverContentsReport step    = new GetDriverContentsReport(build.getSetup(),build.getDriverInformation(),
                                                                      new File(build.getBuildPath()), wrapper);
        if (isDoingSetPartlistForRelease) {
            step.setStatusMessage(" driver report for Shipped Parts in the Release ");
        } else {
            step.setStatusMessage(" driver report for Shipped Parts ");
        }
        // A new report is forced on every call, and the SHIPPED summary type limits its parser to
        // shipped parts.
        step.setForceNewReport(true);
        step.setSummaryType("SHIPPED");
        wrapper.setStep(step);
        wrapper.externalRun();
        // A null parser means the step produced nothing to parse, and this is reported as a
        // GeneralError rather than as an empty list.
        if (step.getParser() != null) {
            return step.getParser().getShippedPartInfo();
        } else {
            throw new GeneralError("An error occurred during shipped parts driver report.");
        }
    }


    /**
     * Fixed at false for this implementation, whatever the build or part data.
     */
    public boolean isValidatePartInBPS() {
        return false;
    }


    /**
     * The status message is posted on every call, but the client is looked up from the build setup
     * only the first time; later calls reuse the cached instance.
     */
    private MBServiceClient getServiceClient() throws MBBuildException {
        String METHODNAME = "getServiceClient:";
        lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME + "Entry");
        status.updateStatus("Lookup Service390 BPS RMI Server ", false);
        if (msc == null) {
            msc = build.getSetup().getServiceClient();
        }
        lep.LogSecondaryInfo("Debug", CLASSNAME + METHODNAME + "Exit");
        return msc;
    }


    /**
     * Returns only the fixed class prefix and includes no build or part state.
     */
    public String toString() {
        StringBuffer returnBuffer = new StringBuffer("ShippedPartListController:toString: ");
        return returnBuffer.toString();
    }
    /**
     * Test Main
     * Assumes release and driver are passed in as an argument.
     */


    public static void main(String[] args) {
        // Expects the release as args[0] and the driver as args[1]; with fewer arguments the array
        // access throws, the catch below prints the trace, and the process exits with status 1.
        try {
            // The Build390 path is taken from the working directory, so client.ser and
            // temptest.log are resolved relative to wherever the JVM starts.
            MBGlobals.Build390_path = System.getProperty("user.dir") + File.separator;
            MBClient.mbgui = null;
            ObjectInputStream ois;
            try {
                String iniFile = new String(MBGlobals.Build390_path + "misc"
                        + File.separator + "client.ser");
                ois = new ObjectInputStream(new FileInputStream(iniFile));
                // Restores the client setup from the serialized misc/client.ser file, which the
                // build later receives through setSetup.
                MBClient.setup = (MBSetup) ois.readObject();
            } catch (Exception ioe) {
            }
            LogEventProcessor lep = new LogEventProcessor();
            lep.addEventListener(new LogEventFileListener(MBGlobals.Build390_path + "temptest.log"));
            MBClient.set_debug(true);
            MBClient.set_debug1(true);
            MBClient.SetPW("BUILDUSER@BUILDHOST.EXAMPLE", "<PASSWORD>");
            MBBuild bld = new MBBuild(lep);
            System.out.println("release =" + args[0] + "driver =" + args[1]);
            bld.set_release(args[0]);
            bld.set_driver(args[1]);
            bld.setSetup(MBClient.setup);
            // Only builds the controller, which logs its entry and exit; no report is run and
            // nothing is sent to BPS.
            new ShippedPartListController(bld,new MBStatus(null), lep);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
