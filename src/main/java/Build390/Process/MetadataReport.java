/*
 * Builds one MetadataReportStep for each step the process asks for through getProcessStep, taking
 * the part at that step's index. It keeps every step it builds, so the metadata types, output
 * files and return code can be read once the run is over. setJustGetFields must be called before
 * the run, because it cuts the run to a single step that asks for fields and gets no part.
 */
package Build390.Process;

import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBPartInfo;
import Build390.MBStatus;
import Build390.MetadataType;
import Build390.LogProcess.LogEventProcessor;
import Build390.Process.Steps.ProcessStep;
import Build390.Process.Steps.Mainframe.MetadataReportStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Host metadata reports: with setJustGetFields the metadata fields of the build's release, else
 * one report for each part of the request map (part to the fields wanted).
 */
public class MetadataReport extends AbstractProcess
{
    static final long serialVersionUID = 1111111111111111L;
    private MBBuild build;
    private File outDir;
    private List parts = new ArrayList();
    private boolean justGetFields = false;
    private String buildLevel = null;
    private List steps = new ArrayList();

    public MetadataReport(MBBuild build, File outDir, Map requests, LogEventProcessor lep, MBStatus status)
    {
        // The step count is the number of requested parts, or 1 when the request map is null.
        super("Metadata report", requests != null ? requests.size() : 1, lep, status);
        this.build = build;
        this.outDir = outDir;
        // Only the keys are kept, in the map's iteration order; that order is the order of the
        // steps.
        if (requests != null) parts.addAll(requests.keySet());
    }

    public void setJustGetFields(boolean justGetFields)
    {
        this.justGetFields = justGetFields;
        if (justGetFields) setNumberOfSteps(1);
    }

    public void setBuildLevel(String buildLevel)
    {
        this.buildLevel = buildLevel;
    }

    protected ProcessStep getProcessStep(int stepToGet, int stepIteration)
    {
        MetadataReportStep step = new MetadataReportStep(build, justGetFields ? null : (MBPartInfo) parts.get(stepToGet),
                                                         justGetFields, buildLevel, outDir, this);
        // Every call adds its step, so the getters below read all the steps built so far.
        steps.add(step);
        return step;
    }

    public MetadataType[] getMetadataTypes()
    {
        // Comes from the first step built; it is null before any step exists.
        return steps.isEmpty() ? null : ((MetadataReportStep) steps.get(0)).getMetadataTypes();
    }

    /** the .out files of the part reports */
    public Set getLocalOutputFiles()
    {
        Set files = new HashSet();
        for (int i = 0; i < steps.size(); i++)
            if (((MetadataReportStep) steps.get(i)).getOutputFile().exists())
                files.add(((MetadataReportStep) steps.get(i)).getOutputFile().getAbsolutePath());
        return files;
    }

    /** the highest return code of the reports */
    public int getReturnCode()
    {
        int rc = 0;
        for (int i = 0; i < steps.size(); i++)
            rc = Math.max(rc, ((MetadataReportStep) steps.get(i)).getReturnCode());
        return rc;
    }
}
