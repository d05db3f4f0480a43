/*
 * Fetches part metadata for one release from a library so a caller can display it. execute
 * replaces the stored collection with the one the library returns. getMetadata returns that result
 * afterwards, and the collection given to the constructor before execute runs.
 */
package Build390.Process.Steps.Library.Metadata;

import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.Metadata.MetadataCollection;
import Build390.Process.AbstractProcess;
import Build390.Process.Steps.ProcessStep;

/**
 * This class copies the part metadata from the library in the metadata with expression
 */
public class ViewMetadataStep extends ProcessStep {

  static final long serialVersionUID = 1111111111111111L;

  private String releaseName = null;

  private MBLibraryInfo libInfo = null;

  private MetadataCollection parts = null;

  public ViewMetadataStep(final MetadataCollection parts, final MBLibraryInfo tempInfo, final String tempRelease, final AbstractProcess tempProc) {
    super(tempProc, "View part metadata for release  " + tempRelease);

    setVisibleToUser(true);
    setUndoBeforeRerun(false);
    libInfo = tempInfo;
    releaseName = tempRelease;
    this.parts = parts;
  }


  public MetadataCollection getMetadata() {

    return parts;
  }

  @Override
  public void execute() throws MBBuildException {

    getLEP().LogSecondaryInfo(getFullName(), "Entry");

    // The collection passed in is handed to the library and the returned one takes its place.
    parts = libInfo.getLibrary(getLEP()).getPartMetadata(parts, releaseName);

  }
}
