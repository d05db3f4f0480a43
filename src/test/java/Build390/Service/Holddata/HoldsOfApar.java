package Build390.Service.Holddata;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.Process.ProcessWrapperForSingleStep;
import Build390.Process.Steps.BPS.GetHoldDataFromBPS;

import java.io.File;
import java.util.Hashtable;
import java.util.Set;

/**
 * Runs the step GetHoldDataFromBPS for APAR args[2] of library release rel1 against the service
 * server at localhost:args[1] (ODE, so every release is its own FMID), with output in folder
 * args[0], and prints the holds and PDT sync entries it collected.
 */
class HoldsOfApar {
    /**
     * args are the output folder, the service port and the APAR. Build390_path must be set before
     * the step is built.
     */
    public static void main(String[] args) throws Exception {
        MBGlobals.Build390_path = args[0] + File.separator;
        Hashtable keys = new Hashtable();
        // The library keys match those in HoldDataRulesTest.setup. The SVC keys point the step at
        // the service server.
        String[] kv = {"FAMILY", "fam1", "FAMADR", "libhost", "FAMPORT", "6700", "FAMUSER", "u", "LIBRARYRMIPORT", "6701",
            "SVCHOST", "localhost", "SVCPORT", args[1], "SVCREL", "rel1"};
        for (int i = 0; i < kv.length; i += 2)
            keys.put(kv[i], kv[i + 1]);
        MBSetup setup = new MBSetup();
        setup.setValuesFromHash(keys);
        HoldInfoWrapper wrapper = new HoldInfoWrapper();
        ProcessWrapperForSingleStep process = new ProcessWrapperForSingleStep(new LogEventProcessor(), new MBStatus(null));
        process.setStep(new GetHoldDataFromBPS(MBGlobals.Build390_path, setup, args[2], Set.of("rel1"), wrapper,
                new MultiReleaseContext(true), process));
        // A failing step makes externalRun throw, so main ends with an exception and nothing is
        // printed.
        process.externalRun();
        for (Object hold : wrapper.getAllHolds())
            System.out.println(hold.getClass().getSimpleName() + " " + hold.toString().trim());
        for (Object sync : wrapper.getAllPDTSyncInfo())
            System.out.println("sync " + ((PDTSyncInfo) sync).getTYPEKeyword() + " " + ((PDTSyncInfo) sync).getSyncVerb());
        // System.exit ends the JVM even if non-daemon threads are still alive.
        System.exit(0);
    }
}
