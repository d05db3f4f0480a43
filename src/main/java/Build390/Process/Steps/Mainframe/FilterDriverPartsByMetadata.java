/*
 * Joins the caller's criteria entries into one quoted CRITERIA operand and runs MDFILTER on the
 * build's release and driver. The resulting .out file is then parsed with
 * DriverContentsReportParser, which yields the matching parts. Output goes into the given
 * directory under a name made from the release and the driver.
 */
package Build390.Process.Steps.Mainframe;

import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.Mainframe.DriverContentsReportParser;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.MainframeCommunication;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

/**
 * MDFILTER: the parts of the build's driver whose host metadata meets the criteria entries
 * ("KEYWORD EQ|NE value" each ended by "," for AND or "|" for OR), listed as a driver report.
 */
public class FilterDriverPartsByMetadata extends MainframeCommunication
{
    static final long serialVersionUID = 1111111111111111L;
    private MBBuild build;
    private Vector criteria;
    private Collection parts = null;

    public FilterDriverPartsByMetadata(MBBuild build, Vector criteria, File outDir, AbstractProcess proc)
    {
        super(outDir.getAbsolutePath() + File.separator + "MetadataFilter-" + build.get_release() + "-" + build.get_driver(),
              "Filter driver parts by metadata", proc);
        this.build = build;
        this.criteria = criteria;
        setVisibleToUser(true);
        setUndoBeforeRerun(false);
    }

    public void execute() throws MBBuildException
    {
        getLEP().LogSecondaryInfo(getFullName(), "Entry");
        StringBuffer text = new StringBuffer();
        // Each entry is trimmed and its single quotes are doubled so it cannot end the quoted
        // operand early. Entries are joined by one space: "A EQ x," and "B NE y" give "A EQ x, B
        // NE y".
        for (int i = 0; i < criteria.size(); i++)
            text.append(i > 0 ? " " : "").append(((String) criteria.elementAt(i)).trim().replace("'", "''"));
        createMainframeCall("MDFILTER CMVCREL='" + build.get_release() + "', DRIVER='" + build.get_driver() + "', CRITERIA='" + text + "'",
                            "Filter parts of driver " + build.get_driver() + " by metadata", build.getSetup());
        runMainframeCall();
        DriverContentsReportParser parser = new DriverContentsReportParser(getOutputFile());
        parser.parseReport();
        parts = parser.getPartsInfo();
    }

    /** the matching parts (BuiltPartInfo) */
    public Collection getParts()
    {
        // Null until execute has parsed a report.
        return parts;
    }
}
