package Build390;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts the use of a tool: each use appends a line (time, user, product, tool) to
 * misc/toolcount.log under MBGlobals.Build390_path. A failure to record is ignored.
 */
public class ToolCount
{
    public static final String TOOLCOUNTFILE = "toolcount.log";

    public static void toolcount(String product, String tool)
    {
        // The path is joined directly, so Build390_path must end with a separator.
        File countFile = new File(MBGlobals.Build390_path + "misc" + File.separator + TOOLCOUNTFILE);
        try
        {
            // Creates misc on first use. The result is not checked, so a failure shows up as the
            // IOException from FileWriter.
            countFile.getParentFile().mkdirs();
            // Append mode keeps the earlier lines.
            PrintWriter out = new PrintWriter(new FileWriter(countFile, true));
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " "
                        + System.getProperty("user.name") + " " + product + " " + tool);
            out.close();
        }
        catch (IOException ioe)
        {
            // counting must never stop the tool
        }
    }
}
