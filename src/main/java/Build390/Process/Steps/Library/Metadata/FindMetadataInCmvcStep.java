/*
 * Loads part metadata for one release from a library, writes its trace to a file, turns the
 * metadata into a result set and runs a caller-supplied filter over that set. setFilter must be
 * called before execute, because execute calls filter.filter and filter.output. setTracePath gives
 * the prefix of the trace file name. After execute, getMetadataCollection returns the collection
 * fetched from the library instead of the one passed in, and getFilterOutput returns the filter's
 * output, which is null until then.
 */
package Build390.Process.Steps.Library.Metadata;

import Build390.Filter.Filter;
import Build390.Filter.FilterOutput;
import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataReplaceResults;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

import java.io.IOException;
import java.util.Random;
import java.util.Set;

/**
 * This class copies the part metadata from the library in the metadata with expression
 */
public class FindMetadataInCmvcStep extends ProcessStep {

  static final long serialVersionUID = 1111111111111111L;

  private String releaseName = null;

  private MBLibraryInfo libInfo = null;

  private MetadataCollection parts = null;

  /**
   * Text form of the filter criteria, used only in status messages; setFilter fills it.
   */
  private String criteriaAsString;

  private Filter filter;

  private FilterOutput output = null;

  private String tracePath = null;

  public FindMetadataInCmvcStep(final MetadataCollection parts, final MBLibraryInfo tempInfo, final String tempRelease, final AbstractProcess tempProc) {
    super(tempProc, "Filter on criteria ");

    setVisibleToUser(true);
    setUndoBeforeRerun(false);
    this.criteriaAsString = criteriaAsString;
    libInfo = tempInfo;
    releaseName = tempRelease;
    this.parts = parts;
  }

public void setTracePath(final String tracePath) {
    this.tracePath = tracePath;
}

  /**
   * Also caches the criteria text so the status messages in execute can show it.
   */
  public void setFilter(final Filter filter) {
    this.filter = filter;
    criteriaAsString = filter.getFilterCriteria().toString();
  }



  public FilterOutput getFilterOutput() {

    return output;
  }

  public MetadataCollection getMetadataCollection() {

    return parts;
  }

  /**
   * Fetches the part metadata from the library and applies the filter to it.
   *
   */
  @Override
  public void execute() throws MBBuildException {

    getLEP().LogSecondaryInfo(getFullName(), "Entry");

    try {
      getStatusHandler().updateStatus("Get part metadata for all parts in cmvc.", false);

      // The returned collection replaces the field, so the trace, the result set and
      // getMetadataCollection all use the fetched data rather than the input.
      parts = libInfo.getLibrary(getLEP()).getPartMetadata(parts, releaseName);
      // The name is tracePath, "filter", a random int and ".trace" joined directly; for example
      // "/tmp/" and 7 give "/tmp/filter7.trace".
      parts.getTrace().write(
          tracePath + "filter" + new Random().nextInt() + ".trace");
      getStatusHandler().updateStatus("Get part metadata for all parts in cmvc successful.", false);
      // The same set built from the fetched parts is both recorded in the trace and handed to the
      // filter.
      final Set resultSet = MetadataReplaceResults.makeResultsSet(parts);

      parts.getTrace().store("MetadataReplaceResults :", resultSet.toString());
      getStatusHandler().updateStatus("Filter on criteria " + criteriaAsString, false);
      filter.filter(resultSet);
      // The output is read only after the filter has run over the set.
      output = filter.output();
      getStatusHandler().updateStatus("Filter on criteria " + criteriaAsString + " successful.", false);
    }
    catch (final IOException ioe) {
      throw new GeneralError("An error occurred while trying to write the trace file", ioe);
    }

  }
}
