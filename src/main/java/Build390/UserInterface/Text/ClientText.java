package Build390.UserInterface.Text;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBBuildException;
import Build390.MBClient;
import Build390.MBConstants;
import Build390.MBGlobals;
import Build390.MBStatus;
import Build390.ToolCount;
import Build390.UserInterface.Text.CommandLine.CommandLineHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is the text client which should suffice for now.  It only supports command line (batch mode)
 * if we add in more functionality, consideration should be given to completely separating the command
 * line version of run from the interactive version of run.
 *
 */
public class ClientText {
    private LogEventProcessor lep = null;
    private static ClientText textClient = null;

    /**	Constructor for ClientText
     *
     * @param lep  Log event processor used for messages and exceptions
     */
    private ClientText(LogEventProcessor lep)
    {
        this.lep = lep;
    }

    /*	Returns the single ClientText object, creating it on the first call.
     *
     * @param lep  Log event processor used when the instance is first created
     *
     * @return ClientText object to run by caller
     */
    public static ClientText getInstance(LogEventProcessor lep)
    {
        // Not synchronized, and the lep passed on later calls is ignored; only the first caller's
        // processor is kept.
        if(textClient == null)
            textClient = new ClientText(lep);

        return textClient;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Application methods.
    ////////////////
    // public run() This is the public "main" for Build390.  It hands the command, settings
    // and switches to the command line handler, and handles the extraction
    // of the internal detailed exceptions to more detailed user readable exceptions.
    ////////////////
    // private displayWarning() Used to warn the user of the size of the log file
    ////////////////
    // private getParametersFile(String fileName) returns a build paramater file.  If fileName
    // contains the file separator, it is used as given, otherwise it is looked up in Build390's
    // own directory.
    ////////////////
    // private getLEP() Parameter for logging error message.
    // private getStatusHandler() Parameter for function
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void run(String command, Map programSettings, Set switches) throws MBBuildException
    {
        try
        {
            displayWarning();

            // Switches are copied into a new HashSet so the handler works on its own set rather
            // than the caller's.
            CommandLineHandler processCommand = new CommandLineHandler(command, programSettings, new HashSet(switches));

            processCommand.run();

            // Tool usage is counted only after the command completes without an exception, and
            // skipped when the NOTOOLCOUNT option is set.
            if (!MBClient.get_opt("NOTOOLCOUNT"))
                ToolCount.toolcount("SDWB", "Build390");

            // Exits with 0 from inside the try; the catch block only runs for an MBBuildException
            // raised before this point.
            MBClient.exitApplication(0);

        }
        catch(MBBuildException e)
        {
            // Walk down through the exception.  This is done because the exception could be wrapped
            // funcion (i.e. MBTask exceptions will be wrapped by the run() method exception).
            // but the displayed message should be the original exception message.
            MBBuildException mbe = e;
            // Non-short-circuit & evaluates both sides; harmless here because instanceof is
            // already false for null. Stops at the innermost MBBuildException, so a
            // non-MBBuildException cause is never shown in its place.
            while((mbe.getOriginalException() != null) &
                    (mbe.getOriginalException() instanceof MBBuildException))
                mbe = (MBBuildException) mbe.getOriginalException();

            getLEP().LogException(mbe);

            // Negative return codes exit with 1.
            if(mbe.getReturnCode() > -1)
                MBClient.exitApplication(mbe.getReturnCode());
            else
                MBClient.exitApplication(1);
        }
    }

    private void displayWarning()
    {
        // Now we need to check the log file size.  If it is > some size,
        // about 1M.  Let the user know that they should go delete their log file.
        File lf = new File(MBGlobals.Build390_path+MBConstants.LOGFILEPATH);

        // The limit is 1,000,000 bytes in decimal, slightly under a binary megabyte. A missing log
        // file has length 0, so no warning appears.
        if (lf.length() > 1000000)
            getLEP().LogPrimaryInfo("Warning",
                    "Your Build390 log file " +
                            lf.getPath() + ", is larger than 1M, you may want to delete it.", false);
    }

    private File getParametersFile(String fileName)
    {
        File ofile = null;
        // Any separator, even a relative path like "sub/x.txt" on Unix, uses the name as given; a
        // bare name such as "x.txt" is joined directly to Build390_path, which must therefore end
        // with a separator.
        if (fileName.indexOf(File.separator) > -1)
            ofile = new File(fileName);
        else
        {
            // Now add the Build390 path to the front.
            ofile = new File(MBGlobals.Build390_path+ fileName);
        }

        return ofile;
    }

    private LogEventProcessor getLEP() { return lep; }
    /**
     * Returns the shared MBClient status field, not state held by this instance.
     */
    private MBStatus getStatusHandler() { return MBClient.status; }
}
