package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Edits the hold data of one track of a usermod build: the ++HOLD text kept as &lt;track&gt;.hld in
 * the build folder, opened in the editor (made with a ++HOLD skeleton the first time).
 */
public class MBHoldDataDialog
{
    public MBHoldDataDialog(MBUMBuild build, String track, LogEventProcessor lep) throws MBBuildException
    {
        File holdFile = new File(build.getBuildPath(), track + ".hld");
        // An existing hold file is never rewritten, so earlier hold text survives; only a missing
        // file gets the skeleton.
        if (!holdFile.exists())
        {
            try
            {
                FileWriter writer = new FileWriter(holdFile);
                // The date is in yyDDD form: a two-digit year followed by the three-digit day of
                // the year.
                writer.write("++HOLD(" + track + ") SYSTEM REASON(ACTION) DATE(" + new java.text.SimpleDateFormat("yyDDD").format(new java.util.Date())
                             + ")\n  COMMENT(\n  ).\n");
                writer.close();
            }
            catch (IOException ioe)
            {
                throw new GeneralError("Could not create the hold data file " + holdFile, ioe);
            }
        }
        // The editor always opens the file, whether it was just made or already existed.
        new MBEdit(holdFile.getPath(), true, lep);
    }
}
