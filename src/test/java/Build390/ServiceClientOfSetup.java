package Build390;

import Build390.LogProcess.LogEventProcessor;
import Build390.Utilities.SetupLoader;

import java.io.File;

/**
 * Reads the setup misc/client.ser of the Build390 folder args[0] as the client does and asks it for
 * its service client (MBSetup.getServiceClient), then for the abstract of APAR args[1].
 */
class ServiceClientOfSetup {
    public static void main(String[] args) throws Exception {
        // The path keeps a trailing separator and is set before the setup is loaded.
        MBGlobals.Build390_path = args[0] + File.separator;
        MBSetup setup = new SetupLoader(new LogEventProcessor(), new MBStatus(null))
                .load(new File(args[0], "misc/client.ser"));
        try {
            MBServiceClient client = setup.getServiceClient();
            System.out.println(client.getBpsHost() + ":" + client.getBpsPort() + " " + client.getAparAbstract(args[1]));
            // Exit code 0 with "host:port abstract", or 1 with the MBBuildException message;
            // ServiceJobsTest checks both the code and the text.
            System.exit(0);
        } catch (MBBuildException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
