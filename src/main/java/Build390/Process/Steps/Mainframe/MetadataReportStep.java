/*
 * Builds one MDRPT command on the build's release and driver and runs it. In the fields mode, the
 * .out lines become MetadataType objects, which getMetadataTypes returns. In the part mode, the
 * command names the part as class.name and adds BUILDLEVEL when one is given; the report stays in
 * the output file for the caller to read.
 */
package Build390.Process.Steps.Mainframe;

import Build390.GeneralError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBPartInfo;
import Build390.MetadataType;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One MDRPT call on the build's release and driver: with justGetFields the metadata fields the
 * server knows (.out lines "FIELD &lt;keyword&gt; &lt;library keyword or -&gt; &lt;description&gt;"), else
 * the metadata of one part (.out lines "KEYWORD=value") at a build level.
 */
public class MetadataReportStep extends MainframeCommunication
{
    static final long serialVersionUID = 1111111111111111L;
    private MBBuild build;
    private MBPartInfo part;
    private boolean justGetFields;
    private String buildLevel;
    private MetadataType[] types = null;

    public MetadataReportStep(MBBuild build, MBPartInfo part, boolean justGetFields, String buildLevel, File outDir, AbstractProcess proc)
    {
        // For part class CLS, name MOD, release R1 and driver D1, the header is
        // outDir/MetadataReport-R1-D1-CLS.MOD. In the fields mode it ends in -FIELDS, and part is
        // not read at all.
        super(outDir.getAbsolutePath() + File.separator + "MetadataReport-" + build.get_release() + "-" + build.get_driver()
              + (justGetFields ? "-FIELDS" : "-" + part.getMVSPartClass() + "." + part.getMVSPartName()), "Metadata report", proc);
        this.build = build;
        this.part = part;
        this.justGetFields = justGetFields;
        this.buildLevel = buildLevel;
        setVisibleToUser(true);
        setUndoBeforeRerun(false);
    }

    public void execute() throws MBBuildException
    {
        getLEP().LogSecondaryInfo(getFullName(), "Entry");
        String cmd = "MDRPT CMVCREL='" + build.get_release() + "', DRIVER='" + build.get_driver() + "'";
        if (justGetFields)
            cmd += ", FIELDS=YES";
        else
            cmd += ", PART='" + part.getMVSPartClass() + "." + part.getMVSPartName() + "'" + (buildLevel != null ? ", BUILDLEVEL=" + buildLevel : "");
        // The return code flag is set only for a part report, so a bad return code there does not
        // fail the step and the caller must check getReturnCode. A fields report with a return
        // code above 4 fails.
        createMainframeCall(cmd, justGetFields ? "Get metadata fields" : "Metadata report for " + part.getMVSPartName(), !justGetFields, build.getSetup());
        runMainframeCall();
        if (!justGetFields)
            return;
        Vector found = new Vector();
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(getOutputFile()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                StringTokenizer words = new StringTokenizer(line);
                if (words.countTokens() < 3 || !words.nextToken().equals("FIELD")) continue;
                String keyword = words.nextToken(), library = words.nextToken();
                // A library keyword of - becomes null. nextToken with empty delimiters returns the
                // rest of the line, which is then trimmed, so "FIELD OWNER - Part owner" gives
                // OWNER, null and "Part owner".
                found.addElement(new MetadataType(keyword, library.equals("-") ? null : library,
                                                  words.hasMoreTokens() ? words.nextToken("").trim() : ""));
            }
            reader.close();
        }
        catch (IOException ioe)
        {
            throw new GeneralError("Error reading " + getOutputFile().getAbsolutePath(), ioe);
        }
        types = (MetadataType[]) found.toArray(new MetadataType[found.size()]);
    }

    public MetadataType[] getMetadataTypes()
    {
        return types;
    }
}
