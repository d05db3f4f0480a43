/*
 * Runs a metadata search-and-replace against one library release as a step the user can see, then
 * writes the trace of that run to a file. The constructor captures the release, the part
 * collection, the library info and the replace parameters. setTracePath should be called before
 * execute, because its value is the prefix of the trace file name. getReplacedResults returns null
 * until execute has stored the library's results. The step is not undone before a rerun.
 */
package Build390.Process.Steps.Library.Metadata;

import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataReplaceResults;
import Build390.Metadata.ReplaceParameters;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

import java.io.IOException;
import java.util.Random;

/**
 * This process step calls the searchAndReplacePartMetadata method of MBLibrary.
 *
 */
public class FindAndReplaceMetadataInCmvcStep extends ProcessStep {

    static final long serialVersionUID = 1111111111111111L;

    private String releaseName = null;

    private MBLibraryInfo libInfo = null;

    private MetadataCollection parts = null;

    private ReplaceParameters parameters;

    private MetadataReplaceResults replacedValues = null;

    private String tracePath = null;

    /**
     * @param tempRelease
     * the cmvc release in which the search and replace should be done
     * @param tempInfo
     * the library info for the library against which the search and replace should be done
     */
    public FindAndReplaceMetadataInCmvcStep(final String tempRelease, final MetadataCollection parts, final MBLibraryInfo tempInfo, final ReplaceParameters parameters,
            final AbstractProcess tempProc) {
        // The step name shows only the first element of getReplaceEntry, so that array must hold
        // at least one element or construction fails.
        super(tempProc, "Replace criteria  " + parameters.getReplaceEntry()[0] + " in " + tempRelease);

        setVisibleToUser(true);
        setUndoBeforeRerun(false);
        libInfo = tempInfo;
        releaseName = tempRelease;
        this.parts = parts;
        this.parameters = parameters;
    }

    public void setTracePath(final String tracePath) {
        this.tracePath = tracePath;
    }

    public MetadataReplaceResults getReplacedResults() {
        return replacedValues;
    }

    @Override
    public void execute() throws MBBuildException {

        getLEP().LogSecondaryInfo(getFullName(), "Entry");

        try {
            // The library is resolved through the log handler when the step runs, and its results
            // are kept in replacedValues for callers to read after the step.
            replacedValues = libInfo.getLibrary(getLEP()).searchAndReplacePartMetadata(parts, parameters, releaseName);
            // The name joins tracePath, "replace", a random int and ".trace" with no separator
            // added; for example "/tmp/" and -42 give "/tmp/replace-42.trace".
            replacedValues.getTrace().write(
                    tracePath + "replace" + new Random().nextInt() + ".trace");
        }
        catch (final IOException ioe) {
            // IO failures are rethrown as the build's own GeneralError, with the IOException kept
            // as the cause.
            throw new GeneralError("An error occurred while trying to write the trace file", ioe);
        }

    }
}
